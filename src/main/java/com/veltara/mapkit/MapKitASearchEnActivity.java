/*
 * Runs an English-language search for points of interest in one building and returns the POI the
 * user picks to the calling activity. onCreate reads the building, floor and position from the
 * intent and cancels at once if the building or floor is empty. Each non-empty text change, while
 * canSearch is true, sends a PoiSearcher request. The callback shows the results only if the
 * keyword still matches the search box. Search history is kept as one comma-joined preference
 * string: onResume and each change to it rebuild the history chips, and a selection appends the
 * chosen name before the activity finishes with RESULT_OK.
 */
package com.veltara.mapkit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltara.mapkit.adapter.BusinessListAdapter;
import com.veltara.mapkit.adapter.PoiSelectAdapter;
import com.veltara.mapkit.model.IndexedPoi;
import com.veltara.mapkit.model.SearchInputEntity;
import com.veltara.mapkit.request.PoiSearcher;
import com.veltara.mapkit.util.CustomToast;
import com.veltara.mapkit.util.DensityUtils;
import com.veltara.mapkit.util.PreferenceUtils;
import com.veltara.mapkit.view.ClearEditText;
import com.veltara.mapkit.view.ClearListener;
import com.veltara.mapkit.view.FluidLayout;
import com.veltara.mapkit.view.OnEndPoiSelectListener;
import com.veltara.mapkit.view.OnPoiSelectListener;
import com.veltara.mapkit.view.SearchTextListener;
import com.jalbemex.common.model.Floor;
import com.jalbemex.common.model.NewBuinessClass;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.utils.RMConfig;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.RMPOIExts;
import com.jalbemex.net.ifs.OnSearchPOIExtListener;
import com.jalbemex.net.statistics.RMStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity handles clicks for the cancel and clear-history views, and it is the result
 * adapter's listener for both selection kinds, so every pick goes through onEndPoiSelected or
 * onPoiSelected.
 */
public class MapKitASearchEnActivity extends AppCompatActivity implements View.OnClickListener, OnEndPoiSelectListener, OnPoiSelectListener {
    private RecyclerView resultList;
    private ClearEditText searchEdit;
    private String apiKey;
    private String buildId;
    private String floor;
    private String posX;
    private String posY;
    private BusinessListAdapter hotAdapter;
    private TextView noHistoryText;
    private LinearLayout historyLayout;
    private FluidLayout historyView;
    private String historyText;
    private View hotCategoryView;
    private TextView clearHistoryText;
    private TextView cancelText;
    /**
     * Filled in onCreate from the "cq-hot-data" preference, one NewBuinessClass per "┇"-separated
     * piece.
     */
    private List<NewBuinessClass> hotCategories = new ArrayList();
    /**
     * onCreate replaces this with the intent's "floorAlias" extra, so it may be null by the time
     * initViews checks it.
     */
    private List<Floor> floorAliases = new ArrayList();
    private PoiSelectAdapter searchAdapter;
    /**
     * Created in onCreate before initViews. The same list is cleared and refilled in place, then
     * handed to the adapter by both the search callback and showNoResult.
     */
    private List<IndexedPoi> resultItems;
    /**
     * Gates whether a non-empty text change starts a search. The clear listener sets it back to
     * true and re-enables the box.
     */
    private boolean canSearch = true;
    private TextView loadingText;
    private RelativeLayout loadingLayout;
    private ImageView loadingIcon;
    /**
     * Padding for each history chip: 8dp converted to pixels once in onCreate.
     */
    private int paddingPx;

    public MapKitASearchEnActivity() {
    }

    /**
     * Each call builds a new PoiSearcher with the building, floor, position and language "EN".
     * Earlier requests keep running, so the callback compares its keyword with the box. For
     * example, if "ga" and then "gat" are typed and the "ga" response arrives last, it is dropped
     * because the box holds "gat".
     */
    private void search(String keyWord) {
        showLoading(getString(MapKitStrings.lib_mapkit_search));
        final PoiSearcher poiSearcher = new PoiSearcher(this.apiKey);
        poiSearcher.setBuildId(this.buildId);
        poiSearcher.setFloor(this.floor);
        poiSearcher.setPositionX(this.posX);
        poiSearcher.setPositionY(this.posY);
        poiSearcher.setLanguage("EN");

        poiSearcher.setKeywords(keyWord);
        poiSearcher.setListener(new OnSearchPOIExtListener() {
            @Override
            public void onSearchPOI(RMPOIExts result) {
                // The loading state is hidden for every response, including stale or null ones, so
                // the spinner stops even when the result is ignored.
                MapKitASearchEnActivity.this.hideLoading();
                // A null result, or one for a keyword no longer in the box, only hides the loading
                // state and leaves the current list in place. A non-zero error code clears the
                // list, shows hot categories again and shows a toast.
                if(result != null && keyWord.equals(MapKitASearchEnActivity.this.searchEdit.getText().toString())) {
                    if(result.getError_code() == 0) {
                        List<POI> list = result.getSearchPoiList();
                        if(list != null && list.size() > 0) {
                            if(MapKitASearchEnActivity.this.hotCategoryView != null) {
                                // The hot categories stay hidden while results are listed.
                                MapKitASearchEnActivity.this.hotCategoryView.setVisibility(View.GONE);
                            }

                            // Each POI is wrapped in an IndexedPoi with the same second argument,
                            // 3.
                            MapKitASearchEnActivity.this.resultItems.clear();

                            for(int i = 0; i < list.size(); ++i) {
                                MapKitASearchEnActivity.this.resultItems.add(new IndexedPoi(list.get(i), 3));
                            }

                            // The keyword goes to the adapter together with the list.
                            MapKitASearchEnActivity.this.searchAdapter.setData(keyWord, MapKitASearchEnActivity.this.resultItems);
                        } else {
                            // An empty but successful result clears the list and brings back hot
                            // categories without a toast, unlike the error branch below.
                            MapKitASearchEnActivity.this.showNoResult();
                        }
                    } else {
                        MapKitASearchEnActivity.this.showNoResult();
                        CustomToast.show(MapKitASearchEnActivity.this, MapKitDrawables.mapkit_ic_tips_error, MapKitStrings.lib_mapkit_fetch_error);
                    }
                }
            }
        });
        poiSearcher.execute();
    }

    /**
     * Must run after setContentView and after floorAliases is read from the intent, because the
     * adapter constructor is chosen from it.
     */
    private void initViews() {
        RecyclerView allRv = this.findViewById(ViewIds.rv_all);
        RecyclerView hotRv = this.findViewById(ViewIds.rv_hot);
        this.noHistoryText = this.findViewById(ViewIds.tv_no_history);
        this.historyLayout = this.findViewById(ViewIds.ll_have_history);
        this.historyView = this.findViewById(ViewIds.fl_history);
        this.clearHistoryText = this.findViewById(ViewIds.tv_histrory_clear);
        this.hotCategoryView = this.findViewById(ViewIds.hotcat);
        this.searchEdit = this.findViewById(ViewIds.esearch);
        this.searchEdit.setHint("Search for boarding gates, food, etc.");
        this.cancelText = this.findViewById(ViewIds.tv_cencle);
        this.loadingLayout = this.findViewById(ViewIds.rl_loading);
        this.loadingText = this.findViewById(ViewIds.v_loading);
        this.loadingIcon = this.findViewById(ViewIds.iv_loading);
        this.cancelText.setOnClickListener(this);
        this.clearHistoryText.setOnClickListener(this);

        this.searchEdit.setEtListener(new SearchTextListener() {
            @Override
            public void beforeTextChanged(String s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(String s, int start, int count) {
                // Clearing the text sends no request; it empties the list and shows hot categories
                // again.
                if(TextUtils.isEmpty(s)) {
                    MapKitASearchEnActivity.this.showNoResult();
                } else if(MapKitASearchEnActivity.this.canSearch) {
                    MapKitASearchEnActivity.this.search(s);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.searchEdit.setClearListener(new ClearListener() {
            @Override
            public void clear() {
                MapKitASearchEnActivity.this.canSearch = true;
                MapKitASearchEnActivity.this.searchEdit.setEnable(true);
            }
        });
        this.resultList = this.findViewById(ViewIds.list);
        this.resultList.setLayoutManager(new LinearLayoutManager(this));


        if (floorAliases != null && floorAliases.size() > 0) {
            searchAdapter = new PoiSelectAdapter(this, floorAliases, "EN");
        } else {
            searchAdapter = new PoiSelectAdapter(this, "EN");
        }
        // The activity is passed as both listeners, so selections come back to onEndPoiSelected
        // and onPoiSelected.
        searchAdapter.setListeners(this, this);
        this.resultList.setAdapter(searchAdapter);
    }

    /**
     * Either view may be null, so each is set separately.
     */
    private void setHistoryVisibility(int noHistoryVisibility, int historyVisibility) {
        if(this.noHistoryText != null) {
            this.noHistoryText.setVisibility(noHistoryVisibility);
        }

        if(this.historyLayout != null) {
            this.historyLayout.setVisibility(historyVisibility);
        }

    }

    /**
     * The stored string is split on commas, and each entry becomes a tappable chip. For example,
     * "Gate 5,Cafe," splits into "Gate 5" and "Cafe", because String.split drops the trailing
     * empty piece.
     */
    private void loadHistory() {
        // 英文搜索历史，以 buildId + "_en" 为键。
        historyText = (String)PreferenceUtils.getPreference(this, buildId + "_en", "");
        if(TextUtils.isEmpty(this.historyText)) {
            this.setHistoryVisibility(View.VISIBLE, View.GONE);
        } else {
            String[] entries = historyText.split(",");
            // Old chips are removed first, so repeated calls from onResume, the clear button or a
            // selection do not duplicate entries.
            this.historyView.removeAllViews();

            for(int i = 0; i < entries.length; ++i) {
                final String item = entries[i];
                TextView textView = new TextView(this);
                textView.setBackgroundResource(MapKitDrawables.mapkit_shape_rect_history);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(this.paddingPx, this.paddingPx, this.paddingPx, this.paddingPx);
                textView.setText(item);
                textView.setTextColor(this.getResources().getColor(ColorIds.text_color));
                // The 12/8 margins are raw pixels, while padding uses the 8dp value converted in
                // onCreate.
                ViewGroup.MarginLayoutParams lp = new FluidLayout.FluidLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(12, 8, 12, 8);
                this.historyView.addView(textView, lp);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(MapKitASearchEnActivity.this.searchEdit != null) {
                            // Tapping a chip puts its entry into the search box.
                            MapKitASearchEnActivity.this.searchEdit.setText(item);
                        }

                    }
                });
            }

            this.setHistoryVisibility(View.GONE, View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // History is reloaded each time the screen comes to the front, so changes saved elsewhere
        // in the preference show up.
        this.loadHistory();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.mapkit_a_search_en_lay);
        this.buildId = this.getIntent().getStringExtra("buildId");
        this.floor = this.getIntent().getStringExtra("floor");
        this.posX = this.getIntent().getStringExtra("x");
        this.posY = this.getIntent().getStringExtra("y");
        this.floorAliases = (List)this.getIntent().getSerializableExtra("floorAlias");
        // Both the building id and the floor are required, and the search and the statistics need
        // them.
        if(!TextUtils.isEmpty(this.buildId) && !TextUtils.isEmpty(this.floor)) {
            // resultItems and apiKey are set before initViews, because the text listener and the
            // adapter rely on them.
            this.paddingPx = DensityUtils.dp2px(this, 8.0F);
            this.resultItems = new ArrayList();
            this.apiKey = RMConfig.getMetaData(this, "RTMAP_KEY");
            this.initViews();
            String hotCats = (String)PreferenceUtils.getPreference(this, "cq-hot-data", "");
            if(!TextUtils.isEmpty(hotCats)) {
                this.hotCategories.clear();
                String[] cats = hotCats.split("┇");

                for(int i = 0; i < cats.length; ++i) {
                    NewBuinessClass cat = NewBuinessClass.fromJson(cats[i]);
                    this.hotCategories.add(cat);
                }

                if(this.hotAdapter != null) {
                    this.hotAdapter.setBusinessList(this.hotCategories);
                }
            }

        } else {
            this.setResult(RESULT_CANCELED);
            this.finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Sends one statistics record for the picked POI. The user id is prefixed with "app_", and y
     * is always sent as a negative magnitude, so y values of 12.5 and -12.5 are both sent as
     * "-12.5".
     */
    private void reportStatistics(POI poi) {
        String mapKey = XunluMap.getInstance().getApiKey();
        String userId = XunluMap.getInstance().getUserId();
        SearchInputEntity inputEntity = new SearchInputEntity("app_" + userId, mapKey, this.buildId, this.floor, poi.getName(),
                String.valueOf(poi.getX()), String.valueOf(-Math.abs(poi.getY())),
                poi.getPoiNO());
        RMStatistics.statistics(inputEntity);
    }

    @Override
    public void onEndPoiSelected(POI poi) {
        try {
            this.reportStatistics(poi);
            this.saveHistory(poi.getName());
            this.loadHistory();
            Intent intent = new Intent();
            intent.putExtra("endpoi", poi);
            this.setResult(RESULT_OK, intent);
            this.finish();
        } catch (Exception ignored) {
            ;
        }

    }

    /**
     * Cancel returns RESULT_CANCELED. Clear writes an empty history string, and the reload then
     * shows the "no history" text.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if(vid == ViewIds.tv_cencle) {
            this.setResult(RESULT_CANCELED);
            this.finish();
        } else if(vid == ViewIds.tv_histrory_clear) {
            PreferenceUtils.putPreference(this, this.buildId + "_en", "");
            this.loadHistory();
        }

    }

    /**
     * Same steps as onEndPoiSelected, but the POI is returned under the "poi" key.
     */
    @Override
    public void onPoiSelected(POI poi) {
        try {
            this.reportStatistics(poi);
            this.saveHistory(poi.getName());
            this.loadHistory();
            Intent intent = new Intent();
            intent.putExtra("poi", poi);
            this.setResult(RESULT_OK, intent);
            this.finish();
        } catch (Exception ignored) {
            ;
        }

    }

    /**
     * Re-reads the stored string instead of trusting historyText, and appends only on an exact,
     * case-sensitive match miss. For example, with "Cafe," stored, saving "Gate 5" writes
     * "Cafe,Gate 5,", while saving "Cafe" again writes nothing.
     */
    private void saveHistory(String text) {
        // 英文搜索历史，以 buildId + "_en" 为键，逗号分隔。
        this.historyText = (String)PreferenceUtils.getPreference(this, this.buildId + "_en", "");
        boolean contain = false;
        if(!TextUtils.isEmpty(this.historyText)) {
            String[] entries = this.historyText.split(",");

            for(int i = 0; i < entries.length; ++i) {
                if(text.equals(entries[i])) {
                    contain = true;
                }
            }
        }

        if(!contain) {
            PreferenceUtils.putPreference(this, this.buildId + "_en", this.historyText + text + ",");
        }

    }

    /**
     * The message is shown and the spinner restarted on every search, and hideLoading undoes all
     * three steps.
     */
    private void showLoading(String msg) {
        if(this.loadingLayout != null) {
            this.loadingLayout.setVisibility(View.VISIBLE);
        }

        if(this.loadingText != null) {
            this.loadingText.setText("" + msg);
        }

        this.startLoadingAnimation();
    }

    private void hideLoading() {
        if(this.loadingLayout != null) {
            this.loadingLayout.setVisibility(View.GONE);
        }

        if(this.loadingText != null) {
            this.loadingText.setText("");
        }

        this.loadingIcon.clearAnimation();
    }

    /**
     * Clears the shared list in place and gives the adapter an empty keyword, then shows hot
     * categories again.
     */
    private void showNoResult() {
        this.resultItems.clear();
        this.searchAdapter.setData("", this.resultItems);
        if(this.hotCategoryView != null) {
            this.hotCategoryView.setVisibility(View.VISIBLE);
        }

    }

    private void startLoadingAnimation() {
        // The pivot is the icon's centre (0.5, 0.5). A negative angle turns counter-clockwise,
        // one full turn per second, repeating until clearAnimation.
        RotateAnimation rotate = new RotateAnimation(0.0F, -360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(1000L);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setFillAfter(true);
        this.loadingIcon.setAnimation(rotate);
    }
}
