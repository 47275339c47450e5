// Stand-in for the Firebase Realtime Database client (its server can't be had here); see FirebaseDatabase.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
