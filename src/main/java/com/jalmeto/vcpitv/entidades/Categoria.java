/*
 * Shared preferences cache the program list as one JSON string, written by the save method and
 * read back by the get method. Both use the same file name and key, so changing one without the
 * other breaks the cache.
 */
package com.jalmeto.vcpitv.entidades;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * A TV program. The list from programa/lista_ws is cached as JSON in shared preferences.
 */
public class Categoria implements Serializable {
    private Integer id;
    private String nome;
    private String imagem;

    /**
     * Replaces the whole cached list. apply writes to disk in the background, but the value is
     * readable at once.
     */
    public static void saveSharedPreferencesLogList(Context context, List<Categoria> categorias) {
        context.getSharedPreferences("CATEGORIAS_VC_NA_CLUBE", Context.MODE_PRIVATE).edit()
                .putString("categorias", new Gson().toJson(categorias))
                .apply();
    }

    // An empty list when nothing has been cached yet.
    public static List<Categoria> getSharedPreferencesLogList(Context context) {
        String json = context.getSharedPreferences("CATEGORIAS_VC_NA_CLUBE", Context.MODE_PRIVATE)
                .getString("categorias", "[]");
        // The anonymous TypeToken subclass keeps the List<Categoria> element type, so Gson builds
        // Categoria objects rather than generic maps.
        return new Gson().fromJson(json, new TypeToken<List<Categoria>>(){}.getType());
    }

    public Integer getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getImagem() {
        return imagem;
    }
}
