// Stand-in for the Firebase Realtime Database client (its server can't be had here); see FirebaseDatabase.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

/** The data at one place, as it was when the event was made. */
public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        Object node = FirebaseDatabase.walk(value, Arrays.asList(path.split("/")));
        return new DataSnapshot(ref == null ? null : ref.child(path), node);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The value as type: a String, Boolean or Long as it is stored, or a model filled through
     * its no-argument constructor and the setter of each stored child.
     */
    public <T> T getValue(Class<T> type) {
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        // A stored Long asked for as Integer or Double throws here, while Firebase's mapper
        // converts such numbers when they fit.
        if (!(value instanceof Map)) {
            throw new DatabaseException("Can't convert " + value.getClass().getName() + " to " + type.getName());
        }
        try {
            // Only public one-parameter setters are filled here, while Firebase's mapper also
            // fills public fields.
            T model = type.getDeclaredConstructor().newInstance();
            for (Method method : type.getMethods()) {
                for (Map.Entry<String, Object> entry : FirebaseDatabase.castMap(value).entrySet()) {
                    if (method.getParameterCount() == 1 && method.getName().equalsIgnoreCase("set" + entry.getKey())) {
                        method.invoke(model, convert(entry.getValue(), method.getParameterTypes()[0]));
                    }
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't fill " + type.getName() + ": " + e);
        }
    }

    private static Object convert(Object stored, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return ((Number) stored).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) stored).longValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) stored).doubleValue();
        }
        Class<?> boxed = type == boolean.class ? Boolean.class : type;
        return new DataSnapshot(null, stored).getValue(boxed);
    }
}
