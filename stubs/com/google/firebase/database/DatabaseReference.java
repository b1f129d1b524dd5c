// Stand-in for Firebase Realtime Database's com.google.firebase.database.DatabaseReference: a place
// of the in-memory tree, to write and to watch.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, 0);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.segments(pathString));
        return new DatabaseReference(database, childPath);
    }

    public void setValue(Object value) {
        database.write(path, value);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.watch(path, listener);
        return listener;
    }
}
