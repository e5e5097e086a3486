/*
 * Base for screens that call the backend for a logged-in user. onCreate prepares, in order, an
 * OkHttp client with 60-second read and connect timeouts, a Retrofit instance on
 * LinkService.VC_NA_CLUBE with Gson conversion, the VcNaClubeServices proxy, the private user
 * preferences and an empty Usuario. Subclasses must therefore call super.onCreate before they use
 * service, sharedPreferences or usuario. Subclasses call tokenInvalido when the session is
 * rejected. It asks the user to log in again and resets the local login state.
 */
package com.jalmeto.vcpitv.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalmeto.vcpitv.entidades.Usuario;
import com.jalmeto.vcpitv.views.EntrarActivity;
import com.facebook.login.LoginManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class PrivateActivity extends AppCompatActivity {

    protected OkHttpClient okHttpClient;

    protected VcNaClubeServices service;

    protected Retrofit retrofit;

    /**
     * Left unset here. Subclasses assign it when they show progress and cancel it themselves.
     */
    protected ProgressDialog progressDialog;

    protected Usuario usuario;

    protected SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        okHttpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(LinkService.VC_NA_CLUBE)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        service = retrofit.create(VcNaClubeServices.class);

        sharedPreferences = getSharedPreferences("USER_LOGADO_VC_NA_CLUBE", Context.MODE_PRIVATE);
        usuario = new Usuario();
    }

    public void tokenInvalido(final Usuario usuarioLogado){
        AlertDialog.Builder erro = new AlertDialog.Builder(this)
                .setMessage("Você está logado em outro dispositivo, por favor entre novamente.")
                .setCancelable(true)
                .setPositiveButton("Logar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Order matters here. The stored user and the Facebook session are cleared
                        // before EntrarActivity opens, and finish removes this screen so Back
                        // cannot return to it.
                        usuarioLogado.deletarUsuario(sharedPreferences);
                        LoginManager.getInstance().logOut();
                        Intent intent = new Intent(PrivateActivity.this, EntrarActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
        AlertDialog alertDialog = erro.create();
        alertDialog.show();
    }
}
