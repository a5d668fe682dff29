/*
 * Caches the two text views of a POI row in PoiSelectAdapter: the name and a tappable label whose
 * tap the adapter reports to its end-POI listener.
 */
package com.veltara.mapkit.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltara.mapkit.ViewIds;

public class PoiItemHolder extends RecyclerView.ViewHolder {

    public TextView setLabel;
    public TextView nameText;

    public PoiItemHolder(View itemView) {
        super(itemView);
        setLabel = itemView.findViewById(ViewIds.tv_ye_set);
        nameText = itemView.findViewById(ViewIds.stv_ye_name);
    }
}
