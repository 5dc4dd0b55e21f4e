// Replacement of the real library for this project: a small in-process database, where no read fails.
package com.google.firebase.database;

public class DatabaseError {
}
