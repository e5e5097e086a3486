/*
 * Shows the logged-in user's name, email, phone and picture, and the floating button opens
 * EditarPerfilActivity. The user is reloaded from shared preferences in onResume rather than in
 * onCreateView, so edits saved on that screen appear when the user comes back.
 */
package com.jalmeto.vcpitv.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmeto.vcpitv.R;
import com.jalmeto.vcpitv.entidades.Usuario;
import com.jalmeto.vcpitv.utils.PrivateFragment;
import com.facebook.drawee.view.SimpleDraweeView;

public class PerfilFragment extends PrivateFragment {

    SimpleDraweeView imagemUser;
    TextView nomeUser;
    TextView emailUser;
    TextView telefoneUser;
    FloatingActionButton fab;

    Usuario usuarioLogado;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_perfil, container, false);

        imagemUser = (SimpleDraweeView) view.findViewById(R.id.imagemUser);
        nomeUser = (TextView) view.findViewById(R.id.nomeUser);
        emailUser = (TextView) view.findViewById(R.id.emailUser);
        telefoneUser = (TextView) view.findViewById(R.id.telefoneUser);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), EditarPerfilActivity.class));
            }
        });

        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        usuarioLogado = usuario.recuperarUsuario(sharedPreferences);
        nomeUser.setText(usuarioLogado.getNome());

        // The phone is set only when non-empty, leaving the layout's default text otherwise;
        // getTelefone must not return null here.
        if( !usuarioLogado.getTelefone().isEmpty())
            telefoneUser.setText(usuarioLogado.getTelefone());

        emailUser.setText(usuarioLogado.getEmail());
        // The stored image link is parsed into a Uri and passed to the drawee view, which loads
        // the picture itself.
        Uri uri = Uri.parse(usuarioLogado.getLink_imagem());
        imagemUser.setImageURI(uri);
    }
}
