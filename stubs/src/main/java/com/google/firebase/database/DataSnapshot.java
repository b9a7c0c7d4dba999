/*
 * Stand-in for the Firebase Realtime Database DataSnapshot: an unchanging copy of the value at a
 * location (or of a query) at one moment, read as plain Java values or into beans.
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;
    private final List<String> orderBy;

    DataSnapshot(String key, Object value, List<String> orderBy) {
        this.key = key;
        this.value = value;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    @NonNull
    public DataSnapshot child(@NonNull String path) {
        List<String> keys = Query.split(path);
        String last = keys.isEmpty() ? key : keys.get(keys.size() - 1);
        return new DataSnapshot(last, FirebaseDatabase.valueAt(value, keys), null);
    }

    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue(), null));
            }
        }
        Comparator<DataSnapshot> byKey = (a, b) -> compareKeys(a.key, b.key);
        if (orderBy != null) {
            Comparator<DataSnapshot> byChild = (a, b) -> compareValues(
                    FirebaseDatabase.valueAt(a.value, orderBy), FirebaseDatabase.valueAt(b.value, orderBy));
            byKey = byChild.thenComparing(byKey);
        }
        children.sort(byKey);
        return children;
    }

    /** Keys that are 32-bit ints first, by number, then the others as strings. */
    private static int compareKeys(String a, String b) {
        Integer x = intKey(a);
        Integer y = intKey(b);
        if (x != null && y != null) {
            return Integer.compare(x, y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static Integer intKey(String key) {
        try {
            int n = Integer.parseInt(key);
            return Integer.toString(n).equals(key) ? n : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** null, false, true, numbers, strings, then nodes. */
    private static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 2 : 1;
        }
        return v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }

    public Object getValue() {
        return toPlain(value);
    }

    /** A node as a HashMap, or an ArrayList when its keys are exactly "0".."n-1". */
    private static Object toPlain(Object v) {
        if (!(v instanceof Map)) {
            return v;
        }
        Map<?, ?> node = (Map<?, ?>) v;
        // Only keys exactly "0".."n-1" make a list here, so keys "0" and "2" stay a HashMap;
        // Firebase also gives a list when all keys are integers and more than half of 0..max hold
        // values, with null in the gaps, so it would give [a, null, c].
        boolean list = true;
        for (int i = 0; i < node.size() && list; i++) {
            list = node.containsKey(String.valueOf(i));
        }
        if (list) {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < node.size(); i++) {
                items.add(toPlain(node.get(String.valueOf(i))));
            }
            return items;
        }
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> e : node.entrySet()) {
            map.put((String) e.getKey(), toPlain(e.getValue()));
        }
        return map;
    }

    public <T> T getValue(@NonNull Class<T> type) {
        @SuppressWarnings("unchecked")
        T result = (T) convert(value, type);
        return result;
    }

    private static Object convert(Object v, Class<?> type) {
        if (v == null) {
            return null;
        }
        if (type == String.class && v instanceof String
                || (type == Boolean.class || type == boolean.class) && v instanceof Boolean) {
            return v;
        }
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == Long.class || type == long.class) {
                return n.longValue();
            }
            if (type == Integer.class || type == int.class) {
                // intValue() silently wraps a long outside the 32-bit range here, where Firebase's
                // mapper throws DatabaseException instead.
                return n.intValue();
            }
            if (type == Double.class || type == double.class) {
                return n.doubleValue();
            }
        }
        Object plain = toPlain(v);
        if (type.isInstance(plain)) {
            return plain;
        }
        if (!(v instanceof Map) || type.isPrimitive() || type.isInterface() || type == String.class
                || Number.class.isAssignableFrom(type) || type == Boolean.class) {
            // Conversion failures throw IllegalStateException in this stub, here and when a bean
            // cannot be built; Firebase's mapper throws DatabaseException for them.
            throw new IllegalStateException("Failed to convert value of type "
                    + v.getClass().getName() + " to " + type.getName());
        }
        return toBean((Map<?, ?>) v, type);
    }

    /** Fills a new instance through setX setters or public fields, by property name. */
    private static Object toBean(Map<?, ?> node, Class<?> type) {
        try {
            Object bean = type.getConstructor().newInstance();
            Map<String, Method> setters = new HashMap<>();
            for (Method m : type.getMethods()) {
                if (m.getName().length() > 3 && m.getName().startsWith("set") && m.getParameterCount() == 1
                        && !Modifier.isStatic(m.getModifiers())) {
                    setters.put(m.getName().substring(3).toLowerCase(Locale.ROOT), m);
                }
            }
            Map<String, Field> fields = new HashMap<>();
            for (Field f : type.getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    fields.put(f.getName().toLowerCase(Locale.ROOT), f);
                }
            }
            for (Map.Entry<?, ?> e : node.entrySet()) {
                String name = ((String) e.getKey()).toLowerCase(Locale.ROOT);
                Method setter = setters.get(name);
                Field field = fields.get(name);
                Class<?> target = setter != null ? setter.getParameterTypes()[0]
                        : field != null ? field.getType() : null;
                Object converted = target == null ? null : convert(e.getValue(), target);
                if (converted == null) {
                    continue;
                }
                if (setter != null) {
                    setter.invoke(bean, converted);
                } else {
                    field.set(bean, converted);
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not deserialize to " + type.getName(), e);
        }
    }
}
