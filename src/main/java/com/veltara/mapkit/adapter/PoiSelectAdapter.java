/*
 * Shows a mixed list of floor header rows, POI rows and search-result rows in one RecyclerView.
 * Each IndexedPoi's index picks the row kind, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills the holder according to its class. setData replaces all rows and the
 * highlight keyword together; the optional floor list and the language code only change how result
 * rows are labelled. Taps go to one of the two listeners set through setListeners.
 */
package com.veltara.mapkit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veltara.mapkit.LayoutIds;
import com.veltara.mapkit.model.IndexedPoi;
import com.veltara.mapkit.view.OnEndPoiSelectListener;
import com.veltara.mapkit.view.OnPoiSelectListener;
import com.veltara.mapkit.view.SpannaleTextView;
import com.jalbemex.common.model.Floor;
import com.jalbemex.common.model.POI;

import java.util.ArrayList;
import java.util.List;

public class PoiSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<IndexedPoi> items = new ArrayList<>();
    private OnPoiSelectListener poiSelectListener;
    private OnEndPoiSelectListener poiListener;
    private LayoutInflater inflater = null;
    private String keyword;
    /**
     * Any value other than "CN" makes result rows use the English area labels.
     */
    private String lang = "CN";
    /**
     * When null or empty, result rows show the raw floor value instead of an alias.
     */
    private List<Floor> floors;

    public PoiSelectAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public PoiSelectAdapter(Context context, String lang) {
        inflater = LayoutInflater.from(context);
        this.lang = lang;
    }

    public void setListeners(OnEndPoiSelectListener poiListener, OnPoiSelectListener poiSelectListener) {
        this.poiListener = poiListener;
        this.poiSelectListener = poiSelectListener;
    }

    public PoiSelectAdapter(Context context, List<Floor> floors) {
        inflater = LayoutInflater.from(context);
        this.floors = floors;
    }

    public PoiSelectAdapter(Context context, List<Floor> floors, String lang) {
        inflater = LayoutInflater.from(context);
        this.floors = floors;
        this.lang = lang;
    }


    /**
     * A null list returns before anything changes, keyword included, so the current rows and
     * highlight stay as they are.
     */
    public void setData(String keyword, List<IndexedPoi> items) {
        if (items == null) {
            return;
        }
        // The keyword is used to highlight matches in result rows.
        this.keyword = keyword;
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The index doubles as the view type: 0 is a floor header, 1 a POI row, and any other
        // value a search-result row.
        return items.get(position).getIndex();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Row kinds are matched by value here and by holder class in onBindViewHolder, so both
        // places must change together if a kind is added.
        if (viewType == 1) {
            return new PoiItemHolder(inflater.inflate(LayoutIds.mapkit_item_ye_poi, null));
        } else if (viewType == 0) {
            return new FloorHeaderHolder(inflater.inflate(LayoutIds.mapkit_item_ye_floor, null));
        } else {
            return new PoiSelectHolder(inflater.inflate(LayoutIds.mapkit_item_cq_poi_select, null));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        IndexedPoi item = items.get(i);

        if (holder instanceof FloorHeaderHolder) {
            FloorHeaderHolder floorHeaderHolder = (FloorHeaderHolder) holder;
            //第一个楼层不显示分割线
            if (i == 0) {
                floorHeaderHolder.divider.setVisibility(View.GONE);
            } else {
                floorHeaderHolder.divider.setVisibility(View.VISIBLE);
            }
            floorHeaderHolder.floorText.setText(item.getLabel());
        } else if (holder instanceof PoiItemHolder) {
            PoiItemHolder poiItemHolder = (PoiItemHolder) holder;
            final POI poi = item.getPoi();
            poiItemHolder.nameText.setText(poi.getName());
            poiItemHolder.setLabel.setText("↑到这去");
            // The label tap goes to the end-POI listener while a tap elsewhere on the row goes to
            // the select listener; both are null-checked, so either may be left unset.
            poiItemHolder.setLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (poiListener != null) {
                        poiListener.onEndPoiSelected(poi);
                    }
                }
            });
            poiItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (poiSelectListener != null) {
                        poiSelectListener.onPoiSelected(poi);
                    }
                }
            });
        } else if (holder instanceof PoiSelectHolder) {
            PoiSelectHolder poiHolder = (PoiSelectHolder) holder;
            final POI poi = item.getPoi();
            // A null name is passed as an empty string so the highlight always receives text.
            poiHolder.nameView.setHighlightText(keyword, poi.getName() == null ? "" : poi.getName());
            // With floors given, the label starts empty and is filled from the first floor entry
            // equal to the POI's floor; for example, a match with alias B1 shows (B1).
            if (floors != null && floors.size() > 0) {
                poiHolder.floorText.setText("");
                for (Floor floor : floors) {
                    // A POI without a floor matches no entry and shows no label.
                    if (poi.getFloor() != null && floor.getFloor().equals(poi.getFloor())) {
                        poiHolder.floorText.setText("(" + floor.getFloorAlias() + ")");
                        break;
                    }
                }
            } else {
                // Without floors, the raw floor is shown in parentheses, or nothing when it is
                // null.
                poiHolder.floorText.setText(poi.getFloor() == null ? "" : "(" + poi.getFloor() + ")");
            }
            // Style 0 selects the first of the two area labels and any other style the second, in
            // Chinese or English depending on lang.
            if (lang.equals("CN")) {
                poiHolder.flagText.setText(poi.getStyle() == 0 ? "(安检内)" : "(安检外)");
            } else {
                poiHolder.flagText.setText(poi.getStyle() == 0 ? "(Sterile area)" : "(Public area)");
            }

            // A distance of 0 shows no text; any other value gets an m suffix, so 35 becomes 35m.
            poiHolder.distanceText.setText(poi.getDistance() == 0 ? "" : poi.getDistance() + "m");
            poiHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (poiSelectListener != null) {
                        poiSelectListener.onPoiSelected(poi);
                    }
                }
            });
        }
    }


}
