package com.google.crypto.tink.shaded.protobuf;

/* Stand-in for tink's shaded protobuf-lite runtime: the extension schema parts; a is lite's, b the full runtime's, absent from lite. */
public final class v_2 {
    public static final u_2 a = new u_2() { };
    public static final u_2 b = null;
}
