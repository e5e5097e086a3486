/*
 * Binds Noticia items to item_noticia rows, showing the first linked image or a video placeholder,
 * the program icon and name, the date or distance, the title, and the comment and like counters.
 * Taps on the row, the comment button and a video picture start NoticiaExpandidaActivity,
 * ComentarioActivity and ExibirVideoActivity, and the share button opens a system chooser. The
 * like button changes the item's like state and count in place, then curtir posts the new state
 * with the user's token through a Retrofit service. The list and its Noticia objects are kept by
 * reference, so these changes land in the caller's items.
 */
package com.jalmeto.vcpitv.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmeto.vcpitv.R;
import com.jalmeto.vcpitv.entidades.Noticia;
import com.jalmeto.vcpitv.entidades.Usuario;
import com.jalmeto.vcpitv.utils.LinkService;
import com.jalmeto.vcpitv.utils.Util;
import com.jalmeto.vcpitv.utils.VcNaClubeServices;
import com.jalmeto.vcpitv.views.ComentarioActivity;
import com.jalmeto.vcpitv.views.ExibirVideoActivity;
import com.jalmeto.vcpitv.views.NoticiaExpandidaActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NoticiaAdapter extends RecyclerView.Adapter<NoticiaAdapter.MyViewHolder>{
    /**
     * Held as passed in, not copied; getItemCount and binding read it live, so the caller must
     * notify the adapter after changing it.
     */
    private List<Noticia> mList;
    private Context context;
    /**
     * Supplies the token sent with every like request in curtir.
     */
    Usuario usuario;
    /**
     * Chooses whether tvData shows getDistancia or getData; it is unboxed on each bind, so it must
     * not be null.
     */
    private Boolean isDistancia;


    public NoticiaAdapter(Context context, List<Noticia> l, Usuario usuario,Boolean isDistancia){
        this.isDistancia=isDistancia;
        this.context = context;
        this.mList = l;
        this.usuario = usuario;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself; the
        // parent is passed so the row's layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_noticia, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, int position) {
        // Each item must have at least one entry in getLinks_imagens, since index 0 is read here
        // without a check, both for the type and for the link.
        final Noticia noticia = mList.get(position);

        // Only the type "image" shows a remote picture; any other type is handled as a video.
        if (noticia.getLinks_imagens().get(0).getTipo().equals("image")) {

            Uri uri = Uri.parse(noticia.getLinks_imagens().get(0).getLink());
            System.out.println(uri);
            myViewHolder.ivNoticia.setImageURI(uri);
            myViewHolder.ivNoticia.setScaleType(ImageView.ScaleType.FIT_XY);
            // A recycled holder may carry a video's listener; without it the tap opens the row.
            myViewHolder.ivNoticia.setOnClickListener(null);
            myViewHolder.ivNoticia.setClickable(false);

        }else{
            // The placeholder is set only when a link exists, but the click listener below, which
            // plays the video, is attached either way.
            if(noticia.getLinks_imagens().get(0).getLink()!=null) {
                // imagem local exibida no lugar do vídeo
                String path = "res:/" + R.drawable.video_placeholder;
                myViewHolder.ivNoticia.setImageURI(Uri.parse(path));
                myViewHolder.ivNoticia.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            myViewHolder.ivNoticia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ExibirVideoActivity.class);
                    System.out.println(noticia.getLinks_imagens().get(0).getLink());
                    // The video screen receives the link as "linkVideo" and the item's getConteudo
                    // as "titulo".
                    intent.putExtra("linkVideo",noticia.getLinks_imagens().get(0).getLink());
                    intent.putExtra("titulo",noticia.getConteudo());
                    context.startActivity(intent);
                }
            });
        }

        // The program icon URL and name are set for every row, whatever the media type.
        Uri uriCategoria = Uri.parse(noticia.getLinkPrograma());
        myViewHolder.ivCategoria.setImageURI(uriCategoria);
        myViewHolder.tv_categoria.setText(noticia.getPrograma());
        if(isDistancia) {
            myViewHolder.tvData.setText(noticia.getDistancia());
        }else{
            myViewHolder.tvData.setText(noticia.getData());
        }
        myViewHolder.ivTitulo.setText(noticia.getTitulo());

        // A tipoCurtida of 1 marks the item as liked and selects the highlighted icon; any other
        // value shows the plain one.
        if(noticia.getTipoCurtida() == 1){

            myViewHolder.btn_curtir.setBackgroundResource(R.drawable.img_curtir_click);

        }else{
            myViewHolder.btn_curtir.setBackgroundResource(R.drawable.img_curtir);
        }

        // The whole Noticia is passed as a Serializable under the key "noticia"; a new listener is
        // set on each bind so it refers to the row's current item.
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(context, NoticiaExpandidaActivity.class);
                Bundle b=new Bundle();
                b.putSerializable("noticia",noticia);
                i.putExtras(b);
                context.startActivity(i);
            }
        });
        myViewHolder.btn_comentar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ComentarioActivity.class);
                // Same key "noticia" as the row click, put directly on the intent.
                intent.putExtra("noticia",noticia);
                context.startActivity(intent);
            }
        });

        myViewHolder.btn_compartilhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compartilhar(noticia);
            }
        });

        myViewHolder.btn_curtir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updates the model and icon before the request, then sends the new state: with 5
                // likes and tipoCurtida 1, a tap leaves 4 likes and tipoCurtida 0, and curtir
                // sends tipo 0.
                int nCurtida = noticia.getTotalCurtidas();
                if(noticia.getTipoCurtida() == 1){
                    nCurtida--;
                    noticia.setTotalCurtidas(nCurtida);
                    noticia.setTipoCurtida(0);
                    myViewHolder.btn_curtir.setBackgroundResource(R.drawable.img_curtir);
                }else{
                    nCurtida++;
                    noticia.setTotalCurtidas(nCurtida);
                    noticia.setTipoCurtida(1);
                    myViewHolder.btn_curtir.setBackgroundResource(R.drawable.img_curtir_click);
                }
                // Neither callback of the request touches the count or icon, so the row keeps the
                // toggled state whatever the server answers.
                curtir(noticia);
                // A zero count is shown as an empty label, the same rule used when the row is
                // bound.
                if(noticia.getTotalCurtidas() == 0) {
                    myViewHolder.tvNumeroCurtidas.setText("");
                } else{
                    myViewHolder.tvNumeroCurtidas.setText(noticia.getTotalCurtidas()+"");
                }
            }
        });
        // Zero comments or likes show an empty label rather than "0".
        if(noticia.getTotalComentarios() == 0) {
            myViewHolder.tvTotalComentarios.setText("");
        } else {
            myViewHolder.tvTotalComentarios.setText(noticia.getTotalComentarios()+"");
        }
        if(noticia.getTotalCurtidas() == 0) {
            myViewHolder.tvNumeroCurtidas.setText("");
        } else{
            myViewHolder.tvNumeroCurtidas.setText(noticia.getTotalCurtidas()+"");
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up each child view once per holder so binding only sets values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        public SimpleDraweeView ivNoticia;
        public SimpleDraweeView ivCategoria;
        public TextView tv_categoria;
        public TextView tvData;
        public Button btn_comentar;
        public Button btn_curtir;
        public Button btn_compartilhar;
        public TextView ivTitulo;
        public TextView tvTotalComentarios;
        public TextView tvNumeroCurtidas;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivNoticia = (SimpleDraweeView) itemView.findViewById(R.id.iv_noticia);
            ivCategoria = (SimpleDraweeView) itemView.findViewById(R.id.iv_categoria);
            tv_categoria = (TextView) itemView.findViewById(R.id.tv_categoria);
            tvData = (TextView) itemView.findViewById(R.id.tv_data);
            btn_comentar  = (Button) itemView.findViewById(R.id.img_comentario);
            btn_curtir = (Button) itemView.findViewById(R.id.img_curtir);
            btn_compartilhar = (Button) itemView.findViewById(R.id.img_compartilhar);
            ivTitulo = (TextView) itemView.findViewById(R.id.ivTitulo);
            tvTotalComentarios = (TextView) itemView.findViewById(R.id.numero_comentarios);
            tvNumeroCurtidas = (TextView) itemView.findViewById(R.id.numero_curtidas);
        }
    }

    /**
     * Sends idPost and tipo in a map given to service.curtir; tipo is the state after the toggle,
     * 1 after liking and 0 after undoing.
     */
    private void curtir(Noticia noticia) {
        Map<String,Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("idPost",noticia.getId());
        jsonParams.put("tipo",noticia.getTipoCurtida());

        // create a client to perform networking
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        // A new client and Retrofit instance are built on every tap, with 60-second read and
        // connect timeouts, against the LinkService.VC_NA_CLUBE base URL.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(LinkService.VC_NA_CLUBE)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        VcNaClubeServices service = retrofit.create(VcNaClubeServices.class);

        Call<Object> request = service.curtir(usuario.getToken(),jsonParams);
        // enqueue runs the call asynchronously, so the click handler returns before the server
        // answers.
        request.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // An HTTP error status hands the raw error body text to Util.exececaoRequest;
                // reading that body can throw IOException, which is only printed.
                if (!response.isSuccessful()) {
                    try {
                        Util.exececaoRequest(context,response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // A transport failure shows the throwable's message in an alert with an empty
                // title.
                Util.alert(context,"",t.getMessage(),"OK");
            }
        });
    }

    /**
     * Shares plain text built from the title plus a fixed download invitation, letting the user
     * pick the target app in a chooser.
     */
    private void compartilhar(Noticia noticia){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, noticia.getTitulo()
                +". Para saber mais baixe o App em: https://app.example/7wkM");
        shareIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(shareIntent, "Compartilhar notícia com seus amigos."));
    }

}
