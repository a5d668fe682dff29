/*
 * Lets the user search points of interest inside one building and hands the chosen one back to the
 * calling screen. onCreate reads the building, floor, position and floor aliases from the
 * launching Intent, then wires the views. Each change to the search box either starts a
 * PoiSearcher query or, when the box is empty, clears the results and shows the hot-category area.
 * Picking a result reports statistics, appends the name to a per-building history list in
 * preferences and finishes with the POI as the result. onResume rebuilds the tappable history
 * chips from the same preference key.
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

public class MapKitASearchActivity extends AppCompatActivity implements View.OnClickListener, OnEndPoiSelectListener, OnPoiSelectListener {
    private RecyclerView resultList;
    private View hotCategoryView;
    private String buildId;
    private TextView noHistoryView;
    private TextView clearHistoryView;
    private LinearLayout historyLayout;
    private FluidLayout historyContainer;
    /**
     * Working copy of the comma-terminated history string; saveHistory and refreshHistory each
     * re-read it from preferences before use, so it is never the source of truth.
     */
    private String historyCache;
    private List<NewBuinessClass> businessClasses = new ArrayList<NewBuinessClass>();
    /**
     * Gates searching from text changes; the clear listener sets it back to true and re-enables
     * the box.
     */
    private boolean canSearch = true;
    /**
     * Chip padding in pixels, converted once from 8dp in onCreate.
     */
    private int historyPadding;
    private List<IndexedPoi> searchItems = new ArrayList(); //搜索结果
    private String apiKey;
    private String floor;
    /**
     * Replaced in onCreate by the Intent extra, which may be null; initViews checks for null
     * before choosing an adapter.
     */
    private List<Floor> floorAliases = new ArrayList<>(); //楼层别名
    private ClearEditText searchEdit;

    private PoiSelectAdapter resultAdapter;
    private TextView cancelView;
    /**
     * Position strings are passed to the searcher exactly as received, without parsing.
     */
    private String coordX;
    private String coordY;
    private RelativeLayout loadingLayout;
    private TextView loadingText;
    private ImageView loadingIcon;

    private void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (loadingText != null) {
            loadingText.setText("");
        }
        // Stops the spinner started by startLoadingAnimation; the views above are only hidden and
        // emptied.
        loadingIcon.clearAnimation();
    }

    private void setHistoryVisibility(int noHistoryVisibility, int historyVisibility) {
        if (noHistoryView != null) {
            noHistoryView.setVisibility(noHistoryVisibility);
        }
        if (historyLayout != null) {
            historyLayout.setVisibility(historyVisibility);
        }
    }

    /**
     * Adds a query only if it is not already an exact entry. For example, with "Gate 5," stored,
     * saving "Coffee" writes "Gate 5,Coffee,", and saving "Gate 5" again writes nothing.
     */
    private void saveHistory(String query) {
        // history is kept per building as a comma-terminated list
        historyCache = (String) PreferenceUtils.getPreference(this, buildId + "_cn", "");
        boolean contains = false;
        if (!TextUtils.isEmpty(historyCache)) {
            // String.split drops the trailing empty piece left by the final comma, so only real
            // entries are compared.
            String[] split = historyCache.split(",");
            for (String anSplit : split) {
                if (query.equals(anSplit)) {
                    contains = true;
                }
            }
        }
        if (!contains) {
            PreferenceUtils.putPreference(this, buildId + "_cn", historyCache + query + ",");
        }
    }

    private BusinessListAdapter businessAdapter;

    private void initViews() {
        RecyclerView allView = findViewById(ViewIds.rv_all);
        RecyclerView hotView = findViewById(ViewIds.rv_hot);
        noHistoryView = findViewById(ViewIds.tv_no_history);
        historyLayout = findViewById(ViewIds.ll_have_history);
        historyContainer = findViewById(ViewIds.fl_history);
        clearHistoryView = findViewById(ViewIds.tv_histrory_clear);
        hotCategoryView = findViewById(ViewIds.hotcat);
        searchEdit = findViewById(ViewIds.esearch);
        searchEdit.setHint("搜索登机口、美食等");
        cancelView = findViewById(ViewIds.tv_cencle);
        loadingLayout = findViewById(ViewIds.rl_loading);
        loadingText = findViewById(ViewIds.v_loading);
        loadingIcon = findViewById(ViewIds.iv_loading);
        cancelView.setOnClickListener(this);
        clearHistoryView.setOnClickListener(this);
        searchEdit.setEtListener(new SearchTextListener() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(String s, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(String query, int i, int i2) {
                if (TextUtils.isEmpty(query)) {
                    showHotCategories();
                } else if (canSearch) {
                    searchPoi(query);
                }
            }
        });
        searchEdit.setClearListener(new ClearListener() {

            @Override
            public void clear() {
                canSearch = true;
                searchEdit.setEnable(true);
            }
        });
        resultList = findViewById(ViewIds.list);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        // floorAliases must already hold the Intent extra here, which is why onCreate reads it
        // before calling initViews.
        resultAdapter = floorAliases != null && floorAliases.size() > 0 ? new PoiSelectAdapter(this, floorAliases) : new PoiSelectAdapter(this);
        // This activity handles both the normal and the end-point selection callbacks.
        resultAdapter.setListeners(this, this);
        resultList.setAdapter(resultAdapter);
    }

    /**
     * Each call starts an independent request; earlier requests are not cancelled, so their
     * responses may still arrive later.
     */
    private void searchPoi(String query) {
        showLoading(getString(StringIds.lib_mapkit_search));
        PoiSearcher searcher = new PoiSearcher(apiKey);
        searcher.setBuildId(buildId);
        searcher.setFloor(floor);
        searcher.setPositionX(coordX);
        searcher.setPositionY(coordY);
        searcher.setLanguage("CN");
        searcher.setKeywords(query);
        searcher.setListener(new OnSearchPOIExtListener() {
            @Override
            public void onSearchPOI(RMPOIExts pois) {
                // The spinner is stopped before the null check, so it also goes away when the
                // response is null or answers a keyword no longer in the box.
                hideLoading();
                // Drops a response whose keyword no longer matches the box, so a slow answer to an
                // older query cannot overwrite newer results.
                if (pois == null || !query.equals(searchEdit.getText().toString())) {
                    return;
                }
                if (pois.getError_code() == 0) {
                    List<POI> items = pois.getSearchPoiList();
                    if (items != null && items.size() > 0) {
                        if (hotCategoryView != null) {
                            hotCategoryView.setVisibility(View.GONE);
                        }
                        // The same list is reused and refilled in the order the server returned
                        // the POIs.
                        searchItems.clear();
                        for (int i = 0; i < items.size(); i++) {
                            searchItems.add(new IndexedPoi(items.get(i), 3));
                        }
                        resultAdapter.setData(query, searchItems);
                    } else {
                        // An empty success is treated like no query: results cleared and hot
                        // categories shown, with no error toast.
                        showHotCategories();
                    }
                } else {
                    // Server errors, signalled by a non-zero error code, also fall back to the hot
                    // categories but add an error toast.
                    showHotCategories();
                    CustomToast.show(MapKitASearchActivity.this, MapKitDrawables.mapkit_ic_tips_error, StringIds.lib_mapkit_fetch_error);
                }
            }
        });
        searcher.execute();
    }

    /**
     * Rebuilds every chip from preferences; when the list is empty it only swaps which view is
     * visible, without removing old chips.
     */
    private void refreshHistory() {
        historyCache = (String) PreferenceUtils.getPreference(this, buildId + "_cn", "");
        if (TextUtils.isEmpty(historyCache)) {
            setHistoryVisibility(View.VISIBLE, View.GONE);
        } else {
            String[] split = historyCache.split(",");
            // Removing the old chips first stops entries from being duplicated on repeated calls,
            // for example on each onResume.
            historyContainer.removeAllViews();
            for (String item : split) {
                TextView view = new TextView(this);
                view.setBackgroundResource(MapKitDrawables.mapkit_shape_rect_history);
                view.setGravity(Gravity.CENTER);
                view.setPadding(historyPadding, historyPadding, historyPadding, historyPadding);
                view.setText(item);
                view.setTextColor(getResources().getColor(ColorIds.text_color));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (searchEdit != null) {
                            // Putting the text into the box triggers onTextChanged, which runs the
                            // search for this entry.
                            searchEdit.setText(item);
                        }
                    }
                });
                FluidLayout.FluidLayoutParams params = new FluidLayout.FluidLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // These margins are passed as raw numbers, unlike historyPadding, which is
                // converted from dp.
                params.setMargins(12, 8, 12, 8);
                historyContainer.addView(view, params);
            }
            setHistoryVisibility(View.GONE, View.VISIBLE);
        }
    }

    private void reportStatistics(POI selected) {
        String key = XunluMap.getInstance().getApiKey();
        String uid = XunluMap.getInstance().getUserId();
        // The user id gets an "app_" prefix, and the y coordinate is always sent as the negative
        // of its magnitude, so 35 and -35 both report as minus 35.
        SearchInputEntity data = new SearchInputEntity("app_" + uid, key, buildId, floor, selected.getName(), String.valueOf(selected.getX()), String.valueOf(-Math.abs(selected.getY())), selected.getPoiNO());
        RMStatistics.statistics(data);
    }

    /**
     * Shows the overlay with a message and starts the spinner; hideLoading reverses all three
     * steps.
     */
    private void showLoading(String s) {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (loadingText != null) {
            loadingText.setText("" + s);
        }
        startLoadingAnimation();
    }

    /**
     * Clearing the shared list and passing an empty keyword empties the result list before the
     * category area reappears.
     */
    private void showHotCategories() {
        searchItems.clear();
        resultAdapter.setData("", searchItems);
        if (hotCategoryView != null) {
            hotCategoryView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel finishes with RESULT_CANCELED and no data, so the caller receives no POI.
        if (id == ViewIds.tv_cencle) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == ViewIds.tv_histrory_clear) {
            // Writing an empty string makes refreshHistory take its empty branch and show the
            // no-history view.
            PreferenceUtils.putPreference(this, buildId + "_cn", "");
            refreshHistory();
        }
    }

    private void startLoadingAnimation() {
        // A full counter-clockwise turn about the icon's centre; at 1000 ms per turn with a linear
        // interpolator, it spins at a constant speed until cleared.
        RotateAnimation animation = new RotateAnimation(0f, -360f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setFillAfter(true);
        loadingIcon.setAnimation(animation);
    }

    /**
     * Result for a normal selection, returned under the "poi" extra. Because any exception is
     * swallowed, a failure in reporting or saving leaves the activity open with no result set.
     */
    @Override
    public void onPoiSelected(POI poi) {
        try {
            reportStatistics(poi);
            // History stores only the POI name, so POIs with the same name share one entry.
            saveHistory(poi.getName());
            refreshHistory();
            Intent intent = new Intent();
            intent.putExtra("poi", poi);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception ignored) {

        }
    }

    /**
     * Same flow as onPoiSelected, but the POI is returned under the "endpoi" extra so the caller
     * can tell an end-point pick apart.
     */
    @Override
    public void onEndPoiSelected(POI poi) {
        try {
            reportStatistics(poi);
            saveHistory(poi.getName());
            refreshHistory();
            Intent intent = new Intent();
            intent.putExtra("endpoi", poi);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.mapkit_a_search_lay);
        buildId = getIntent().getStringExtra("buildId");
        floor = getIntent().getStringExtra("floor");
        coordX = getIntent().getStringExtra("x");
        coordY = getIntent().getStringExtra("y");
        // The cast is unchecked; the extra may be absent, leaving floorAliases null.
        floorAliases = (List<Floor>) getIntent().getSerializableExtra("floorAlias");
        // A building id and a floor are both required; without them the activity closes as
        // cancelled before any view is set up.
        if (TextUtils.isEmpty(buildId) || TextUtils.isEmpty(floor)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        historyPadding = DensityUtils.dp2px(this, 8f);
        // Replaces the list built at field initialisation with a new empty one.
        searchItems = new ArrayList<>();
        // The API key for PoiSearcher comes from application metadata, not from the Intent.
        apiKey = RMConfig.getMetaData(this, "RTMAP_KEY");
        initViews();
        // cached hot categories are JSON entries separated by '┇'
        String cacheBusinesses = (String) PreferenceUtils.getPreference(this, "cq-hot-data", "");
        if (!TextUtils.isEmpty(cacheBusinesses)) {
            businessClasses.clear();
            String[] split = cacheBusinesses.split("┇");
            // Each piece is parsed on its own and added in stored order, replacing whatever the
            // list held before.
            for (String aSplit : split) {
                NewBuinessClass businessClass = NewBuinessClass.fromJson(aSplit);
                businessClasses.add(businessClass);
            }
            if (businessAdapter != null) {
                businessAdapter.setBusinessList(businessClasses);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // History is reloaded on every resume, so entries saved while away are shown when the
        // screen returns.
        refreshHistory();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
