/*
 * Writes and reads the same five keys in a SharedPreferences file: salvarUsuario writes them,
 * recuperarUsuario reads them back into the object, and deletarUsuario wipes the file. The object
 * is both the backend's answer and the in-memory session.
 */
package com.jalmeto.vcpitv.entidades;

import android.content.SharedPreferences;

/**
 * The logged-in user, as the backend answers it and as it is kept in shared preferences.
 */
public class Usuario {
    private String token;
    private String nome;
    private String email;
    private String telefone;
    private String link_imagem;

    /**
     * Loads the stored user into this object and returns it. A field never stored (or stored as
     * null) reads as "".
     */
    public Usuario recuperarUsuario(SharedPreferences sharedPreferences) {
        // Overwrites this object's fields instead of making a new one, so every holder of this
        // instance sees the stored values.
        token = sharedPreferences.getString("token", "");
        nome = sharedPreferences.getString("nome", "");
        email = sharedPreferences.getString("email", "");
        telefone = sharedPreferences.getString("telefone", "");
        link_imagem = sharedPreferences.getString("link_imagem", "");
        return this;
    }

    // A null value removes its key, so it reads back as "".
    public void salvarUsuario(Usuario usuario, SharedPreferences sharedPreferences) {
        // Writes the fields of the usuario argument, not of this object. apply commits to memory
        // at once, so a recuperarUsuario right after reads the new values.
        sharedPreferences.edit()
                .putString("token", usuario.getToken())
                .putString("nome", usuario.getNome())
                .putString("email", usuario.getEmail())
                .putString("telefone", usuario.getTelefone())
                .putString("link_imagem", usuario.getLink_imagem())
                .apply();
    }

    public void deletarUsuario(SharedPreferences sharedPreferences) {
        // clear removes every key in that preferences file, not only the five user keys.
        sharedPreferences.edit().clear().apply();
    }

    public String getToken() {
        return token;
    }

    public String getNome() {
        return nome;
    }

    public String getEmail() {
        return email;
    }

    public String getTelefone() {
        return telefone;
    }

    public String getLink_imagem() {
        return link_imagem;
    }
}
