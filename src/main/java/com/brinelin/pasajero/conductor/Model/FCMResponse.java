/*
 * Gson fills success from the same-named field of an FCM send reply.
 */
package com.brinelin.pasajero.conductor.Model;

public class FCMResponse {
    public int success;
}
