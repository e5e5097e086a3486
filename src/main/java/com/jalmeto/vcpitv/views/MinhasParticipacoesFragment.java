package com.jalmeto.vcpitv.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmeto.vcpitv.R;
import com.jalmeto.vcpitv.adapters.ParticipacoesAdapter;
import com.jalmeto.vcpitv.entidades.Noticia;
import com.jalmeto.vcpitv.entidades.Usuario;
import com.jalmeto.vcpitv.utils.PrivateFragment;
import com.jalmeto.vcpitv.utils.Util;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The logged-in user's tips with their status, shown through ParticipacoesAdapter.
 */
public class MinhasParticipacoesFragment extends PrivateFragment {

    RecyclerView recyclerView;
    Usuario usuarioLogado;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_minhas_participacoes, container, false);
        usuarioLogado = usuario.recuperarUsuario(sharedPreferences);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_participacoes);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        listarParticipacoes();
        return view;
    }

    public void listarParticipacoes() {
        Call<List<Noticia>> request = service.noticias_usuario("0", usuarioLogado.getToken());
        request.enqueue(new Callback<List<Noticia>>() {
            @Override
            public void onResponse(Call<List<Noticia>> call, Response<List<Noticia>> response) {
                if (response.isSuccessful()) {
                    recyclerView.setAdapter(new ParticipacoesAdapter(getActivity(), response.body()));
                } else {
                    try {
                        if (response.code() == 401) {
                            tokenInvalido(usuarioLogado);
                        } else {
                            Util.exececaoRequest(getActivity(), response.errorBody().string());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Noticia>> call, Throwable t) {
                Util.alert(getActivity(), "", t.getMessage(), "OK");
            }
        });
    }
}
