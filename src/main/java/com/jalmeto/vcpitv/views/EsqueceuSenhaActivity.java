/*
 * Lets a user ask for a password-reset email. The typed address is checked in validarCampos, which
 * shows errors inline on the field, and only a valid address reaches recuperarSenhaPost. That
 * method posts the address under the key "email", and on success closes the screen with a toast,
 * while server errors go to Util.exececaoRequest. The progress dialog opens before the request and
 * is closed first in both callbacks.
 */
package com.jalmeto.vcpitv.views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalmeto.vcpitv.R;
import com.jalmeto.vcpitv.utils.PrivateActivity;
import com.jalmeto.vcpitv.utils.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EsqueceuSenhaActivity extends PrivateActivity {

    EditText emailEsqueceuSenha;
    Button enviarEsqueceuSenha;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_esqueceu_senha);

        // Shows the Up arrow, which onOptionsItemSelected turns into finish.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emailEsqueceuSenha = (EditText) findViewById(R.id.emailEsqueceuSenha);
        enviarEsqueceuSenha = (Button) findViewById(R.id.enviarEsqueceuSenha);

        enviarEsqueceuSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validarCampos(emailEsqueceuSenha.getText().toString());
            }
        });


    }

    /**
     * Empty or spaces only gives "Informe o e-mail", a bad format gives "E-mail inválido"; either
     * way focus returns to the field and nothing is sent.
     */
    public void validarCampos(String email){
        if(email.trim().isEmpty()){
            emailEsqueceuSenha.setError("Informe o e-mail");
            emailEsqueceuSenha.requestFocus();
        }else if(!Util.validarEmail(email)){
            emailEsqueceuSenha.setError("E-mail inválido");
            emailEsqueceuSenha.requestFocus();
        }else{
            recuperarSenhaPost(email);
        }

    }

    public void recuperarSenhaPost(String email){
        progressDialog = ProgressDialog.show(EsqueceuSenhaActivity.this,"","Aguarde ...",true);

        Map<String, String> jsonParams = new HashMap<>();

        jsonParams.put("email", email);

        Call<Object> requestLogin = service.recuperarSenha(jsonParams);

        requestLogin.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Closed before branching, so the dialog never outlives the request whatever the
                // outcome.
                progressDialog.cancel();
                if(response.isSuccessful()) {
                    // The toast still appears after finish, since finish only schedules the screen
                    // to close.
                    finish();

                    Toast.makeText(EsqueceuSenhaActivity.this, "E-mail enviado com sucesso",Toast.LENGTH_LONG).show();

                } else {
                    try {
                        Util.exececaoRequest(EsqueceuSenhaActivity.this,response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                progressDialog.cancel();
                Util.alert(EsqueceuSenhaActivity.this, "", t.getMessage(), "OK");
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Up closes the screen; the call still falls through to the superclass handler.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
