/*
 * Holds the divider and floor text views of a floor header row, looked up once at construction so
 * PoiSelectAdapter can bind them without repeated searches.
 */
package com.veltara.mapkit.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltara.mapkit.ViewIds;

public class FloorHeaderHolder extends RecyclerView.ViewHolder {

    public View divider;
    public TextView floorText;

    public FloorHeaderHolder(View itemView) {
        super(itemView);

        divider = itemView.findViewById(ViewIds.v_line);
        floorText = itemView.findViewById(ViewIds.tv_ye_floor);
    }
}
