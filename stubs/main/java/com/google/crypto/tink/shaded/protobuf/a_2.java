package com.google.crypto.tink.shaded.protobuf;

/* Stand-in for tink's shaded protobuf-lite runtime: the message base, AbstractMessageLite. */
public abstract class a_2 {
}
