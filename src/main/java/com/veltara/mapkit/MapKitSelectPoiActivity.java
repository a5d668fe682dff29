/*
 * Lets the user pick a point of interest in one building, or choose "my location" or "show map",
 * and returns that choice to the calling activity. onCreate needs only a non-empty building id and
 * then wires up the views. Each non-empty text change sends an RMSearchPoiUtil request, and empty
 * text clears the list. The callback drops responses whose keyword no longer matches the box and
 * otherwise fills a FloorPoiAdapter together with the select mode. A pick from either adapter
 * listener finishes with the POI under "selectpoi".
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

/**
 * Unlike the English search screen, this activity keeps no history and sends no statistics. Its
 * results finish the activity directly.
 */
public class MapKitSelectPoiActivity extends AppCompatActivity implements View.OnClickListener {
    private ClearEditText searchEdit;
    private TextView cancelText;
    private RelativeLayout myLocLayout;
    private RelativeLayout showMapLayout;
    private RecyclerView resultList;
    String apiKey;
    private String buildId;
    /**
     * Read from the "selectmode" extra (default 300) and passed to the adapter with every setData
     * call.
     */
    private int selectMode;
    private List<IndexedPoi> resultItems;
    private FloorPoiAdapter resultAdapter;
    private List<Floor> floorAliases = new ArrayList();
    private TextView loadingText;
    private RelativeLayout loadingLayout;
    private ImageView loadingIcon;

    public MapKitSelectPoiActivity() {
    }

    /**
     * Each call starts a new request for the building and keyword. Earlier requests are not
     * cancelled, so the callback's keyword check discards stale answers.
     */
    private void search(String keyWord) {
        this.showLoading(this.getString(MapKitStrings.lib_mapkit_search));
        (new RMSearchPoiUtil(this.apiKey)).setBuildid(this.buildId).setKeywords(keyWord).setOnSearchPOIExtListener(new OnSearchPOIExtListener() {
            @Override
            public void onSearchPOI(RMPOIExts result) {
                // Hidden before the stale check, so the spinner stops for every response.
                MapKitSelectPoiActivity.this.hideLoading();
                if(!keyWord.equals(MapKitSelectPoiActivity.this.searchEdit.getText().toString())) {
                    return;
                }
                if(result.getError_code() == 0) {
                    List<POIExt> pois = result.getPoilist();
                    if(pois != null && pois.size() > 0) {
                        MapKitSelectPoiActivity.this.resultItems.clear();

                        for(int i = 0; i < pois.size(); ++i) {
                            // Each POI is wrapped with the same second argument, 3, as in the
                            // English search screen.
                            MapKitSelectPoiActivity.this.resultItems.add(new IndexedPoi(pois.get(i), 3));
                        }

                        MapKitSelectPoiActivity.this.resultAdapter.setData(keyWord, MapKitSelectPoiActivity.this.selectMode, MapKitSelectPoiActivity.this.resultItems);
                    } else {
                        MapKitSelectPoiActivity.this.clearResults();
                        // An empty list and a failed request show different messages.
                        Toast.makeText(MapKitSelectPoiActivity.this, MapKitStrings.lib_mapkit_fetch_empty, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    MapKitSelectPoiActivity.this.clearResults();
                    Toast.makeText(MapKitSelectPoiActivity.this, MapKitStrings.lib_mapkit_fetch_error, Toast.LENGTH_SHORT).show();
                }

            }
        }).searchPoi();
    }

    /**
     * Must run after the building id, select mode and floor aliases are read, because the adapter
     * constructor and the search depend on them.
     */
    private void initViews() {
        this.searchEdit = this.findViewById(ViewIds.esearch);
        this.cancelText = this.findViewById(ViewIds.tv_cencle);
        this.myLocLayout = this.findViewById(ViewIds.rl_my_loc);
        this.showMapLayout = this.findViewById(ViewIds.rl_show_map);
        this.loadingLayout = this.findViewById(ViewIds.rl_loading);
        this.loadingText = this.findViewById(ViewIds.v_loading);
        this.loadingIcon = this.findViewById(ViewIds.iv_loading);
        this.cancelText.setOnClickListener(this);
        this.myLocLayout.setOnClickListener(this);
        this.showMapLayout.setOnClickListener(this);
        this.searchEdit.setHint(this.getString(MapKitStrings.lib_mapkit_search_hint_2));
        this.searchEdit.setEtListener(new SearchTextListener() {
            @Override
            public void beforeTextChanged(String s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(String s, int start, int count) {
                // Every non-empty text change starts a new search; empty text clears the
                // results.
                if(TextUtils.isEmpty(s)) {
                    MapKitSelectPoiActivity.this.clearResults();
                } else {
                    MapKitSelectPoiActivity.this.search(s);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.resultList = this.findViewById(ViewIds.rv_search);
        this.resultList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the floor aliases only when the extra held a non-empty list.
        if(this.floorAliases != null && this.floorAliases.size() > 0) {
            this.resultAdapter = new FloorPoiAdapter(this, this.floorAliases);
        } else {
            this.resultAdapter = new FloorPoiAdapter(this);
        }

        // Both selection kinds return the POI under the same "selectpoi" key with RESULT_OK, so
        // the caller gets the same data either way.
        this.resultAdapter.setListener(new OnEndPoiSelectListener() {
            @Override
            public void onEndPoiSelected(POI poi) {
                Intent i = new Intent();
                i.putExtra("selectpoi", poi);
                MapKitSelectPoiActivity.this.setResult(RESULT_OK, i);
                MapKitSelectPoiActivity.this.finish();
            }
        }, new OnPoiSelectListener() {
            @Override
            public void onPoiSelected(POI poi) {
                Intent i = new Intent();
                i.putExtra("selectpoi", poi);
                MapKitSelectPoiActivity.this.setResult(RESULT_OK, i);
                MapKitSelectPoiActivity.this.finish();
            }
        });
        this.resultList.setAdapter(this.resultAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.mapkit_a_pick_poi_lay);
        this.buildId = this.getIntent().getStringExtra("buildId");
        // Falls back to 300 when the caller passes no "selectmode".
        this.selectMode = this.getIntent().getIntExtra("selectmode", 300);
        this.floorAliases = (List)this.getIntent().getSerializableExtra("floorAlias");
        this.getIntent().getStringExtra("floor");
        this.getIntent().getStringExtra("x");
        this.getIntent().getStringExtra("y");
        // Only the building id is checked here.
        if(TextUtils.isEmpty(this.buildId)) {
            this.setResult(RESULT_CANCELED);
            this.finish();
        } else {
            this.resultItems = new ArrayList();
            this.apiKey = RMConfig.getMetaData(this, "RTMAP_KEY");
            this.initViews();
        }
    }

    /**
     * Each of the three handled views sets its own result, and all three share the finish call at
     * the end. Cancel gives RESULT_CANCELED, my-location gives "mypoi" = 302, and show-map gives
     * "action" = "show_map". Any other id returns before finish, leaving the screen open.
     */
    @Override
    public void onClick(View v) {
        Intent data = null;
        int vid = v.getId();
        if(vid == ViewIds.tv_cencle) {
            this.setResult(RESULT_CANCELED);
        } else if(vid == ViewIds.rl_my_loc) {
            data = new Intent();
            data.putExtra("mypoi", 302);
            this.setResult(RESULT_OK, data);
        } else {
            if(vid != ViewIds.rl_show_map) {
                return;
            }

            data = new Intent();
            data.putExtra("action", "show_map");
            this.setResult(RESULT_OK, data);
        }

        this.finish();
    }

    /**
     * Shows the loading layout and message and starts the spinner. Each view is null-checked.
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

    /**
     * Reverses showLoading. clearAnimation is what stops the endlessly repeating rotation.
     */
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
     * Empties the shared list in place and passes an empty keyword with the current select mode.
     */
    private void clearResults() {
        this.resultItems.clear();
        this.resultAdapter.setData("", this.selectMode, this.resultItems);
    }

    /**
     * Builds a new spinner on each showLoading. It runs until hideLoading clears it.
     */
    private void startLoadingAnimation() {
        RotateAnimation rotate = new RotateAnimation(0.0F, -360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(1000L);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setFillAfter(true);
        this.loadingIcon.setAnimation(rotate);
    }
}
