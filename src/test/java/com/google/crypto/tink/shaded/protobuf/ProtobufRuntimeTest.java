/*
 * Tests the protobuf runtime's schema cache and builder using a hand-made message, Key, and its
 * subclass KeySet. Keys come from DEFAULT_INSTANCE.s() and builders from r(). The tests check that
 * z0_2.c gives one schema per class and that merging, building and copying keep their instances
 * apart.
 */
package com.google.crypto.tink.shaded.protobuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ProtobufRuntimeTest {
    /* A proto2 message with a required id. */
    static class Key extends b0_2 {
        static final Key DEFAULT_INSTANCE = new Key();
        Integer id;
        String name;
        List<String> tags = new ArrayList<>();

        /**
         * m() passes b1_2 the default instance, the number 1 and the field name id. Per the class
         * comment, id is required, and b() enforces that.
         */
        @Override
        protected b1_2 m() {
            return new b1_2(DEFAULT_INSTANCE, 1, "id");
        }

        /**
         * The anonymous z_2 wraps the default instance. builderRules shows that a z_2 built over
         * any other Key throws IllegalArgumentException.
         */
        @Override
        public z_2 r() {
            return new z_2(DEFAULT_INSTANCE) { };
        }
    }

    /* A message set. */
    static final class KeySet extends Key {
        /**
         * KeySet's m() gives b1_2 a new KeySet and 3. That is enough for the schema lookup to
         * return v0_2 for this class.
         */
        @Override
        protected b1_2 m() {
            return new b1_2(new KeySet(), 3);
        }
    }

    /**
     * Fills a Key obtained from the default instance. The tags are appended to the list the Key
     * already holds.
     */
    private static Key key(Integer id, String name, String... tags) {
        Key key = (Key) Key.DEFAULT_INSTANCE.s();
        key.id = id;
        key.name = name;
        key.tags.addAll(List.of(tags));
        return key;
    }

    @Test
    public void schemaIsBuiltOncePerMessageClass() {
        // Looking up the same Class twice returns the same schema object. Key gets a u0_2 that is
        // not a v0_2, while KeySet gets a v0_2.
        c1_2 schema = z0_2.c.a(Key.class);
        assertSame(schema, z0_2.c.a(Key.class));
        assertTrue(schema instanceof u0_2 && !(schema instanceof v0_2));
        assertTrue(z0_2.c.a(KeySet.class) instanceof v0_2);
    }

    @Test
    public void schemaRefusesWhatIsNoMessage() {
        assertThrows(IllegalArgumentException.class, () -> z0_2.c.a(String.class));
        // A null class throws NullPointerException with the message messageType, while String
        // throws IllegalArgumentException.
        assertEquals("messageType", assertThrows(NullPointerException.class, () -> z0_2.c.a(null)).getMessage());
    }

    @Test
    public void builderMergesAndBuilds() {
        z_2 builder = Key.DEFAULT_INSTANCE.r();
        // After three merges, the null id keeps 5, name b replaces a, tags append to x then y, and
        // the default instance changes nothing.
        builder.f(key(5, "a", "x"));
        builder.f(key(null, "b", "y"));
        builder.f(Key.DEFAULT_INSTANCE);
        Key built = (Key) builder.b();
        assertEquals(Integer.valueOf(5), built.id);
        assertEquals("b", built.name);
        assertEquals(List.of("x", "y"), built.tags);
    }

    @Test
    public void builderRules() {
        assertThrows(IllegalArgumentException.class, () -> new z_2(key(1, "a")) { });

        z_2 builder = Key.DEFAULT_INSTANCE.r();
        builder.f(key(null, "a"));
        // A Key with no id makes b() throw e1_2.
        assertThrows(e1_2.class, builder::b);

        builder.f(key(1, null, "x"));
        // c() returns a Key whose tags cannot be changed and which the later merge of id 2 and y
        // does not touch. d_3() is taken before that merge, so the copy builds with x only. After
        // the merge, c() gives a new object.
        Key frozen = (Key) builder.c();
        assertThrows(UnsupportedOperationException.class, () -> frozen.tags.add("z"));
        z_2 copy = builder.d_3();
        builder.f(key(2, null, "y"));
        assertEquals(Integer.valueOf(1), frozen.id);
        assertEquals(List.of("x"), frozen.tags);
        assertEquals(List.of("x", "y"), ((Key) builder.b()).tags);
        assertNotSame(frozen, builder.c());
        assertEquals(List.of("x"), ((Key) copy.b()).tags);
    }
}
