package com.google.crypto.tink.shaded.protobuf;

/* Stand-in for tink's shaded protobuf-lite runtime: a new instance schema part, which the plain schema takes and needs no member of. */
public interface w0_2 {
}
