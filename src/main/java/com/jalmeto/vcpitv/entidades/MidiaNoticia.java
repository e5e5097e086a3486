/*
 * Is Serializable because Noticia, which is serialized into extras, holds a list of these. Every
 * field of a serialized object must be serializable too.
 */
package com.jalmeto.vcpitv.entidades;

import java.io.Serializable;

/**
 * A post's photo or video: tipo is "image" or "video".
 */
public class MidiaNoticia implements Serializable {
    private String link;
    private String tipo;

    public MidiaNoticia(String link, String tipo) {
        this.link = link;
        this.tipo = tipo;
    }

    public String getLink() {
        return link;
    }

    public String getTipo() {
        return tipo;
    }
}
