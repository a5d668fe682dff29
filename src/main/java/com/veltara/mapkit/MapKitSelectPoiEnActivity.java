/*
 * Runs an English search for points of interest inside one building and returns the user's choice
 * to the calling screen as an activity result. onCreate reads the building id, select mode and
 * optional floor list from the intent, and closes at once with RESULT_CANCELED if the building id
 * is empty. initViews then wires the search box, the three buttons and the result list. Each
 * non-empty edit of the search text starts an RMSearchPoiUtil request, whose callback refills
 * poiItems and pushes them to FloorPoiAdapter, while an empty box just clears the list. Picking a
 * row, or tapping cancel, my-location or show-map, sets a result and finishes.
 */
package com.veltara.mapkit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltara.mapkit.adapter.FloorPoiAdapter;
import com.veltara.mapkit.model.IndexedPoi;
import com.veltara.mapkit.view.ClearEditText;
import com.veltara.mapkit.view.OnEndPoiSelectListener;
import com.veltara.mapkit.view.OnPoiSelectListener;
import com.veltara.mapkit.view.SearchTextListener;
import com.jalbemex.common.model.Floor;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.POIExt;
import com.jalbemex.common.utils.RMConfig;
import com.jalbemex.core.model.RMPOIExts;
import com.jalbemex.net.RMSearchPoiUtil;
import com.jalbemex.net.ifs.OnSearchPOIExtListener;

import java.util.ArrayList;
import java.util.List;

public class MapKitSelectPoiEnActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Scopes every search. An empty or missing value ends the screen in onCreate before any view
     * is set up.
     */
    private String buildId;
    /**
     * Passed unchanged to the adapter on every setData call. It is 300 when the intent has no
     * selectmode extra.
     */
    private int selectMode;

    private ClearEditText searchEdit; //搜索框
    private RecyclerView recyclerView; //结果列表
    private TextView cancelText;
    private RelativeLayout myLocLayout;
    private RelativeLayout showMapLayout;
    private RelativeLayout loadingLayout; //加载中遮罩
    private TextView loadingText;
    private ImageView loadingIcon;

    private FloorPoiAdapter adapter;

    /**
     * The same list instance is cleared and refilled by each search and each clear, then handed to
     * the adapter again.
     */
    private List<IndexedPoi> poiItems;
    /**
     * The initial empty list is replaced in onCreate by the intent extra, which may be null.
     * initViews checks for both null and empty.
     */
    private List<Floor> floors = new ArrayList<>();
    /**
     * Read through RMConfig.getMetaData with the RTMAP_KEY key, and given to each RMSearchPoiUtil
     * that is created.
     */
    String apiKey;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.mapkit_a_pick_poi_en_lay);
        buildId = getIntent().getStringExtra("buildId");
        selectMode = getIntent().getIntExtra("selectmode", 300);
        // The cast is unchecked, so a serializable extra of another type only fails later, when
        // its elements are used as Floor.
        floors = (List<Floor>) getIntent().getSerializableExtra("floorAlias");
        String floor = getIntent().getStringExtra("floor"); //当前楼层id
        String currentX = getIntent().getStringExtra("x"); //当前楼层拔点x
        String currentY = getIntent().getStringExtra("y"); //当前楼层拔点y

        // This check runs before poiItems and the views are created, so in this case no listener
        // is attached and no search can start.
        if (TextUtils.isEmpty(buildId)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        poiItems = new ArrayList<>();
        apiKey = RMConfig.getMetaData(this,"RTMAP_KEY");

        initViews();

    }

    private void initViews() {

        searchEdit = findViewById(ViewIds.esearch);
        cancelText = findViewById(ViewIds.tv_cencle);
        myLocLayout = findViewById(ViewIds.rl_my_loc);
        showMapLayout = findViewById(ViewIds.rl_show_map);
        loadingLayout = findViewById(ViewIds.rl_loading);
        loadingText = findViewById(ViewIds.v_loading);
        loadingIcon = findViewById(ViewIds.iv_loading);

        cancelText.setOnClickListener(this);
        myLocLayout.setOnClickListener(this);
        showMapLayout.setOnClickListener(this);

        searchEdit.setHint("Enter store name");
        searchEdit.setEtListener(new SearchTextListener() {
            @Override
            public void beforeTextChanged(String s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(String s, int start, int count) {
                // Clearing the box sends no request; it clears the shown rows.
                if (TextUtils.isEmpty(s)){
                    clearPoiItems();
                } else {
                    searchPois(s);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        recyclerView = findViewById(ViewIds.rv_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // A null extra and an empty list both take the constructor without floors.
        if (floors != null && floors.size() > 0) {
            adapter = new FloorPoiAdapter(this, floors);
        } else {
            adapter = new FloorPoiAdapter(this);
        }
        // Both listeners put the chosen POI under the same selectpoi key with RESULT_OK. The
        // caller cannot tell from the result which listener fired.
        adapter.setListener(new OnEndPoiSelectListener() {
            @Override
            public void onEndPoiSelected(POI poi) {
                Intent intent = new Intent();
                intent.putExtra("selectpoi", poi);
                setResult(RESULT_OK, intent);
                finish();
            }

        }, new OnPoiSelectListener() {
            @Override
            public void onPoiSelected(POI poi) {
                Intent intent = new Intent();
                intent.putExtra("selectpoi", poi);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }




    /**
     * Each call builds a new RMSearchPoiUtil. Fast typing can therefore leave several requests
     * running at once, and the keyword check in the callback keeps only the answer that matches
     * the current box text.
     */
    private void searchPois(String keywords) {
        showLoading(getString(MapKitStrings.lib_mapkit_search));
        RMSearchPoiUtil searchPoiUtil = new RMSearchPoiUtil(apiKey);
        searchPoiUtil.setBuildid(buildId).setKeywords(keywords).setOnSearchPOIExtListener(new OnSearchPOIExtListener(){

            @Override
            public void onSearchPOI(RMPOIExts pois) {
                hideLoading();
                // An answer for a keyword no longer in the box is dropped.
                if (!keywords.equals(searchEdit.getText().toString())) {
                    return;
                }
                // Only error code 0 counts as success. Any other code clears the list and shows
                // the fetch-error toast, and a success with a null or empty poilist shows the
                // empty toast instead.
                if (pois.getError_code() == 0){
                    List<POIExt> poilist = pois.getPoilist();
                    if (poilist != null && poilist.size() > 0) {
                        poiItems.clear();
                        for (int i =0; i< poilist.size(); i++){
                            // POIs are wrapped in the order returned, so adapter rows keep the
                            // search order.
                            poiItems.add(new IndexedPoi(poilist.get(i), 3));
                        }
                        adapter.setData(keywords, selectMode, poiItems);
                    } else {
                        clearPoiItems();
                        Toast.makeText(MapKitSelectPoiEnActivity.this, MapKitStrings.lib_mapkit_fetch_empty, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    clearPoiItems();
                    Toast.makeText(MapKitSelectPoiEnActivity.this, MapKitStrings.lib_mapkit_fetch_error,Toast.LENGTH_SHORT).show();
                }

            }
        }).searchPoi();
    }

    private void clearPoiItems() {
        poiItems.clear();
        // An empty keyword goes with the empty list, so the last search term does not stay in the
        // adapter.
        adapter.setData("", selectMode, poiItems);
    }

    private void showLoading(String message) {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (loadingText != null) {
            // Concatenating with the empty string turns a null message into the text "null"
            // instead of throwing.
            loadingText.setText("" + message);
        }
        startLoadingAnimation();
    }

    private void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (loadingText != null) {
            loadingText.setText("");
        }
        // Clearing the animation stops the rotation started by startLoadingAnimation. Without it
        // the icon would keep spinning while hidden.
        loadingIcon.clearAnimation();
    }

    private void startLoadingAnimation() {
        // Rotates from 0 to -360 degrees about the icon's own centre, which is one
        // counter-clockwise turn every 1000 ms at constant speed. It repeats until hideLoading
        // clears it.
        RotateAnimation rotateAnimation = new RotateAnimation(0, -360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        loadingIcon.setAnimation(rotateAnimation);
    }

    @Override
    public void onClick(View v) {
        // Cancel returns RESULT_CANCELED with no data.
        if (v.getId() == ViewIds.tv_cencle) {
            setResult(RESULT_CANCELED);
        } else if (v.getId() == ViewIds.rl_my_loc) {
            Intent intent = new Intent();
            // My-location returns RESULT_OK with mypoi set to 302 and no POI, so the caller has to
            // check this extra as well as selectpoi.
            intent.putExtra("mypoi", 302);
            setResult(RESULT_OK, intent);
        } else if (v.getId() == ViewIds.rl_show_map){
            Intent intent = new Intent();
            // Show-map returns RESULT_OK with action set to show_map. The caller tells it apart
            // from a POI pick by this extra.
            intent.putExtra("action", "show_map");
            setResult(RESULT_OK, intent);
        } else {
            // Clicks from any other view return here and leave the screen open.
            return;
        }
        finish();

    }
}
