// Shared local core of the Firebase stand-ins (no registry serves the Firebase SDK): reads the seed
// file firebase-seed.json from the class path (the content a hosted project would hold: Realtime
// Database tree, Firestore documents, Remote Config values), turns Java values into stored nodes
// and stored nodes back into Java values or model classes (Firebase's class-mapping rules), and
// posts callbacks to the main thread.
package com.google.firebase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.Exclude;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class LocalFirebase {

    public static final String SEED_RESOURCE = "firebase-seed.json";

    /** Firebase key order: keys that read as 32-bit integers first, by value, then the rest as strings. */
    public static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = intKey(a), ib = intKey(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    private LocalFirebase() {
    }

    static Integer intKey(String key) {
        if (key.isEmpty() || key.length() > 11) return null;
        if (key.equals("0")) return 0;
        int start = key.charAt(0) == '-' ? 1 : 0;
        if (start == key.length() || key.charAt(start) == '0') return null;
        for (int i = start; i < key.length(); i++) {
            if (!Character.isDigit(key.charAt(i))) return null;
        }
        long v = Long.parseLong(key);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    // ---- seed ----

    /** The seed's section {@code name} as stored nodes, or an empty map. */
    public static Map<String, Object> seedSection(String name) {
        InputStream in = LocalFirebase.class.getClassLoader().getResourceAsStream(SEED_RESOURCE);
        if (in == null) return new TreeMap<>(KEY_ORDER);
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            Object node = fromJson(root.get(name));
            if (node instanceof Map) {
                @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) node;
                return map;
            }
            return new TreeMap<>(KEY_ORDER);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + SEED_RESOURCE, e);
        }
    }

    private static Object fromJson(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Map<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) e).entrySet()) {
                Object child = fromJson(entry.getValue());
                if (child != null) map.put(entry.getKey(), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (e.isJsonArray()) {
            Map<String, Object> map = new TreeMap<>(KEY_ORDER);
            JsonArray array = (JsonArray) e;
            for (int i = 0; i < array.size(); i++) {
                Object child = fromJson(array.get(i));
                if (child != null) map.put(String.valueOf(i), child);
            }
            return map.isEmpty() ? null : map;
        }
        JsonPrimitive p = (JsonPrimitive) e;
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) return number(p.getAsBigDecimal().doubleValue());
        return p.getAsString();
    }

    private static Object number(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15) return (long) d;
        return d;
    }

    // ---- Java value -> stored node ----

    /**
     * A stored node: null, String, Boolean, Long, Double, or a non-empty map (key order) of nodes.
     * Lists and arrays are stored as maps keyed "0", "1", ...; model objects by their public
     * fields and getters, leaving out {@link Exclude}d ones.
     */
    public static Object toNode(Object value) {
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        // Characters become one-character strings here, while Firebase's own mapper rejects them
        // and asks for Strings.
        if (value instanceof Character) return value.toString();
        if (value instanceof Double || value instanceof Float) return number(((Number) value).doubleValue());
        // Every other Number, such as Short, Byte or BigDecimal, is stored through longValue here;
        // Firebase's own mapper accepts only int, long, float and double and throws for other
        // number types.
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                Object child = toNode(entry.getValue());
                if (child != null) map.put((String) entry.getKey(), child);
            }
            return map.isEmpty() ? null : map;
        }
        // Arrays and any Collection are stored here as maps keyed by index, while Firebase's own
        // mapper throws for arrays and for collections that are not Lists.
        if (value instanceof Collection || value.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            if (value instanceof Collection) items.addAll((Collection<?>) value);
            else for (int i = 0; i < Array.getLength(value); i++) items.add(Array.get(value, i));
            Map<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (int i = 0; i < items.size(); i++) {
                Object child = toNode(items.get(i));
                if (child != null) map.put(String.valueOf(i), child);
            }
            return map.isEmpty() ? null : map;
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> entry : beanProperties(value).entrySet()) {
            Object child = toNode(entry.getValue());
            if (child != null) map.put(entry.getKey(), child);
        }
        // A model object with no readable properties gives null here, whereas Firebase's own
        // mapper throws that it found no properties to serialize.
        return map.isEmpty() ? null : map;
    }

    private static Map<String, Object> beanProperties(Object bean) {
        Map<String, Object> out = new LinkedHashMap<>();
        Class<?> c = bean.getClass();
        try {
            for (Method m : c.getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                        || m.getDeclaringClass() == Object.class || m.getReturnType() == void.class
                        || m.isAnnotationPresent(Exclude.class)) continue;
                String name = m.getName();
                String prop;
                if (name.startsWith("get") && name.length() > 3) prop = propertyName(name.substring(3));
                else if (name.startsWith("is") && name.length() > 2
                        && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                    prop = propertyName(name.substring(2));
                } else continue;
                Field backing = findField(c, prop);
                if (backing != null && backing.isAnnotationPresent(Exclude.class)) continue;
                out.put(prop, m.invoke(bean));
            }
            for (Field f : c.getFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isAnnotationPresent(Exclude.class)) continue;
                if (!out.containsKey(f.getName())) out.put(f.getName(), f.get(bean));
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not serialize object: " + e);
        }
        return out;
    }

    private static String propertyName(String rest) {
        char[] chars = rest.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static Field findField(Class<?> c, String name) {
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            try {
                return k.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    // ---- stored node -> Java value ----

    /** A node as plain Java: Map (HashMap), List for array-like maps, String, Boolean, Long, Double. */
    public static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        boolean arrayLike = !map.isEmpty();
        for (Object k : map.keySet()) {
            Integer i = intKey((String) k);
            if (i == null || i < 0) {
                arrayLike = false;
                break;
            }
            max = Math.max(max, i);
        }
        if (arrayLike && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<?, ?> e : map.entrySet()) list.set(intKey((String) e.getKey()), toPlain(e.getValue()));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), toPlain(e.getValue()));
        return out;
    }

    /** A node mapped onto {@code type} with Firebase's rules (model classes need a no-arg constructor). */
    @SuppressWarnings("unchecked")
    public static <T> T convert(Object node, Type type) {
        return (T) convertTo(node, type);
    }

    private static Object convertTo(Object node, Type type) {
        if (node == null) return null;
        if (type instanceof WildcardType) type = ((WildcardType) type).getUpperBounds()[0];
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            Type[] args = p.getActualTypeArguments();
            if (Map.class.isAssignableFrom(raw)) return toMap(node, args[1]);
            if (Collection.class.isAssignableFrom(raw)) return toList(node, args[0]);
            return toBean(node, raw);
        }
        if (type instanceof GenericArrayType) throw new DatabaseException("Arrays are not supported, use Lists");
        if (!(type instanceof Class)) return toPlain(node);
        Class<?> c = (Class<?>) type;
        if (c == Object.class) return toPlain(node);
        if (c == String.class) {
            if (node instanceof String) return node;
            throw failed(node, c);
        }
        if (c == Boolean.class || c == boolean.class) {
            if (node instanceof Boolean) return node;
            throw failed(node, c);
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) return toNumber(node, c);
        if (c.isEnum()) {
            if (!(node instanceof String)) throw failed(node, c);
            for (Object constant : c.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(node)) return constant;
            }
            throw new DatabaseException("Could not find enum value of " + c.getName() + " for value \"" + node + "\"");
        }
        if (Map.class.isAssignableFrom(c)) return toMap(node, Object.class);
        if (Collection.class.isAssignableFrom(c)) return toList(node, Object.class);
        if (c.isArray()) throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        return toBean(node, c);
    }

    private static DatabaseException failed(Object node, Class<?> c) {
        return new DatabaseException("Failed to convert value of type " + node.getClass().getName() + " to " + c.getSimpleName());
    }

    private static Object toNumber(Object node, Class<?> c) {
        if (!(node instanceof Number)) throw failed(node, c);
        Number n = (Number) node;
        if (c == Integer.class || c == int.class) {
            if (n.doubleValue() < Integer.MIN_VALUE || n.doubleValue() > Integer.MAX_VALUE) {
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + n);
            }
            return n.intValue();
        }
        // A Double beyond the long range is clamped by longValue here, while Firebase's own mapper
        // throws that the value is out of the 64-bit long range.
        if (c == Long.class || c == long.class) return n.longValue();
        if (c == Double.class || c == double.class || c == Number.class) return n.doubleValue();
        if (c == Float.class || c == float.class) return n.floatValue();
        if (c == Short.class || c == short.class) return n.shortValue();
        if (c == Byte.class || c == byte.class) return n.byteValue();
        throw failed(node, c);
    }

    private static Map<String, Object> toMap(Object node, Type valueType) {
        if (!(node instanceof Map)) throw new DatabaseException("Expected a Map while deserializing, but got a " + node.getClass());
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) out.put((String) e.getKey(), convertTo(e.getValue(), valueType));
        return out;
    }

    private static List<Object> toList(Object node, Type itemType) {
        Object plain = toPlain(node);
        if (!(plain instanceof List)) throw new DatabaseException("Expected a List while deserializing, but got a " + node.getClass());
        List<Object> out = new ArrayList<>();
        Map<?, ?> map = (Map<?, ?>) node;
        for (Object item : (List<?>) plain) out.add(null);
        for (Map.Entry<?, ?> e : map.entrySet()) out.set(intKey((String) e.getKey()), convertTo(e.getValue(), itemType));
        return out;
    }

    private static Object toBean(Object node, Class<?> c) {
        if (!(node instanceof Map)) throw failed(node, c);
        Object bean;
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            bean = ctor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not create " + c.getName() + ": " + e);
        }
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            String prop = (String) e.getKey();
            try {
                Method setter = findSetter(c, prop);
                if (setter != null) {
                    setter.invoke(bean, convertTo(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field field = findField(c, prop);
                if (field == null || Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())
                        || field.isAnnotationPresent(Exclude.class)) {
                    continue; // unknown children are ignored
                }
                field.setAccessible(true);
                field.set(bean, convertTo(e.getValue(), field.getGenericType()));
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Could not set " + prop + " on " + c.getName() + ": " + ex);
            }
        }
        return bean;
    }

    private static Method findSetter(Class<?> c, String prop) {
        String name = "set" + Character.toUpperCase(prop.charAt(0)) + prop.substring(1);
        for (Method m : c.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == 1
                    && !Modifier.isStatic(m.getModifiers()) && !m.isAnnotationPresent(Exclude.class)) {
                return m;
            }
        }
        return null;
    }

    // ---- threads and context ----

    /** Runs {@code r} on the main thread, after the current message. */
    public static void postToMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The running application (the stand-ins are reached without a Context, like the real SDK). */
    public static Context appContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) return (Context) app;
        } catch (ReflectiveOperationException ignored) {
        }
        throw new IllegalStateException("No application is running");
    }
}
