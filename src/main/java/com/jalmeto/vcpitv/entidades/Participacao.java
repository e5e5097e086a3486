/*
 * Is built through setters alone and has no getters. Its values leave only when the object is
 * serialized as the request body. Fields never set go out as null or 0.0.
 */
package com.jalmeto.vcpitv.entidades;

import java.util.List;

/**
 * A news tip, sent as the body of contribuicao/novo. anonimo is "verdade" or "falso".
 */
public class Participacao {
    private String titulo;
    private String conteudo;
    private String endereco;
    private String anonimo;
    private double latitude;
    private double longitude;
    /**
     * An Integer, not an int, matching Categoria.getId(), so an unchosen program stays null
     * instead of 0.
     */
    private Integer idPrograma;
    /**
     * Holds the links of media uploaded earlier, not local files, since MidiaNoticia carries only
     * a link and a type.
     */
    private List<MidiaNoticia> links_imagens;

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setConteudo(String conteudo) {
        this.conteudo = conteudo;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public void setAnonimo(String anonimo) {
        this.anonimo = anonimo;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setIdPrograma(Integer idPrograma) {
        this.idPrograma = idPrograma;
    }

    public void setLinks_imagens(List<MidiaNoticia> links_imagens) {
        this.links_imagens = links_imagens;
    }
}
