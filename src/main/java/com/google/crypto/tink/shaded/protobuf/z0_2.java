/*
 * Builds and caches one c1_2 schema per message class. a(Class) first checks the class. It then
 * asks the factory in field a for a b1_2 description. From that it makes a v0_2 schema when flag
 * bit 2 is set and a u0_2 schema otherwise. Each kind takes one of two sets of helpers, chosen by
 * whether the class is assignable to b0_2. The result is stored with putIfAbsent, so callers
 * racing on the same class all get the first schema stored.
 */
package com.google.crypto.tink.shaded.protobuf;

import java.util.concurrent.ConcurrentHashMap;

public final class z0_2 {

  /** Shared instance. */
  public static final z0_2 c = new z0_2();

  /** Schemas already created, keyed by message class. */
  public final ConcurrentHashMap b = new ConcurrentHashMap<>();

  public final n0_2 a;

  public z0_2() {
    a = new n0_2();
  }

  public final c1_2 a(Class messageType) {
    f0_2.a(messageType, "messageType");
    ConcurrentHashMap cache = this.b;
    c1_2 schema = (c1_2) cache.get(messageType);
    if (schema == null) {
      n0_2 factory = a;
      // A class outside b0_2 is accepted only when d1_2.a is null or is a supertype of it.
      // Anything else is rejected before a description is built.
      if (!b0_2.class.isAssignableFrom(messageType)) {
        Class generatedClass = d1_2.a;
        if (generatedClass != null && !generatedClass.isAssignableFrom(messageType)) {
          throw new IllegalArgumentException(
              "Message classes must extend GeneratedMessage or GeneratedMessageLite");
        }
      }
      // The factory's field a is cast to m0_2 to produce the description. Its d field holds the
      // flags tested below, and its a field is the instance handed to every schema built here.
      b1_2 info = ((m0_2) factory.a).a(messageType);
      int flags = info.d;
      a_2 instance = info.a;
      c1_2 created;
      // Flag bit 2 selects the v0_2 schema; everything else is built by u0_2.
      if ((flags & 2) == 2) {
        if (b0_2.class.isAssignableFrom(messageType)) {
          created = new v0_2(d1_2.c, v_2.a, instance);
        } else {
          u_2 extension = v_2.b;
          if (extension == null) {
            throw new IllegalStateException("Protobuf runtime is not correctly loaded.");
          }
          created = new v0_2(d1_2.b, extension, instance);
        }
      } else if (b0_2.class.isAssignableFrom(messageType)) {
        w0_2 instanceFactory = x0_2.b;
        j0_2 listSchema = k0_2.b;
        g1_2 fieldSchema = d1_2.c;
        // No extension schema is passed for PROTO3 messages.
        u_2 extension = info.a() != b1_2.Syntax.PROTO3 ? v_2.a : null;
        p0_2 mapSchema = q0_2.b;
        if (!(info instanceof b1_2)) {
          throw new IllegalStateException();
        }
        created = u0_2.z(info, instanceFactory, listSchema, fieldSchema, extension, mapSchema);
      } else {
        w0_2 instanceFactory = x0_2.a;
        j0_2 listSchema = k0_2.a;
        g1_2 fieldSchema = d1_2.b;
        u_2 extension;
        if (info.a() != b1_2.Syntax.PROTO3) {
          extension = v_2.b;
          if (extension == null) {
            throw new IllegalStateException("Protobuf runtime is not correctly loaded.");
          }
        } else {
          extension = null;
        }
        p0_2 mapSchema = q0_2.a;
        if (!(info instanceof b1_2)) {
          throw new IllegalStateException();
        }
        created = u0_2.z(info, instanceFactory, listSchema, fieldSchema, extension, mapSchema);
      }
      schema = created;
      // Two threads may build a schema for the same class at once. putIfAbsent keeps whichever was
      // stored first and the other thread drops its own, so every caller ends up with one schema
      // per class.
      c1_2 existing = (c1_2) cache.putIfAbsent(messageType, schema);
      if (existing != null) {
        schema = existing;
      }
    }
    return schema;
  }
}
