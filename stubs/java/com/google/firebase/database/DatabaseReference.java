// Replacement of the real library for this project: a small in-process database.
package com.google.firebase.database;

import java.util.List;

/** One location in the tree. */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null, 0);
    }

    /** Slash-separated; empty segments are ignored, so child("") is this same location. */
    public DatabaseReference child(String path) {
        return new DatabaseReference(database, FirebaseDatabase.join(this.path, path));
    }

    /** The last path segment, or null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Replaces what is here: null removes it; a model object is stored by its getters. */
    public void setValue(Object value) {
        database.write(path, FirebaseDatabase.toTree(value));
    }

    /** Nothing to keep in step with: all data is in this process. */
    public void keepSynced(boolean keepSynced) {
    }
}
