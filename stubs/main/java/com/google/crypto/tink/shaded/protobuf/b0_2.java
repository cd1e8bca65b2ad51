package com.google.crypto.tink.shaded.protobuf;

import java.lang.reflect.Constructor;

/* Stand-in for tink's shaded protobuf-lite runtime: the generated message base, GeneratedMessageLite. */
public abstract class b0_2 extends a_2 {
    private boolean mutable;

    /* The message info, as the message class declares it. */
    protected abstract b1_2 m();

    /* A new builder of this message type. */
    public abstract z_2 r();

    public boolean p() {
        return mutable;
    }

    public void q() {
        mutable = false;
    }

    /* A new mutable instance of this message type. */
    public b0_2 s() {
        b0_2 message = create(getClass());
        message.mutable = true;
        return message;
    }

    /* Whether the message is initialized, by its schema. */
    public static boolean o(b0_2 message, boolean memoize) {
        // Ignores memoize and caches nothing, unlike protobuf-lite's isInitialized, which stores
        // the result when memoize is set.
        return z0_2.c.a(message.getClass()).a(message);
    }

    static b0_2 create(Class type) {
        try {
            Constructor constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (b0_2) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Unsupported message type: " + type.getName(), e);
        }
    }
}
