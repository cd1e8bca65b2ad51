package io.nekohasekai.libbox;

import org.json.JSONObject;

import java.io.File;

/* Stand-in for libbox, the native Go core, which no registry serves: it parses configs and routes no packets. */
public final class Libbox {
    public static void setup(SetupOptions options) {
        new File(options.workingPath).mkdirs();
        new File(options.tempPath).mkdirs();
    }

    public static BoxService newService(String config, PlatformInterface platform) throws Exception {
        return new BoxService(new JSONObject(config), platform);
    }
}
