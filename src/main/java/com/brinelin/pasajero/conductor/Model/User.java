/*
 * Bean whose public no-arg constructor and getter/setter pairs let a mapper such as Firebase
 * Realtime Database's getValue fill it, and setValue write it, one key per property. A new User()
 * has null strings, zero ints and false for situacion until they are set. Its property names line
 * up with keys the registration test reads back from a Chofer record, such as name, estado, marca,
 * ciudad, tipo, año and the seven avatar fields.
 */
package com.brinelin.pasajero.conductor.Model;

public class User {
    private String email;
    private String name;
    private String phone;
    private String modelo;
    private String placa;
    private String color;
    private String ine;
    private String ciudad;
    /**
     * The registration test asserts that the stored Chofer record has no password key.
     */
    private String password;
    /**
     * Common.cambio_estado writes this same estado child under Chofer, and the registration test
     * expects Pendiente right after sign-up.
     */
    private String estado;
    /**
     * cupon, timestamp, timeModificacion and viaje are ints, so a value above 2,147,483,647 or
     * with a fraction does not fit.
     */
    private int cupon;
    private String rates;
    private String empresa;
    /**
     * fecha and timestamp, like fechaModificacion and timeModificacion, pair a text date with an
     * int time. Nothing here keeps each pair in step.
     */
    private String fecha;
    private int timestamp;
    private String recarga;
    private String fechaModificacion;
    private int timeModificacion;
    private String tipo;
    private String marca;
    /**
     * The key is the accented año, taken from getAño. The test reads chofer.get("año") and expects
     * the typed year 2019, so an ASCII rename would break that match.
     */
    private String año;
    private String imei;
    /**
     * A boolean read through isSituacion, so bean naming gives it the property name situacion.
     */
    private boolean situacion;
    private int viaje;
    /**
     * Seven avatar fields. In the registration test each holds a stored file URI string: the five
     * with picked photos match those files byte for byte, and avatarrtv and avatarfotocheck hold
     * the default image.
     */
    private String avatarperfil;
    private String avatarvehiculo;
    private String avatartarjetac;
    private String avatarcirculacion;
    private String avatarlicencia;
    private String avatarrtv;
    private String avatarfotocheck;

    public User() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The registration test expects name as both the stored name and the nombre extra passed to
     * NuevoChofer2.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIne() {
        return ine;
    }

    public void setIne(String ine) {
        this.ine = ine;
    }

    public String getCiudad() {
        return ciudad;
    }

    public void setCiudad(String ciudad) {
        this.ciudad = ciudad;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public int getCupon() {
        return cupon;
    }

    public void setCupon(int cupon) {
        this.cupon = cupon;
    }

    public String getRates() {
        return rates;
    }

    public void setRates(String rates) {
        this.rates = rates;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String getRecarga() {
        return recarga;
    }

    public void setRecarga(String recarga) {
        this.recarga = recarga;
    }

    public String getFechaModificacion() {
        return fechaModificacion;
    }

    public void setFechaModificacion(String fechaModificacion) {
        this.fechaModificacion = fechaModificacion;
    }

    public int getTimeModificacion() {
        return timeModificacion;
    }

    public void setTimeModificacion(int timeModificacion) {
        this.timeModificacion = timeModificacion;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    /**
     * The getter and setter names fix the key, so keep the ñ in both.
     */
    public String getAño() {
        return año;
    }

    public void setAño(String año) {
        this.año = año;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public boolean isSituacion() {
        return situacion;
    }

    public void setSituacion(boolean situacion) {
        this.situacion = situacion;
    }

    public int getViaje() {
        return viaje;
    }

    public void setViaje(int viaje) {
        this.viaje = viaje;
    }

    public String getAvatarperfil() {
        return avatarperfil;
    }

    public void setAvatarperfil(String avatarperfil) {
        this.avatarperfil = avatarperfil;
    }

    public String getAvatarvehiculo() {
        return avatarvehiculo;
    }

    public void setAvatarvehiculo(String avatarvehiculo) {
        this.avatarvehiculo = avatarvehiculo;
    }

    public String getAvatartarjetac() {
        return avatartarjetac;
    }

    public void setAvatartarjetac(String avatartarjetac) {
        this.avatartarjetac = avatartarjetac;
    }

    public String getAvatarcirculacion() {
        return avatarcirculacion;
    }

    public void setAvatarcirculacion(String avatarcirculacion) {
        this.avatarcirculacion = avatarcirculacion;
    }

    public String getAvatarlicencia() {
        return avatarlicencia;
    }

    public void setAvatarlicencia(String avatarlicencia) {
        this.avatarlicencia = avatarlicencia;
    }

    public String getAvatarrtv() {
        return avatarrtv;
    }

    public void setAvatarrtv(String avatarrtv) {
        this.avatarrtv = avatarrtv;
    }

    public String getAvatarfotocheck() {
        return avatarfotocheck;
    }

    public void setAvatarfotocheck(String avatarfotocheck) {
        this.avatarfotocheck = avatarfotocheck;
    }
}
