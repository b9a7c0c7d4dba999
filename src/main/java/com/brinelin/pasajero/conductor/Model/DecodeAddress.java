/*
 * Holds one address string, fixed at construction and read through getAddress.
 */
package com.brinelin.pasajero.conductor.Model;

public class DecodeAddress {
    private String address;

    public DecodeAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
