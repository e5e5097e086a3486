/*
 * Is Serializable so it can be passed as an Intent extra, as MapsActivity does. Its values are
 * fixed once built.
 */
package com.jalmeto.vcpitv.entidades;

import java.io.Serializable;

/**
 * A place picked on the map: its address (or coordinates) as text, and its coordinates.
 */
public class Local implements Serializable {
    private String descricao;
    private double latitude;
    private double longitude;

    /**
     * descricao is either an address line or the text "lat, lng", as MapsActivity builds it.
     */
    public Local(String descricao, double latitude, double longitude) {
        this.descricao = descricao;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getDescricao() {
        return descricao;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
