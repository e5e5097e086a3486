/*
 * Feeds a RecyclerView with Comentario rows. RecyclerView calls onCreateViewHolder only when no
 * recycled row is free, then onBindViewHolder for each visible position. Binding reuses the four
 * views cached in MyViewHolder and overwrites every one of them, so a recycled row keeps nothing
 * from its last comment.
 */
package com.jalmeto.vcpitv.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmeto.vcpitv.R;
import com.jalmeto.vcpitv.entidades.Comentario;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Binds each Comentario to an item_comentario row: author's picture and name, text and date.
 */
public class ComentarioAdapter extends RecyclerView.Adapter<ComentarioAdapter.MyViewHolder>{
    /**
     * Held by reference, not copied: the caller's list is the data. After changing it, the caller
     * must notify the adapter for rows to update.
     */
    private List<Comentario> mList;
    private Context context;

    public ComentarioAdapter(Context context, List<Comentario> l){
        this.context = context;
        this.mList = l;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // lets the row root's layout params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_comentario, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        // position is always within 0 to getItemCount() - 1, so get never goes out of range while
        // the list matches what was last notified.
        Comentario comentario = mList.get(position);
        // The String overload takes a missing picture (null) as no image.
        myViewHolder.imagemUsuario.setImageURI(comentario.getLink_imagem());
        myViewHolder.tvNome.setText(comentario.getNome());
        myViewHolder.tvComentario.setText(comentario.getDescricao());
        myViewHolder.tvData.setText(comentario.getData());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks each child view up once per inflated row, so binding never searches the view tree.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        public SimpleDraweeView imagemUsuario;
        public TextView tvNome;
        public TextView tvComentario;
        public TextView tvData;

        public MyViewHolder(View itemView) {
            super(itemView);
            imagemUsuario = (SimpleDraweeView) itemView.findViewById(R.id.imagem_usuario);
            tvNome = (TextView) itemView.findViewById(R.id.tv_nome);
            tvComentario = (TextView) itemView.findViewById(R.id.tv_comentario);
            tvData = (TextView) itemView.findViewById(R.id.tv_data);
        }
    }
}
