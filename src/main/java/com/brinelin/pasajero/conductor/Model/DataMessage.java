/*
 * Request body for an FCM send: Gson writes the public fields as the JSON keys to and data.
 */
package com.brinelin.pasajero.conductor.Model;

import java.util.Map;

public class DataMessage {
    public String to;
    public Map<String, String> data;

    public DataMessage(String to, Map<String, String> data) {
        this.to = to;
        this.data = data;
    }
}
