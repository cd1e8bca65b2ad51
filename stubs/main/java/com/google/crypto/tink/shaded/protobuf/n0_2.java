package com.google.crypto.tink.shaded.protobuf;

/* Stand-in for tink's shaded protobuf-lite runtime: the schema factory, with its message info factory. */
public final class n0_2 {
    public final m0_2 a = new m0_2();
}
