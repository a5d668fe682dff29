/*
 * Shows a list of POI search results, each row giving the POI's floor in parentheses and its name
 * with the search keyword highlighted. setData replaces the whole list and redraws,
 * onBindViewHolder fills one FloorPoiHolder per row, and a row tap hands that row's POI to the
 * select listener. When a non-empty floor list is supplied, the floor label comes from the
 * matching floor's alias instead of the raw floor value.
 */
package com.veltara.mapkit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veltara.mapkit.LayoutIds;
import com.veltara.mapkit.model.IndexedPoi;
import com.veltara.mapkit.view.OnPoiSelectListener;
import com.veltara.mapkit.view.OnEndPoiSelectListener;
import com.jalbemex.common.model.Floor;
import com.jalbemex.common.model.POI;

import java.util.ArrayList;
import java.util.List;

public class FloorPoiAdapter extends RecyclerView.Adapter<FloorPoiHolder> {

    /**
     * Owned copy of the rows; setData refills it instead of keeping the caller's list.
     */
    private List<IndexedPoi> items = new ArrayList<>();

    private Context context;
    private String keyword;
    private OnPoiSelectListener poiSelectListener;
    private List<Floor> floors;

    public FloorPoiAdapter(Context context) {
        this.context = context;
    }

    public FloorPoiAdapter(Context context, List<Floor> floors) {
        this.context = context;
        this.floors = floors;
    }

    public void setListener(OnEndPoiSelectListener poiListener, OnPoiSelectListener poiSelectListener) {
        this.poiSelectListener = poiSelectListener;
    }

    /**
     * The keyword is stored before the null check, so a null list still changes the highlight used
     * by later binds of the old rows.
     */
    public void setData(String keyword, int selectMode, List<IndexedPoi> items) {
        this.keyword = keyword;
        if (items == null) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FloorPoiHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FloorPoiHolder(View.inflate(context, LayoutIds.mapkit_item_cq_poi_select, null));
    }

    @Override
    public void onBindViewHolder(FloorPoiHolder holder, int i) {
        IndexedPoi item = items.get(i);
        if (item == null) {
            return;
        }
        final POI poi = item.getPoi();
        if (poi == null) {
            return;
        }
        if (floors != null && floors.size() > 0) {
            // Cleared first, so a floor without an entry shows no label rather than a recycled one.
            holder.floorText.setText("");
            for (Floor floor : floors) {
                // The first floor whose value equals the POI's wins and the loop stops there; for
                // example, a match whose alias is B1 shows (B1).
                if (floor.getFloor().equals(poi.getFloor())) {
                    holder.floorText.setText("(" + floor.getFloorAlias() + ")");
                    break;
                }
            }
        } else {
            holder.floorText.setText("(" + poi.getFloor() + ")");
        }
        holder.nameView.setHighlightText(keyword, poi.getName());
        // A new listener is set on every bind, so a recycled row reports the POI it now shows, not
        // the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (poiSelectListener != null) {
                    poiSelectListener.onPoiSelected(poi);
                }
            }
        });

    }
}
