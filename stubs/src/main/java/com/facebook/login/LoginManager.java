// Stand-in for the Facebook SDK's LoginManager (facebook-login: a sign-in service that can't be reached here).
// The Facebook user is the profile that the start or a test gives setPerfil; with none, a login is cancelled.
package com.facebook.login;

import com.facebook.AccessToken;

import org.json.JSONObject;

public class LoginManager {
    private static final LoginManager instancia = new LoginManager();
    private static JSONObject perfil;
    private AccessToken sessao;

    public static LoginManager getInstance() {
        return instancia;
    }

    /** The profile (id, name, email) the next Facebook logins report; null: the user cancels them. */
    public static void setPerfil(JSONObject perfilFacebook) {
        perfil = perfilFacebook;
    }

    /** A tap on LoginButton: a session for the profile set, or null when none is. */
    public AccessToken entrar() {
        sessao = perfil == null ? null : new AccessToken(perfil);
        return sessao;
    }

    /** Ends the session; the profile set stays for the next login. */
    public void logOut() {
        sessao = null;
    }
}
