package com.google.crypto.tink.shaded.protobuf;

/* Stand-in for tink's shaded protobuf-lite runtime: the new instance schema parts; a is the full runtime's, absent from lite. */
public final class x0_2 {
    public static final w0_2 a = null;
    public static final w0_2 b = new w0_2() { };
}
