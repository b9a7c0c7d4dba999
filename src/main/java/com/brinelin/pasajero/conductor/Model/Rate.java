/*
 * Bean holding one rates string, with a no-arg constructor and a getter/setter pair.
 */
package com.brinelin.pasajero.conductor.Model;

public class Rate {
    private String rates;

    public Rate() {
    }

    public String getRates() {
        return rates;
    }

    public void setRates(String rates) {
        this.rates = rates;
    }
}
