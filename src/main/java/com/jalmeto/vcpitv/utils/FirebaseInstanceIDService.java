/*
 * Sends a refreshed Firebase messaging token to the backend for the stored session. onTokenRefresh
 * reads the new token and builds a Usuario from the same private preferences file that
 * PrivateActivity and PrivateFragment open. It calls enviarTokenService only when that object
 * carries a session token. enviarTokenService builds its own Retrofit client on
 * LinkService.VC_NA_CLUBE and posts the Firebase token in a one-key JSON map to
 * atualizarTokenFirebase, with the session token as a query parameter. The reply is handled
 * asynchronously.
 */
package com.jalmeto.vcpitv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalmeto.vcpitv.entidades.Usuario;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";

    SharedPreferences sharedPreferences;
    Usuario usuario;

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        sharedPreferences = getSharedPreferences("USER_LOGADO_VC_NA_CLUBE", Context.MODE_PRIVATE);
        usuario = new Usuario();
        usuario.recuperarUsuario(sharedPreferences);
        // With no session token there is nothing to attach the Firebase token to, so no request is
        // made, and the new token is not kept here.
        if (usuario.getToken() != null) {
            enviarTokenService(refreshedToken, usuario.getToken());
        }
    }

    public void enviarTokenService(String tokenFirebase, String token) {
        Log.d(TAG, "Refreshed token");
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("token_notificacao", tokenFirebase);

        //Configurar servico.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(LinkService.VC_NA_CLUBE)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        VcNaClubeServices service = retrofit.create(VcNaClubeServices.class);

        //Executar o servico.
        Call<Object> request = service.atualizarTokenFirebase(token, jsonParams);

        // enqueue returns at once. A non-successful reply and a network failure both end without
        // any user-visible effect.
        request.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    System.out.println(response.body().toString());
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
            }
        });

    }
}
