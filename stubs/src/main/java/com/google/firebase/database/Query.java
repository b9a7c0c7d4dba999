/*
 * Stand-in for the Firebase Realtime Database Query: a location, optionally ordered by a child and
 * narrowed with equalTo to the children whose child has that string value.
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    private final List<String> orderBy;
    private final String equalValue;

    Query(FirebaseDatabase db, List<String> path, List<String> orderBy, String equalValue) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.equalValue = equalValue;
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        db.listen(this, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        db.listen(this, listener, false);
    }

    public void removeEventListener(@NonNull ValueEventListener listener) {
        // Drops this listener from every query it was added to; the real call removes only the
        // registration made on this query.
        db.unlisten(listener);
    }

    @NonNull
    public Query orderByChild(@NonNull String path) {
        // A second orderBy call just replaces the first here, where the real Query throws.
        return new Query(db, this.path, split(path), equalValue);
    }

    @NonNull
    public Query equalTo(String value) {
        return new Query(db, path, orderBy, value);
    }

    /** This query's value in the given tree. */
    Object select(Object root) {
        Object node = FirebaseDatabase.valueAt(root, path);
        if (equalValue == null) {
            return node;
        }
        if (!(node instanceof Map)) {
            return null;
        }
        Map<String, Object> matches = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            Object value = orderBy == null ? null : FirebaseDatabase.valueAt(e.getValue(), orderBy);
            if (equalValue.equals(value)) {
                matches.put((String) e.getKey(), e.getValue());
            }
        }
        return matches.isEmpty() ? null : matches;
    }

    DataSnapshot snapshot(Object value) {
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value, orderBy);
    }

    static List<String> join(List<String> base, List<String> more) {
        List<String> all = new ArrayList<>(base);
        all.addAll(more);
        return Collections.unmodifiableList(all);
    }
}
