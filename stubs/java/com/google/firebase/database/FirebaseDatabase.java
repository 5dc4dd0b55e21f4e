// Replacement of the real library for this project: a small in-process database.
// It holds one JSON-like tree per process, loaded from /firebase-seed.json on the class path.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static final String SEED = "/firebase-seed.json";
    private static FirebaseDatabase instance;

    // Values in the tree: Map<String, Object>, String, Long, Double or Boolean. Empty maps are never kept.
    private Map<String, Object> root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
        // The tree starts from the seed resource, or empty when that resource is absent, rather
        // than from a server, and nothing written is ever sent or saved.
        root = loadSeed();
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** Drops this process's database, so the next getInstance() loads the seed again (for tests). */
    public static synchronized void reset() {
        instance = null;
    }

    public DatabaseReference getReference(String path) {
        // Path characters are not checked here, whereas Firebase throws for segments holding '.',
        // '#', '$', '[' or ']'.
        return new DatabaseReference(this, splitPath(path));
    }

    // ---- the tree ----

    /** A copy of the value at path, or null when nothing is there. */
    synchronized Object read(List<String> path) {
        return deepCopy(at(root, path));
    }

    /** Replaces the value at path (null removes it) and tells the live listeners concerned. */
    void write(List<String> path, Object value) {
        List<Registration> concerned = new ArrayList<>();
        synchronized (this) {
            if (path.isEmpty()) {
                // Writing a non-map value at the root empties the whole tree here, whereas
                // Firebase stores a plain value at the root.
                root = value instanceof Map ? castMap(value) : null;
            } else {
                root = put(root, path, 0, value);
            }
            if (root == null) {
                root = new LinkedHashMap<>();
            }
            for (Registration registration : registrations) {
                if (related(registration.query.path, path)) {
                    concerned.add(registration);
                }
            }
        }
        for (Registration registration : concerned) {
            post(registration::deliver);
        }
    }

    private static Map<String, Object> put(Map<String, Object> node, List<String> path, int index, Object value) {
        Map<String, Object> map = node == null ? new LinkedHashMap<>() : node;
        String key = path.get(index);
        Object updated;
        if (index == path.size() - 1) {
            updated = value;
        } else {
            Object child = map.get(key);
            updated = put(child instanceof Map ? castMap(child) : null, path, index + 1, value);
        }
        if (updated == null) {
            map.remove(key);
        } else {
            map.put(key, updated);
        }
        return map.isEmpty() ? null : map;
    }

    /** True when one path is the other or lies under it. */
    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    // ---- listeners ----

    void addSingle(Query query, ValueEventListener listener) {
        post(() -> listener.onDataChange(query.snapshot()));
    }

    void addLive(Query query, ValueEventListener listener) {
        Registration registration = new Registration(query, listener);
        synchronized (this) {
            registrations.add(registration);
        }
        post(registration::deliver);
    }

    synchronized void remove(Query query, ValueEventListener listener) {
        Iterator<Registration> it = registrations.iterator();
        while (it.hasNext()) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.query.path.equals(query.path)) {
                registration.active = false;
                it.remove();
            }
        }
    }

    /** Listeners are always called later, on the main thread. */
    private static void post(Runnable call) {
        new Handler(Looper.getMainLooper()).post(call);
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        void deliver() {
            if (active) {
                // Neither this path nor addSingle ever calls onCancelled, whereas Firebase calls
                // it when a read is refused, for example by security rules.
                listener.onDataChange(query.snapshot());
            }
        }
    }

    // ---- helpers shared by the package ----

    static List<String> splitPath(String path) {
        List<String> segments = new ArrayList<>();
        if (path != null) {
            for (String segment : path.split("/")) {
                if (!segment.isEmpty()) {
                    segments.add(segment);
                }
            }
        }
        return Collections.unmodifiableList(segments);
    }

    static List<String> join(List<String> base, String path) {
        List<String> segments = new ArrayList<>(base);
        segments.addAll(splitPath(path));
        return Collections.unmodifiableList(segments);
    }

    /** The node at path under node, or null. */
    static Object at(Object node, List<String> path) {
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    static Object deepCopy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : castMap(value).entrySet()) {
            copy.put(entry.getKey(), deepCopy(entry.getValue()));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object value) {
        return (Map<String, Object>) value;
    }

    /** Turns a value given to setValue (or read from JSON) into tree form; null means nothing. */
    static Object toTree(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean || value instanceof Long) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putIfPresent(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                putIfPresent(map, key, json.opt(key));
            }
        } else {
            // Lists and arrays also reach this branch and are stored by their getters, so an
            // ArrayList keeps only an "empty" flag and an array stores nothing, whereas Firebase
            // stores list elements under keys 0, 1, 2 and so on.
            beanToMap(value, map);
        }
        return map.isEmpty() ? null : map;
    }

    /** A model object is stored by its public getters: getUserName() gives key "userName". */
    private static void beanToMap(Object bean, Map<String, Object> map) {
        // Only public getters are read here, whereas Firebase also stores public fields and
        // honours its @Exclude and @PropertyName annotations.
        for (Method method : bean.getClass().getMethods()) {
            String name = method.getName();
            if (method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers())
                    || name.equals("getClass")) {
                continue;
            }
            String property;
            if (name.startsWith("get") && name.length() > 3) {
                property = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2) {
                property = name.substring(2);
            } else {
                continue;
            }
            property = Character.toLowerCase(property.charAt(0)) + property.substring(1);
            try {
                method.setAccessible(true);
                putIfPresent(map, property, method.invoke(bean));
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new IllegalArgumentException("Cannot read " + name + " of " + bean.getClass().getName(), e);
            }
        }
    }

    private static void putIfPresent(Map<String, Object> map, String key, Object value) {
        Object tree = toTree(value);
        if (tree != null) {
            map.put(key, tree);
        }
    }

    private static Map<String, Object> loadSeed() {
        InputStream in = FirebaseDatabase.class.getResourceAsStream(SEED);
        if (in == null) {
            return new LinkedHashMap<>();
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            in.close();
            Object tree = toTree(new JSONTokener(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).nextValue());
            return tree instanceof Map ? castMap(tree) : new LinkedHashMap<>();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + SEED, e);
        }
    }
}
