/*
 * Caches the floor label and highlightable name views of a POI result row; FloorPoiAdapter, in the
 * same package, reads these package-private fields directly.
 */
package com.veltara.mapkit.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltara.mapkit.ViewIds;
import com.veltara.mapkit.view.SpannaleTextView;

public class FloorPoiHolder extends RecyclerView.ViewHolder {
    TextView floorText;
    SpannaleTextView nameView;
    public FloorPoiHolder(View itemView) {
        super(itemView);
        floorText = itemView.findViewById(ViewIds.tv_select_floor);
        nameView = itemView.findViewById(ViewIds.stv_select_name);
    }
}
