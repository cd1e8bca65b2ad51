/*
 * Wraps a default instance c and a working instance d that starts as c.s(). Merges go through g,
 * which looks up the schema for the message's class in z0_2.c. f first calls e, which replaces d
 * with a fresh c.s() merged from the old d whenever d.p() is false. c() runs the schema's d step
 * and then q() only when d.p() is true, and b() also throws e1_2 if b0_2.o rejects the result.
 */
package com.google.crypto.tink.shaded.protobuf;

public abstract class z_2
    implements s0_2, Cloneable {

  public final b0_2 c;
  public b0_2 d;

  public z_2(b0_2 c) {
    this.c = c;
    if (c.p()) {
      throw new IllegalArgumentException("Default instance must be immutable.");
    }
    this.d = c.s();
  }

  public static void g(Object message, Object other) {
    z0_2 registry = z0_2.c;
    registry.a(message.getClass()).b(message, other);
  }

  public final b0_2 b() {
    b0_2 result = c();
    if (!b0_2.o(result, true)) {
      throw new e1_2();
    }
    return result;
  }

  public final b0_2 c() {
    if (!d.p()) {
      return d;
    }
    b0_2 instance = d;
    z0_2.c.a(instance.getClass()).d(instance);
    instance.q();
    return d;
  }

  public final z_2 d_3() {
    z_2 builder = c.r();
    builder.d = c();
    return builder;
  }

  public final void e() {
    if (!d.p()) {
      b0_2 newInstance = c.s();
      g(newInstance, d);
      this.d = newInstance;
    }
  }

  public final void f(final b0_2 other) {
    // Merging the default instance c itself returns early, before e() can copy d.
    if (c.equals(other)) {
      return;
    }
    e();
    g(d, other);
  }
}
