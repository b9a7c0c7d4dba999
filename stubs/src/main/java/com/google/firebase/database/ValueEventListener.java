/*
 * Stand-in for the Firebase Realtime Database ValueEventListener: receives the value at a location
 * (or of a query) on the main thread.
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {

    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
