/*
 * Holds one token string set by the constructor, with no setter.
 */
package com.brinelin.pasajero.conductor.Model;

public class Token {
    private String token;

    public Token(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
