// Replacement of the real library for this project: a small in-process database.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The data at one location, as it was when the snapshot was taken. */
public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;      // this snapshot's own copy; never changed
    private final boolean ordered;   // children are already in the query's order

    DataSnapshot(DatabaseReference ref, Object value, boolean ordered) {
        this.ref = ref;
        this.value = value;
        this.ordered = ordered;
    }

    /** A String, Long, Double, Boolean or a copy of a Map; null when nothing is here. */
    public Object getValue() {
        return FirebaseDatabase.deepCopy(value);
    }

    /** A new object filled from the stored keys (first letter's case ignored); null when nothing is here. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return value == null ? null : (T) convert(value, type);
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.at(value, FirebaseDatabase.splitPath(path)), false);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            Map<String, Object> map = FirebaseDatabase.castMap(value);
            List<String> keys = new ArrayList<>(map.keySet());
            if (!ordered) {
                keys.sort(Query::compareKeys);
            }
            for (String key : keys) {
                children.add(new DataSnapshot(ref.child(key), map.get(key), false));
            }
        }
        return children;
    }

    /** The stored value as the given type, or null when it cannot be one. */
    private static Object convert(Object value, Class<?> type) {
        if (type.isInstance(value)) {
            return FirebaseDatabase.deepCopy(value);
        }
        if (type == String.class) {
            // Numbers and booleans become their text here, and a map gives null, whereas the
            // Firebase mapper throws a DatabaseException for any non-String value asked for as a
            // String.
            return value instanceof Map ? null : String.valueOf(value);
        }
        if (type == boolean.class || type == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            // A "true" or "false" string is parsed here, and other values give null, whereas
            // Firebase throws for anything but a stored Boolean.
            return value instanceof String ? Boolean.valueOf((String) value) : null;
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
            // Numeric strings are parsed here and unreadable values give null, whereas Firebase
            // converts only stored numbers and throws otherwise.
            Number n = toNumber(value);
            if (n == null) {
                return null;
            } else if (type == int.class || type == Integer.class) {
                return n.intValue();
            } else if (type == long.class || type == Long.class) {
                return n.longValue();
            } else if (type == double.class || type == Double.class) {
                return n.doubleValue();
            }
            return null;
        }
        return value instanceof Map ? toObject(FirebaseDatabase.castMap(value), type) : null;
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException notLong) {
                try {
                    return Double.parseDouble(text);
                } catch (NumberFormatException notNumber) {
                    return null;
                }
            }
        }
        return null;
    }

    private static Object toObject(Map<String, Object> map, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Field field = findField(type, entry.getKey());
                if (field == null) {
                    continue;
                }
                Object converted = convert(entry.getValue(), field.getType());
                if (converted != null) {
                    field.setAccessible(true);
                    // Fields are set directly, private ones included, and no setter is ever
                    // called, whereas Firebase fills only through setters and public fields.
                    field.set(object, converted);
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make a " + type.getName() + " from the stored data", e);
        }
    }

    /** The field named like key, ignoring the case of the first letter: "AnswerA" fills answerA. */
    private static Field findField(Class<?> type, String key) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                String name = field.getName();
                if (!Modifier.isStatic(field.getModifiers()) && !name.isEmpty()
                        && name.length() == key.length()
                        && name.substring(0, 1).equalsIgnoreCase(key.substring(0, 1))
                        && name.substring(1).equals(key.substring(1))) {
                    return field;
                }
            }
        }
        return null;
    }
}
