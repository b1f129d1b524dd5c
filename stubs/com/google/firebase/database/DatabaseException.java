// Stand-in for Firebase Realtime Database's com.google.firebase.database.DatabaseException: a value
// that cannot be converted to the requested class.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
