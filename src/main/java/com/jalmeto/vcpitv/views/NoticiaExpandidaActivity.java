/*
 * Shows one news item passed in as the "noticia" serializable extra, fills the screen from its
 * fields, and wires buttons that open comments, sharing, an external site, a video player and a
 * like toggle. onCreate reads the extra before it fills any view, and every click handler reads
 * that same object when tapped; the like handler also changes its like count and like type in
 * place. curtir sends the like state to the server asynchronously through Retrofit. The map
 * fragment is hidden when both coordinates are zero.
 */
package com.jalmeto.vcpitv.views;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmeto.vcpitv.R;
import com.jalmeto.vcpitv.entidades.Noticia;
import com.jalmeto.vcpitv.entidades.Usuario;
import com.jalmeto.vcpitv.utils.LinkService;
import com.jalmeto.vcpitv.utils.PrivateActivity;
import com.jalmeto.vcpitv.utils.Util;
import com.jalmeto.vcpitv.utils.VcNaClubeServices;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NoticiaExpandidaActivity extends PrivateActivity implements OnMapReadyCallback {

    /**
     * Read from the intent extras in onCreate and kept for the whole screen; the like handler
     * writes totalCurtidas and tipoCurtida back into it, so the next tap starts from the toggled
     * state.
     */
    Noticia noticia = null;
    SimpleDraweeView imagem;
    SimpleDraweeView ivCategoria;
    TextView tvCategoria;
    TextView tvData;
    TextView ivTitulo;
    TextView descricao,tvNumeroCurtidas;
    Button btn_comentar;
    Button btn_curtir;
    Button img_compartilhar,img_link_site;
    TextView tvTotalComentarios;
    private GoogleMap mMap;
    /**
     * Read from sharedPreferences at the start of onCreate; its token is sent with each curtir
     * request.
     */
    Usuario usuarioLogado;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_noticia_expandida);
        // The up arrow reaches onOptionsItemSelected as android.R.id.home, which finishes this
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // usuario and sharedPreferences are not declared here; they come from PrivateActivity.
        usuarioLogado = usuario.recuperarUsuario(sharedPreferences);
        imagem = (SimpleDraweeView) findViewById(R.id.iv_noticia);
        ivCategoria = (SimpleDraweeView) findViewById(R.id.iv_categoria);
        tvCategoria = (TextView) findViewById(R.id.tv_categoria);
        descricao = (TextView) findViewById(R.id.ivDescricao);
        tvData = (TextView) findViewById(R.id.tv_data);
        ivTitulo = (TextView) findViewById(R.id.ivTitulo);
        btn_comentar = (Button) findViewById(R.id.img_comentario);
        btn_curtir = (Button) findViewById(R.id.img_curtir);
        img_compartilhar = (Button)findViewById(R.id.img_compartilhar);
        img_link_site = (Button) findViewById(R.id.img_link_site);
        tvTotalComentarios = (TextView) findViewById(R.id.numero_comentarios);
        tvNumeroCurtidas = (TextView) findViewById(R.id.numero_curtidas);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapNoticia);
        // Registers this activity as the callback, so onMapReady is called later, once the map is
        // loaded.
        mapFragment.getMapAsync(this);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // The cast expects a Noticia stored under the key "noticia", the same key the comment
            // button uses when it passes the item on.
            noticia = (Noticia) b.getSerializable("noticia");
        }
        // Verifica se a latitude e longitude não estão setadas como 0, para exibi-la ou não.
        if(noticia.getLatitude() == 0 && noticia.getLongitude() == 0){
            mapFragment.getView().setVisibility(View.GONE);
        }

        // Verifica o tipo de curtida para mudar a imagem
        if(noticia.getTipoCurtida() == 1){
            btn_curtir.setBackgroundResource(R.drawable.img_curtir_click);
        }else{
            btn_curtir.setBackgroundResource(R.drawable.img_curtir);
        }

        // Verifica o tipo de noticia para saber se exibe o botão.
        if(!noticia.getTipo().equals("noticia")){
            btn_curtir.setVisibility(View.GONE);
        }
        // Exibe a imagem; para outros tipos de mídia mostra uma imagem fixa que abre o vídeo
        if(noticia.getLinks_imagens().get(0).getLink() != null){
            // A tipo of "image" loads the link straight into the view; any other tipo gets the
            // placeholder and a tap that plays the link.
            if(noticia.getLinks_imagens().get(0).getTipo().equals("image")){
                Uri uri = Uri.parse(noticia.getLinks_imagens().get(0).getLink());
                imagem.setImageURI(uri);
            }else{
                if(noticia.getLinks_imagens().get(0).getLink() != null){
                    // Fresco's res:/ scheme loads a packaged resource by its id.
                    String path = "res:/" + R.drawable.video_placeholder;
                    imagem.setImageURI(Uri.parse(path));
                    imagem.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                imagem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The player receives the link under "linkVideo", and the item's conteudo,
                        // not its titulo, under "titulo".
                        Intent intent = new Intent(NoticiaExpandidaActivity.this,ExibirVideoActivity.class);
                        intent.putExtra("linkVideo",noticia.getLinks_imagens().get(0).getLink());
                        intent.putExtra("titulo",noticia.getConteudo());
                        startActivity(intent);
                    }
                });
            }
        }


        // linkPrograma is loaded as the category icon beside the programa name.
        Uri uriImageCategoria = Uri.parse(noticia.getLinkPrograma());
        ivCategoria.setImageURI(uriImageCategoria);
        descricao.setText(noticia.getConteudo());
        tvData.setText(noticia.getData());
        ivTitulo.setText(noticia.getTitulo());
        tvCategoria.setText(noticia.getPrograma());

        btn_comentar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NoticiaExpandidaActivity.this, ComentarioActivity.class);
                intent.putExtra("noticia", noticia);
                startActivity(intent);
            }
        });

        img_compartilhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compartilhar(noticia);
            }
        });

        // Like toggle, where tipoCurtida 1 means liked. The count shown comes from the total held
        // in noticia, not from the server reply, and each tap writes the new total and tipo back.
        // With 5 likes and already liked, this sends 0 and shows 4; a second tap sends 1 and
        // shows 5.
        btn_curtir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nCurtida = noticia.getTotalCurtidas();
                if(noticia.getTipoCurtida() == 1){
                    curtir(noticia.getId(),0);
                    nCurtida = nCurtida - 1;
                    tvNumeroCurtidas.setText(nCurtida+"");
                    btn_curtir.setBackgroundResource(R.drawable.img_curtir);
                }else{
                    curtir(noticia.getId(),1);
                    nCurtida = nCurtida + 1;
                    tvNumeroCurtidas.setText(nCurtida+"");
                    btn_curtir.setBackgroundResource(R.drawable.img_curtir_click);
                }
                // Saving the new total lets a second tap count from it, not from the value the
                // screen opened with.
                noticia.setTotalCurtidas(nCurtida);
                noticia.setTipoCurtida(noticia.getTipoCurtida() == 1 ? 0 : 1);
            }
        });

        // A zero count shows as empty text rather than "0"; the comment count below follows the
        // same rule.
        if(noticia.getTotalCurtidas() == 0){
            tvNumeroCurtidas.setText("");
        }else{
            tvNumeroCurtidas.setText(noticia.getTotalCurtidas()+"");
        }

        if(noticia.getTotalComentarios() == 0){
            tvTotalComentarios.setText("");
        }else{
            tvTotalComentarios.setText(noticia.getTotalComentarios()+"");
        }
        // An empty linkSite hides the button; the listener is still set below but cannot be
        // reached while the button is hidden.
        if(noticia.getLinkSite().isEmpty()){
            img_link_site.setVisibility(View.GONE);
        }
        //Link site externo
        img_link_site.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(noticia.getLinkSite()));
                startActivity(browserIntent);
            }
        });



    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onMapReady(GoogleMap googleMap) {

    }




    /**
     * Sends the like state for one post: tipoCurtida 1 likes it and 0 removes the like. Each call
     * builds its own OkHttp client with 60-second connect and read timeouts and its own Retrofit
     * instance. Gson serializes the map as a JSON body with idPost and tipo, and the user's token
     * goes along with it.
     */
    private void curtir(int idNoticia,int tipoCurtida){
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("idPost", idNoticia);
        jsonParams.put("tipo",tipoCurtida);

        OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(LinkService.VC_NA_CLUBE).addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build();
        VcNaClubeServices service = retrofit.create(VcNaClubeServices.class);
        Call<Object> request = service.curtir(usuarioLogado.getToken(),jsonParams);
        request.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // A successful reply only logs; the screen already shows the new state, so nothing
                // here changes it.
                if (response.isSuccessful()) {
                    System.out.println("CURTIR OK");
                } else {
                    try {
                        // string() reads the error body for Util.exececaoRequest; if reading
                        // fails, the exception is only printed.
                        Util.exececaoRequest(NoticiaExpandidaActivity.this, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Network or conversion failures show an alert with an empty title and the
                // throwable's message.
                Util.alert(NoticiaExpandidaActivity.this, "", t.getMessage(), "OK");
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // super still runs after finish(), so other items get the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the item's title plus a fixed invitation as plain text; createChooser asks the user to
     * pick the target app each time.
     */
    private void compartilhar(Noticia noticia){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT,noticia.getTitulo()+". Para saber mais baixe o App em: https://links.example/app" );
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "Compartilhar notícia com seus amigos."));

    }

}
