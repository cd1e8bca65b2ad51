package com.google.crypto.tink.shaded.protobuf;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Stand-in for tink's shaded protobuf-lite runtime: a plain message schema over the message class's own
 * fields, by reflection. A field is set when it is not null, zero, false, empty or an empty list; a merge
 * appends lists and overwrites the rest; freezing makes lists unmodifiable.
 */
public class u0_2 implements c1_2 {
    private final String[] required;

    u0_2(String[] required) {
        this.required = required;
    }

    public static u0_2 z(b1_2 info, w0_2 instances, j0_2 lists, g1_2 unknownFields, u_2 extensions, p0_2 maps) {
        // Every part but info's required names is ignored here, whereas protobuf's message schema
        // keeps the parts it is given.
        return new u0_2(info.required);
    }

    @Override
    public boolean a(Object message) {
        try {
            for (String name : required) {
                Field field = message.getClass().getDeclaredField(name);
                field.setAccessible(true);
                if (!isSet(field.get(message))) {
                    return false;
                }
            }
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void b(Object message, Object other) {
        try {
            for (Field field : fields(message.getClass())) {
                Object value = field.get(other);
                if (!isSet(value)) {
                    continue;
                }
                if (value instanceof List) {
                    List merged = new ArrayList();
                    if (field.get(message) != null) {
                        merged.addAll((List) field.get(message));
                    }
                    merged.addAll((List) value);
                    value = merged;
                }
                field.set(message, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void d(Object message) {
        try {
            for (Field field : fields(message.getClass())) {
                if (field.get(message) instanceof List) {
                    field.set(message, Collections.unmodifiableList((List) field.get(message)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> fields(Class type) {
        List<Field> fields = new ArrayList<>();
        for (Class c = type; c != b0_2.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static boolean isSet(Object value) {
        // A required field holding 0, false or "" counts as unset here, while proto2 presence bits
        // in protobuf count it as set.
        return value != null && !Boolean.FALSE.equals(value) && !"".equals(value)
                && !(value instanceof Number && ((Number) value).doubleValue() == 0)
                && !(value instanceof List && ((List) value).isEmpty());
    }
}
