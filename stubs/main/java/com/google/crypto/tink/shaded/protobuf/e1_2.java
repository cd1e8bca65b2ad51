package com.google.crypto.tink.shaded.protobuf;

/* Stand-in for tink's shaded protobuf-lite runtime: a message built with a required field unset. */
public class e1_2 extends RuntimeException {
    public e1_2() {
        super("Message was missing required fields.");
    }
}
