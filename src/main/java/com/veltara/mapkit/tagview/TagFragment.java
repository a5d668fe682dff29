/*
 * Shows a fragment's categories as clickable tags in a flow layout that starts capped at four
 * lines, with more and hide toggles, and reports a tapped category to the host activity.
 * Categories, a page index and a language code come from the arguments in onCreate. onCreateView
 * inflates the layout, hides both toggles and sets their labels by language. onViewCreated
 * computes the tag padding, builds the tags and registers the root view with the activity's tag
 * view pager, and refresh rebuilds all tags from the current list.
 */
package com.veltara.mapkit.tagview;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.veltara.mapkit.ColorIds;
import com.veltara.mapkit.LayoutIds;
import com.veltara.mapkit.MapKitDrawables;
import com.veltara.mapkit.ViewIds;
import com.veltara.mapkit.model.CategoryItem;
import com.veltara.mapkit.util.DensityUtils;
import com.veltara.mapkit.view.FluidLayout;
import com.veltara.mapkit.view.MyTagViewPager;

import java.util.List;

public class TagFragment extends Fragment {
    private MyTagViewPager viewPager;
    /**
     * The one highlighted tag, which the click handler returns to the normal style before another
     * is selected.
     */
    private TextView selectedTag;
    private FluidLayout flowLayout;
    private LinearLayout moreLayout, hideLayout;
    private TextView hideTip, moreTip;
    /**
     * Pixel paddings converted from 6dp and 12dp in onViewCreated; they are zero before then, so
     * tags built earlier would get no padding.
     */
    private int tagPaddingV, tagPaddingH;
    /**
     * Line cap for the collapsed state, and also the threshold above which the more toggle
     * appears.
     */
    private int maxLines = 4;
    private List<CategoryItem> categories;
    /**
     * Taken from the host activity in onCreate; it is package-private, so code in the same package
     * can replace it.
     */
    CategoryListener listener;
    private int index;
    private String language;

    public interface CategoryListener {
        void onCategorySelected(CategoryItem category);
    }

    private void buildTags() {
        // Clearing first lets refresh rebuild the tags instead of appending duplicates, and the
        // cap goes back to maxLines.
        flowLayout.removeAllViews();
        flowLayout.setLinesNum(maxLines);
        // Requires categories from the arguments; without them, the size call here throws.
        for (int i = 0; i < categories.size(); i++) {
            final CategoryItem category = categories.get(i);
            final TextView tag = new TextView(getActivity());
            tag.setBackgroundResource(MapKitDrawables.mapkit_shape_round_normal);
            tag.setGravity(Gravity.CENTER);
            tag.setPadding(tagPaddingH, tagPaddingV, tagPaddingH, tagPaddingV);
            tag.setText(category.getName());
            tag.setTextColor(getResources().getColor(ColorIds.poi_color));
            // The 12 is in scaled pixels, the unit used by TextView.setTextSize(float).
            tag.setTextSize(12);
            tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Keeps a single selection: the earlier tag returns to the normal style before
                    // the tapped one is highlighted. Tapping the selected tag again re-highlights
                    // it and reports the same category again.
                    if (selectedTag != null) {
                        selectedTag.setBackgroundResource(MapKitDrawables.mapkit_shape_round_normal);
                        selectedTag.setTextColor(getResources().getColor(ColorIds.poi_color));
                    }
                    tag.setBackgroundResource(MapKitDrawables.mapkit_shape_round_selected);
                    tag.setTextColor(getResources().getColor(ColorIds.floor_color));
                    selectedTag = tag;
                    // 回调
                    if (listener != null) {
                        listener.onCategorySelected(category);
                    }
                }
            });

            FluidLayout.FluidLayoutParams params = new FluidLayout.FluidLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes raw pixels, unlike the dp-converted padding, so these gaps don't
            // scale with screen density.
            params.setMargins(12, 8, 12, 8);
            flowLayout.addView(tag, params);
        }

        hideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapsing swaps the toggles and restores the maxLines cap.
                hideLayout.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
                flowLayout.setLinesNum(maxLines);
            }
        });

        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreLayout.setVisibility(View.GONE);
                hideLayout.setVisibility(View.VISIBLE);
                // Expanding swaps the toggles and passes 0 in place of maxLines.
                flowLayout.setLinesNum(0);
            }
        });

        // After layout, the more toggle appears only when the laid-out lines exceed maxLines, for
        // example 5 lines against 4. The listener removes itself only then, so with few tags it
        // runs on every layout pass, and each buildTags call adds another one.
        flowLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (flowLayout.getDataLines() > maxLines) {
                    moreLayout.setVisibility(View.VISIBLE);
                    flowLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    public void refresh() {
        buildTags();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException when the host activity doesn't implement
        // CategoryListener, so every host must implement it.
        listener = (CategoryListener) getActivity();
        // Without arguments, categories and language stay null and index stays 0; onCreateView and
        // buildTags read them without checks.
        if (getArguments() != null) {
            categories = getArguments().getParcelableArrayList("category");
            index = getArguments().getInt("index");
            language = getArguments().getString("language");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_tag, container, false);
        flowLayout = view.findViewById(ViewIds.fl_tag);
        moreLayout = view.findViewById(ViewIds.ll_more);
        hideLayout = view.findViewById(ViewIds.ll_hide);
        hideTip = view.findViewById(ViewIds.tv_hide_tip);
        moreTip = view.findViewById(ViewIds.tv_more_tip);

        // Both toggles start hidden, and the layout listener in buildTags reveals the more toggle
        // once the tags overflow.
        moreLayout.setVisibility(View.GONE);
        hideLayout.setVisibility(View.GONE);
        // Only the exact code "EN" selects English labels. Any other value, including "en", gets
        // the Chinese ones, and a null language throws here.
        if(language.equals("EN")){
            hideTip.setText("Hide");
            moreTip.setText("View All");
        }else {
            hideTip.setText("收起");
            moreTip.setText("查看全部");
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The paddings are set before buildTags because each tag reads them when it is created.
        tagPaddingV = DensityUtils.dp2px(getActivity(), 6);    // 上下padding
        tagPaddingH = DensityUtils.dp2px(getActivity(), 12);   // 左右padding

        buildTags();
        // The pager is looked up in the activity, not in this fragment's view, so the activity
        // layout must contain vp_view or putTagView throws on null.
        viewPager = getActivity().findViewById(ViewIds.vp_view);
        viewPager.putTagView(view, index);
    }
}
