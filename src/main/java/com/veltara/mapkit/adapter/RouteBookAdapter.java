/*
 * Renders a route book as a list of step rows, each with a Chinese instruction and an icon.
 * setItems replaces the rows; onBindViewHolder shows a row for items named DiyRouteNode, hides it
 * for DiyRouteGuide items, and hands nodes to bindNodeText. bindNodeText turns a node's action
 * code into text and an icon, reading the next node for floor-change steps. Every instruction text
 * gets the same #222222 foreground span.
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

public class RouteBookAdapter extends RecyclerView.Adapter<RouteViewHolder> {

    /**
     * Owned copy of the route items; getItemCount and the position + 1 lookup both read it.
     */
    private List<RouteItem> mItems = new ArrayList<>();
    private Context mContext;

    public RouteBookAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public void onBindViewHolder(RouteViewHolder holder, int position) {

        RouteItem item = mItems.get(position);
        // A null item leaves the recycled row as it was.
        if (item == null) {
            return;
        }

        // Items are told apart by name. A "DiyRouteNode" item must be a RouteBookNode, or the cast
        // below fails.
        if (item.getName().equals("DiyRouteNode")) {

            RouteBookNode node = (RouteBookNode) mItems.get(position);
            RouteBookNode nextNode = null;

            // Floor-change actions need the following item to be a RouteBookNode, since its
            // instruction names the floor reached.
            if (node.getAction() == 4 || node.getAction() == 5 ||
                    node.getAction() == 6 || node.getAction() == 7) {
                // A floor-change node must not be the last item, since position + 1 has to exist.
                nextNode = (RouteBookNode) mItems.get(position + 1);
            }
            bindNodeText(holder, node, nextNode);

            holder.itemContainer.setVisibility(View.VISIBLE);


        } else if (item.getName().equals("DiyRouteGuide")) {
            // Guide items still count as positions, but their container is hidden, so they show
            // nothing.
            holder.itemContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Builds one text and picks one icon from the action code: 0 start, 1 straight, 2 right turn,
     * 3 left turn, 4 and 5 elevator up and down, 6 and 7 escalator up and down, 8 end. A code
     * outside 0 to 8 leaves the text empty and the icon unchanged.
     */
    private void bindNodeText(RouteViewHolder holder, RouteBookNode node, RouteBookNode nextNode) {

        // Clearing first makes cases 1 to 8 append onto an empty text instead of onto a recycled
        // row's description.
        holder.routeDesc.setText("");

        // The distance is converted to a whole number once and used by cases 1 to 7.
        int dis = MathUtils.ceilToInt(node.getDistance());
        switch (node.getAction()) {
            case 0:
                // The start and end texts use the road name instead of a distance.
                String start = "起点(" + node.getRoadName() + ")";
                SpannableString startStr = new SpannableString(start);
                startStr.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, start.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.setText(startStr);
                holder.routeIcon.setImageResource(MapKitDrawables.mapkit_ic_start);
                break;

            case 1:

                String go = "直行" + dis + "米";
                SpannableString goStr = new SpannableString(go);

                goStr.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, go.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                holder.routeDesc.append(goStr);
                holder.routeIcon.setImageResource(MapKitDrawables.mapkit_ic_rb_go_alone);
                break;
            case 2:
                String right = "前进" + dis + "米，右转";
                SpannableString rightStr = new SpannableString(right);
                rightStr.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, right.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                holder.routeDesc.append(rightStr);
                holder.routeIcon.setImageResource(MapKitDrawables.mapkit_ic_rb_trun_right);
                break;
            case 3:
                String left = "前进" + dis + "米，左转";

                SpannableString leftStr = new SpannableString(left);

                leftStr.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, left.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                holder.routeDesc.append(leftStr);


                holder.routeIcon.setImageResource(MapKitDrawables.mapkit_ic_rb_trun_left);
                break;
            case 4:
                // nextNode is non-null here only because onBindViewHolder fetches it for actions 4
                // to 7, and calling with a null next node fails. The floor reached is the next
                // node's instruction, placed before the final character.
                String floorElevatorUp = "前进" + dis + "米，乘直梯到达" + nextNode.getInstruction() + "层";
                SpannableString floorElevatorUpStr = new SpannableString(floorElevatorUp);

                floorElevatorUpStr.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, floorElevatorUp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                holder.routeDesc.append(floorElevatorUpStr);
                // Both elevator steps build the same text; only the icon shows the direction, up
                // for action 4 and down for 5.
                holder.routeIcon.setImageResource(MapKitDrawables.mapkit_ic_rb_elevator_up);
                break;
            case 5:

                String floorElevatorDown = "前进" + dis + "米，乘直梯到达" + nextNode.getInstruction() + "层";
                SpannableString floorElevatorDownStr = new SpannableString(floorElevatorDown);
                floorElevatorDownStr.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, floorElevatorDown.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(floorElevatorDownStr);
                holder.routeIcon.setImageResource(MapKitDrawables.mapkit_ic_rb_elevator_down);
                break;

            case 6:

                String floorEscalatorUp = "前进" + dis + "米，乘扶梯到达" + nextNode.getInstruction() + "层";
                SpannableString floorEscalatorUpStr = new SpannableString(floorEscalatorUp);
                floorEscalatorUpStr.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, floorEscalatorUp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(floorEscalatorUpStr);
                // Escalator steps 6 and 7 also share their text and differ only by icon.
                holder.routeIcon.setImageResource(MapKitDrawables.mapkit_ic_rb_escalator_up);
                break;
            case 7:

                String floorEscalatorDown = "前进" + dis + "米，乘扶梯到达" + nextNode.getInstruction() + "层";
                SpannableString floorEscalatorDownStr = new SpannableString(floorEscalatorDown);
                floorEscalatorDownStr.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, floorEscalatorDown.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(floorEscalatorDownStr);
                holder.routeIcon.setImageResource(MapKitDrawables.mapkit_ic_rb_escalator_down);
                break;
            case 8:
                String end = "终点(" + node.getRoadName() + ")";

                SpannableString endStr = new SpannableString(end);
                endStr.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, end.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(endStr);
                holder.routeIcon.setImageResource(MapKitDrawables.mapkit_ic_end);
                break;
        }

    }

    /**
     * A null list is ignored and the current rows are kept; any other list replaces the rows and
     * the whole list is redrawn.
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
        // Every item gets the same row layout; getItemViewType is not overridden, so all items
        // share one view type.
        return new RouteViewHolder(View.inflate(mContext, LayoutIds.mapkit_item_routebook, null));
    }
}
