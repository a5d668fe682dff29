/*
 * English counterpart of the route book list: it turns route items into step rows with English
 * instructions and icons, using the same row layout and the same action codes. setItems refills
 * the rows, onBindViewHolder decides from each item's name whether its row is shown, and
 * bindNodeText builds one #222222-colored text and picks one icon for each node. Floor-change
 * steps also read the following node to name the floor reached.
 */
package com.veltara.mapkit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veltara.mapkit.LayoutIds;
import com.veltara.mapkit.MapKitDrawables;
import com.veltara.mapkit.model.RouteItem;
import com.veltara.mapkit.model.RouteBookNode;
import com.veltara.mapkit.util.MathUtils;

import java.util.ArrayList;
import java.util.List;

public class RouteBookEnglishAdapter extends RecyclerView.Adapter<RouteViewHolder> {

    /**
     * Owned copy of the items; the floor-change lookup at position + 1 also indexes into it.
     */
    private List<RouteItem> mItems = new ArrayList<>();
    private Context mContext;

    public RouteBookEnglishAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public void onBindViewHolder(RouteViewHolder holder, int position) {

        RouteItem item = mItems.get(position);
        // Null entries bind nothing and keep whatever the recycled row showed.
        if (item == null) {
            return;
        }

        // Rows are told apart by item name. A "DiyRouteNode" item must be a RouteBookNode, or the
        // cast below fails.
        if (item.getName().equals("DiyRouteNode")) {

            RouteBookNode node = (RouteBookNode) mItems.get(position);
            RouteBookNode nextNode = null;

            // Actions 4 to 7 read the item at position + 1, which must be a RouteBookNode whose
            // instruction gives the floor reached.
            if (node.getAction() == 4 || node.getAction() == 5 ||
                    node.getAction() == 6 || node.getAction() == 7) {
                // The next index must exist, so a route must not end on a floor-change node.
                nextNode = (RouteBookNode) mItems.get(position + 1);
            }
            bindNodeText(holder, node, nextNode);

            holder.itemContainer.setVisibility(View.VISIBLE);


        } else if (item.getName().equals("DiyRouteGuide")) {
            // Guide items still take a position, but with the container gone nothing of them is
            // drawn.
            holder.itemContainer.setVisibility(View.GONE);
        }

    }

    /**
     * nextNode may be null except for actions 4 to 7, where its instruction is read. An action
     * outside 0 to 8 matches no case, which leaves the text cleared and the icon as it was.
     */
    private void bindNodeText(RouteViewHolder holder, RouteBookNode node, RouteBookNode nextNode) {

        holder.routeDesc.setText("");

        // Whole-number distance shared by the straight, turn and floor-change texts; for example,
        // dis 12 with action 2 gives "12 meters forward，then turn right".
        int dis = MathUtils.ceilToInt(node.getDistance());
        switch (node.getAction()) {
            case 0:
                // Start and destination rows show the node's road name in parentheses with no
                // space before them, so road name Gate A gives "Starting point(Gate A)".
                String start = "Starting point(" + node.getRoadName() + ")";
                SpannableString startStr = new SpannableString(start);
                startStr.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, start.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // Case 0 sets the text directly while the other cases append, which has the same
                // effect here because the text was just cleared.
                holder.routeDesc.setText(startStr);
                holder.routeIcon.setImageResource(MapKitDrawables.mapkit_ic_start);
                break;

            case 1:

                // Straight steps put the distance after the verb, while turn and floor-change
                // steps lead with it.
                String go = "go straight " + dis + " meters";
                SpannableString goStr = new SpannableString(go);

                goStr.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, go.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                holder.routeDesc.append(goStr);
                holder.routeIcon.setImageResource(MapKitDrawables.mapkit_ic_rb_go_alone);
                break;
            case 2:
                String right = dis + " meters forward，then turn right";
                SpannableString rightStr = new SpannableString(right);
                rightStr.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, right.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                holder.routeDesc.append(rightStr);
                holder.routeIcon.setImageResource(MapKitDrawables.mapkit_ic_rb_trun_right);
                break;
            case 3:
                String left = dis + " meters forward，then turn left";

                SpannableString leftStr = new SpannableString(left);

                leftStr.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, left.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                holder.routeDesc.append(leftStr);


                holder.routeIcon.setImageResource(MapKitDrawables.mapkit_ic_rb_trun_left);
                break;
            case 4:
                // With dis 12 and a next node whose instruction is 3, this gives "12 meters
                // forward，then straight ladder upward, arrive at floor 3".
                String floorElevatorUp = dis + " meters forward，then straight ladder upward, arrive at floor " + nextNode.getInstruction();
                SpannableString floorElevatorUpStr = new SpannableString(floorElevatorUp);

                floorElevatorUpStr.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, floorElevatorUp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                holder.routeDesc.append(floorElevatorUpStr);
                holder.routeIcon.setImageResource(MapKitDrawables.mapkit_ic_rb_elevator_up);
                break;
            case 5:

                // Differs from action 4 only by the word downward and the down icon.
                String floorElevatorDown = dis + " meters forward，then straight ladder downward, arrive at floor " + nextNode.getInstruction();
                SpannableString floorElevatorDownStr = new SpannableString(floorElevatorDown);
                floorElevatorDownStr.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, floorElevatorDown.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(floorElevatorDownStr);
                holder.routeIcon.setImageResource(MapKitDrawables.mapkit_ic_rb_elevator_down);
                break;

            case 6:

                // Escalator texts follow the elevator pattern with escalator in place of straight
                // ladder; 6 goes up and 7 goes down.
                String floorEscalatorUp = dis + " meters forward，then escalator upward, arrive at floor " + nextNode.getInstruction();
                SpannableString floorEscalatorUpStr = new SpannableString(floorEscalatorUp);
                floorEscalatorUpStr.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, floorEscalatorUp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(floorEscalatorUpStr);
                holder.routeIcon.setImageResource(MapKitDrawables.mapkit_ic_rb_escalator_up);
                break;
            case 7:

                String floorEscalatorDown = dis + " meters forward，then escalator downward, arrive at floor " + nextNode.getInstruction();
                SpannableString floorEscalatorDownStr = new SpannableString(floorEscalatorDown);
                floorEscalatorDownStr.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, floorEscalatorDown.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(floorEscalatorDownStr);
                holder.routeIcon.setImageResource(MapKitDrawables.mapkit_ic_rb_escalator_down);
                break;
            case 8:
                String end = "Destination(" + node.getRoadName() + ")";

                SpannableString endStr = new SpannableString(end);
                endStr.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, end.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(endStr);
                holder.routeIcon.setImageResource(MapKitDrawables.mapkit_ic_end);
                break;
        }

    }

    /**
     * A null list is ignored; any other list replaces the rows, and the full redraw rebinds every
     * visible row.
     */
    public void setItems(List<RouteItem> items) {

        if (items == null) {
            return;
        }

        mItems.clear();
        mItems.addAll(items);

        notifyDataSetChanged();

    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // All rows inflate one layout, since no view type is defined.
        return new RouteViewHolder(View.inflate(mContext, LayoutIds.mapkit_item_routebook, null));
    }
}
