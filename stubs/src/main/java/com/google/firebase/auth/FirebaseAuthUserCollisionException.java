/*
 * Stand-in for Firebase Auth's FirebaseAuthUserCollisionException: account creation failed because
 * the email is already taken.
 */
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends Exception {

    FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
