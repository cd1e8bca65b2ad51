package collections;

import java.util.Collection;
import java.util.Collections;

public final class EmptyCollections {
    public static final Collection EMPTY = Collections.emptyList();
}
