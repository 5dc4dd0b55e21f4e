// Replacement of the real library for this project: a small in-process database.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A location plus an order, a filter and a limit. Immutable: each call returns a new Query. */
public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    final String orderBy;   // child to order by, or null for key order
    final String equalTo;   // value the order child must equal, or null
    final int limit;        // how many of the last children to keep, or 0 for all

    Query(FirebaseDatabase database, List<String> path, String orderBy, String equalTo, int limit) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
        this.limit = limit;
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child, equalTo, limit);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value, limit);
    }

    public Query limitToLast(int count) {
        return new Query(database, path, orderBy, equalTo, count);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addSingle(this, listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addLive(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.remove(this, listener);
    }

    /** The data at this location now, with children selected and ordered by this query. */
    DataSnapshot snapshot() {
        Object value = database.read(path);
        if (value instanceof Map) {
            value = select(FirebaseDatabase.castMap(value));
        }
        return new DataSnapshot(new DatabaseReference(database, path), value, true);
    }

    private Map<String, Object> select(Map<String, Object> children) {
        List<Map.Entry<String, Object>> entries = new ArrayList<>(children.entrySet());
        entries.sort((a, b) -> {
            int byValue = orderBy == null ? 0 : compareValues(orderValue(a), orderValue(b));
            return byValue != 0 ? byValue : compareKeys(a.getKey(), b.getKey());
        });
        if (equalTo != null) {
            entries.removeIf(entry -> !equalTo.equals(orderBy == null ? entry.getKey() : orderValue(entry)));
        }
        if (limit > 0 && entries.size() > limit) {
            entries = entries.subList(entries.size() - limit, entries.size());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : entries) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result.isEmpty() ? null : result;
    }

    private Object orderValue(Map.Entry<String, Object> entry) {
        return FirebaseDatabase.at(entry.getValue(), FirebaseDatabase.splitPath(orderBy));
    }

    /** Integer-looking keys first, in numeric order, then the others as strings. */
    static int compareKeys(String a, String b) {
        Long na = integerKey(a);
        Long nb = integerKey(b);
        if (na != null && nb != null) {
            return Long.compare(na, nb);
        }
        if (na != null || nb != null) {
            return na != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static Long integerKey(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) {
            return null;
        }
        long n = Long.parseLong(key);
        return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE ? n : null;
    }

    /** Missing first, then false, true, numbers, strings and finally maps. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        return 5;
    }
}
