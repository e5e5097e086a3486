/*
 * Backs a grid or list with the chosen Midia items. getView inflates an item_midia cell only when
 * no recycled cell is given, then sets its image from the item's in-memory bitmap. The list is
 * kept by reference, so changes show after notifyDataSetChanged.
 */
package com.jalmeto.vcpitv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalmeto.vcpitv.R;
import com.jalmeto.vcpitv.entidades.Midia;

import java.util.List;

/**
 * The thumbnails of the photos and videos picked for a tip, one item_midia cell each.
 */
public class MidiaAdapter extends BaseAdapter {
    private List<Midia> mList;
    private Context context;

    public MidiaAdapter(Context context, List<Midia> l){
        this.context = context;
        this.mList = l;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Items carry no id of their own, so the position serves as one. Ids are not stable across
        // insertions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is; only the image is reset below, and that is the cell's
        // only bound content.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_midia, parent, false);
        }
        ImageView imagem = (ImageView) convertView.findViewById(R.id.imagem_midia);
        imagem.setImageBitmap(mList.get(position).getBitmap());
        return convertView;
    }
}
