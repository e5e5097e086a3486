/*
 * Binds Noticia items to item_participacoes rows, showing the first linked image or a video
 * placeholder, a status badge and label from getStatus, the program icon and name, the date, the
 * title and the comment count. It has no like button and no row click; only the comment button,
 * the share button and a video picture react to taps. The share button is shown for the "success"
 * status and hidden for "warning" and "danger", and its text invites others to contribute.
 */
package com.jalmeto.vcpitv.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmeto.vcpitv.R;
import com.jalmeto.vcpitv.entidades.Noticia;
import com.jalmeto.vcpitv.views.ComentarioActivity;
import com.jalmeto.vcpitv.views.ExibirVideoActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ParticipacoesAdapter extends RecyclerView.Adapter<ParticipacoesAdapter.MyViewHolder>{
    private List<Noticia> mList;
    private Context context;

    /**
     * Fetched from the context's system service on every onCreateViewHolder call and used only for
     * that inflation.
     */
    private LayoutInflater mLayoutInflater;

    public ParticipacoesAdapter(Context context, List<Noticia> l){
        this.context = context;
        this.mList = l;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mLayoutInflater.inflate(R.layout.item_participacoes,viewGroup, false);
        MyViewHolder mvh = new MyViewHolder(v);
        return mvh;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, int position) {
        // An empty getLinks_imagens hides the picture; otherwise only index 0 is used.
        final Noticia noticia = mList.get(position);

        if(!noticia.getLinks_imagens().isEmpty()) {
            // A recycled holder may have hidden the picture or carry another row's video listener.
            myViewHolder.ivNoticia.setVisibility(View.VISIBLE);
            myViewHolder.ivNoticia.setOnClickListener(null);
            // Type "image" loads the link directly; any other type shows the local video
            // placeholder, and a null link sets no picture in either branch.
            if (noticia.getLinks_imagens().get(0).getTipo().equals("image")) {
                if(noticia.getLinks_imagens().get(0).getLink() != null) {
                    Uri uri = Uri.parse(noticia.getLinks_imagens().get(0).getLink());
                    System.out.println(uri);
                    myViewHolder.ivNoticia.setImageURI(uri);
                    myViewHolder.ivNoticia.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }else{
                if(noticia.getLinks_imagens().get(0).getLink() != null) {
                    // imagem local exibida no lugar do vídeo
                    String path = "res:/" + R.drawable.video_placeholder;
                    myViewHolder.ivNoticia.setImageURI(Uri.parse(path));
                    myViewHolder.ivNoticia.setScaleType(ImageView.ScaleType.FIT_XY);
                    System.out.println(noticia.getLinks_imagens().get(0).getLink());

                    // Attached only for a video that has a link; onClick checks the link again
                    // before starting ExibirVideoActivity with "linkVideo" and the content as
                    // "titulo".
                    myViewHolder.ivNoticia.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (noticia.getLinks_imagens().get(0).getLink() != null) {
                                Intent intent = new Intent(context, ExibirVideoActivity.class);
                                intent.putExtra("linkVideo", noticia.getLinks_imagens().get(0).getLink());
                                intent.putExtra("titulo", noticia.getConteudo());
                                context.startActivity(intent);
                            }
                        }
                    });
                }
            }
        }else{
            myViewHolder.ivNoticia.setVisibility(View.GONE);
        }

        // getStatus must be non-null since equals is called on it; "warning", "danger" and
        // "success" each pick a coloured circle, a fixed label and the share button's visibility.
        if(noticia.getStatus().equals("warning")){
            myViewHolder.imagemStatus.setBackgroundResource(R.drawable.circle_warning);
            myViewHolder.textoStatus.setText("Em análise");
            myViewHolder.btn_compartilhar.setVisibility(View.GONE);
        }else if(noticia.getStatus().equals("danger")){
            myViewHolder.imagemStatus.setBackgroundResource(R.drawable.circle_danger);
            myViewHolder.textoStatus.setText("Não aceito");
            myViewHolder.btn_compartilhar.setVisibility(View.GONE);
        }else if(noticia.getStatus().equals("success")){
            myViewHolder.imagemStatus.setBackgroundResource(R.drawable.circle_success);
            myViewHolder.textoStatus.setText("Aceito");
            myViewHolder.btn_compartilhar.setVisibility(View.VISIBLE);
        }else{
            // Any other status shows its raw text on the warning circle and leaves the share
            // button's visibility as the recycled holder had it.
            myViewHolder.imagemStatus.setBackgroundResource(R.drawable.circle_warning);
            myViewHolder.textoStatus.setText(noticia.getStatus());
        }

        Uri uriCategoria = Uri.parse(noticia.getLinkPrograma());
        myViewHolder.ivCategoria.setImageURI(uriCategoria);
        myViewHolder.tv_categoria.setText(noticia.getPrograma());
        // Always shows getData; this adapter has no distance mode.
        myViewHolder.tvData.setText(noticia.getData());
        myViewHolder.ivTitulo.setText(noticia.getTitulo());

        // The comment tap passes the whole item under "noticia", the same key NoticiaAdapter uses.
        myViewHolder.btn_comentar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ComentarioActivity.class);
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

        // Zero comments show an empty label rather than "0".
        if(noticia.getTotalComentarios() == 0) {
            myViewHolder.tvTotalComentarios.setText("");
        } else {
            myViewHolder.tvTotalComentarios.setText(noticia.getTotalComentarios()+"");
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches child lookups once per holder; imagemStatus is a plain View whose background carries
     * the status colour.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        public SimpleDraweeView ivNoticia;
        public SimpleDraweeView ivCategoria;
        public TextView tv_categoria;
        public TextView tvData, textoStatus;
        public Button btn_comentar;
        public Button btn_compartilhar;
        public TextView ivTitulo;
        public TextView tvTotalComentarios;
        public View imagemStatus;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivNoticia = (SimpleDraweeView) itemView.findViewById(R.id.iv_noticia);
            ivCategoria = (SimpleDraweeView) itemView.findViewById(R.id.iv_categoria);
            tv_categoria = (TextView) itemView.findViewById(R.id.tv_categoria);
            tvData = (TextView) itemView.findViewById(R.id.tv_data);
            btn_comentar  = (Button) itemView.findViewById(R.id.img_comentario);
            btn_compartilhar = (Button) itemView.findViewById(R.id.img_compartilhar);
            ivTitulo = (TextView) itemView.findViewById(R.id.ivTitulo);
            tvTotalComentarios = (TextView) itemView.findViewById(R.id.numero_comentarios);
            textoStatus = (TextView) itemView.findViewById(R.id.textoStatus);
            imagemStatus = itemView.findViewById(R.id.imagemStatus);
        }
    }

    /**
     * Shares plain text made of a fixed lead-in, the title and an invitation to contribute,
     * through a system chooser.
     */
    private void compartilhar(Noticia noticia){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Veja a notícia que eu ajudei a criar: "
                +noticia.getTitulo()+". Venha também contribuir: https://app.example/OvKB");
        shareIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(shareIntent, "Compartilhar notícia com seus amigos."));
    }

}
