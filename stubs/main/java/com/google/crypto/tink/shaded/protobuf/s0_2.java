package com.google.crypto.tink.shaded.protobuf;

/* Stand-in for tink's shaded protobuf-lite runtime: what builders and messages share. */
public interface s0_2 {
}
