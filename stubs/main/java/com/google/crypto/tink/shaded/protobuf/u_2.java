package com.google.crypto.tink.shaded.protobuf;

/* Stand-in for tink's shaded protobuf-lite runtime: a extension schema part, which the plain schema takes and needs no member of. */
public interface u_2 {
}
