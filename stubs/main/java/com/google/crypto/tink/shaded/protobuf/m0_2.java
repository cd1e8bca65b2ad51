package com.google.crypto.tink.shaded.protobuf;

/* Stand-in for tink's shaded protobuf-lite runtime: message info comes from the message class itself. */
public final class m0_2 {
    public b1_2 a(Class type) {
        if (!b0_2.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Unsupported message type: " + type.getName());
        }
        return b0_2.create(type).m();
    }
}
