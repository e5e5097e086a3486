// Stand-in for the Facebook SDK's AccessToken (facebook-login: a sign-in service that can't be reached here):
// a login's session, holding the profile it was given for.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    final JSONObject perfil;

    public AccessToken(JSONObject perfil) {
        this.perfil = perfil;
    }
}
