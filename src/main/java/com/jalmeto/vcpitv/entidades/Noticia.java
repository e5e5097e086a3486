/*
 * Has no constructor and mostly getters, so it is filled by JSON conversion. Being Serializable,
 * it can travel in an Intent extra with its MidiaNoticia list. Only the like fields can change
 * after loading.
 */
package com.jalmeto.vcpitv.entidades;

import java.io.Serializable;
import java.util.List;

/**
 * A timeline post (tipo "noticia") or one of the user's tips (tipo "participacao").
 */
public class Noticia implements Serializable {
    private int id;
    private String titulo;
    private String conteudo;
    private String data;
    private String programa;
    private String linkPrograma;
    private String linkSite;
    /**
     * Kept as the text the backend sends, not as a number, so it is shown as it came.
     */
    private String distancia;
    private String status;
    private String tipo;
    private double latitude;
    private double longitude;
    /**
     * The like state and the total have setters so a screen can update them in place after a like,
     * without loading the post again.
     */
    private int tipoCurtida;
    private int totalCurtidas;
    private int totalComentarios;
    /**
     * Has no initializer, so it is null unless the response fills it; callers must check before
     * iterating.
     */
    private List<MidiaNoticia> links_imagens;

    public int getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getConteudo() {
        return conteudo;
    }

    public String getData() {
        return data;
    }

    public String getPrograma() {
        return programa;
    }

    public String getLinkPrograma() {
        return linkPrograma;
    }

    public String getLinkSite() {
        return linkSite;
    }

    public String getDistancia() {
        return distancia;
    }

    public String getStatus() {
        return status;
    }

    public String getTipo() {
        return tipo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getTipoCurtida() {
        return tipoCurtida;
    }

    public void setTipoCurtida(int tipoCurtida) {
        this.tipoCurtida = tipoCurtida;
    }

    public int getTotalCurtidas() {
        return totalCurtidas;
    }

    public void setTotalCurtidas(int totalCurtidas) {
        this.totalCurtidas = totalCurtidas;
    }

    public int getTotalComentarios() {
        return totalComentarios;
    }

    public List<MidiaNoticia> getLinks_imagens() {
        return links_imagens;
    }
}
