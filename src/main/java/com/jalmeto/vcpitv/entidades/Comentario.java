/*
 * Has no constructor and no setters, so its fields are filled reflectively by JSON conversion. Its
 * only use is to be read by ComentarioAdapter.
 */
package com.jalmeto.vcpitv.entidades;

/**
 * A comment on a post, with its author's name and picture.
 */
public class Comentario {
    private int id;
    private String descricao;
    private String nome;
    private String link_imagem;
    private String data;

    public String getDescricao() {
        return descricao;
    }

    public String getNome() {
        return nome;
    }

    public String getLink_imagem() {
        return link_imagem;
    }

    public String getData() {
        return data;
    }
}
