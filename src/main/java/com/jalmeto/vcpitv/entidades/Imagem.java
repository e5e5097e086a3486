/*
 * Has only an id, with no constructor or setter, so it is filled reflectively from the response.
 */
package com.jalmeto.vcpitv.entidades;

/**
 * The answer of image_video/upload: the id of the uploaded file.
 */
public class Imagem {
    private Integer id;

    public Integer getId() {
        return id;
    }
}
