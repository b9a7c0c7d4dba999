/*
 * Bean for one Historial record. Its public no-arg constructor and getter/setter pairs are the
 * shape Firebase Realtime Database's getValue and setValue map by property name. Every value
 * except the int timestamp is kept as text.
 */
package com.brinelin.pasajero.conductor.Model;

public class Historial {
    private String pasajero;
    /**
     * precio and comision are strings, so any sum or comparison needs the caller to parse them
     * first.
     */
    private String precio;
    private String comision;
    private String foto;
    private String inicio;
    private String fecha;
    private String fin;
    /**
     * An int tops out at 2,147,483,647, enough for seconds since the epoch but not for
     * milliseconds.
     */
    private int timestamp;
    private String conductor;

    public Historial() {
    }

    public String getPasajero() {
        return pasajero;
    }

    public void setPasajero(String pasajero) {
        this.pasajero = pasajero;
    }

    public String getPrecio() {
        return precio;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public String getComision() {
        return comision;
    }

    public void setComision(String comision) {
        this.comision = comision;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getInicio() {
        return inicio;
    }

    public void setInicio(String inicio) {
        this.inicio = inicio;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getFin() {
        return fin;
    }

    public void setFin(String fin) {
        this.fin = fin;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String getConductor() {
        return conductor;
    }

    public void setConductor(String conductor) {
        this.conductor = conductor;
    }
}
