/*
 * Shows a list of Floor entries as rows of text in a RecyclerView and reports taps by position.
 * Each row shows the floor alias or the floor value, chosen once by the constructor flag, and
 * highlights the row whose position equals the selected index. Binding stores the position in the
 * row's tag, and the one shared click handler reads it back for the listener.
 */
package com.veltara.mapkit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbemex.common.model.Floor;
import com.veltara.mapkit.LayoutIds;
import com.veltara.mapkit.ViewIds;

import java.util.List;

public class FloorAdapter extends RecyclerView.Adapter<FloorAdapter.FloorViewHolder> implements View.OnClickListener {

    private List<Floor> floors;

    private boolean useFloorAlias = false;

    /**
     * -1 matches no row, so until a caller sets an index every row binds unselected.
     */
    private int selectedPosition = -1;

    private OnFloorClickListener listener;

    public FloorAdapter(List<Floor> floors, Context context, boolean useFloorAlias) {
        this.floors = floors;
        this.useFloorAlias = useFloorAlias;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnFloorClickListener(OnFloorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(FloorViewHolder holder, int position) {
        if (useFloorAlias)
            holder.floorText.setText(floors.get(position).getFloorAlias());
        else
            holder.floorText.setText(floors.get(position).getFloor());

        // Rewritten on each bind so a recycled row reports its current position, not the one it
        // was created for.
        holder.itemView.setTag(position);
        holder.floorText.setSelected(selectedPosition == position);
    }

    public void setFloors(List<Floor> floors) {
        this.floors = null;
        this.floors = floors;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return floors.size();
    }

    @Override
    public FloorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.mapkit_item_floor_list, parent, false);
        FloorViewHolder holder = new FloorViewHolder(view);
        // One handler, this adapter, serves every row; it relies on the tag set in
        // onBindViewHolder.
        view.setOnClickListener(this);

        return holder;
    }

    /**
     * Does not notify the adapter, so the highlight moves only when rows are next rebound, for
     * example after setFloors.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setSelectedIndex(int position) {
        setSelectedPosition(position);
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            // The tag is the Integer stored in onBindViewHolder; the cast unboxes it to the int
            // position.
            listener.onFloorClick((Integer) v.getTag());
        }
    }

    public interface  OnFloorClickListener {

        void onFloorClick(int position);
    }

    static class FloorViewHolder extends RecyclerView.ViewHolder {

        private TextView floorText;

        public FloorViewHolder(View itemView) {
            super(itemView);
            floorText = itemView.findViewById(ViewIds.tv_floor);

        }
    }
}
