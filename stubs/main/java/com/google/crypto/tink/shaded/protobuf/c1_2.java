package com.google.crypto.tink.shaded.protobuf;

/* Stand-in for tink's shaded protobuf-lite runtime: a message schema. */
public interface c1_2 {
    /* Whether every required field is set. */
    boolean a(Object message);

    /* Merges other's set fields into message. */
    void b(Object message, Object other);

    /* Freezes message's fields. */
    void d(Object message);
}
