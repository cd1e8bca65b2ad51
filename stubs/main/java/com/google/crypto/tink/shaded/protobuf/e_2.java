package com.google.crypto.tink.shaded.protobuf;

/* Stand-in for the string joining that R8 put beside tink's shaded protobuf-lite runtime. */
public final class e_2 {
    public static String h(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
