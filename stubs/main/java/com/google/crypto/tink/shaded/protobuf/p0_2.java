package com.google.crypto.tink.shaded.protobuf;

/* Stand-in for tink's shaded protobuf-lite runtime: a map field schema part, which the plain schema takes and needs no member of. */
public interface p0_2 {
}
