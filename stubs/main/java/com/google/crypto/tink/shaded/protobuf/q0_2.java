package com.google.crypto.tink.shaded.protobuf;

/* Stand-in for tink's shaded protobuf-lite runtime: the map field schema parts; a is the full runtime's, absent from lite. */
public final class q0_2 {
    public static final p0_2 a = null;
    public static final p0_2 b = new p0_2() { };
}
