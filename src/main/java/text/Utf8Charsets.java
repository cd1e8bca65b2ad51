package text;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Utf8Charsets {
    public static final Charset CHARSET = StandardCharsets.UTF_8;
}
