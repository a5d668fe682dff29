/*
 * Binds a list of RouteInstruction records into shop rows of a RecyclerView, in English when
 * language is exactly "EN" and in Chinese otherwise. Each bind loads the icon with Glide, sets the
 * name either at once or from an asynchronous poi detail request, maps the first image label to a
 * type text and gradient background, marks the current floor in a highlight color, and fills
 * distance, tag and two more text fields from the record. Taps go to an optional
 * OnShopClickListener with the row position, instruction text and floor name.
 */
package com.veltara.mapkit.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.jalbemex.core.model.RMPOIDetail;
import com.jalbemex.net.RMPoiDetailUtil;
import com.veltara.mapkit.ColorIds;
import com.veltara.mapkit.LayoutIds;
import com.veltara.mapkit.MapKitDrawables;
import com.veltara.mapkit.ViewIds;
import com.veltara.mapkit.model.RouteInstruction;

import java.util.List;

public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ShopViewHolder> {

    private List<RouteInstruction> pois;
    private Context context;

    private OnShopClickListener listener;
    private String currentFloor;
    /**
     * Compared with "EN" by equals, so the match is case-sensitive: "en" or any other value takes
     * the Chinese text, and a null here throws on the first bind.
     */
    private String language;

    public ShopAdapter(Context context, List<RouteInstruction> pois, String currentFloor, String language) {
        this.pois = pois;
        this.currentFloor = currentFloor;
        this.language = language;
        this.context = context;
    }

    public void setListener(OnShopClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final ShopViewHolder holder, final int position) {
        final RouteInstruction instruction = pois.get(position);

        // getTurnType() is the image source handed to Glide, which loads it as a bitmap into the
        // icon view.
        Glide.with(context).asBitmap().load(instruction.getTurnType()).into(holder.iconView);

        // In English mode the name is set only when the detail request finishes. Until then
        // nameText keeps whatever text it held before. The tag marks the row last bound, so a late
        // answer for an earlier row, or a failed one, leaves the name alone.
        if (language.equals("EN")){
            holder.nameText.setTag(instruction);
            // The first argument is the same fixed string for every row; only the floor name and
            // instruction vary per request.
            RMPoiDetailUtil.requestPoiDetail("863200020050100005", instruction.getFloorName(), instruction.getInstruction(), new RMPoiDetailUtil.OnGetPoiDetailListener() {
                @Override
                public void onFinished(RMPOIDetail rmpoiDetail) {
                    // The check uses reference equality, so an equal but distinct RouteInstruction
                    // bound since then also counts as stale.
                    if (holder.nameText.getTag() == instruction && rmpoiDetail.getPoi() != null)
                        holder.nameText.setText(rmpoiDetail.getPoi().getName());
                }
            });
        }else {
            // Outside English mode the name comes from getBuildingId() and is set before this
            // method returns.
            holder.nameText.setText(instruction.getBuildingId());
        }
        // With a null or empty list, or a first label matching none of the seven cases, typeText
        // is not touched, so a recycled holder keeps the text and background of the row it showed
        // before.
        if (instruction.getImageUrls() != null && instruction.getImageUrls().size() > 0) {
            // Switching on a String compares with equals, so labels must match the case strings
            // exactly, and a null first element throws NullPointerException. Each case shows a
            // fixed English word in EN mode or the label itself otherwise, then sets its own
            // gradient drawable.
            switch (instruction.getImageUrls().get(0)){
                case "西餐":
                    if (language.equals("EN")) {
                        holder.typeText.setText("Western food");
                    }else {
                        holder.typeText.setText(instruction.getImageUrls().get(0));
                    }
                    holder.typeText.setBackgroundResource(MapKitDrawables.mapkit_bg_gradient_xican);
                    break;
                case "购物":
                    if (language.equals("EN")) {
                        holder.typeText.setText("Shopping");
                    }else {
                        holder.typeText.setText(instruction.getImageUrls().get(0));
                    }
                    holder.typeText.setBackgroundResource(MapKitDrawables.mapkit_bg_gradient_gouwu);
                    break;
                case "美食":
                    if (language.equals("EN")) {
                        holder.typeText.setText("Gourmet food");
                    }else {
                        holder.typeText.setText(instruction.getImageUrls().get(0));
                    }
                    holder.typeText.setBackgroundResource(MapKitDrawables.mapkit_bg_gradient_meishi);
                    break;
                case "娱乐休闲":
                    if (language.equals("EN")) {
                        holder.typeText.setText("Entertainment");
                    }else {
                        holder.typeText.setText(instruction.getImageUrls().get(0));
                    }
                    holder.typeText.setBackgroundResource(MapKitDrawables.mapkit_bg_gradient_yule);
                    break;
                case "装修中":
                    if (language.equals("EN")) {
                        holder.typeText.setText("Decoration");
                    }else {
                        holder.typeText.setText(instruction.getImageUrls().get(0));
                    }
                    holder.typeText.setBackgroundResource(MapKitDrawables.mapkit_bg_gradient_zhuangxiu);
                    break;
                case "银行金融":
                    if (language.equals("EN")) {
                        holder.typeText.setText("Bank finance");
                    }else {
                        holder.typeText.setText(instruction.getImageUrls().get(0));
                    }
                    holder.typeText.setBackgroundResource(MapKitDrawables.mapkit_bg_gradient_yinhang);
                    break;
                case "医疗保健":
                    if (language.equals("EN")) {
                        holder.typeText.setText("Health care");
                    }else {
                        holder.typeText.setText(instruction.getImageUrls().get(0));
                    }
                    holder.typeText.setBackgroundResource(MapKitDrawables.mapkit_bg_gradient_yiliao);
                    break;
            }
        }

        // A null floor name throws here, while a null currentFloor just fails the match. Example:
        // floor "F2" with currentFloor "F2" in EN mode shows "F2(Current floor)" in color_18B8B6;
        // floor "F1" shows just "F1" in color_black.
        if (instruction.getFloorName().equals(currentFloor)){
            if (language.equals("EN")) {
                holder.floorText.setText(instruction.getFloorName() + "(Current floor)");
            } else {
                holder.floorText.setText(instruction.getFloorName() + "(当前楼层)");
            }
            holder.floorText.setTextColor(context.getResources().getColor(ColorIds.color_18B8B6));
        }else {
            holder.floorText.setText(instruction.getFloorName());
            holder.floorText.setTextColor(context.getResources().getColor(ColorIds.color_black));
        }

        if (language.equals("EN")) {
            // Example: a distance text of "120" gives "120 meters from you" in EN and "距离您120m"
            // otherwise; the value is used as given, with no unit conversion.
            holder.distanceText.setText(instruction.getDistanceText() + " meters from you");
        }else {
            holder.distanceText.setText("距离您" + instruction.getDistanceText() + "m");
        }
        // phoneText and timeText show the road name and direction fields of the record as they
        // stand.
        holder.phoneText.setText(instruction.getRoadName());
        holder.timeText.setText(instruction.getDirection());

        // An empty or null poiId hides the tag. "1" and "0" get their own label and color; any
        // other non-empty value shows the tag with whatever text and color the holder last had.
        if (TextUtils.isEmpty(instruction.getPoiId())){
            holder.tagText.setVisibility(View.GONE);
        }else {
            holder.tagText.setVisibility(View.VISIBLE);
            if (instruction.getPoiId().equals("1")) {
                if (language.equals("EN")) {
                    holder.tagText.setText("Sterile Area");
                } else {
                    holder.tagText.setText("安检内");
                }
                holder.tagText.setTextColor(context.getResources().getColor(ColorIds.color_18B8B6));
            }else if (instruction.getPoiId().equals("0")) {
                if (language.equals("EN")) {
                    holder.tagText.setText("Public Area");
                } else {
                    holder.tagText.setText("安检外");
                }
                holder.tagText.setTextColor(context.getResources().getColor(ColorIds.color_415FEF));
            }
        }
        // A new listener is made on every bind and captures this bind's position, so if items move
        // without a rebind the reported position can be out of date. The instruction text is
        // passed as poiNo.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onShopClick(position, instruction.getInstruction(), instruction.getFloorName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return pois.size();
    }

    @Override
    public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor rather than the parent's.
        View view = LayoutInflater.from(context).inflate(LayoutIds.mapkit_item_like, parent, false);
        return new ShopViewHolder(view);
    }

    /**
     * Looks up all eight views once when the holder is created; onBindViewHolder then writes to
     * them by field.
     */
    static class ShopViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView floorText;
        private TextView distanceText;
        private TextView nameText;
        private TextView typeText;
        private TextView timeText;
        private TextView tagText;
        private TextView phoneText;



        public ShopViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(ViewIds.iv_shop_icon);
            floorText = itemView.findViewById(ViewIds.tv_shop_floor);
            distanceText = itemView.findViewById(ViewIds.tv_shop_distance);
            nameText = itemView.findViewById(ViewIds.tv_shop_name);
            typeText = itemView.findViewById(ViewIds.tv_shop_type);
            timeText = itemView.findViewById(ViewIds.tv_shop_time);
            tagText = itemView.findViewById(ViewIds.tv_shop_tag);
            phoneText = itemView.findViewById(ViewIds.tv_shop_phone);
        }
    }

    public interface OnShopClickListener {

        void onShopClick(int position, String poiNo, String floor);
    }
}
