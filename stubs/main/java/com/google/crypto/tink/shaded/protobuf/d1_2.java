package com.google.crypto.tink.shaded.protobuf;

/* Stand-in for tink's shaded protobuf-lite runtime: a is the full runtime's message class and b its unknown-field part, both absent from lite; c is lite's. */
public final class d1_2 {
    public static final Class a = null;
    public static final g1_2 b = null;
    public static final g1_2 c = new g1_2() { };
}
