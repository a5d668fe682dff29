/*
 * Caches the four text views of a search-result row: floor, highlightable name, area flag and
 * distance. The floor and name ids match the ones FloorPoiHolder reads, because both bind the same
 * result layout.
 */
package com.veltara.mapkit.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltara.mapkit.ViewIds;
import com.veltara.mapkit.view.SpannaleTextView;

public class PoiSelectHolder extends RecyclerView.ViewHolder {
    public TextView floorText;
    public SpannaleTextView nameView;
    public TextView flagText;
    public TextView distanceText;


    public PoiSelectHolder(View itemView) {
        super(itemView);
        floorText = itemView.findViewById(ViewIds.tv_select_floor);
        nameView = itemView.findViewById(ViewIds.stv_select_name);
        flagText = itemView.findViewById(ViewIds.tv_select_flag);
        distanceText = itemView.findViewById(ViewIds.tv_select_dis);
    }
}
