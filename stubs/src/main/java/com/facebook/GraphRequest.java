// Stand-in for the Facebook SDK's GraphRequest (facebook-login: a sign-in service that can't be reached here):
// the /me request answers, on the main thread, the token's profile limited to the "fields" parameter
// (id,name when none is given, as the Graph API does).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parametros = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        parametros = parameters;
    }

    /**
     * Returns nothing, unlike the SDK's GraphRequestAsyncTask, and reads the token's profile
     * instead of the network; a field the profile lacks is simply left out.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            Map<String, Object> eu = new HashMap<>();
            for (String campo : parametros.getString("fields", "id,name").split(",")) {
                Object valor = token.perfil.opt(campo.trim());
                if (valor != null) eu.put(campo.trim(), valor);
            }
            callback.onCompleted(new JSONObject(eu), new GraphResponse());
        });
    }
}
