/*
 * Stand-in for the Firebase Realtime Database DatabaseReference: a location in the in-process tree;
 * writes change the tree at once and return a Task completed on the main thread.
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, null);
    }

    @NonNull
    public DatabaseReference child(@NonNull String path) {
        // No path check happens here: the real child throws a DatabaseException for keys
        // containing '.', '#', '$', '[' or ']', while this stub accepts any string.
        return new DatabaseReference(db, join(this.path, split(path)));
    }

    @NonNull
    public DatabaseReference push() {
        return child(db.pushKey());
    }

    @NonNull
    public Task<Void> setValue(Object value) {
        return db.write(Collections.singletonMap(path, toTree(value)));
    }

    @NonNull
    public Task<Void> updateChildren(@NonNull Map<String, Object> update) {
        Map<List<String>, Object> changes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            changes.put(join(path, split(e.getKey())), toTree(e.getValue()));
        }
        return db.write(changes);
    }

    @NonNull
    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** A Java value as stored in the tree: null, String, Long, Double, Boolean or a non-empty map. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            boolean whole = d == Math.rint(d) && Math.abs(d) < 9.2e18;
            return whole ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        Map<String, Object> node = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // Keys of any type are turned into strings here, whereas the real serializer
                // rejects maps with non-string keys.
                putChild(node, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putChild(node, String.valueOf(i), list.get(i));
            }
        } else if (value.getClass().isArray()) {
            // Arrays are stored like lists here; the real Firebase serializer throws on arrays and
            // asks for Lists.
            for (int i = 0; i < Array.getLength(value); i++) {
                putChild(node, String.valueOf(i), Array.get(value, i));
            }
        } else {
            writeBean(node, value);
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(Map<String, Object> node, String key, Object value) {
        Object child = toTree(value);
        if (child != null) {
            node.put(key, child);
        }
    }

    private static void writeBean(Map<String, Object> node, Object bean) {
        try {
            for (Field field : bean.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    putChild(node, field.getName(), field.get(bean));
                }
            }
            for (Method method : bean.getClass().getMethods()) {
                String name = method.getName();
                int start = name.startsWith("get") ? 3
                        : name.startsWith("is") && (method.getReturnType() == boolean.class
                        || method.getReturnType() == Boolean.class) ? 2 : 0;
                if (start == 0 || name.length() == start || name.equals("getClass")
                        || method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers())) {
                    continue;
                }
                String property = Character.toLowerCase(name.charAt(start)) + name.substring(start + 1);
                node.remove(property);
                putChild(node, property, method.invoke(bean));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not serialize " + bean.getClass().getName(), e);
        }
    }
}
