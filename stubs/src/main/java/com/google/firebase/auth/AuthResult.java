/*
 * Stand-in for Firebase Auth's AuthResult: the outcome of a sign-in or sign-up, giving the account's user.
 */
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
