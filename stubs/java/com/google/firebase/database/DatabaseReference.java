// Stand-in for the Firebase Realtime Database client (its server can't be had here); see FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null, null);
    }

    /** A place below this one; the path may hold several keys joined by "/". */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    public DatabaseReference push() {
        return child(database.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Writes value here (a String, Boolean, number, Map of them, or null to remove). */
    public Task<Void> setValue(Object value) {
        // The returned task is already complete, unlike Firebase, where it completes once the
        // server confirms the write.
        TaskCompletionSource<Void> write = new TaskCompletionSource<>();
        database.set(path, value);
        write.setResult(null);
        return write.getTask();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
