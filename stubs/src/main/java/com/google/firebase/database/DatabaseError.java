/*
 * Stand-in for the Firebase Realtime Database DatabaseError: the reason a listener was cancelled.
 * The in-process database never cancels a listener.
 */
package com.google.firebase.database;

public class DatabaseError {
}
