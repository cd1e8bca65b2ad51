package com.google.crypto.tink.shaded.protobuf;

/* Stand-in for tink's shaded protobuf-lite runtime: a message's info, its default instance a, flags d and required fields. */
public final class b1_2 {
    public enum Syntax { PROTO2, PROTO3 }

    public final a_2 a;
    /* Bit 1: proto2; bit 2: message-set wire format. */
    public final int d;
    public final String[] required;

    public b1_2(a_2 a, int d, String... required) {
        this.a = a;
        this.d = d;
        this.required = required;
    }

    public Syntax a() {
        return (d & 1) == 1 ? Syntax.PROTO2 : Syntax.PROTO3;
    }
}
