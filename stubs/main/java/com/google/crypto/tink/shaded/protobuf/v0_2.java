package com.google.crypto.tink.shaded.protobuf;

/* Stand-in for tink's shaded protobuf-lite runtime: the schema of a message set, which has no required fields. */
public final class v0_2 extends u0_2 {
    public v0_2(g1_2 unknownFields, u_2 extensions, a_2 defaultInstance) {
        super(new String[0]);
    }
}
