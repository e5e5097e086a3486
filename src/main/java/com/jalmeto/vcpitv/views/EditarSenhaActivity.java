/*
 * A fragment that changes the logged-in user's password. onCreateView inflates the form, reads the
 * stored Usuario and wires the button, which checks the three fields before calling
 * editarSenhaPost. That method sends the current and new passwords together with the stored e-mail
 * and token. On success it finishes the host activity and shows a toast; an error body goes to
 * Util.exececaoRequest.
 */
package com.jalmeto.vcpitv.views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalmeto.vcpitv.R;
import com.jalmeto.vcpitv.entidades.Usuario;
import com.jalmeto.vcpitv.utils.PrivateFragment;
import com.jalmeto.vcpitv.utils.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditarSenhaActivity extends PrivateFragment {

    EditText senha;

    EditText novaSenha;

    EditText confirmarSenha;

    Button buttonEditarSenha;

    ProgressDialog progressDialog;

    Usuario usuarioLogado;

// ---------------------------------------------------------------------------------------------
//                                       Eventos
// ---------------------------------------------------------------------------------------------

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_editar_senha, container, false);

        // The stored user provides the e-mail and token sent in editarSenhaPost.
        usuarioLogado = usuario.recuperarUsuario(sharedPreferences);

        senha = (EditText) view.findViewById(R.id.senha);
        novaSenha = (EditText) view.findViewById(R.id.novaSenha);
        confirmarSenha = (EditText) view.findViewById(R.id.confirmarSenha);
        buttonEditarSenha = (Button) view.findViewById(R.id.buttonEditarSenha);

        buttonEditarSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first failure. Unlike sign-up, there is no length rule and
                // the confirmation compares untrimmed text, so "abc" and "abc " do not match.
                if(senha.getText().toString().trim().isEmpty()){
                    Util.alert(getActivity(), "Atenção", "Qual é a sua senha atual?", "Voltar");
                } else if(novaSenha.getText().toString().trim().isEmpty()){
                    Util.alert(getActivity(), "Atenção", "Qual é a sua nova senha?", "Voltar");
                } else if(!novaSenha.getText().toString().equals(confirmarSenha.getText().toString())){
                    Util.alert(getActivity(), "Atenção", "Confirmação da senha inválida,  por favor tente novamente", "Voltar");
                }else {
                    editarSenhaPost();
                }
            }
        });

        return view;
    }

// ---------------------------------------------------------------------------------------------
//                                       Chamada API
// ---------------------------------------------------------------------------------------------

    public void editarSenhaPost(){

        // Values are read from the fields at send time, which is the same text that passed the
        // checks; "email" comes from the stored user, not from a field.
        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("senha", senha.getText().toString());
        jsonParams.put("novaSenha", novaSenha.getText().toString());
        jsonParams.put("email", usuarioLogado.getEmail());

        Call<Object> requestLogin = service.editarSenha(usuarioLogado.getToken(), jsonParams);

        requestLogin.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // The user may have left this screen before the answer came.
                if (getActivity() == null) {
                    return;
                }
                if( response.isSuccessful()){
                    // Finishing the host activity closes the whole screen, not just this fragment.
                    getActivity().finish();
                    Toast.makeText(getActivity(), "Senha trocada com sucesso", Toast.LENGTH_LONG).show();
                }else {
                    try {
                        Util.exececaoRequest(getActivity(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                // The alert needs the activity as its context, which is why the detached check
                // above comes first.
                Util.alert(getActivity(), "", t.getMessage(), "OK");
            }
        });
    }

}
