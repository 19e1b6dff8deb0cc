package com.my.file.free.database;

/**
 * A database write that failed; wraps the SQLite error.
 */
public class DatabaseException extends Exception {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(Throwable cause) {
        super(cause);
    }
}
