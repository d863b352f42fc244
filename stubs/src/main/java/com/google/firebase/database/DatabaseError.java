// Stand-in for a Firebase Realtime Database error, as handed to ValueEventListener.onCancelled.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    /**
     * A plain RuntimeException here, while Firebase returns a DatabaseException.
     */
    public RuntimeException toException() {
        return new RuntimeException(message);
    }
}
