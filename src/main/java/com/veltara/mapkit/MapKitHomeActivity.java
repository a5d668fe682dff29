/*
 * Runs an indoor map screen. It loads a building's floors and map, tracks the user's position from
 * a location service or a simulated feed, lets the user search or pick points of interest, plans
 * and follows walking routes, and shows shop, toilet and recommendation panels. Many flows end by
 * posting a message code to ActivityHandler, which runs the matching step on the main thread: 399
 * opens a POI's detail, 401 places start and end markers and routes, 402 shows the pop view, and
 * 403 refreshes the floor list. Shared fields such as floorId, startPoi, endPoi, selectedPoi and
 * several pending flags carry work across asynchronous steps: a method sets a flag and calls
 * loadMap, and onMapLoadOver consumes the flag once the floor is drawn. User actions are reported
 * through MapApi.reportUserAction with the session id and, when known, the converted position.
 */
package com.veltara.mapkit;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.veltara.mapkit.adapter.FloorAdapter;
import com.veltara.mapkit.adapter.RouteBookAdapter;
import com.veltara.mapkit.adapter.ShopAdapter;
import com.veltara.mapkit.model.CategoryItem;
import com.veltara.mapkit.model.PoiCollection;
import com.veltara.mapkit.model.PoiDetail;
import com.veltara.mapkit.model.RouteGuide;
import com.veltara.mapkit.model.RouteInstruction;
import com.veltara.mapkit.model.RouteItem;
import com.veltara.mapkit.model.RouteBookNode;
import com.veltara.mapkit.model.RouteParams;
import com.veltara.mapkit.request.MapApi;
import com.veltara.mapkit.request.NearestPoiCallback;
import com.veltara.mapkit.request.NearestPoiResult;
import com.veltara.mapkit.request.PoiInfoCallback;
import com.veltara.mapkit.request.PoiInfoResult;
import com.veltara.mapkit.request.PoiListCallback;
import com.veltara.mapkit.request.PoiListResult;
import com.veltara.mapkit.request.RecommendPoiCallback;
import com.veltara.mapkit.request.RecommendPoiResult;
import com.veltara.mapkit.request.ResponseCallback;
import com.veltara.mapkit.request.ScoreCallback;
import com.veltara.mapkit.request.SearchResponse;
import com.veltara.mapkit.tagview.TagFragment;
import com.veltara.mapkit.util.MapKitBitmapUtils;
import com.veltara.mapkit.util.CustomToast;
import com.veltara.mapkit.util.DensityUtils;
import com.veltara.mapkit.util.GeoConverter;
import com.veltara.mapkit.util.MathUtils;
import com.veltara.mapkit.util.PoiJsonLoader;
import com.veltara.mapkit.view.CompassView;
import com.veltara.mapkit.view.CustomDialog;
import com.veltara.mapkit.view.MyCQScrollerView;
import com.veltara.mapkit.view.MyTagViewPager;
import com.veltara.mapkit.view.PopView;
import com.veltara.mapkit.view.RatingBar;
import com.veltara.mapkit.view.UISimpleDrawer;
import com.veltara.mapkit.view.UISimpleHalfDrawer;
import com.jalbemex.common.model.BuildingInfo;
import com.jalbemex.common.model.Floor;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.Location;
import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.core.model.RMBuildDetail;
import com.jalbemex.core.utils.BitmapUtils;
import com.jalbemex.core.utils.Handlerlist;
import com.jalbemex.core.utils.RMathUtils;
import com.jalbemex.core.utils.Utils;
import com.jalbemex.frm.nmap.MapView;
import com.jalbemex.frm.nmap.MarkerLayer;
import com.jalbemex.frm.nmap.RouteLayer;
import com.jalbemex.frm.nmap.entry.Marker;
import com.jalbemex.frm.nmap.entry.RouteNode;
import com.jalbemex.frm.nmap.ifs.OnGuidePathPlanCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapLoadCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapModeChangedCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapStatusChangedCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapTouchCallBack;
import com.jalbemex.frm.nmap.ifs.OnNavigateChangeCallBack;
import com.jalbemex.frm.nmap.ifs.OnPoiSelectedCallBack;
import com.jalbemex.frm.nmap.view.LayoutPosition;
import com.jalbemex.location.LocationApp;
import com.jalbemex.location.utils.RMLocationListener;
import com.jalbemex.net.RMBuildDetailUtil;
import com.solrotro.libnar.ArHomeActivity;
import com.bumptech.glide.Glide;

import perm.grant.lib.PermissionsManager;
import perm.grant.lib.PermissionsResultAction;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the location listener, as the click listener for every button wired in init, and as
 * the listener TagFragment calls when a category item is picked, so onClick, onReceiveLocation and
 * onCategorySelected are the main entry points besides the map callbacks installed in initMap.
 */
public class MapKitHomeActivity extends AppCompatActivity implements RMLocationListener,
        View.OnClickListener, TagFragment.CategoryListener {

    private TextView naviRbCloseButton;
    private TextView naviRbNodeText;
    /**
     * Timer for the simulated location feed, paired with locationTask. stopLocationTimer nulls
     * both so that startLocationTimer builds fresh ones, because a cancelled java.util.Timer
     * cannot schedule again and a TimerTask cannot be scheduled twice.
     */
    private Timer locationTimer;
    private RecyclerView routeBookList;
    private Bitmap compassBitmap;
    private TimerTask locationTask;
    private ImageView naviOnButton;
    private ImageView loadingImage;
    private String shopName;
    private ImageView naviStartButton;
    private ImageView arButton;
    private LinearLayout startEndLayout;
    /**
     * POI number to select after a map load. It comes from the intent's poiId or from a shop-list
     * tap on another floor, is consumed in onMapLoadOver, and is nulled after a pending shop
     * navigation completes.
     */
    private String pendingPoiId;
    private LinearLayout goButtonLayout;
    /**
     * POI ids from the intent that are highlighted on the first completed map load; centerIndex
     * chooses which of them the map centers on.
     */
    private String[] highlightPoiIds;
    private RelativeLayout routeBookLayout;
    private RelativeLayout naviTipsLayout;
    private UISimpleHalfDrawer shopDrawer;
    private RelativeLayout naviBottomTipLayout;
    private ImageView shopIconImage;
    private UISimpleDrawer routeBookDrawer;
    private TextView shopNameText;
    private RelativeLayout loadingLayout;
    private TextView shopPhoneText;
    private RouteBookAdapter routeBookAdapter;
    private TextView shopFloorText;
    private MyCQScrollerView naviScroller;
    private TextView shopDescText;
    private View stubView;
    private TextView shopTimeText;
    private TextView locationInfoText;
    private TextView shopDescFullText;
    private CompassView compassView;
    private ImageView shopNaviButton;
    private MapView mapView;
    private RelativeLayout shopLayout;
    /**
     * POI whose panel is currently showing. openShop and requestToiletInfo compare their reply's
     * POI against it, by number and floor, to drop replies that belong to an earlier selection.
     */
    private POI selectedPoi;
    private MyCQScrollerView toiletScroller;
    /**
     * Route start. While startChosen is false each location update replaces it with the user's
     * position; resetNavigationViews falls it back to myLocationPoi, or null when there is none.
     */
    private POI startPoi;
    private ImageView toiletNaviButton;
    /**
     * Route end, set from the intent, from the go-here buttons, from pick or search results and by
     * the swap button; resetNavigationViews clears it.
     */
    private POI endPoi;
    private TextView waterText;
    /**
     * POI built from the latest location update and named with the my-location string.
     * onGuidePathPlanSuccess compares the start's name with that string to decide whether real
     * navigation and AR are offered.
     */
    private POI myLocationPoi;
    private TextView tempText;
    private Marker startMarker;
    private TextView airText;
    private Marker endMarker;
    private TextView thirdFreeText;
    private RouteLayer routeLayer;
    private TextView maleUseText;
    /**
     * Markers for a list of search results; it is cleared whenever a POI panel opens or a route is
     * planned.
     */
    private MarkerLayer poiMarkerLayer;
    private TextView maleFreeText;
    /**
     * Holds only the start and end markers, so clearing it removes both endpoints without touching
     * result markers.
     */
    private MarkerLayer endpointMarkerLayer;
    private TextView femaleUseText;
    private Bitmap poiMarkerBitmap;
    private TextView femaleFreeText;
    private MarkerLayer searchMarkerLayer;
    private ImageView airIconImage;
    private Bitmap myLocationBitmap;
    private ImageView likeButton;
    private TextView poiNameText;
    private Bitmap endIconBitmap;
    private TextView shopScoreText;
    private TextView poiFloorText;
    private Bitmap startIconBitmap;
    private TextView nearbyButton;
    private TextView naviArButton;
    private ImageView switchButton;
    private TabLayout tabLayout;
    private TextView navigateGoButton;
    /**
     * Last accepted location from onReceiveLocation, or null when none arrived, the last one had
     * an error, or it belongs to another building. Navigation, AR, nearby search and
     * recommendations refuse to run while it is null.
     */
    private RMLocation myLocation;
    private MyTagViewPager categoryPager;
    private TextView titleText;
    private LinearLayout categoryTabLayout;
    /**
     * Which endpoint a pick fills: 300 assigns startPoi and any other value assigns endPoi. It is
     * set just before MapKitSelectPoiActivity is launched and read when the result or the next map
     * tap arrives.
     */
    private int selectMode;
    private CategoryPagerAdapter tabAdapter;
    private RecyclerView floorList;
    /**
     * categoryId and classId come from the intent; either being non-empty puts the screen in
     * category mode, which hides search, shows the nearby button once located, and reapplies
     * category highlights after floor changes.
     */
    private String categoryId;
    private ImageView downArrow;
    private String classId;
    private ImageView upArrow;
    /**
     * Code of the category item last picked in the tabs; for type 1 items it is one POI id or
     * several separated by commas.
     */
    private String selectedCategoryId;
    private TextView navStartText;
    private TextView navEndText;
    private FloorAdapter floorAdapter;
    private ImageView backArrow;
    /**
     * Index into floors of the floor being shown, kept equal to floorAdapter's selection by the
     * arrow buttons, floor taps, loadBuildDetail and syncFloorIndex.
     */
    private int currentFloorIndex;
    private TextView loadingText;
    private Handler mainHandler;
    /**
     * Parallel to categoryTitles: index i holds tab i's fragment and title, both built by
     * initCategoryTabs and read by CategoryPagerAdapter.
     */
    private List<TagFragment> categoryFragments;
    private TextView searchButton;
    private List<String> categoryTitles;
    private TextView walkTimeText;
    /**
     * Copy of the planned path points. The simulated feeds remove one point from the front per
     * location update, so the list shrinks as the simulated walk advances.
     */
    private List<NavigatePoint> navigatePoints;
    private ImageView goBackButton;
    /**
     * Updated only when a tab is reselected; onCategorySelected passes it to refreshOtherFragments
     * to skip that tab.
     */
    private int currentTabIndex;
    private ImageView locateButton;
    private TextView fullPathText;
    private TextView goOnText;
    /**
     * Timer polling toilet details every 5 seconds for one POI, paired with poiTimerTask;
     * stopPoiTimer cancels and nulls both.
     */
    private Timer poiTimer;
    /**
     * Row position of the last shop tapped in the recommendation list, reported as the position
     * when selectPoi sends the click event.
     */
    private int selectedListIndex;
    private ImageView naviRbIcon;
    private TimerTask poiTimerTask;
    private String sessionId;
    private TextView naviRbTipsText;
    private PopView popView;
    private String openId;
    private TextView naviRbTimeText;
    private TextView simulationText;
    private TextView naviRbEndText;
    private TextView floorText;
    /**
     * Building and floor to load. Besides intent values they are overwritten by taps, results and
     * onMapLoadOver, and loadMap only loads when both are non-empty.
     */
    private String buildingId = "";
    private String floorId = "";
    private String floorAlias = "";
    /**
     * True once the user fixed the start explicitly through the start button or the swap button;
     * while false, each location update makes the user's position the start.
     */
    private boolean startChosen = false;
    private List<Floor> floors = new ArrayList<>();
    /**
     * True while a simulated walk runs; location updates then come from navigatePoints instead of
     * the device position.
     */
    private boolean simulationMode = false;
    /**
     * Lets onMapLoadOver run the intent's one-time targets (shop name, POI id, id list, category
     * query) on the first completed load only.
     */
    private boolean firstMapLoad = true;
    /**
     * Permits a single automatic route request when the intent carried a flag and an end POI; the
     * first location update that tries it clears it.
     */
    private boolean autoRoutePending = true;
    private String launchFlag = "";
    private int centerIndex = 0;
    /**
     * Category POIs keyed by floor id from the last category query; a key being present means that
     * floor has matches to highlight.
     */
    private Map<String, List<POI>> poisByCategory = new HashMap<>();
    /**
     * Asks the next onMapLoadOver to reapply highlightClassIds, zoom in and center on pendingPoi;
     * set before a floor switch in category mode.
     */
    private boolean needCategoryHighlight = false;
    /**
     * Nearest POI found on another floor, centered on once that floor finishes loading and then
     * cleared.
     */
    private POI pendingPoi = null;
    private String[] highlightClassIds = new String[0];
    /**
     * Set when a shop tapped in the recommendation list lies on another floor; onMapLoadOver then
     * selects pendingPoiId with a click report and clears both.
     */
    private boolean pendingShopNavigation = false;
    /**
     * Whole-star score from the rating bar, sent when the score is committed; stays at its last
     * value between dialogs.
     */
    private int ratingScore = 0;
    /**
     * Shop id of the last shop reply, reset at the start of every reply and sent with a score.
     */
    private String shopId = "";
    /**
     * Set when a type 1 category item is picked; every later onMapLoadOver reapplies its id
     * highlight until a non-type-1 item clears it.
     */
    private boolean highlightPending = false;
    /**
     * One-decimal pattern with a trailing literal space and US symbols, so the decimal mark is
     * always a dot. Double.parseDouble trims the space, which lets callers round a double to one
     * place, for example 1.666 to 1.7.
     */
    NumberFormat decimalFormat = new DecimalFormat("0.0 ", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Set by startRoute when the start lies on another floor; onMapLoadOver clears it and plans
     * the route once that floor is loaded.
     */
    private boolean pendingRouteAfterLoad = false;
    /**
     * Filter for the score comment box: when the pattern finds a match in the typed chunk it shows
     * a toast and returns an empty string, which drops the chunk, while returning null keeps the
     * input as typed, per the InputFilter contract.
     */
    InputFilter emojiFilter = new InputFilter() {
        Pattern pattern = Pattern.compile("", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (pattern.matcher(source).find()) {
                Toast.makeText(MapKitHomeActivity.this, "不支持输入表情", Toast.LENGTH_SHORT).show();
                return "";
            }
            return null;
        }
    };
    /**
     * Stays true until a real location update arrives after the map has finished loading, so the
     * initial centering on the user waits for the map.
     */
    private boolean firstLocation = true;
    /**
     * Set when the pick screen returns the show_map action; the next tapped POI then becomes the
     * start or end according to selectMode instead of opening its panel.
     */
    private boolean pickingPoi = false;

    // 按步行速度把距离换算成分钟（不足一分钟时为秒）
    private String formatWalkTime(float distance) {
        // Divides metres by 1.2 per second and by 60, rounding to one decimal through
        // decimalFormat. For 120 m: 120 / 1.2 / 60 is about 1.67, formatted as 1.7 and returned as
        // "1.7". For 30 m: 0.4167 rounds to 0.4, which is under one minute, so 0.4 × 60 gives
        // "24"; because rounding happens first, second values come in steps of six.
        double minutes = Double.parseDouble(decimalFormat.format(distance / 1.2 / 60.0));
        if (minutes < 1.0) {
            return "" + (int) (minutes * 60.0);
        }
        return "" + minutes;
    }

    /**
     * Queries the building's POIs for a category, then either highlights them on the current floor
     * or moves to a neighbouring floor that has some. The reply replaces poisByCategory entirely;
     * a null reply or a null floor map leaves it empty and changes nothing on the map.
     */
    private void loadCategoryPois(String categoryCode) {
        MapApi.requestCategoryPois(buildingId, categoryCode, new PoiListCallback() {
            @Override
            public void onResult(PoiListResult result) {
                poisByCategory.clear();
                if (result != null && result.getFloorPois() != null) {
                    poisByCategory.putAll(result.getFloorPois());
                    // Gathers every POI's category id into a sorted, duplicate-free array, used by
                    // setHighLightWithClassIds now and reused by onMapLoadOver after a floor
                    // switch.
                    Set<String> allClassIds = new TreeSet<>();
                    for (List<POI> pois : poisByCategory.values()) {
                        for (POI poi : pois) {
                            allClassIds.add(poi.getCategroyId());
                        }
                    }
                    highlightClassIds = new String[allClassIds.size()];
                    allClassIds.toArray(highlightClassIds);

                    // 获取楼层列表
                    boolean curFloor = false;
                    Set<String> allFloors = new HashSet<>();
                    allFloors.addAll(poisByCategory.keySet());
                    for (String key : allFloors) {
                        if (floorId.equals(key)) {
                            curFloor = true;
                            break;
                        }
                    }
                    // 当前楼层有数据，高亮显示
                    if (curFloor) {
                        mapView.setHighLightWithClassIds(highlightClassIds);
                        mapView.setScaleLevel(9.8f);
                        return;
                    }
                    // 当前楼层没有数据，跳转到上下可用楼层
                    allFloors.add(floorId);
                    Set<String> sorts = new TreeSet<>(new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            return GeoConverter.parseSignedLevel(o1) - GeoConverter.parseSignedLevel(o2);
                        }
                    });
                    sorts.addAll(allFloors);
                    List<String> keys = new ArrayList<>(sorts);
                    String nextFloor = "";
                    // Picks the floor sorted just before the current one, or the one after it when
                    // the current floor sorts first. With sorted keys [A, current, C] the result
                    // is A; with [current, C] it is C. If no floor has matches the list holds only
                    // the current floor, so the same floor reloads.
                    for (int i = 0; i < keys.size(); i++) {
                        if (floorId.equals(keys.get(i))) {
                            nextFloor = keys.get(i > 0 ? i - 1 : Math.min(i + 1, keys.size() - 1));
                            break;
                        }
                    }
                    // needCategoryHighlight makes the coming onMapLoadOver apply highlightClassIds
                    // once the new floor is drawn.
                    floorId = nextFloor;
                    needCategoryHighlight = true;
                    loadMap();
                }
            }
        });
    }

    /**
     * Finds each loaded POI whose number, as text, equals pno, highlights it, fills the name and
     * floor labels and posts 399 so the handler opens its detail and pop view. The loop has no
     * break, so every match is handled and the last one stays selected; with no match nothing
     * changes. When report is true a click event is sent first.
     */
    private void selectPoi(String pno, boolean report) {
        for (POI poi : mapView.getAllPOIs()) {
            if (String.valueOf(poi.getPoiNO()).equals(pno)) {
                if (report) {
                    // 点击商家上报
                    RouteParams params = new RouteParams();
                    params.setEventType("click");
                    params.setSessionId(sessionId);
                    params.setTime(GeoConverter.formatUtcNow());
                    // The POI key has the form buildId_floor_poiNO; the name is sent
                    // Base64-encoded without line breaks, and the content type says so.
                    params.setPoiKey(poi.getBuildId() + "_" + poi.getFloor() + "_" + poi.getPoiNO());
                    String name = poi.getName() == null ? "" : poi.getName();
                    params.setContent(Base64.encodeToString(name.getBytes(), Base64.NO_WRAP));
                    params.setCategory(poi.getCategroyId());
                    params.setContentType("base64");
                    params.setPosition(selectedListIndex);
                    if (myLocation != null) {
                        // The map Y is negated before conversion to latitude and longitude;
                        // without a known position both are reported as 0.0.
                        double lat = GeoConverter.toLatitude(myLocation.getX(), -myLocation.getY());
                        double lon = GeoConverter.toLongitude(myLocation.getX(), -myLocation.getY());
                        params.setLatitude(lat);
                        params.setLongitude(lon);
                    } else {
                        params.setLatitude(0.0);
                        params.setLongitude(0.0);
                    }
                    MapApi.reportUserAction(params);
                }
                mapView.setHighLightPoi(poi.getPoiNO(), true, true);
                selectedPoi = poi;
                poiNameText.setText(poi.getName() == null ? "" : poi.getName());
                // The floor label shows the alias of the matching entry in floors; if no entry
                // matches, the label keeps its previous text.
                for (Floor floor : floors) {
                    if (!floor.getFloor().equals(poi.getFloor())) {
                        continue;
                    }
                    poiFloorText.setText(poi.getFloor() != null ? "(" + floor.getFloorAlias() + ")" : "");
                    break;
                }
                if (mainHandler != null) {
                    mainHandler.sendEmptyMessage(399);
                }
            }
        }
    }

    /**
     * Shows recommended shops in a dialog; the caller checks myLocation first because the adapter
     * receives its floor. Tapping a shop on the shown floor selects and reports it at once; on
     * another floor it stores the number, sets pendingShopNavigation and loads that floor, and
     * onMapLoadOver finishes the selection.
     */
    private void showShopList(List<RouteInstruction> shops) {
        View view = LayoutInflater.from(this).inflate(LayoutIds.mapkit_dia_like_lay, null);
        ImageView closeImage = view.findViewById(ViewIds.iv_close);
        RecyclerView shopList = view.findViewById(ViewIds.rv_shops);
        shopList.setLayoutManager(new LinearLayoutManager(this));
        ShopAdapter shopAdapter = new ShopAdapter(this, shops, myLocation.getFloor(), "");
        shopList.setAdapter(shopAdapter);
        CustomDialog dialog = new CustomDialog(this, view, false, false, false);
        dialog.show();
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog reports a click with an empty key and the normal category
                // before dismissing.
                RouteParams params = new RouteParams();
                params.setEventType("click");
                params.setSessionId(sessionId);
                params.setTime(GeoConverter.formatUtcNow());
                params.setPoiKey("");
                params.setContent("");
                params.setCategory("normal");
                params.setContentType("text");
                if (myLocation != null) {
                    double lat = GeoConverter.toLatitude(myLocation.getX(), -myLocation.getY());
                    double lon = GeoConverter.toLongitude(myLocation.getX(), -myLocation.getY());
                    params.setLatitude(lat);
                    params.setLongitude(lon);
                } else {
                    params.setLatitude(0.0);
                    params.setLongitude(0.0);
                }
                MapApi.reportUserAction(params);
                dialog.dismiss();
            }
        });
        shopAdapter.setListener(new ShopAdapter.OnShopClickListener() {
            @Override
            public void onShopClick(int position, String poiNo, String poiFloor) {
                selectedListIndex = position;
                if (poiFloor.equals(floorId)) {
                    selectPoi(poiNo, true);
                } else {
                    floorId = poiFloor;
                    pendingPoiId = poiNo;
                    pendingShopNavigation = true;
                    loadMap();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds one tab per category whose code appears in the comma-separated classCodes, reading
     * names and child items from the bundled class-id JSON. Tabs follow the JSON's order, not the
     * order of classCodes; a code listed twice gives two tabs and an unknown code gives none. A
     * JSONException stops the build, leaving the pager without an adapter.
     */
    private void initCategoryTabs(String classCodes) {
        String[] codes;
        // A value without commas becomes a one-element array; "A,B" becomes [A, B].
        if (classCodes.indexOf(",") > -1) {
            codes = classCodes.split(",");
        } else {
            codes = new String[]{classCodes};
        }
        String json = PoiJsonLoader.loadClassIdJson(this);
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            categoryTitles = new ArrayList<>();
            categoryFragments = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                for (String code : codes) {
                    JSONObject category = data.getJSONObject(i);
                    String categoryCode = category.getString("code");
                    String categoryName = category.getString("name");
                    if (code.equals(categoryCode)) {
                        categoryTitles.add(categoryName);
                        ArrayList<CategoryItem> items = new ArrayList<>();
                        JSONArray children = category.getJSONArray("children");
                        for (int j = 0; j < children.length(); j++) {
                            JSONObject child = children.getJSONObject(j);
                            CategoryItem item = new CategoryItem();
                            item.setName(child.getString("name"));
                            item.setCode(child.getString("code"));
                            // Each child's type comes from an optional field and defaults to 0;
                            // onCategorySelected treats type 1 as a list of POI ids.
                            if (child.has("")) {
                                item.setType(child.getInt(""));
                            } else {
                                item.setType(0);
                            }
                            items.add(item);
                        }
                        TagFragment fragment = new TagFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("category", items);
                        // index is the tab's position, taken from the title count right after this
                        // tab's title was added.
                        bundle.putInt("index", categoryTitles.size() - 1);
                        bundle.putString("language", "");
                        fragment.setArguments(bundle);
                        categoryFragments.add(fragment);
                    }
                }
            }
            tabAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
            categoryPager.setAdapter(tabAdapter);
            // The offscreen limit equals the tab count, so pages are kept rather than destroyed
            // when swiped away.
            categoryPager.setOffscreenPageLimit(categoryFragments.size());
            tabLayout.setupWithViewPager(categoryPager);
            categoryPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            categoryTabLayout.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the end marker, clears search markers, shows the end's name in black and reveals
     * the start/end bar; does nothing without endPoi. The old marker is removed first so repeated
     * calls never stack two end markers.
     */
    private void showEndMarker() {
        if (endPoi == null) {
            return;
        }
        if (endMarker != null) {
            endpointMarkerLayer.removeMarker(endMarker);
        }
        if (searchMarkerLayer != null) {
            searchMarkerLayer.clearLayer();
        }
        endMarker = new Marker(endPoi, endIconBitmap);
        endpointMarkerLayer.addMarker(endMarker);
        navEndText.setText(endPoi.getName());
        navEndText.setTextColor(Color.BLACK);
        if (startEndLayout.getVisibility() == View.GONE) {
            startEndLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests shop info for the key buildId_floor_poiNO and, if the reply is still relevant,
     * shows either the shop drawer or the plain POI panel.
     */
    private void openShop(POI poi) {
        MapApi.requestShopInfo(poi.getBuildId() + "_" + poi.getFloor() + "_" + poi.getPoiNO(), 0,
                new PoiInfoCallback() {
            @Override
            public void onResult(PoiInfoResult result) {
                RouteInstruction shop = result.getShop();
                // shopId is reset before the relevance checks, so even a dropped reply clears the
                // id a score would send.
                shopId = "";
                // Replies are dropped while a route is navigating or drawn, and when the selection
                // has changed since the request, matched by POI number and floor.
                if (routeLayer != null && routeLayer.isNavigating()) {
                    return;
                }
                if (routeLayer != null && routeLayer.hasData()) {
                    return;
                }
                if (selectedPoi != null && selectedPoi.getPoiNO() == poi.getPoiNO()
                        && selectedPoi.getFloor().equals(poi.getFloor())) {
                    // A shop record opens the shop drawer, hiding the other panels, clearing
                    // result markers and stopping the toilet poll.
                    if (shop != null) {
                        shopId = shop.getShopId();
                        if (shopNameText != null) {
                            shopNameText.setText(shop.getBuildingId());
                        }
                        if (shopDescFullText != null) {
                            shopDescFullText.setText(shop.getDescription());
                        }
                        if (shopDescText != null) {
                            shopDescText.setText(shop.getDescription());
                        }
                        // Empty values and the literal text null are shown as "--".
                        if (!TextUtils.isEmpty(shop.getRoadName()) && !shop.getRoadName().equals("null")) {
                            if (shopPhoneText != null) {
                                shopPhoneText.setText(shop.getRoadName());
                            }
                        } else if (shopPhoneText != null) {
                            shopPhoneText.setText("--");
                        }
                        if (!TextUtils.isEmpty(shop.getDirection()) && !shop.getDirection().equals("null")) {
                            if (shopTimeText != null) {
                                shopTimeText.setText(shop.getDirection());
                            }
                        } else if (shopTimeText != null) {
                            shopTimeText.setText("--");
                        }
                        // Glide loads the icon only while the activity is still alive.
                        if (!MapKitBitmapUtils.isActivityDead(MapKitHomeActivity.this) && shopIconImage != null) {
                            Glide.with(MapKitHomeActivity.this).load(shop.getTurnType()).into(shopIconImage);
                        }
                        for (Floor floor : floors) {
                            if (!floor.getFloor().equals(shop.getFloorName())) {
                                continue;
                            }
                            if (shopFloorText != null) {
                                shopFloorText.setText(shop.getFloorName() != null ? "(" + floor.getFloorAlias() + ")" : "");
                            }
                            break;
                        }
                        naviScroller.hide();
                        poiMarkerLayer.clearLayer();
                        toiletScroller.hide();
                        stopPoiTimer();
                        shopLayout.setVisibility(View.VISIBLE);
                        shopDrawer.show();
                        return;
                    }
                    // Without a shop record the generic POI panel with the go-here button is shown
                    // instead.
                    poiNameText.setText(poi.getName() == null ? "" : poi.getName());
                    for (Floor floor : floors) {
                        if (floor.getFloor().equals(poi.getFloor())) {
                            poiFloorText.setText(poi.getFloor() != null ? "(" + floor.getFloorAlias() + ")" : "");
                            break;
                        }
                    }
                    naviScroller.show();
                    poiMarkerLayer.clearLayer();
                    naviOnButton.setVisibility(View.VISIBLE);
                    naviStartButton.setVisibility(View.GONE);
                    shopLayout.setVisibility(View.GONE);
                    shopDrawer.hide();
                    toiletScroller.hide();
                    stopPoiTimer();
                }
            }
        });
    }

    /**
     * Asks for the POI of the given classes nearest to the user. On the shown floor the map just
     * centers on it; on another floor floorId switches and the map reloads, and only if that floor
     * has category POIs does onMapLoadOver highlight them and center on the result through
     * needCategoryHighlight and pendingPoi. Without a position it only warns.
     */
    private void loadNearestPoi(String classCodes) {
        RMLocation location = myLocation;
        if (location == null) {
            CustomToast.show(this, MapKitDrawables.mapkit_ic_tips_warning, MapKitStrings.lib_mapkit_no_location);
            return;
        }
        MapApi.requestNearestPoi(location, classCodes, new NearestPoiCallback() {
            @Override
            public void onResult(NearestPoiResult result) {
                if (result != null && result.getPoi() != null) {
                    POI poi = result.getPoi();
                    if (floorId.equals(poi.getFloor())) {
                        mapView.moveToCenter(result.getPoi().getX(), result.getPoi().getY());
                    } else {
                        floorId = poi.getFloor();
                        if (poisByCategory.get(floorId) != null) {
                            needCategoryHighlight = true;
                            pendingPoi = poi;
                        }
                        loadMap();
                    }
                }
            }
        });
    }

    /**
     * Replaces the map's pop view with one for selectedPoi; removing the old view first keeps at
     * most one on the map.
     */
    private void showPopView() {
        if (selectedPoi == null) {
            return;
        }
        if (popView != null) {
            mapView.removeView(popView);
        }
        popView = new PopView(this, selectedPoi);
        mapView.addPopView(popView);
    }

    /**
     * Fetches details for a toilet POI and fills the toilet panel; the 5-second timer calls it
     * repeatedly while that POI stays selected. It applies the same relevance guards as openShop,
     * and when details are missing the panel still opens showing the previous values.
     */
    private void requestToiletInfo(POI poi) {
        MapApi.requestToiletInfo(PoiJsonLoader.loadToiletInfo(this, poi), new ResponseCallback() {
            @Override
            public void onResponse(SearchResponse response) {
                PoiDetail info = response.getDetail();
                if (routeLayer != null && routeLayer.isNavigating()) {
                    return;
                }
                if (routeLayer != null && routeLayer.hasData()) {
                    return;
                }
                if (selectedPoi != null && selectedPoi.getPoiNO() == poi.getPoiNO()
                        && selectedPoi.getFloor().equals(poi.getFloor())) {
                    if (info != null) {
                        if (waterText != null) {
                            waterText.setText(info.getWater());
                        }
                        if (tempText != null) {
                            tempText.setText(info.getTemperature());
                        }
                        if (airText != null) {
                            airText.setText(info.getAirQuality());
                        }
                        // The air-quality text selects one of four icon and colour pairs; a value
                        // matching none keeps the previous icon and colour.
                        if (info.getAirQuality().equals("")) {
                            airIconImage.setImageResource(MapKitDrawables.mapkit_ic_best);
                            airText.setTextColor(getResources().getColor(ColorIds.color_21CF77));
                        } else if (info.getAirQuality().equals("")) {
                            airIconImage.setImageResource(MapKitDrawables.mapkit_ic_good);
                            airText.setTextColor(getResources().getColor(ColorIds.color_FFF402));
                        } else if (info.getAirQuality().equals("")) {
                            airIconImage.setImageResource(MapKitDrawables.mapkit_ic_middle);
                            airText.setTextColor(getResources().getColor(ColorIds.color_FF9D00));
                        } else if (info.getAirQuality().equals("")) {
                            airIconImage.setImageResource(MapKitDrawables.mapkit_ic_bad);
                            airText.setTextColor(getResources().getColor(ColorIds.color_FF6262));
                        }
                        if (femaleFreeText != null) {
                            femaleFreeText.setText(info.getFemaleFree());
                        }
                        if (femaleUseText != null) {
                            femaleUseText.setText(info.getFemaleUse());
                        }
                        if (maleFreeText != null) {
                            maleFreeText.setText(info.getMaleFree());
                        }
                        if (maleUseText != null) {
                            maleUseText.setText(info.getMaleUse());
                        }
                        if (thirdFreeText != null) {
                            thirdFreeText.setText(info.getThirdFree());
                        }
                    }
                    naviScroller.hide();
                    poiMarkerLayer.clearLayer();
                    shopLayout.setVisibility(View.GONE);
                    shopDrawer.hide();
                    toiletScroller.show();
                }
            }
        });
    }

    /**
     * Shows the loading overlay with the given text and starts the spinner; hideLoading reverses
     * both.
     */
    private void showLoading(String text) {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (loadingText != null) {
            loadingText.setText("" + text);
        }
        startLoadingAnimation();
    }

    /**
     * Replaces the start marker and shows the start's name in black; does nothing without
     * startPoi. Removing the old marker first keeps a single start marker.
     */
    private void showStartMarker() {
        if (startPoi == null) {
            return;
        }
        if (startMarker != null) {
            endpointMarkerLayer.removeMarker(startMarker);
        }
        startMarker = new Marker(startPoi, startIconBitmap);
        endpointMarkerLayer.addMarker(startMarker);
        if (navStartText != null) {
            navStartText.setText(startPoi.getName());
            navStartText.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        }
        if (startEndLayout.getVisibility() == View.GONE) {
            startEndLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the panels to the generic POI view, then by category id either starts the toilet poll
     * or, for ids starting with 10, 11, 12 or 17 among others, requests shop data that may swap in
     * the shop drawer. stopPoiTimer runs before startPoiTimer because scheduling the same
     * TimerTask twice throws IllegalStateException.
     */
    private void showPoiDetail(POI poi) {
        shopLayout.setVisibility(View.GONE);
        shopDrawer.hide();
        toiletScroller.hide();
        stopPoiTimer();
        naviScroller.show();
        naviOnButton.setVisibility(View.VISIBLE);
        naviStartButton.setVisibility(View.GONE);
        if (poi.getCategroyId().equals("")) {
            startPoiTimer(poi);
        } else if (poi.getCategroyId().equals("") || poi.getCategroyId().startsWith("10")
                || poi.getCategroyId().startsWith("11") || poi.getCategroyId().startsWith("12")
                || poi.getCategroyId().startsWith("17")) {
            openShop(poi);
        }
    }

    private void updateLoadingText(String text) {
        if (loadingText != null) {
            loadingText.setText("" + text);
        }
    }

    /**
     * Ends any simulation, cancels navigation, resets the panels and clears the route and endpoint
     * markers. In simulation the simulated position is also cleared, so the map shows no position
     * until a real update arrives. It matches stopNavigation except that the route layer is
     * cancelled rather than stopped.
     */
    private void resetRouteState() {
        if (simulationMode) {
            stopLocationTimer();
            myLocation = null;
            simulationMode = false;
            if (mapView != null) {
                mapView.setMyCurrentLocation(null);
            }
        }
        if (routeLayer.isNavigating()) {
            routeLayer.cancelNavigation();
        }
        resetNavigationViews();
        startChosen = false;
        startMarker = null;
        endMarker = null;
        if (routeLayer != null) {
            routeLayer.clearLayer();
        }
        if (endpointMarkerLayer != null) {
            endpointMarkerLayer.clearLayer();
        }
    }

    // 每 5 秒刷新一次卫生间信息
    private void startPoiTimer(POI poi) {
        // Builds the timer and task only when missing. The first run is immediate, then every 5
        // seconds with fixed delay, on the Timer's own thread rather than the UI thread. The task
        // captures this poi, so switching POIs needs stopPoiTimer first to drop the old task.
        if (poiTimer == null) {
            poiTimer = new Timer();
        }
        if (poiTimerTask == null) {
            poiTimerTask = new TimerTask() {
                @Override
                public void run() {
                    requestToiletInfo(poi);
                }
            };
        }
        if (poiTimer != null && poiTimerTask != null) {
            poiTimer.schedule(poiTimerTask, 0L, 5000L);
        }
    }

    /**
     * Hides the overlay, empties its text and stops the spinner started by startLoadingAnimation.
     */
    private void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (loadingText != null) {
            loadingText.setText("");
        }
        loadingImage.clearAnimation();
    }

    /**
     * Fetches the building's floor list and name, posts 403 to refresh the floor list, and marks
     * the floor matching floorId. When floorId is empty it picks the first floor and loads it;
     * this is how the first map appears when the intent gave no floor, since loadMap ignores an
     * empty floor. A reply without building data only shows an error toast.
     */
    private void loadBuildDetail() {
        RMBuildDetailUtil.requestBuildDetail(buildingId, new RMBuildDetailUtil.OnGetBuildDetailListener() {
            @Override
            public void onFinished(RMBuildDetail detail) {
                BuildingInfo build = detail.getBuild();
                if (build != null) {
                    // floors is replaced, not merged; later lookups by index or floor id use this
                    // new list.
                    floors = build.getFloorlist();
                    titleText.setText(build.getBuildName());
                    if (mainHandler != null) {
                        mainHandler.sendEmptyMessage(403);
                    }
                    for (int i = 0; i < floors.size(); i++) {
                        if (floors.get(i).getFloor().equals(floorId)) {
                            currentFloorIndex = i;
                            floorAdapter.setSelectedIndex(i);
                            floorAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(floorId) && floors != null && floors.size() > 0) {
                        floorId = floors.get(0).getFloor();
                        floorAlias = floors.get(0).getFloorAlias();
                        currentFloorIndex = 0;
                        floorAdapter.setSelectedIndex(0);
                        floorAdapter.notifyDataSetChanged();
                        loadMap();
                    }
                    return;
                }
                CustomToast.show(MapKitHomeActivity.this, MapKitDrawables.mapkit_ic_tips_error,
                        MapKitStrings.lib_mapkit_bulid_info_empty);
            }
        });
    }

    /**
     * Copies launch extras into fields; an absent string extra becomes null, replacing the field's
     * empty default.
     */
    private void readIntent() {
        launchFlag = getIntent().getStringExtra("flag");
        buildingId = getIntent().getStringExtra("buildingId");
        floorId = getIntent().getStringExtra("floor");
        endPoi = (POI) getIntent().getSerializableExtra("endpoi");
        shopName = getIntent().getStringExtra("shopName");
        pendingPoiId = getIntent().getStringExtra("poiId");
        highlightPoiIds = getIntent().getStringArrayExtra("poiIdList");
        centerIndex = getIntent().getIntExtra("centerIndex", 0);
        categoryId = getIntent().getStringExtra("categroyId");
        classId = getIntent().getStringExtra("classId");
        openId = getIntent().getStringExtra("openId");
        sessionId = getIntent().getStringExtra("sessionid");
    }

    /**
     * Runs once permissions are settled: reads the intent, finishes the screen when no building id
     * was given, then binds views and listeners, loads bitmaps, sets up the map and requests
     * building details. mainHandler is created before initMap because the map registers it, and
     * loadBitmaps runs before initMap because the compass and location icons are set there.
     */
    private void init() {
        readIntent();
        if (TextUtils.isEmpty(buildingId)) {
            CustomToast.show(this, MapKitDrawables.mapkit_ic_tips_error, MapKitStrings.lib_mapkit_bulid_id_empty);
            finish();
            return;
        }
        mainHandler = new ActivityHandler(this);
        Utils.getMac(this);
        mapView = findViewById(ViewIds.mv_map);
        poiNameText = findViewById(ViewIds.tv_poi_name);
        poiFloorText = findViewById(ViewIds.tv_poi_floor);
        titleText = findViewById(ViewIds.tv_title);
        loadingText = findViewById(ViewIds.v_loading);
        loadingImage = findViewById(ViewIds.iv_loading);
        compassView = findViewById(ViewIds.cv_compass);
        compassView.setOnClickListener(this);
        floorList = findViewById(ViewIds.rv_floor_list);
        // 楼层列表最多显示三项的高度
        floorList.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec,
                    int heightSpec) {
                // Height is the measured height of the row at adapter position 0 times the visible
                // count, which is capped at three; the width is the spec's size. Five floors with
                // 40 px rows give 120 px; with no items the default measuring runs.
                int itemCount = state.getItemCount();
                if (itemCount > 0) {
                    int visibleCount = 3;
                    if (itemCount <= 3) {
                        visibleCount = itemCount;
                    }
                    int width = 0;
                    int height = 0;
                    for (int i = 0; i < visibleCount; i++) {
                        View view = recycler.getViewForPosition(0);
                        if (view != null) {
                            measureChild(view, widthSpec, heightSpec);
                            int size = View.MeasureSpec.getSize(widthSpec);
                            int measuredHeight = view.getMeasuredHeight();
                            if (width <= size) {
                                width = size;
                            }
                            height += measuredHeight;
                        }
                        setMeasuredDimension(width, height);
                    }
                } else {
                    super.onMeasure(recycler, state, widthSpec, heightSpec);
                }
            }
        });
        floorAdapter = new FloorAdapter(floors, this, true);
        floorList.setAdapter(floorAdapter);
        floorAdapter.setOnFloorClickListener(new FloorAdapter.OnFloorClickListener() {
            @Override
            public void onFloorClick(int position) {
                // A floor tap switches floorId and floorAlias to that entry and reloads the map.
                currentFloorIndex = position;
                floorId = floors.get(position).getFloor();
                floorAlias = floors.get(position).getFloorAlias();
                // In category mode, only floors with category POIs ask for the highlight on load.
                if ((!TextUtils.isEmpty(categoryId) || !TextUtils.isEmpty(classId))
                        && poisByCategory.get(floorId) != null) {
                    needCategoryHighlight = true;
                }
                loadMap();
                floorAdapter.setSelectedIndex(position);
                floorAdapter.notifyDataSetChanged();
            }
        });
        downArrow = findViewById(ViewIds.iv_down_arrow);
        upArrow = findViewById(ViewIds.iv_up_arrow);
        downArrow.setOnClickListener(this);
        upArrow.setOnClickListener(this);
        naviScroller = findViewById(ViewIds.sv_navi);
        goButtonLayout = findViewById(ViewIds.ll_gobtn);
        naviTipsLayout = findViewById(ViewIds.rl_navi_tips);
        fullPathText = findViewById(ViewIds.tv_look_full_path);
        fullPathText.setOnClickListener(this);
        naviBottomTipLayout = findViewById(ViewIds.rl_navi_bottom_tip);
        goOnText = findViewById(ViewIds.tv_navi_go_on);
        goOnText.setOnClickListener(this);
        naviArButton = findViewById(ViewIds.tv_navi_ar);
        naviArButton.setOnClickListener(this);
        naviOnButton = findViewById(ViewIds.ll_navi_on);
        naviOnButton.setOnClickListener(this);
        startEndLayout = findViewById(ViewIds.ll_start_end);
        naviStartButton = findViewById(ViewIds.ll_navi_start);
        naviStartButton.setOnClickListener(this);
        switchButton = findViewById(ViewIds.iv_switch);
        switchButton.setOnClickListener(this);
        navStartText = findViewById(ViewIds.tv_nav_start);
        navStartText.setOnClickListener(this);
        navEndText = findViewById(ViewIds.tv_nav_end);
        navEndText.setOnClickListener(this);
        naviRbIcon = findViewById(ViewIds.iv_navi_rb);
        naviRbEndText = findViewById(ViewIds.tv_navi_rbend);
        naviRbTipsText = findViewById(ViewIds.tv_navi_rbtips);
        naviRbNodeText = findViewById(ViewIds.tv_navi_rbnode);
        naviRbTimeText = findViewById(ViewIds.tv_navi_rbtime);
        naviRbCloseButton = findViewById(ViewIds.iv_navi_rb_close);
        naviRbCloseButton.setOnClickListener(this);
        backArrow = findViewById(ViewIds.iv_back_arrow);
        backArrow.setOnClickListener(this);
        nearbyButton = findViewById(ViewIds.tv_near);
        nearbyButton.setOnClickListener(this);
        searchButton = findViewById(ViewIds.tv_search);
        searchButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(categoryId) || !TextUtils.isEmpty(classId)) {
            searchButton.setVisibility(View.GONE);
        }
        goBackButton = findViewById(ViewIds.iv_goback);
        goBackButton.setOnClickListener(this);
        arButton = findViewById(ViewIds.iv_ar);
        arButton.setOnClickListener(this);
        locateButton = findViewById(ViewIds.iv_loc);
        locateButton.setOnClickListener(this);
        simulationText = findViewById(ViewIds.tv_navi_simulation);
        simulationText.setOnClickListener(this);
        navigateGoButton = findViewById(ViewIds.tv_navi_go);
        navigateGoButton.setOnClickListener(this);
        loadingLayout = findViewById(ViewIds.rl_loading);
        loadingLayout.setOnClickListener(this);
        walkTimeText = findViewById(ViewIds.tv_wallk);
        floorText = findViewById(ViewIds.tv_floor);
        routeBookList = findViewById(ViewIds.lst_routebook);
        routeBookLayout = findViewById(ViewIds.rl_routbook_lay);
        routeBookDrawer = findViewById(ViewIds.sd_routebook_drawer);
        routeBookAdapter = new RouteBookAdapter(this);
        routeBookList.setLayoutManager(new LinearLayoutManager(this));
        routeBookList.setAdapter(routeBookAdapter);
        stubView = findViewById(ViewIds.stub);
        locationInfoText = findViewById(ViewIds.locinfo);
        shopLayout = findViewById(ViewIds.rl_shop_lay);
        shopDrawer = findViewById(ViewIds.sd_shop_drawer);
        shopDrawer.setDrawerStateListener(new UISimpleHalfDrawer.DrawerStateListener() {
            @Override
            public void onStateChanged(boolean opened) {
                // A positive ellipsis count on the short description's last line means it is cut
                // off. Only then does opening expand the drawer and hide the short view 80 ms
                // later, leaving the scrolling full text, while closing collapses it and restores
                // the short view after 100 ms.
                int ellipsisCount = shopDescText.getLayout().getEllipsisCount(shopDescText.getLineCount() - 1);
                if (opened) {
                    if (ellipsisCount > 0) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                shopDescText.setVisibility(View.GONE);
                            }
                        }, 80L);
                        shopDrawer.expand();
                    }
                } else if (ellipsisCount > 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shopDescText.setVisibility(View.VISIBLE);
                        }
                    }, 100L);
                    shopDrawer.collapse();
                }
            }
        });
        shopIconImage = findViewById(ViewIds.iv_shop_icon);
        shopNameText = findViewById(ViewIds.tv_shop_name);
        shopFloorText = findViewById(ViewIds.tv_shop_floor);
        shopScoreText = findViewById(ViewIds.tv_shop_score);
        shopScoreText.setOnClickListener(this);
        // Underlines the score link and turns on anti-aliasing for its paint.
        shopScoreText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        shopScoreText.getPaint().setAntiAlias(true);
        shopPhoneText = findViewById(ViewIds.tv_shop_phone);
        shopTimeText = findViewById(ViewIds.tv_shop_time);
        shopDescText = findViewById(ViewIds.tv_shop_desc);
        shopDescFullText = findViewById(ViewIds.tv_shop_desc1);
        shopDescFullText.setMovementMethod(ScrollingMovementMethod.getInstance());
        shopNaviButton = findViewById(ViewIds.ll_shop_navi_on);
        shopNaviButton.setOnClickListener(this);
        toiletScroller = findViewById(ViewIds.sv_toilet_navi);
        toiletNaviButton = findViewById(ViewIds.ll_toilet_navi_on);
        toiletNaviButton.setOnClickListener(this);
        TextView toiletPoiNameText = findViewById(ViewIds.tv_toilet_poi_name);
        waterText = findViewById(ViewIds.tv_water);
        tempText = findViewById(ViewIds.tv_temp);
        airText = findViewById(ViewIds.tv_air);
        airIconImage = findViewById(ViewIds.iv_air);
        maleUseText = findViewById(ViewIds.tv_male_use);
        maleFreeText = findViewById(ViewIds.tv_male_free);
        femaleUseText = findViewById(ViewIds.tv_female_use);
        femaleFreeText = findViewById(ViewIds.tv_female_free);
        thirdFreeText = findViewById(ViewIds.tv_third_free);
        likeButton = findViewById(ViewIds.iv_like);
        likeButton.setOnClickListener(this);
        categoryTabLayout = findViewById(ViewIds.ll_tab);
        tabLayout = findViewById(ViewIds.tabs);
        categoryPager = findViewById(ViewIds.vp_view);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (categoryPager.getVisibility() != View.VISIBLE) {
                    categoryPager.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            // Reselecting reopens the pager that onCategorySelected hid; currentTabIndex is
            // updated only here.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (categoryPager.getVisibility() != View.VISIBLE) {
                    categoryPager.setVisibility(View.VISIBLE);
                }
                int position = tab.getPosition();
                categoryPager.setCurrentItem(position);
                currentTabIndex = position;
            }
        });
        loadBitmaps();
        initMap();
        loadBuildDetail();
        // Offers the Bluetooth settings when Bluetooth is off, without blocking the rest of setup.
        if (!Utils.isBluetoothEnable()) {
            showBluetoothDialog();
        }
        // Only classId builds the tab strip; categoryId mode highlights a fixed category from
        // onMapLoadOver instead.
        if (!TextUtils.isEmpty(classId)) {
            initCategoryTabs(classId);
        }
    }

    /**
     * Configures the map view and its layers, installs the route, navigation, load, touch, mode,
     * status and POI callbacks, then loads the first floor and starts the location service. The
     * callbacks are installed before loadMap, so its begin and completion events reach them.
     */
    private void initMap() {
        // Registers mainHandler in the shared Handlerlist; onDestroy removes it again.
        Handlerlist.getInstance().register(mainHandler);
        XunluMap.getInstance().init(this);
        mapView.setLocationMode(2);
        mapView.setShowCompass(true);
        mapView.setCompassIcon(compassBitmap);
        mapView.setCompassPosition(new LayoutPosition(LayoutPosition.Align.LEFT_TOP, 5.0F, 130.0F));
        mapView.setShowLogo(false);
        mapView.setLocationIcon(myLocationBitmap);
        mapView.setPitch(40.0F);
        mapView.setScaleLevel(8.0F);
        mapView.rotateTo(30.0F);
        mapView.setDiySkin("legend_Shenzhen.json");
        poiMarkerLayer = new MarkerLayer(mapView);
        endpointMarkerLayer = new MarkerLayer(mapView);
        searchMarkerLayer = new MarkerLayer(mapView);
        routeLayer = mapView.getRouterLayer();
        // These fields are static, so the end and limit distances apply to every RouteLayer in the
        // process.
        RouteLayer.DISTANCE_END = 12;
        RouteLayer.DISTANCE_LIMIT = 10;
        routeLayer.setReplanWhenDeviated(true);
        routeLayer.setPathConstraint(true);
        routeLayer.setOnGuidePathPlanCallBack(new OnGuidePathPlanCallBack() {
            @Override
            public void onGuidePathPlanBegin() {
                showLoading(getString(MapKitStrings.lib_mapkit_planning_path));
            }

            @Override
            public void onGuidePathPlanError(String error) {
                hideLoading();
                CustomToast.show(MapKitHomeActivity.this, MapKitDrawables.mapkit_ic_tips_error,
                        MapKitStrings.lib_mapkit_planned_error);
            }

            @Override
            public void onGuidePathPlanSuccess(float distance, List<NavigatePoint> points, List<RouteNode> routeNodes,
                    boolean replanned) {
                hideLoading();
                // On success the result markers are removed, and the route panel is shown only for
                // a fresh plan, not for a replan after deviation.
                if (poiMarkerLayer != null && !poiMarkerLayer.isEmpty()) {
                    poiMarkerLayer.clearLayer();
                }
                if (!replanned) {
                    showRoutePanel();
                }
                if (routeBookList != null) {
                    List<RouteItem> items = new ArrayList<>();
                    // The route book starts with a start node (action 0, distance 0) named after
                    // startPoi, then one node per RouteNode, then a RouteGuide holding the whole
                    // path.
                    items.add(new RouteBookNode(0, 0.0F, startPoi.getName(), startPoi.getFloor()));
                    for (RouteNode node : routeNodes) {
                        items.add(new RouteBookNode(node.getAction(), node.getDistance(), node.getNearPoiName(),
                                node.getFloor()));
                    }
                    items.add(new RouteGuide(points));
                    routeBookAdapter.setItems(items);
                    routeBookDrawer.setOnlyShowHeader(true);
                    // navigatePoints gets its own copy because the simulated feeds consume it from
                    // the front.
                    navigatePoints = new ArrayList<>();
                    navigatePoints.addAll(points);
                    if (walkTimeText != null) {
                        walkTimeText.setText(getString(MapKitStrings.lib_mapkit_walk_time, Math.round(distance)));
                    }
                    if (routeBookLayout != null) {
                        routeBookLayout.setVisibility(View.VISIBLE);
                        String startFloor = startPoi.getFloor();
                        String endFloor = endPoi.getFloor();
                        for (Floor floor : floors) {
                            if (startPoi.getFloor().equals(floor.getFloor())) {
                                startFloor = floor.getFloorAlias();
                            }
                            if (endPoi.getFloor().equals(floor.getFloor())) {
                                endFloor = floor.getFloorAlias();
                            }
                        }
                        // The floor text joins the aliases of the start and end floors, falling
                        // back to the raw floor ids when floors has no match.
                        floorText.setText(startFloor + "" + endFloor);
                        // Real navigation and AR are offered only when the start's name equals the
                        // my-location string, that is, when the route starts at the user's
                        // position.
                        if (!startPoi.getName().equals(getString(MapKitStrings.lib_mapkit_my_location))) {
                            navigateGoButton.setEnabled(false);
                            naviArButton.setVisibility(View.GONE);
                        } else {
                            navigateGoButton.setEnabled(true);
                            naviArButton.setVisibility(View.VISIBLE);
                        }
                    }
                    if (stubView != null) {
                        stubView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onGuidePathReplan() {
                showLoading(getString(MapKitStrings.lib_mapkit_planned_again));
            }
        });
        routeLayer.setOnNavigateChangeCallBack(new OnNavigateChangeCallBack() {
            @Override
            public void onArrived() {
                if (naviRbTipsText != null) {
                    naviRbTipsText.setText(MapKitStrings.lib_mapkit_route_nearby_end);
                }
                // In simulation, arrival hides the tips, shows the quit text and stops the timer
                // feed; otherwise it asks the user whether to quit navigation.
                if (simulationMode) {
                    if (naviTipsLayout != null) {
                        naviTipsLayout.setVisibility(View.GONE);
                    }
                    if (naviRbTimeText != null) {
                        naviRbTimeText.setText(MapKitStrings.lib_mapkit_quit_guid);
                    }
                    stopLocationTimer();
                } else {
                    showQuitNavigationDialog();
                }
            }

            @Override
            public void onMyLocationObliqued() {}

            @Override
            public void onNavigationBegin() {}

            @Override
            public void onNavigationCanceled() {}

            @Override
            public void onNavigationFailed(String error) {
                CustomToast.show(MapKitHomeActivity.this, MapKitDrawables.mapkit_ic_tips_error,
                        MapKitStrings.lib_mapkit_navigationg_error);
            }

            @Override
            public void onNavigationFinished() {}

            @Override
            public void onNavigationStarted(float distance, List<NavigatePoint> points, boolean started) {
                // A simulated start hides the loading overlay and switches to location mode 1;
                // every start resets the zoom and shows the bottom bar.
                if (simulationMode) {
                    hideLoading();
                    mapView.setLocationMode(1);
                }
                if (mapView != null) {
                    mapView.setScaleLevel(8.0F);
                }
                if (naviBottomTipLayout != null) {
                    naviBottomTipLayout.setVisibility(View.VISIBLE);
                }
                if (fullPathText != null) {
                    fullPathText.setVisibility(View.VISIBLE);
                }
                if (goOnText != null) {
                    goOnText.setVisibility(View.GONE);
                }
                CustomToast.show(MapKitHomeActivity.this, MapKitDrawables.mapkit_ic_tips_success,
                        MapKitStrings.lib_mapkit_navigationg_started);
                updateTime(distance);
            }

            @Override
            public void onPathReplaned(float distance, List<NavigatePoint> points) {
                hideLoading();
                updateTime(distance);
            }

            @Override
            public void onRouteBookChanged(List<RouteNode> routeNodes, RouteNode node) {
                if (mapView.getLocationMode() == 3) {
                    mapView.setScaleLevel(8.0F);
                }
                // Distance is rounded up and kept at least 1, so 0.3 m shows as 1.
                int distance = MathUtils.ceilToInt(node.getDistance());
                if (distance < 1) {
                    distance = 1;
                }
                String nodeText = "";
                String tips;
                int iconRes;
                // Actions 4 to 7 (lift or escalator, up or down) name the floor of the following
                // node, routeNodes[1], falling back to the current node when it is the only one.
                // Action 8 within 8 m shows the near-end tip; beyond 8 m it falls through to the
                // default with no tip. An iconRes of 0 leaves the previous icon in place.
                switch (node.getAction()) {
                    case 1:
                        tips = getString(MapKitStrings.lib_mapkit_route_goalone, node.getNearPoiName());
                        iconRes = MapKitDrawables.mapkit_ic_rb_go_alone;
                        break;
                    case 2:
                        tips = getString(MapKitStrings.lib_mapkit_route_goright);
                        iconRes = MapKitDrawables.mapkit_ic_rb_trun_right;
                        break;
                    case 3:
                        tips = getString(MapKitStrings.lib_mapkit_route_goleft);
                        iconRes = MapKitDrawables.mapkit_ic_rb_trun_left;
                        break;
                    case 4: {
                        RouteNode nextNode = routeNodes.size() > 1 ? routeNodes.get(1) : node;
                        nodeText = getString(MapKitStrings.lib_mapkit_route_node, node.getNearPoiName());
                        tips = getString(MapKitStrings.lib_mapkit_route_elevator_up, nextNode.getFloor());
                        iconRes = MapKitDrawables.mapkit_ic_rb_elevator_up;
                        break;
                    }
                    case 5: {
                        RouteNode nextNode = routeNodes.size() > 1 ? routeNodes.get(1) : node;
                        nodeText = getString(MapKitStrings.lib_mapkit_route_node, node.getNearPoiName());
                        tips = getString(MapKitStrings.lib_mapkit_route_elevator_down, nextNode.getFloor());
                        iconRes = MapKitDrawables.mapkit_ic_rb_elevator_down;
                        break;
                    }
                    case 6: {
                        RouteNode nextNode = routeNodes.size() > 1 ? routeNodes.get(1) : node;
                        nodeText = getString(MapKitStrings.lib_mapkit_route_node, node.getNearPoiName());
                        tips = getString(MapKitStrings.lib_mapkit_route_escalator_up, nextNode.getFloor());
                        iconRes = MapKitDrawables.mapkit_ic_rb_escalator_up;
                        break;
                    }
                    case 7: {
                        RouteNode nextNode = routeNodes.size() > 1 ? routeNodes.get(1) : node;
                        nodeText = getString(MapKitStrings.lib_mapkit_route_node, node.getNearPoiName());
                        tips = getString(MapKitStrings.lib_mapkit_route_escalator_down, nextNode.getFloor());
                        iconRes = MapKitDrawables.mapkit_ic_rb_escalator_down;
                        break;
                    }
                    case 8:
                        if (distance <= 8) {
                            tips = getString(MapKitStrings.lib_mapkit_route_nearby_end);
                            iconRes = 0;
                            break;
                        }
                    default:
                        tips = "";
                        iconRes = 0;
                        break;
                }
                if (naviRbEndText != null) {
                    naviRbEndText.setText(getString(MapKitStrings.lib_mapkit_navigating_to, distance));
                }
                if (naviRbIcon != null && iconRes != 0) {
                    naviRbIcon.setImageResource(iconRes);
                }
                if (naviRbTipsText != null) {
                    naviRbTipsText.setText(tips);
                }
                if (naviRbNodeText != null && !TextUtils.isEmpty(nodeText)) {
                    naviRbNodeText.setVisibility(View.VISIBLE);
                    naviRbNodeText.setText(nodeText);
                } else {
                    // A missing node text hides the node line, so a turn after a lift step does
                    // not keep the lift's text.
                    naviRbNodeText.setVisibility(View.GONE);
                }
            }
        });
        mapView.setOnMapLoadCallBack(new OnMapLoadCallBack() {
            @Override
            public void onMapLoadBegin() {
                showLoading(getString(MapKitStrings.lib_mapkit_loading, 0));
            }

            @Override
            public void onMapLoadError(String error) {
                hideLoading();
                CustomToast.show(MapKitHomeActivity.this, MapKitDrawables.mapkit_ic_tips_error,
                        MapKitStrings.lib_mapkit_loading_error);
            }

            @Override
            public void onMapLoadOver() {
                hideLoading();
                if (mapView == null) {
                    return;
                }
                if (mapView.getScaleLevel() < 8.0F) {
                    mapView.setScaleLevel(8.0F);
                }
                // The map's own building and floor become authoritative here, and syncFloorIndex
                // realigns the floor list and alias with them.
                buildingId = mapView.getCurrentBuildId();
                floorId = mapView.getCurrentFloor();
                syncFloorIndex();
                // Starts from a fixed center, replaced just below when the start or end lies on
                // this floor.
                mapView.moveToCenter(980.0F, -450.0F);
                if (selectedPoi != null && selectedPoi.getFloor().equals(floorId)) {
                    mapView.setHighLightPoi(selectedPoi.getPoiNO(), true, true);
                }
                if (startPoi != null && startPoi.getFloor().equals(floorId)) {
                    mapView.moveToCenter(startPoi.getX(), startPoi.getY());
                } else if (endPoi != null && endPoi.getFloor().equals(floorId)) {
                    mapView.moveToCenter(endPoi.getX(), endPoi.getY());
                }
                // Completes a startRoute that had to switch floors first.
                if (pendingRouteAfterLoad) {
                    pendingRouteAfterLoad = false;
                    planRoute();
                }
                // When the POI panel's floor label no longer matches this floor's alias, the panel
                // and search markers are dismissed.
                if (naviScroller != null && !poiFloorText.getText().toString().equals("(" + floorAlias + ")")) {
                    naviScroller.dismiss();
                    searchMarkerLayer.clearLayer();
                }
                if (firstMapLoad) {
                    firstMapLoad = false;
                    // On the first load only, a shop name from the intent selects the first POI
                    // found by that name and posts 399 to open it.
                    if (!TextUtils.isEmpty(shopName)) {
                        List<POI> pois = mapView.findPoisByName(shopName, true);
                        if (pois.size() > 0) {
                            POI poi = pois.get(0);
                            mapView.moveToCenter(poi.getX(), poi.getY());
                            selectedPoi = poi;
                            poiNameText.setText(poi.getName() == null ? "" : poi.getName());
                            for (Floor floor : floors) {
                                if (floor.getFloor().equals(poi.getFloor())) {
                                    poiFloorText.setText(poi.getFloor() != null ? "(" + floor.getFloorAlias() + ")" : "");
                                    break;
                                }
                            }
                            if (mainHandler != null) {
                                mainHandler.sendEmptyMessage(399);
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(pendingPoiId)) {
                        selectPoi(pendingPoiId, false);
                    }
                    if (highlightPoiIds != null && highlightPoiIds.length != 0) {
                        // An out-of-range centerIndex falls back to 0; three ids with centerIndex
                        // 5 center on the first id.
                        if (centerIndex > highlightPoiIds.length - 1) {
                            centerIndex = 0;
                        }
                        mapView.setHighLightWithPoiIds(highlightPoiIds, centerIndex);
                        mapView.setScaleLevel(9.8F);
                    }
                    if (!TextUtils.isEmpty(categoryId)) {
                        loadCategoryPois(categoryId);
                    }
                }
                // categoryId and classId modes apply the same pending highlight, each clearing
                // needCategoryHighlight so it runs once per floor switch.
                if (!TextUtils.isEmpty(categoryId) && needCategoryHighlight) {
                    needCategoryHighlight = false;
                    mapView.setHighLightWithClassIds(highlightClassIds);
                    mapView.setScaleLevel(9.8F);
                    if (pendingPoi != null) {
                        mapView.moveToCenter(pendingPoi.getX(), pendingPoi.getY());
                        pendingPoi = null;
                    }
                }
                if (!TextUtils.isEmpty(classId) && needCategoryHighlight) {
                    needCategoryHighlight = false;
                    mapView.setHighLightWithClassIds(highlightClassIds);
                    mapView.setScaleLevel(9.8F);
                    if (pendingPoi != null) {
                        mapView.moveToCenter(pendingPoi.getX(), pendingPoi.getY());
                        pendingPoi = null;
                    }
                }
                // Finishes a shop-list tap that required a floor switch, reporting the click, then
                // clears the pending id.
                if (pendingShopNavigation) {
                    pendingShopNavigation = false;
                    selectPoi(pendingPoiId, true);
                    pendingPoiId = null;
                }
                // Reapplied on every load while highlightPending holds. The list "a,b" highlights
                // both ids; an id string starting with a comma is treated as one id because
                // indexOf must be above 0.
                if (!TextUtils.isEmpty(selectedCategoryId) && highlightPending) {
                    if (selectedCategoryId.indexOf(",") > 0) {
                        String[] ids = selectedCategoryId.split(",");
                        mapView.setHighLightWithPoiIds(ids, 0);
                    } else {
                        mapView.setHighLightWithPoiIds(new String[]{selectedCategoryId}, 0);
                    }
                }
            }

            @Override
            public void onMapLoaded(float progress) {
                updateLoadingText(getString(MapKitStrings.lib_mapkit_loading, Math.round(progress)));
            }
        });
        mapView.setOnMapTouchCallBack(new OnMapTouchCallBack() {
            private PointF touchDown = new PointF();

            @Override
            public void OnMapTouch(MotionEvent event) {
                // Only during navigation: ACTION_DOWN stores the touch point, and a move more than
                // 15 px up or down from it swaps the full-path button for the go-on button. Purely
                // sideways drags change nothing.
                if (routeLayer != null && routeLayer.isNavigating()) {
                    int actionMasked = event.getActionMasked();
                    if (actionMasked != MotionEvent.ACTION_DOWN) {
                        if (actionMasked == MotionEvent.ACTION_MOVE && Math.abs(event.getY() - touchDown.y) > 15.0F) {
                            if (fullPathText != null) {
                                fullPathText.setVisibility(View.GONE);
                            }
                            if (goOnText != null) {
                                goOnText.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        touchDown.set(event.getX(), event.getY());
                    }
                }
            }
        });
        mapView.setOnMapModeChangedCallBack(new OnMapModeChangedCallBack() {
            @Override
            public void onMapModeChanged() {
                // During navigation the locate button shows the compass icon for mode 3, the
                // follow icon for mode 1 and the plain icon otherwise; outside navigation it
                // always shows the plain icon.
                int locationMode = mapView.getLocationMode();
                int iconRes;
                if (routeLayer != null && routeLayer.isNavigating()) {
                    if (locationMode == 3) {
                        iconRes = MapKitDrawables.mapkit_ic_compass;
                    } else if (locationMode == 1) {
                        iconRes = MapKitDrawables.mapkit_ic_follow;
                    } else {
                        iconRes = MapKitDrawables.mapkit_ic_loc;
                    }
                } else {
                    iconRes = MapKitDrawables.mapkit_ic_loc;
                }
                locateButton.setImageResource(iconRes);
            }
        });
        mapView.setOnMapStatusChangedCallBack(new OnMapStatusChangedCallBack() {
            @Override
            public void onMapStatusChanged(float scaleLevel, float rotation, float pitch) {
                // Keeps the compass view's angle equal to the map rotation on every status change.
                if (compassView != null) {
                    compassView.setAngle(rotation);
                }
            }
        });
        // Handles map taps in four cases. While pickingPoi, a tapped POI becomes the start or end
        // and 401 is posted. While a route is drawn, taps are ignored. A tapped POI opens its
        // panel, posts 402 for the pop view and is reported. A tap on no POI closes all panels and
        // restores the search button or category tabs for the current mode.
        mapView.setOnPoiSelectedCallBack(new OnPoiSelectedCallBack() {
            @Override
            public void onPoiSelected(POI poi, Location location) {
                // 从选点页返回后在地图上点选起点或终点
                if (poi != null && pickingPoi) {
                    selectedPoi = poi;
                    if (selectMode == 300) {
                        startPoi = selectedPoi;
                    } else {
                        endPoi = selectedPoi;
                    }
                    pickingPoi = false;
                    if (mainHandler != null) {
                        mainHandler.sendEmptyMessage(401);
                    }
                    return;
                }
                if (routeLayer != null && routeLayer.hasData()) {
                    return;
                }
                if (poi != null) {
                    selectedPoi = poi;
                    poiNameText.setText(poi.getName() == null ? "" : poi.getName());
                    for (Floor floor : floors) {
                        if (floor.getFloor().equals(poi.getFloor())) {
                            poiFloorText.setText(poi.getFloor() != null ? "(" + floor.getFloorAlias() + ")" : "");
                            break;
                        }
                    }
                    naviScroller.show();
                    poiMarkerLayer.clearLayer();
                    naviOnButton.setVisibility(View.VISIBLE);
                    naviStartButton.setVisibility(View.GONE);
                    shopLayout.setVisibility(View.GONE);
                    shopDrawer.hide();
                    toiletScroller.hide();
                    stopPoiTimer();
                    // Same category split as showPoiDetail: the toilet poll or the shop request.
                    if (poi.getCategroyId().equals("")) {
                        startPoiTimer(poi);
                    } else if (poi.getCategroyId().equals("") || poi.getCategroyId().startsWith("10")
                            || poi.getCategroyId().startsWith("11") || poi.getCategroyId().startsWith("12")
                            || poi.getCategroyId().startsWith("17")) {
                        openShop(poi);
                    }
                    if (mainHandler != null) {
                        mainHandler.sendEmptyMessage(402);
                    }
                    RouteParams params = new RouteParams();
                    params.setEventType("click");
                    params.setSessionId(sessionId);
                    params.setTime(GeoConverter.formatUtcNow());
                    params.setPoiKey(poi.getBuildId() + "_" + poi.getFloor() + "_" + poi.getPoiNO());
                    String name = poi.getName() == null ? "" : poi.getName();
                    params.setContent(Base64.encodeToString(name.getBytes(), Base64.NO_WRAP));
                    params.setCategory(poi.getCategroyId());
                    params.setContentType("base64");
                    if (myLocation != null) {
                        double lat = GeoConverter.toLatitude(myLocation.getX(), -myLocation.getY());
                        double lon = GeoConverter.toLongitude(myLocation.getX(), -myLocation.getY());
                        params.setLatitude(lat);
                        params.setLongitude(lon);
                    } else {
                        params.setLatitude(0.0);
                        params.setLongitude(0.0);
                    }
                    MapApi.reportUserAction(params);
                    return;
                }
                if (popView != null) {
                    mapView.removeView(popView);
                }
                naviScroller.dismiss();
                shopDrawer.hide();
                toiletScroller.dismiss();
                stopPoiTimer();
                if (!TextUtils.isEmpty(categoryId)) {
                    searchButton.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(classId)) {
                    searchButton.setVisibility(View.GONE);
                    categoryTabLayout.setVisibility(View.VISIBLE);
                } else {
                    searchButton.setVisibility(View.VISIBLE);
                }
                startEndLayout.setVisibility(View.GONE);
                poiMarkerLayer.clearLayer();
            }
        });
        // Nothing loads here while floorId is still empty; loadBuildDetail supplies the first
        // floor later.
        loadMap();
        LocationApp.getInstance().init(this);
        LocationApp.getInstance().setBuildId(buildingId);
        LocationApp.getInstance().start();
        // An end POI from the intent is centered on and 401 is posted, which draws its marker and
        // plans a route once a start exists.
        if (endPoi != null) {
            if (!endPoi.getFloor().equals(mapView.getCurrentFloor())) {
                buildingId = endPoi.getBuildId();
                floorId = endPoi.getFloor();
                loadMap();
            }
            mapView.moveToCenter(new Location(endPoi.getX(), endPoi.getY()));
            if (mainHandler != null) {
                mainHandler.sendEmptyMessage(401);
            }
        }
    }

    /**
     * Requests shops recommended for the user at their position, lists them, and reports a view
     * event carrying every listed shop's key in the form buildingId_floor_instruction. An empty or
     * missing list shows a toast; a null result does nothing.
     */
    private void showRecommendedShops() {
        RMLocation location = myLocation;
        if (location == null) {
            CustomToast.show(this, MapKitDrawables.mapkit_ic_tips_warning, MapKitStrings.lib_mapkit_no_location);
            return;
        }
        MapApi.requestRecommendShops(openId, location, new RecommendPoiCallback() {
            @Override
            public void onResult(RecommendPoiResult result) {
                if (result != null) {
                    List<RouteInstruction> shops = result.getShops();
                    if (shops != null && shops.size() > 0) {
                        showShopList(shops);
                        List<String> ids = new ArrayList<>();
                        // idArray is sized to the list up front and filled from ids just before
                        // the report is built.
                        String[] idArray = new String[shops.size()];
                        for (RouteInstruction shop : shops) {
                            ids.add(buildingId + "_" + shop.getFloorName() + "_" + shop.getInstruction());
                        }
                        RouteParams params = new RouteParams();
                        params.setEventType("view");
                        params.setSessionId(sessionId);
                        params.setTime(GeoConverter.formatUtcNow());
                        ids.toArray(idArray);
                        params.setPoiKeys(idArray);
                        if (myLocation != null) {
                            double lat = GeoConverter.toLatitude(myLocation.getX(), -myLocation.getY());
                            double lon = GeoConverter.toLongitude(myLocation.getX(), -myLocation.getY());
                            params.setLatitude(lat);
                            params.setLongitude(lon);
                        } else {
                            params.setLatitude(0.0);
                            params.setLongitude(0.0);
                        }
                        MapApi.reportUserAction(params);
                    } else {
                        Toast.makeText(MapKitHomeActivity.this, "", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Loads the marker, location and compass images from assets; the compass image is scaled to a
     * 50 dp square.
     */
    private void loadBitmaps() {
        compassBitmap = MapKitBitmapUtils.scaleBitmap(BitmapUtils.loadBitmapFromAsset(this, "mapkit_ic_compass.png"),
                DensityUtils.dp2px(this, 50.0F), DensityUtils.dp2px(this, 50.0F));
        endIconBitmap = BitmapUtils.loadBitmapFromAsset(this, "mapkit_ic_zhongdian.png");
        startIconBitmap = BitmapUtils.loadBitmapFromAsset(this, "mapkit_ic_qidian.png");
        BitmapUtils.loadBitmapFromAsset(this, "mapkit_ic_normal_l.png");
        BitmapUtils.loadBitmapFromAsset(this, "mapkit_ic_press_l.png");
        myLocationBitmap = BitmapUtils.loadBitmapFromAsset(this, "mapkit_ic_my_loc.png");
        poiMarkerBitmap = BitmapUtils.loadBitmapFromAsset(this, "");
    }

    /**
     * Loads buildingId and floorId only when both are non-empty. Callers set those fields first
     * and rely on onMapLoadOver for any follow-up work.
     */
    private void loadMap() {
        if (!TextUtils.isEmpty(buildingId) && !TextUtils.isEmpty(floorId)) {
            mapView.loadMap(buildingId, floorId);
        }
    }

    /**
     * Asks the route layer to plan from startPoi to endPoi; the outcome arrives through the
     * OnGuidePathPlanCallBack installed in initMap.
     */
    private void planRoute() {
        routeLayer.planGuide(startPoi, endPoi, true);
    }

    /**
     * Switches from POI browsing to the route overview: search and POI panels go away, the toilet
     * poll stops, and the go buttons appear.
     */
    private void showRoutePanel() {
        searchButton.setVisibility(View.GONE);
        naviScroller.dismiss();
        toiletScroller.dismiss();
        stopPoiTimer();
        shopDrawer.hide();
        goButtonLayout.setVisibility(View.VISIBLE);
        navigateGoButton.setVisibility(View.VISIBLE);
    }

    /**
     * Returns from turn-by-turn guidance to the route overview, restoring the start/end bar and
     * route book only when both ends are set.
     */
    private void exitNavigationPanel() {
        if (goButtonLayout != null) {
            goButtonLayout.setVisibility(View.VISIBLE);
        }
        if (startPoi != null && endPoi != null) {
            if (startEndLayout != null) {
                startEndLayout.setVisibility(View.VISIBLE);
            }
            if (routeBookLayout != null) {
                routeBookLayout.setVisibility(View.VISIBLE);
            }
            if (stubView != null) {
                stubView.setVisibility(View.INVISIBLE);
            }
        }
        if (naviTipsLayout != null) {
            naviTipsLayout.setVisibility(View.GONE);
        }
        if (naviBottomTipLayout != null) {
            naviBottomTipLayout.setVisibility(View.GONE);
        }
        if (fullPathText != null) {
            fullPathText.setVisibility(View.GONE);
        }
        if (goOnText != null) {
            goOnText.setVisibility(View.GONE);
        }
        if (navigateGoButton != null) {
            navigateGoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opposite of exitNavigationPanel: hides the planning bars and route book and shows the turn
     * tips.
     */
    private void hideNavigationPanels() {
        if (goButtonLayout != null) {
            goButtonLayout.setVisibility(View.GONE);
        }
        if (startEndLayout != null) {
            startEndLayout.setVisibility(View.GONE);
        }
        if (naviTipsLayout != null) {
            naviTipsLayout.setVisibility(View.VISIBLE);
        }
        if (routeBookLayout != null) {
            routeBookLayout.setVisibility(View.GONE);
        }
        if (stubView != null) {
            stubView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a rating dialog for selectedPoi. Picking stars sets the description, stores the score
     * and enables commit; the comment box runs emojiFilter and allows at most 100 characters.
     * Cancelling, the close line and a successful submit all return to the POI detail; a non-zero
     * error code only warns and keeps the dialog open.
     */
    private void showScoreDialog() {
        View view = LayoutInflater.from(this).inflate(LayoutIds.mapkit_dia_score_lay, null);
        ImageView lineImage = view.findViewById(ViewIds.iv_line);
        RatingBar ratingBar = view.findViewById(ViewIds.rb_star);
        TextView descText = view.findViewById(ViewIds.tv_desc);
        EditText contentEdit = view.findViewById(ViewIds.et_content);
        Button commitButton = view.findViewById(ViewIds.btn_commit);
        contentEdit.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(100)});
        CustomDialog dialog = new CustomDialog(this, view, true, true, true,
                new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                showPoiDetail(selectedPoi);
            }
        });
        dialog.show();
        ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float rating) {
                // Fractional ratings are truncated, so 3.5 becomes 3.
                int score = (int) rating;
                if (score == 1) {
                    descText.setText("非常不满意，各方面都很差");
                } else if (score == 2) {
                    descText.setText("不满意，比较差");
                } else if (score == 3) {
                    descText.setText("一般，还需改善");
                } else if (score == 4) {
                    descText.setText("");
                } else if (score == 5) {
                    descText.setText("非常满意，无可挑剔");
                }
                ratingScore = score;
                descText.setTextColor(getResources().getColor(ColorIds.color_F7B500));
                commitButton.setEnabled(true);
                if (contentEdit.getVisibility() == View.GONE) {
                    contentEdit.setVisibility(View.VISIBLE);
                }
            }
        });
        lineImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showPoiDetail(selectedPoi);
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEdit.getText().toString();
                // The score is filed under the key buildId_floor_poiNO together with the user id,
                // the POI name and the shopId from the last shop reply.
                MapApi.submitScore(selectedPoi.getBuildId() + "_" + selectedPoi.getFloor() + "_"
                        + selectedPoi.getPoiNO(), openId, selectedPoi.getName(), shopId, ratingScore, content,
                        new ScoreCallback() {
                    @Override
                    public void onResult(SearchResponse response) {
                        if (response != null) {
                            if (response.getErrorCode() == 0) {
                                CustomToast.show(MapKitHomeActivity.this, MapKitDrawables.mapkit_ic_score, "感谢您的评价");
                                dialog.dismiss();
                                showPoiDetail(selectedPoi);
                            } else {
                                CustomToast.show(MapKitHomeActivity.this, MapKitDrawables.mapkit_ic_tips_warning, "");
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Spins the loading image counter-clockwise, one turn per second, linearly and without end,
     * around its center; hideLoading clears it.
     */
    private void startLoadingAnimation() {
        RotateAnimation animation = new RotateAnimation(0.0F, -360.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1000L);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setFillAfter(true);
        loadingImage.setAnimation(animation);
    }

    /**
     * Plans at once when the start's floor is shown; otherwise loads the start floor and defers
     * planning to onMapLoadOver through pendingRouteAfterLoad. Does nothing unless both ends are
     * set, and clears selectedPoi so later loads do not re-highlight it.
     */
    private void startRoute() {
        if (startPoi != null && endPoi != null) {
            selectedPoi = null;
            if (mapView != null && !mapView.getCurrentFloor().equals(startPoi.getFloor())) {
                buildingId = startPoi.getBuildId();
                floorId = startPoi.getFloor();
                loadMap();
                mapView.moveToCenter(startPoi.getX(), startPoi.getY());
                pendingRouteAfterLoad = true;
                return;
            }
            planRoute();
        }
    }

    // 没有蓝牙时用定时器沿规划路线模拟定位
    private void startLocationTimer() {
        // Builds the timer and task only when missing. The task runs at once and then every
        // second, and it must not already be scheduled, so stopLocationTimer has to run before any
        // restart.
        if (locationTimer == null) {
            locationTimer = new Timer();
        }
        if (locationTask == null) {
            locationTask = new TimerTask() {
                @Override
                public void run() {
                    // The work is moved to the UI thread because it touches views and the map.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Outside simulation, or once the points run out, the position is a
                            // fresh RMLocation with its default values. Unlike onReceiveLocation
                            // this path never sets myLocation.
                            RMLocation location = new RMLocation();
                            if (simulationMode && navigatePoints != null && navigatePoints.size() > 0) {
                                location.error = 0;
                                location.setBuildID(buildingId);
                                location.setFloor(floorId);
                                location.setX(navigatePoints.get(0).getX());
                                location.setY(navigatePoints.get(0).getY());
                                location.setFloor(navigatePoints.get(0).getFloor());
                                location.setBuildID(navigatePoints.get(0).getBuildId());
                                navigatePoints.remove(0);
                            }
                            if (mapView != null) {
                                Log.d("HomeLocation", location.toString());
                                myLocationPoi = new POI(location.getBuildID(), location.getFloor(), 0,
                                        getString(MapKitStrings.lib_mapkit_my_location), location.getX(),
                                        location.getY());
                                mapView.setMyCurrentLocation(location);
                                if (!startChosen) {
                                    startPoi = myLocationPoi;
                                    if (navStartText != null
                                            && !startPoi.getName().equals(navStartText.getText().toString())) {
                                        navStartText.setText(startPoi.getName());
                                        navStartText.setTextColor(Color.BLACK);
                                    }
                                    if (autoRoutePending && !TextUtils.isEmpty(launchFlag)) {
                                        autoRoutePending = false;
                                        if (mainHandler != null && endPoi != null) {
                                            mainHandler.sendEmptyMessage(401);
                                        }
                                    }
                                }
                                if (routeLayer != null && routeLayer.isNavigating()) {
                                    // During navigation a position on another floor reloads that
                                    // floor and skips the rest until the map matches.
                                    if (!location.getFloor().equals(mapView.getCurrentFloor())) {
                                        // 当前用户所在楼层，而地图当前显示不是这个楼层 重新加载地图相应楼层
                                        mapView.loadMap(mapView.getCurrentBuildId(), location.getFloor());
                                        return;
                                    }
                                    nearbyButton.setVisibility(View.GONE);
                                    likeButton.setVisibility(View.GONE);
                                    List<NavigatePoint> navigateRoutePoints = routeLayer.getNavigateRoutePoints();
                                    if (navigateRoutePoints != null && !navigateRoutePoints.isEmpty()) {
                                        // Remaining distance is RMathUtils.distance summed over
                                        // consecutive route points plus from the position, with Y
                                        // taken as absolute, to the first point; for points A, B,
                                        // C it is d(A,B) + d(B,C) + d(position, A).
                                        float remainDistance = 0.0F;
                                        for (int i = 0; i < navigateRoutePoints.size() - 1; i++) {
                                            NavigatePoint pt = navigateRoutePoints.get(i);
                                            NavigatePoint pt2 = navigateRoutePoints.get(i + 1);
                                            remainDistance += RMathUtils.distance(pt.getX(), pt.getY(), pt2.getX(),
                                                    pt2.getY());
                                        }
                                        float totalDistance = remainDistance + RMathUtils.distance(location.getX(),
                                                Math.abs(location.getY()), navigateRoutePoints.get(0).getX(),
                                                navigateRoutePoints.get(0).getY());
                                        updateTime(totalDistance);
                                    }
                                    return;
                                }
                                // With a route drawn but not navigating, the nearby and
                                // recommendation buttons stay hidden.
                                if (routeLayer != null && routeLayer.hasData()) {
                                    nearbyButton.setVisibility(View.GONE);
                                    likeButton.setVisibility(View.GONE);
                                    return;
                                }
                                if ((!TextUtils.isEmpty(categoryId) || !TextUtils.isEmpty(classId))
                                        && nearbyButton.getVisibility() != View.VISIBLE) {
                                    nearbyButton.setVisibility(View.VISIBLE);
                                }
                                if (likeButton.getVisibility() != View.VISIBLE) {
                                    likeButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }
            };
        }
        if (locationTimer != null && locationTask != null) {
            locationTimer.schedule(locationTask, 0L, 1000L);
        }
    }

    /**
     * Same teardown as resetRouteState except that an active navigation is stopped rather than
     * cancelled.
     */
    private void stopNavigation() {
        if (simulationMode) {
            stopLocationTimer();
            myLocation = null;
            simulationMode = false;
            if (mapView != null) {
                mapView.setMyCurrentLocation(null);
            }
        }
        if (routeLayer.isNavigating()) {
            routeLayer.stopNavigation();
        }
        resetNavigationViews();
        startChosen = false;
        startMarker = null;
        endMarker = null;
        if (routeLayer != null) {
            routeLayer.clearLayer();
        }
        if (endpointMarkerLayer != null) {
            endpointMarkerLayer.clearLayer();
        }
    }

    /**
     * Writes distance and walk time to the navigation bar. The distance is rounded to one decimal
     * through decimalFormat, so 123.46 shows as 123.5, and the time value passed on is
     * formatWalkTime's text without its first character.
     */
    private void updateTime(float distance) {
        if (naviRbTimeText != null) {
            String walkTime = formatWalkTime(distance);
            String value = walkTime.substring(1);
            String text;
            if (walkTime.startsWith("")) {
                text = getString(MapKitStrings.lib_mapkit_title_walk_time_seconds,
                        "" + Double.parseDouble(decimalFormat.format(distance)), value);
            } else {
                text = getString(MapKitStrings.lib_mapkit_title_walk_time,
                        "" + Double.parseDouble(decimalFormat.format(distance)), value);
            }
            naviRbTimeText.setText(text);
        }
    }

    /**
     * Cancels and nulls both parts, since a cancelled Timer cannot schedule again and
     * startLocationTimer only builds missing ones.
     */
    private void stopLocationTimer() {
        if (locationTimer != null) {
            locationTimer.cancel();
            locationTimer = null;
        }
        if (locationTask != null) {
            locationTask.cancel();
            locationTask = null;
        }
    }

    /**
     * Cancels and nulls both parts so the next startPoiTimer builds a new timer and a task for the
     * new POI.
     */
    private void stopPoiTimer() {
        if (poiTimer != null) {
            poiTimer.cancel();
            poiTimer = null;
        }
        if (poiTimerTask != null) {
            poiTimerTask.cancel();
            poiTimerTask = null;
        }
    }

    /**
     * Aligns the alias, index, adapter selection and scroll position with floorId; a floor id
     * absent from floors leaves them unchanged.
     */
    private void syncFloorIndex() {
        for (int i = 0; i < floors.size(); i++) {
            if (!floors.get(i).getFloor().equals(floorId)) {
                continue;
            }
            floorAlias = floors.get(i).getFloorAlias();
            currentFloorIndex = i;
            floorAdapter.setSelectedIndex(i);
            floorAdapter.notifyDataSetChanged();
            floorList.scrollToPosition(currentFloorIndex);
            break;
        }
    }

    /**
     * Offers only a confirm button. It restores the overview panels and then stops navigation,
     * whose resetNavigationViews hides most of them again and clears both ends.
     */
    public void showQuitNavigationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, StyleIds.Theme_AppCompat_Light_Dialog_Alert);
        builder.setMessage(MapKitStrings.lib_mapkit_quit_guid);
        builder.setPositiveButton(MapKitStrings.lib_mapkit_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitNavigationPanel();
                stopNavigation();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Hides the pager, refreshes the other tabs' fragments and applies the picked item. Type 1
     * items are POI id lists: if a floor is set, floorId is cleared and mapView.loadMap is called
     * directly, bypassing loadMap's non-empty check, and onMapLoadOver highlights because
     * highlightPending is set; otherwise the ids are highlighted now. Other items go through
     * loadCategoryPois.
     */
    @Override
    public void onCategorySelected(CategoryItem item) {
        tabAdapter.refreshOtherFragments(currentTabIndex);
        categoryPager.setVisibility(View.GONE);
        selectedCategoryId = item.getCode();
        if (item.getType() == 1) {
            highlightPending = true;
            if (!floorId.equals("")) {
                floorId = "";
                mapView.loadMap(buildingId, floorId);
                return;
            }
            if (selectedCategoryId.indexOf(",") > 0) {
                String[] ids = selectedCategoryId.split(",");
                mapView.setHighLightWithPoiIds(ids, 0);
            } else {
                mapView.setHighLightWithPoiIds(new String[]{selectedCategoryId}, 0);
            }
        } else {
            highlightPending = false;
            loadCategoryPois(item.getCode());
        }
    }

    /**
     * Returns the screen to browsing: hides every route and navigation view, closes the POI panels
     * and stops the poll, shows search, and resets the endpoints, with the start falling back to
     * the user's position when known. The start and end labels go back to their hint texts and
     * colour.
     */
    public void resetNavigationViews() {
        if (goButtonLayout != null) {
            goButtonLayout.setVisibility(View.GONE);
        }
        if (startEndLayout != null) {
            startEndLayout.setVisibility(View.GONE);
        }
        if (naviBottomTipLayout != null) {
            naviBottomTipLayout.setVisibility(View.GONE);
        }
        if (fullPathText != null) {
            fullPathText.setVisibility(View.GONE);
        }
        if (goOnText != null) {
            goOnText.setVisibility(View.GONE);
        }
        if (naviTipsLayout != null) {
            naviTipsLayout.setVisibility(View.GONE);
        }
        if (navigateGoButton != null) {
            navigateGoButton.setVisibility(View.GONE);
        }
        if (searchButton != null) {
            searchButton.setVisibility(View.VISIBLE);
        }
        if (stubView != null) {
            stubView.setVisibility(View.GONE);
        }
        if (routeBookLayout != null) {
            routeBookLayout.setVisibility(View.GONE);
        }
        if (routeBookDrawer != null) {
            routeBookDrawer.collapse();
        }
        naviScroller.dismiss();
        stopPoiTimer();
        toiletScroller.dismiss();
        shopDrawer.hide();
        startPoi = null;
        if (myLocationPoi != null) {
            startPoi = myLocationPoi;
        }
        endPoi = null;
        startMarker = null;
        endMarker = null;
        if (endpointMarkerLayer != null) {
            endpointMarkerLayer.clearLayer();
        }
        navStartText.setText(MapKitStrings.lib_mapkit_pick_start);
        navEndText.setText(MapKitStrings.lib_mapkit_pick_end);
        navStartText.setTextColor(ContextCompat.getColor(this, ColorIds.hint_color));
        navEndText.setTextColor(ContextCompat.getColor(this, ColorIds.hint_color));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Code 302 comes from the AR navigation screen; code 301 comes
        // from both the search and the point-pick screens.
        if (resultCode == RESULT_OK) {
            POI poi = null;
            if (requestCode == 302) {
                if (data == null) {
                    return;
                }
                String buildId = data.getStringExtra("buildId");
                String floor = data.getStringExtra("floor");
                POI start;
                if (data.hasExtra("start")) {
                    start = (POI) data.getSerializableExtra("start");
                } else {
                    start = null;
                }
                if (data.hasExtra("end")) {
                    poi = (POI) data.getSerializableExtra("end");
                }
                // The map switches only when both building and floor are given and either differs
                // from what is shown.
                if (!TextUtils.isEmpty(buildId) && !TextUtils.isEmpty(floor)
                        && (!buildId.equals(mapView.getCurrentBuildId()) || !floor.equals(mapView.getCurrentFloor()))) {
                    buildingId = buildId;
                    floorId = floor;
                    loadMap();
                }
                // Without both ends the navigation is stopped and the screen reset.
                if (start == null || poi == null) {
                    stopNavigation();
                    return;
                }
                if (routeLayer != null && routeLayer.hasData()) {
                    routeLayer.clearLayer();
                }
                startPoi = start;
                endPoi = poi;
                if (mainHandler != null) {
                    mainHandler.sendEmptyMessage(401);
                }
            } else if (requestCode == 301) {
                if (data == null) {
                    return;
                }
                String action = data.getStringExtra("action");
                // show_map means the point is picked on the map: the next POI tap is taken by
                // onPoiSelected.
                if (!TextUtils.isEmpty(action) && action.equals("show_map")) {
                    pickingPoi = true;
                    return;
                }
                POI searchPoi = (POI) data.getSerializableExtra("poi");
                int count = 0;
                int myPoiMode = data.getIntExtra("mypoi", 0);
                POI pickedPoi = (POI) data.getSerializableExtra("selectpoi");
                POI pickedEnd = (POI) data.getSerializableExtra("endpoi");
                PoiCollection pois = (PoiCollection) data.getSerializableExtra("pois");
                data.getStringExtra("name");
                poiMarkerLayer.clearLayer();
                searchMarkerLayer.clearLayer();
                // A search result becomes the selection; 399 opens its panel once posted.
                if (searchPoi != null) {
                    poiNameText.setText(searchPoi.getName() == null ? "" : searchPoi.getName());
                    for (Floor floor : floors) {
                        if (floor.getFloor().equals(searchPoi.getFloor())) {
                            poiFloorText.setText(searchPoi.getFloor() != null ? "(" + floor.getFloorAlias() + ")" : "");
                            break;
                        }
                    }
                    // An off-floor result reloads that floor, and onMapLoadOver re-highlights
                    // selectedPoi there.
                    if (!searchPoi.getFloor().equals(mapView.getCurrentFloor())) {
                        floorId = searchPoi.getFloor();
                        loadMap();
                    } else {
                        mapView.setHighLightPoi(searchPoi.getPoiNO(), true, true);
                    }
                    selectedPoi = searchPoi;
                    if (mainHandler != null) {
                        mainHandler.sendEmptyMessage(399);
                    }
                    return;
                }
                if (pickedPoi == null) {
                    if (pickedEnd != null) {
                        if (!pickedEnd.getFloor().equals(mapView.getCurrentFloor())) {
                            buildingId = pickedEnd.getBuildId();
                            floorId = pickedEnd.getFloor();
                            loadMap();
                        } else {
                            mapView.moveToCenter(pickedEnd.getX(), pickedEnd.getY());
                        }
                        // An end picked without a known position only moves the map and warns;
                        // endPoi keeps its previous value.
                        if (myLocation == null) {
                            CustomToast.show(this, MapKitDrawables.mapkit_ic_tips_error,
                                    MapKitStrings.lib_mapkit_no_location);
                            return;
                        }
                        if (!poiMarkerLayer.isEmpty()) {
                            poiMarkerLayer.clearLayer();
                        }
                        endPoi = pickedEnd;
                        if (mainHandler != null) {
                            mainHandler.sendEmptyMessage(401);
                        }
                    } else {
                        // Any mode other than 302 shows a result list as markers and centers on
                        // the first item; an item without a name stops the handling before
                        // centering, keeping the markers added so far. Mode 302 uses the user's
                        // position as the end, unless the start is being picked.
                        if (302 != myPoiMode) {
                            if (pois != null) {
                                if (searchMarkerLayer != null) {
                                    searchMarkerLayer.clearLayer();
                                }
                                for (POI item : pois.getPois()) {
                                    if (count == 0) {
                                        poi = item;
                                    }
                                    String name = item.getName();
                                    if (name != null && !TextUtils.isEmpty(name)) {
                                        poiMarkerLayer.addMarker(new Marker(item, poiMarkerBitmap, poiMarkerBitmap,
                                                "poibitmap"));
                                        count++;
                                        continue;
                                    }
                                    return;
                                }
                                if (poi != null) {
                                    mapView.moveToCenter(poi.getX(), poi.getY());
                                }
                            }
                            return;
                        }
                        if (myLocationPoi == null) {
                            CustomToast.show(this, MapKitDrawables.mapkit_ic_tips_warning,
                                    MapKitStrings.lib_mapkit_no_location);
                            return;
                        }
                        if (selectMode != 300) {
                            endPoi = myLocationPoi;
                        }
                        if (mainHandler != null) {
                            mainHandler.sendEmptyMessage(401);
                        }
                    }
                } else {
                    // A picked POI fills the end selected by selectMode and becomes the selection
                    // before routing is requested.
                    if (selectMode == 300) {
                        startPoi = pickedPoi;
                    } else {
                        endPoi = pickedPoi;
                    }
                    selectedPoi = pickedPoi;
                    if (mainHandler != null) {
                        mainHandler.sendEmptyMessage(401);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the compass resets the map's camera.
        if (id == ViewIds.cv_compass) {
            if (mapView != null) {
                mapView.resetMap();
            }
        } else if (id == ViewIds.iv_up_arrow) {
            // The up arrow moves toward index 0 of floors and the down arrow toward the end; both
            // stop at the list ends.
            if (currentFloorIndex == 0) {
                return;
            }
            currentFloorIndex--;
            floorAdapter.setSelectedIndex(currentFloorIndex);
            floorAdapter.notifyDataSetChanged();
            floorList.scrollToPosition(currentFloorIndex);
            floorId = floors.get(currentFloorIndex).getFloor();
            floorAlias = floors.get(currentFloorIndex).getFloorAlias();
            if ((!TextUtils.isEmpty(categoryId) || !TextUtils.isEmpty(classId)) && poisByCategory.get(floorId) != null) {
                needCategoryHighlight = true;
            }
            loadMap();
        } else if (id == ViewIds.iv_down_arrow) {
            if (currentFloorIndex == floors.size() - 1) {
                return;
            }
            currentFloorIndex++;
            floorAdapter.setSelectedIndex(currentFloorIndex);
            floorAdapter.notifyDataSetChanged();
            floorList.scrollToPosition(currentFloorIndex);
            floorId = floors.get(currentFloorIndex).getFloor();
            floorAlias = floors.get(currentFloorIndex).getFloorAlias();
            if ((!TextUtils.isEmpty(categoryId) || !TextUtils.isEmpty(classId)) && poisByCategory.get(floorId) != null) {
                needCategoryHighlight = true;
            }
            loadMap();
        } else if (id == ViewIds.rl_loading) {
            return;
        } else if (id == ViewIds.sv_navi) {
            if (naviScroller.getVisibility() == View.VISIBLE) {
                naviScroller.dismiss();
            }
        } else if (id == ViewIds.iv_navi_rb_close) {
            if (!TextUtils.isEmpty(classId)) {
                categoryTabLayout.setVisibility(View.VISIBLE);
            }
            if (naviTipsLayout != null) {
                naviTipsLayout.setVisibility(View.GONE);
            }
            if (routeLayer != null && routeLayer.hasData()) {
                resetRouteState();
            }
            resetNavigationViews();
        } else if (id == ViewIds.tv_navi_go) {
            // Real navigation needs a known position; it turns simulation off on the route layer
            // and switches to guidance.
            if (myLocation != null) {
                routeLayer.setSimulationNavigation(false);
                routeLayer.changeToNavigation();
                hideNavigationPanels();
                return;
            }
            CustomToast.show(this, MapKitDrawables.mapkit_ic_tips_error, MapKitStrings.lib_mapkit_no_location);
        } else if (id == ViewIds.tv_look_full_path) {
            if (navigateGoButton != null) {
                navigateGoButton.setVisibility(View.GONE);
            }
            if (fullPathText != null) {
                fullPathText.setVisibility(View.GONE);
            }
            if (goOnText != null) {
                goOnText.setVisibility(View.VISIBLE);
            }
            // Location mode 2 is set, and the overview fits only the path points on the shown
            // floor into the map area minus a 90 dp top band and a 50 dp bottom band.
            mapView.setLocationMode(2);
            List<Location> routePaths = new ArrayList<>();
            for (NavigatePoint point : routeLayer.getNavigateRoutePoints()) {
                if (point.getFloor().equals(mapView.getCurrentFloor())) {
                    routePaths.add(new Location(point.getX(), point.getY()));
                }
            }
            // 指定地图展示区域
            mapView.showPathOverview(routePaths, new Rect(0, Utils.dp2px(this, 90.0F), mapView.getWidth(),
                    mapView.getHeight() - Utils.dp2px(this, 50.0F)));
        } else if (id == ViewIds.tv_navi_go_on) {
            if (navigateGoButton != null) {
                navigateGoButton.setVisibility(View.GONE);
            }
            if (fullPathText != null) {
                fullPathText.setVisibility(View.VISIBLE);
            }
            if (goOnText != null) {
                goOnText.setVisibility(View.GONE);
            }
            if (myLocation != null) {
                // Going on recenters on the user when a position is known and switches to location
                // mode 3 at the default zoom.
                mapView.moveToCenter(myLocation.getX(), myLocation.getY());
            }
            mapView.setLocationMode(3);
            if (mapView != null) {
                mapView.setScaleLevel(8.0F);
            }
        } else if (id == ViewIds.ll_navi_on) {
            // 地图上清除所有entry
            if (!poiMarkerLayer.isEmpty()) {
                poiMarkerLayer.clearLayer();
            }
            // The selected POI becomes the end, routing is requested through 401, and a click
            // carrying the end's key is reported.
            endPoi = selectedPoi;
            if (mainHandler != null) {
                mainHandler.sendEmptyMessage(401);
            }
            RouteParams params = new RouteParams();
            params.setEventType("click");
            params.setSessionId(sessionId);
            params.setTime(GeoConverter.formatUtcNow());
            params.setPoiKey("");
            params.setContent("");
            params.setCategory("normal");
            params.setContentType("text");
            params.setPoiKeys(new String[]{endPoi.getBuildId() + "_" + endPoi.getFloor() + "_" + endPoi.getPoiNO()});
            if (myLocation == null) {
                params.setLatitude(0.0);
                params.setLongitude(0.0);
                MapApi.reportUserAction(params);
                return;
            }
            double lat = GeoConverter.toLatitude(myLocation.getX(), -myLocation.getY());
            double lon = GeoConverter.toLongitude(myLocation.getX(), -myLocation.getY());
            params.setLatitude(lat);
            params.setLongitude(lon);
            MapApi.reportUserAction(params);
        } else if (id == ViewIds.ll_navi_start) {
            // 地图上清除所有entry
            if (!poiMarkerLayer.isEmpty()) {
                poiMarkerLayer.clearLayer();
            }
            // The selected POI becomes the start, and startChosen stops later location updates
            // from replacing it.
            startPoi = selectedPoi;
            startChosen = true;
            if (mainHandler == null) {
                return;
            }
            mainHandler.sendEmptyMessage(401);
        } else if (id == ViewIds.iv_goback) {
            finish();
        } else if (id == ViewIds.iv_loc) {
            // Requires Bluetooth. During navigation it sets mode 3, with a drawn route mode 1;
            // otherwise it centers on the user, or switches building and floor to the user's and
            // reloads both the map and the building details.
            if (!Utils.isBluetoothEnable()) {
                showBluetoothDialog();
                return;
            }
            if (routeLayer != null && routeLayer.isNavigating()) {
                if (mapView.getLocationMode() != 3) {
                    mapView.setLocationMode(3);
                }
                return;
            }
            if (routeLayer != null && routeLayer.hasData()) {
                if (mapView.getLocationMode() != 1) {
                    mapView.setLocationMode(1);
                }
                return;
            }
            if (myLocation == null) {
                CustomToast.show(this, MapKitDrawables.mapkit_ic_tips_warning, MapKitStrings.lib_mapkit_no_location);
                return;
            }
            if (mapView != null) {
                if (mapView.getScaleLevel() < 8.0F) {
                    mapView.setScaleLevel(8.0F);
                }
                if (myLocation.getBuildID().equals(mapView.getCurrentBuildId())
                        && myLocation.getFloor().equals(mapView.getCurrentFloor())) {
                    mapView.moveToCenter(myLocation.getX(), Math.abs(myLocation.getY()));
                    return;
                }
                resetNavigationViews();
                buildingId = myLocation.getBuildID();
                floorId = myLocation.getFloor();
                loadMap();
                loadBuildDetail();
            }
        } else if (id == ViewIds.tv_search) {
            if (TextUtils.isEmpty(buildingId) || TextUtils.isEmpty(floorId)) {
                return;
            }
            // Without a position the screen center is converted to map coordinates; y is sent as
            // text with a leading minus sign added.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int centerX = metrics.widthPixels / 2;
            int centerY = metrics.heightPixels / 2;
            String x;
            String y;
            if (myLocation == null) {
                Location location = mapView.toLocationCoordinate(centerX, centerY);
                x = String.valueOf(location.getX());
                y = "-" + String.valueOf(location.getY());
            } else {
                x = String.valueOf(myLocation.getX());
                y = "-" + String.valueOf(myLocation.getY());
            }
            Intent intent = new Intent(this, MapKitASearchActivity.class);
            intent.putExtra("buildId", buildingId);
            intent.putExtra("floor", floorId);
            intent.putExtra("x", x);
            intent.putExtra("y", y);
            intent.putExtra("floorAlias", (Serializable) floors);
            startActivityForResult(intent, 301);
        } else if (id == ViewIds.iv_back_arrow) {
            if (!TextUtils.isEmpty(classId)) {
                categoryTabLayout.setVisibility(View.VISIBLE);
            }
            if (routeLayer != null && routeLayer.hasData()) {
                resetRouteState();
            }
            resetNavigationViews();
        } else if (id == ViewIds.tv_navi_ar) {
            if (myLocation == null) {
                CustomToast.show(this, MapKitDrawables.mapkit_ic_tips_error, MapKitStrings.lib_mapkit_no_location);
                return;
            }
            // The AR navigation screen returns through request code 302 with its chosen building,
            // floor and ends.
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
                    new String[]{"android.permission.CAMERA"}, new PermissionsResultAction() {
                @Override
                public void onDenied(String permission) {
                    Toast.makeText(MapKitHomeActivity.this, "AR导航需要开启相机权限才可使用", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onGranted() {
                    Intent intent = new Intent(MapKitHomeActivity.this, ArHomeActivity.class);
                    intent.putExtra("buildId", buildingId);
                    intent.putExtra("floor", floorId);
                    intent.putExtra("floorAlias", true);
                    if (endPoi != null) {
                        intent.putExtra("end", endPoi);
                    }
                    startActivityForResult(intent, 302);
                }
            });
        } else if (id == ViewIds.tv_nav_start) {
            if (naviScroller != null) {
                naviScroller.dismiss();
            }
            if (toiletScroller != null) {
                toiletScroller.dismiss();
                stopPoiTimer();
            }
            if (shopDrawer != null) {
                shopDrawer.hide();
            }
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int centerX = metrics.widthPixels / 2;
            int centerY = metrics.heightPixels / 2;
            String x;
            String y;
            if (myLocation == null) {
                Location location = mapView.toLocationCoordinate(centerX, centerY);
                x = String.valueOf(location.getX());
                y = "-" + String.valueOf(location.getY());
            } else {
                x = String.valueOf(myLocation.getX());
                y = "-" + String.valueOf(myLocation.getY());
            }
            // selectMode is set before launching so the result and a later map pick know which end
            // to fill.
            selectMode = 300;
            Intent intent = new Intent(this, MapKitSelectPoiActivity.class);
            intent.putExtra("buildId", buildingId);
            intent.putExtra("floor", floorId);
            intent.putExtra("x", x);
            intent.putExtra("y", y);
            intent.putExtra("selectmode", 300);
            intent.putExtra("floorAlias", (Serializable) floors);
            startActivityForResult(intent, 301);
        } else if (id == ViewIds.tv_nav_end) {
            if (naviScroller != null) {
                naviScroller.dismiss();
            }
            if (toiletScroller != null) {
                toiletScroller.dismiss();
                stopPoiTimer();
            }
            if (shopDrawer != null) {
                shopDrawer.hide();
            }
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int centerX = metrics.widthPixels / 2;
            int centerY = metrics.heightPixels / 2;
            String x;
            String y;
            if (myLocation == null) {
                Location location = mapView.toLocationCoordinate(centerX, centerY);
                x = String.valueOf(location.getX());
                y = "-" + String.valueOf(location.getY());
            } else {
                x = String.valueOf(myLocation.getX());
                y = "-" + String.valueOf(myLocation.getY());
            }
            selectMode = 301;
            Intent intent = new Intent(this, MapKitSelectPoiActivity.class);
            intent.putExtra("buildId", buildingId);
            intent.putExtra("floor", floorId);
            intent.putExtra("x", x);
            intent.putExtra("y", y);
            intent.putExtra("selectmode", 301);
            intent.putExtra("floorAlias", (Serializable) floors);
            startActivityForResult(intent, 301);
        } else if (id == ViewIds.iv_switch) {
            // startChosen becomes true even when nothing is swapped, so later location updates no
            // longer overwrite startPoi.
            startChosen = true;
            if (startPoi != null) {
                if (endPoi != null) {
                    POI temp = startPoi;
                    startPoi = endPoi;
                    endPoi = temp;
                } else {
                    Toast.makeText(this, MapKitStrings.lib_mapkit_pick_start, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, MapKitStrings.lib_mapkit_pick_end, Toast.LENGTH_SHORT).show();
            }
            if (mainHandler == null) {
                return;
            }
            mainHandler.sendEmptyMessage(401);
        } else if (id == ViewIds.tv_navi_simulation) {
            simulationMode = true;
            showLoading(getString(MapKitStrings.lib_mapkit_loading_simulation));
            // After the overlay shows, the switch to simulated navigation waits 2 s on
            // mainHandler. The timer feed starts only without Bluetooth; with it, real updates
            // arrive and onReceiveLocation replaces them with route points.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    routeLayer.setSimulationNavigation(true);
                    routeLayer.changeToNavigation();
                    // 切换底部导航栏
                    hideNavigationPanels();
                    if (!Utils.isBluetoothEnable()) {
                        startLocationTimer();
                    }
                }
            }, 2000L);
        } else if (id == ViewIds.iv_ar) {
            if (myLocation == null) {
                CustomToast.show(this, MapKitDrawables.mapkit_ic_tips_error, MapKitStrings.lib_mapkit_no_location);
                return;
            }
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
                    new String[]{"android.permission.CAMERA"}, new PermissionsResultAction() {
                @Override
                public void onDenied(String permission) {
                    Toast.makeText(MapKitHomeActivity.this, "AR功能需要开启相机权限才可使用", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onGranted() {
                    Intent intent = new Intent(MapKitHomeActivity.this, ArHomeActivity.class);
                    intent.putExtra("buildId", buildingId);
                    intent.putExtra("floor", floorId);
                    intent.putExtra("floorAlias", true);
                    startActivity(intent);
                }
            });
        } else if (id == ViewIds.ll_shop_navi_on) {
            // 地图上清除所有entry
            if (!poiMarkerLayer.isEmpty()) {
                poiMarkerLayer.clearLayer();
            }
            endPoi = selectedPoi;
            if (mainHandler != null) {
                mainHandler.sendEmptyMessage(401);
            }
            RouteParams params = new RouteParams();
            params.setEventType("click");
            params.setSessionId(sessionId);
            params.setTime(GeoConverter.formatUtcNow());
            params.setPoiKey("");
            params.setContent("");
            params.setCategory("normal");
            params.setContentType("text");
            params.setPoiKeys(new String[]{endPoi.getBuildId() + "_" + endPoi.getFloor() + "_" + endPoi.getPoiNO()});
            if (myLocation == null) {
                params.setLatitude(0.0);
                params.setLongitude(0.0);
                MapApi.reportUserAction(params);
                return;
            }
            double lat = GeoConverter.toLatitude(myLocation.getX(), -myLocation.getY());
            double lon = GeoConverter.toLongitude(myLocation.getX(), -myLocation.getY());
            params.setLatitude(lat);
            params.setLongitude(lon);
            MapApi.reportUserAction(params);
        } else if (id == ViewIds.ll_toilet_navi_on) {
            // 地图上清除所有entry
            if (!poiMarkerLayer.isEmpty()) {
                poiMarkerLayer.clearLayer();
            }
            // The selected toilet becomes the end and routing is requested, without a report.
            endPoi = selectedPoi;
            if (mainHandler == null) {
                return;
            }
            mainHandler.sendEmptyMessage(401);
        } else if (id == ViewIds.tv_shop_score) {
            // The shop panel is closed before the rating dialog opens; the dialog reopens the POI
            // detail when it ends.
            shopLayout.setVisibility(View.GONE);
            shopDrawer.hide();
            showScoreDialog();
        } else if (id == ViewIds.tv_near) {
            String searchCategoryId;
            // Uses categoryId when set, otherwise the item picked in the classId tabs; outside
            // category mode it does nothing.
            if (!TextUtils.isEmpty(categoryId)) {
                searchCategoryId = categoryId;
            } else {
                if (TextUtils.isEmpty(classId)) {
                    return;
                }
                searchCategoryId = selectedCategoryId;
            }
            loadNearestPoi(searchCategoryId);
        } else if (id == ViewIds.iv_like) {
            showRecommendedShops();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is added before the content view is set. init runs from either
        // permission callback behind the same hasAllPermissions check, so setup starts only
        // through this permission step.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.mapkit_a_home_lay);
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION"}, new PermissionsResultAction() {
            @Override
            public void onDenied(String permission) {
                if (PermissionsManager.hasAllPermissions(MapKitHomeActivity.this, new String[]{})) {
                    init();
                }
            }

            @Override
            public void onGranted() {
                if (PermissionsManager.hasAllPermissions(MapKitHomeActivity.this, new String[]{})) {
                    init();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the location service and its listener, drops pending handler messages and
        // unregisters the handler, then cancels both timers so no task keeps touching the finished
        // screen.
        super.onDestroy();
        LocationApp.getInstance().stop();
        LocationApp.getInstance().unRegisterLocationListener(this);
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            Handlerlist.getInstance().remove(mainHandler);
        }
        stopPoiTimer();
        stopLocationTimer();
    }

    /**
     * Processes each update from the location service: in simulation it swaps in the next route
     * point, then accepts only error-free updates in the current building, refreshing the user
     * POI, the start when not chosen, the remaining-time text during navigation, and the nearby
     * and recommendation buttons.
     */
    @Override
    public void onReceiveLocation(RMLocation location) {
        if (locationInfoText != null) {
            locationInfoText.setVisibility(View.GONE);
            locationInfoText.setText(location.toString());
        }
        if (simulationMode) {
            if (navigatePoints != null && navigatePoints.size() > 0) {
                location.error = 0;
                location.setBuildID(buildingId);
                location.setFloor(floorId);
                location.setX(navigatePoints.get(0).getX());
                location.setY(navigatePoints.get(0).getY());
                location.setFloor(navigatePoints.get(0).getFloor());
                location.setBuildID(navigatePoints.get(0).getBuildId());
                navigatePoints.remove(0);
            }
        }
        if (location.error == 0) {
            // An update from another building clears the position and hides the buttons that need
            // it.
            if (!location.getBuildID().equals(buildingId)) {
                myLocation = null;
                mapView.setMyCurrentLocation(null);
                nearbyButton.setVisibility(View.GONE);
                likeButton.setVisibility(View.GONE);
                return;
            }
            // The first real update waits for the map to finish loading; only then, and only when
            // the intent gave no target, does it center on the user or switch to the update's
            // floor. firstLocation stays true while the map loads, so the next update retries.
            if (firstLocation && !simulationMode) {
                if (!mapView.isLoadOver()) {
                    return;
                }
                firstLocation = false;
                if (TextUtils.isEmpty(shopName) && endPoi == null && TextUtils.isEmpty(pendingPoiId)) {
                    if ((highlightPoiIds == null || highlightPoiIds.length == 0) && TextUtils.isEmpty(categoryId) && TextUtils.isEmpty(classId)) {
                        // 定位结果返回的楼层和当前楼层不一致，设置楼层索引并且重新加载地图
                        if (location.getFloor().equals(floorId)) {
                            mapView.moveToCenter(location.getX(), Math.abs(location.getY()));
                        } else {
                            floorId = location.getFloor();
                            loadMap();
                        }
                    }
                }
            }
            if (mapView != null) {
                Log.d("HomeLocation", location.toString());
                myLocationPoi = new POI(location.getBuildID(), location.getFloor(), 0,
                        getString(MapKitStrings.lib_mapkit_my_location), location.getX(), location.getY());
                myLocation = location;
                mapView.setMyCurrentLocation(location);
                if (!startChosen) {
                    startPoi = myLocationPoi;
                    if (navStartText != null && !startPoi.getName().equals(navStartText.getText().toString())) {
                        navStartText.setText(startPoi.getName());
                        navStartText.setTextColor(Color.BLACK);
                    }
                    // The automatic route request happens at most once, and only when the intent
                    // gave a flag and an end.
                    if (autoRoutePending && !TextUtils.isEmpty(launchFlag)) {
                        autoRoutePending = false;
                        if (mainHandler != null && endPoi != null) {
                            mainHandler.sendEmptyMessage(401);
                        }
                    }
                }
                if (routeLayer != null && routeLayer.isNavigating()) {
                    // During navigation an update on another floor reloads that floor and skips
                    // the rest until the map matches.
                    if (!location.getFloor().equals(mapView.getCurrentFloor())) {
                        // 当前用户所在楼层，而地图当前显示不是这个楼层 重新加载地图相应楼层
                        mapView.loadMap(mapView.getCurrentBuildId(), location.getFloor());
                        return;
                    }
                    nearbyButton.setVisibility(View.GONE);
                    likeButton.setVisibility(View.GONE);
                    List<NavigatePoint> navigateRoutePoints = routeLayer.getNavigateRoutePoints();
                    if (navigateRoutePoints != null && !navigateRoutePoints.isEmpty()) {
                        float remainDistance = 0.0F;
                        for (int i = 0; i < navigateRoutePoints.size() - 1; i++) {
                            NavigatePoint pt = navigateRoutePoints.get(i);
                            NavigatePoint pt2 = navigateRoutePoints.get(i + 1);
                            remainDistance += RMathUtils.distance(pt.getX(), pt.getY(), pt2.getX(), pt2.getY());
                        }
                        updateTime(remainDistance + RMathUtils.distance(location.getX(), Math.abs(location.getY()),
                                navigateRoutePoints.get(0).getX(), navigateRoutePoints.get(0).getY()));
                    }
                    return;
                }
                if (routeLayer != null && routeLayer.hasData()) {
                    nearbyButton.setVisibility(View.GONE);
                    likeButton.setVisibility(View.GONE);
                    return;
                }
                if ((!TextUtils.isEmpty(categoryId) || !TextUtils.isEmpty(classId))
                        && nearbyButton.getVisibility() != View.VISIBLE) {
                    nearbyButton.setVisibility(View.VISIBLE);
                }
                if (likeButton.getVisibility() != View.VISIBLE) {
                    likeButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // A failed update clears the position and hides the buttons that need it.
            myLocation = null;
            nearbyButton.setVisibility(View.GONE);
            likeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Registers for updates on each start; the only unregister is in onDestroy, so updates
        // keep arriving while the screen is stopped.
        super.onStart();
        LocationApp.getInstance().registerLocationListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Offers to open the system Bluetooth settings in a new task; a missing settings screen is
     * caught and logged.
     */
    public void showBluetoothDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, StyleIds.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(MapKitStrings.lib_mapkit_tips);
        builder.setMessage(MapKitStrings.lib_mapkit_open_bth);
        builder.setPositiveButton(MapKitStrings.lib_mapkit_open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 打开蓝牙设置
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(MapKitStrings.lib_mapkit_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Pager adapter over categoryFragments and categoryTitles that records each page's fragment
     * tag, so refreshOtherFragments can reach the fragments through the FragmentManager.
     */
    final class CategoryPagerAdapter extends FragmentPagerAdapter {
        List<String> fragmentTags = new ArrayList<>();
        private FragmentManager fragmentManager;

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        private String makeFragmentName(int viewId, long id) {
            // Builds the tag in the android:switcher:viewId:id form that FragmentPagerAdapter uses
            // when it adds a page, with the position as the id.
            return "android:switcher:" + viewId + ":" + id;
        }

        @Override
        public int getCount() {
            return categoryFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categoryTitles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String tag = makeFragmentName(container.getId(), position);
            // Tags are recorded once each, in the order pages are instantiated.
            if (!fragmentTags.contains(tag)) {
                fragmentTags.add(tag);
            }
            return super.instantiateItem(container, position);
        }

        @Override
        public TagFragment getItem(int position) {
            return categoryFragments.get(position);
        }

        public void refreshOtherFragments(int position) {
            // i indexes the recorded tags rather than tab positions, so skipping i == position
            // skips the tag recorded at that index.
            for (int i = 0; i < fragmentTags.size(); i++) {
                if (i != position) {
                    ((TagFragment) fragmentManager.findFragmentByTag(fragmentTags.get(i))).refresh();
                }
            }
        }
    }

    /**
     * Main-thread handler that holds the screen weakly; messages arriving after the screen has
     * been collected are ignored.
     */
    static class ActivityHandler extends Handler {
        private WeakReference<MapKitHomeActivity> activityRef;

        public ActivityHandler(MapKitHomeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            MapKitHomeActivity activity = activityRef.get();
            if (activity != null) {
                switch (message.what) {
                    case 100: {
                        // Status codes from the map are mapped to log text; unknown statuses
                        // return without a second log line.
                        int status = message.arg1;
                        Log.e("prtmap", "" + status);
                        String text;
                        if (status == 1) {
                            text = "";
                        } else if (status == 903) {
                            text = "" + (String) message.obj;
                        } else if (status == 904) {
                            text = "地图下载成功";
                        } else if (status == 905) {
                            text = "地图下载失败";
                        } else if (status == 906) {
                            text = "地图更新成功";
                        } else if (status == 907) {
                            text = "地图更新失败";
                        } else if (status == 2) {
                            text = "地图加载完成";
                        } else {
                            if (status != 902) {
                                return;
                            }
                            text = "";
                        }
                        Log.e("prtmap", text);
                        break;
                    }
                    case 399:
                        // Opens the detail panels and the pop view for selectedPoi.
                        activity.showPoiDetail(activity.selectedPoi);
                        activity.showPopView();
                        break;
                    case 401:
                        // Draws both endpoint markers, hides the category tabs and, once both ends
                        // exist, starts routing and resets the location icon.
                        activity.showStartMarker();
                        activity.showEndMarker();
                        activity.categoryTabLayout.setVisibility(View.GONE);
                        // 请求步行路线
                        if (activity.startPoi != null && activity.endPoi != null) {
                            activity.startRoute();
                            activity.mapView.setLocationIcon(activity.myLocationBitmap);
                        }
                        break;
                    case 402:
                        activity.showPopView();
                        break;
                    case 403:
                        // Hands the new floor list to the adapter and scrolls to one entry before
                        // currentFloorIndex.
                        activity.floorAdapter.setFloors(activity.floors);
                        activity.floorList.scrollToPosition(activity.currentFloorIndex - 1);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
