/*
 * Loads the user's tips one page at a time from noticias_usuario with the stored token. Each
 * answer is appended to the participacoes list that the adapter shares. The scroll listener asks
 * for the next page only when the end of the list is visible and no request is in flight;
 * isLoading enforces this, and pagina counts the pages asked for. The adapter is created on the
 * first successful page and only notified after that.
 */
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
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The logged-in user's tips with their status, shown through ParticipacoesAdapter. Pages load on
 * scroll, as in NoticiasVideoFragment.
 */
public class MinhasParticipacoesFragment extends PrivateFragment {

    RecyclerView recyclerView;
    ParticipacoesAdapter participacoesAdapter;
    List<Noticia> participacoes = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    /**
     * True while a page is being requested; only a successful response sets it false.
     */
    private boolean isLoading = true;
    /**
     * Pages are counted from 0; the first request below asks for page 0.
     */
    private Integer pagina = 0;
    Usuario usuarioLogado;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_minhas_participacoes, container, false);
        // usuario and sharedPreferences are inherited, and the token read here is sent with every
        // page request.
        usuarioLogado = usuario.recuperarUsuario(sharedPreferences);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_participacoes);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For example, with 10 items loaded, 5 on screen and the first at position 5, 5 +
                // 5 >= 10, so the next page is asked for.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                // Fires once the last item is on screen.
                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && !isLoading) {
                    isLoading = true;
                    // Incremented before the request, so the request uses the new page number.
                    pagina++;
                    listarParticipacoes(pagina);
                }
            }
        });

        // Because isLoading starts true, scrolling cannot start a second request until this first
        // page succeeds.
        listarParticipacoes(pagina);
        return view;
    }

    public void listarParticipacoes(Integer pagina) {
        Call<List<Noticia>> request = service.noticias_usuario(pagina.toString(), usuarioLogado.getToken());
        request.enqueue(new Callback<List<Noticia>>() {
            @Override
            public void onResponse(Call<List<Noticia>> call, Response<List<Noticia>> response) {
                if (response.isSuccessful()) {
                    // An empty page adds nothing but still clears isLoading, so another scroll to
                    // the end asks for the following page.
                    participacoes.addAll(response.body());
                    if (participacoesAdapter == null) {
                        // Created here so that it wraps the same list every later page is appended
                        // to.
                        participacoesAdapter = new ParticipacoesAdapter(getActivity(), participacoes);
                        recyclerView.setAdapter(participacoesAdapter);
                    } else {
                        participacoesAdapter.notifyDataSetChanged();
                    }
                    isLoading = false;
                } else {
                    try {
                        if (response.code() == 401) {
                            // A 401 means the stored token is no longer accepted, and it is handed
                            // to the inherited tokenInvalido.
                            tokenInvalido(usuarioLogado);
                        } else {
                            // errorBody().string() reads the body and can throw IOException; that
                            // is only logged.
                            Util.exececaoRequest(getActivity(), response.errorBody().string());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Noticia>> call, Throwable t) {
                // The title is empty, so the dialog shows only the failure message.
                Util.alert(getActivity(), "", t.getMessage(), "OK");
            }
        });
    }
}
