/*
 * Bean whose no-arg constructor and getter/setter pairs let a mapper such as Firebase Realtime
 * Database's build or store it by property name. Apart from the int timestamp, every value is a
 * string, including price, rating, time and distance.
 */
package com.brinelin.pasajero.conductor.Model;

public class Propuesta {
    /**
     * Property names come from the getters, so renaming getPreciopropuesta or any other accessor
     * changes the key read and written. Existing records would then no longer fill that property.
     */
    private String nombre;
    private String empresa;
    private int timestamp;
    private String modelo;
    private String calificacion;
    /**
     * preciopropuesta, calificacion, tiempo and distancia hold text, so numeric ordering or
     * arithmetic needs parsing first; as strings, "10" sorts before "9".
     */
    private String preciopropuesta;
    private String tiempo;
    private String distancia;
    private String foto;
    private String uid;
    private String token;

    public Propuesta() {
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getCalificacion() {
        return calificacion;
    }

    public void setCalificacion(String calificacion) {
        this.calificacion = calificacion;
    }

    public String getPreciopropuesta() {
        return preciopropuesta;
    }

    public void setPreciopropuesta(String preciopropuesta) {
        this.preciopropuesta = preciopropuesta;
    }

    public String getTiempo() {
        return tiempo;
    }

    public void setTiempo(String tiempo) {
        this.tiempo = tiempo;
    }

    public String getDistancia() {
        return distancia;
    }

    public void setDistancia(String distancia) {
        this.distancia = distancia;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
