package com.google.crypto.tink.shaded.protobuf;

/* Stand-in for tink's shaded protobuf-lite runtime: the list field schema parts; a is the full runtime's, absent from lite. */
public final class k0_2 {
    public static final j0_2 a = null;
    public static final j0_2 b = new j0_2() { };
}
