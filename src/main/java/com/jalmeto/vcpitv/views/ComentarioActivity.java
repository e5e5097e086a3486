/*
 * Shows the comments on one post and lets the user add one. onCreate reads the logged-in user and
 * the serialized Noticia from the launching intent, then loads page 0 into the RecyclerView.
 * Sending posts the text with the post id and type. On success it clears the field and reloads
 * from page 0, so the new comment appears only if the server includes it in that first page. Both
 * requests send the stored session token. They report server errors through Util.exececaoRequest
 * and network failures through Util.alert.
 */
package com.jalmeto.vcpitv.views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalmeto.vcpitv.R;
import com.jalmeto.vcpitv.adapters.ComentarioAdapter;
import com.jalmeto.vcpitv.entidades.Comentario;
import com.jalmeto.vcpitv.entidades.Noticia;
import com.jalmeto.vcpitv.entidades.Usuario;
import com.jalmeto.vcpitv.utils.PrivateActivity;
import com.jalmeto.vcpitv.utils.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ComentarioActivity extends PrivateActivity {


    private RecyclerView recyclerView;
    Noticia noticia;
    Bundle b;
    Usuario usuarioLogado;
    /**
     * Page index passed to buscarComentario. It is set back to 0 before each reload.
     */
    int paginacao = 0;
    ImageView imgSendComment;
    EditText edtTextToSend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_comentario);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Depends on super.onCreate having run, since usuario and sharedPreferences are created
        // there.
        usuarioLogado = usuario.recuperarUsuario(sharedPreferences);
        b = getIntent().getExtras();
        // The launching intent must carry a serializable Noticia under the key "noticia". Without
        // extras, b is null.
        noticia = (Noticia) b.getSerializable("noticia");

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        listarComentarios(noticia.getId(), paginacao, noticia.getTipo());

        imgSendComment = (ImageView) findViewById(R.id.send_comment);
        edtTextToSend = (EditText) findViewById(R.id.edt_text_to_send);
        imgSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed only for this check. A comment of spaces alone is refused,
                // but accepted text is sent untrimmed.
                if(edtTextToSend.getText().toString().trim().isEmpty()){
                    Util.alert(ComentarioActivity.this, "Atenção", "Qual é o seu comentário?", "Voltar");
                }else{
                    enviarComentario(edtTextToSend.getText().toString(), noticia.getId(), noticia.getTipo());
                }
            }
        });

    }

    private void enviarComentario(String comentario, final int postID, final String tipo){
        // Kept in the inherited progressDialog field so both callbacks can reach it.
        progressDialog = ProgressDialog.show(this, "", "Enviando ...", true);

        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("descricao", comentario);
        jsonParams.put("idPost", postID);
        jsonParams.put("tipo", tipo);

        Call<Object> request = service.enviarComentario(usuarioLogado.getToken(), jsonParams);

        request.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // The progress dialog closes on any HTTP response, whether successful or not, and
                // on a failure.
                progressDialog.cancel();
                if(response.isSuccessful()){
                    edtTextToSend.setText("");
                    // This is the field, reset so the reload starts from the first page; the
                    // parameter of the same name in listarComentarios shadows it there.
                    paginacao = 0;
                    listarComentarios(postID, paginacao, tipo);
                }else{
                    try {
                        Util.exececaoRequest(ComentarioActivity.this, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                progressDialog.cancel();
                Util.alert(ComentarioActivity.this, "", t.getMessage(), "OK");
            }
        });

    }

    /**
     * Each successful reply installs a new adapter holding only that page, so items shown earlier
     * are not kept.
     */
    private void listarComentarios(int postID, int paginacao, String tipo){
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("idPost", postID);
        jsonParams.put("tipo", tipo);

        Call<List<Comentario>> request = service.buscarComentario(paginacao, usuarioLogado.getToken(), jsonParams);

        request.enqueue(new Callback<List<Comentario>>() {
            @Override
            public void onResponse(Call<List<Comentario>> call, Response<List<Comentario>> response) {
                if(response.isSuccessful()){

                    ComentarioAdapter comentarioAdapter = new ComentarioAdapter(ComentarioActivity.this, response.body());
                    recyclerView.setAdapter(comentarioAdapter);

                }else{
                    try {
                        // A response's errorBody can be read only once. Its text goes to
                        // Util.exececaoRequest, and a read failure is only printed.
                        Util.exececaoRequest(ComentarioActivity.this, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Comentario>> call, Throwable t) {
                Util.alert(ComentarioActivity.this, "", t.getMessage(), "OK");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate just closes this screen, and the event is still passed
        // to the superclass.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
