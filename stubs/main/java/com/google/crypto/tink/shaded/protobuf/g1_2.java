package com.google.crypto.tink.shaded.protobuf;

/* Stand-in for tink's shaded protobuf-lite runtime: an unknown-field schema part, which the plain schema takes and needs no member of. */
public interface g1_2 {
}
