/*
 * Runs an indoor map screen. It reads the building, floor and target extras from the launching
 * Intent, loads the building's floor list and the map, and follows the user's position from the
 * location service. The user can pick a start and an end, plan a route, then walk it live, in
 * simulation or on an AR screen. Many state changes travel as ActivityHandler messages: 399 opens
 * the POI card, 401 redraws the markers and plans, 402 redraws the pop view and 403 fills the
 * floor list. Work that needs a loaded floor waits in flags such as pendingRouteAfterLoad and
 * pendingHighlightClass and runs in onMapLoadOver. init is reached from the permission callbacks
 * in onCreate and must run before anything else.
 */
package com.veltara.mapkit;

import android.Manifest;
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
import android.text.Layout;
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

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.veltara.mapkit.adapter.FloorAdapter;
import com.veltara.mapkit.adapter.RouteBookEnglishAdapter;
import com.veltara.mapkit.adapter.ShopAdapter;
import com.veltara.mapkit.tagview.TagFragment;
import com.veltara.mapkit.model.CategoryItem;
import com.veltara.mapkit.model.PoiCollection;
import com.veltara.mapkit.model.PoiDetail;
import com.veltara.mapkit.model.RouteGuide;
import com.veltara.mapkit.model.RouteInstruction;
import com.veltara.mapkit.model.RouteItem;
import com.veltara.mapkit.model.RouteBookNode;
import com.veltara.mapkit.model.RouteParams;
import com.veltara.mapkit.request.MapApi;
import com.veltara.mapkit.request.PoiInfoCallback;
import com.veltara.mapkit.request.PoiInfoResult;
import com.veltara.mapkit.request.PoiListCallback;
import com.veltara.mapkit.request.PoiListResult;
import com.veltara.mapkit.request.RecommendPoiCallback;
import com.veltara.mapkit.request.RecommendPoiResult;
import com.veltara.mapkit.request.NearestPoiCallback;
import com.veltara.mapkit.request.NearestPoiResult;
import com.veltara.mapkit.request.ResponseCallback;
import com.veltara.mapkit.request.ScoreCallback;
import com.veltara.mapkit.request.SearchResponse;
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
import com.solrotro.libnar.ArHomeEnActivity;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 功能描述：主页面
* */
public class MapKitHomeEnActivity extends AppCompatActivity implements RMLocationListener, View.OnClickListener, TagFragment.CategoryListener {

    /**
     * Read from the sessionid extra and sent as the toName of each user-action report built in
     * this class: POI taps, navigate buttons, recommended shops, the shop dialog close and
     * selectPoiById.
     */
    private String mUserSessionId;

    private MapView mapView;
    private CompassView compassView;

    private TextView titleView;
    private TextView loadingText;
    private ImageView loadingIcon;
    private RelativeLayout loadingLayout;
    private TextView walkTipView; // 步行时间提示
    private TextView floorView;
    private TextView poiNameView;   //POI名称
    private TextView poiFloorView;  //POI楼层
    private TextView searchView;
    private View stubView;
    private TextView locInfoView;
    //底部按钮
    private LinearLayout goLayout; // 底部开始导航按钮层布局

    private RelativeLayout shopLayout;
    private UISimpleHalfDrawer shopDrawer;

    private UISimpleDrawer routeBookDrawer;
    //导航tip
    private RelativeLayout naviTipsLayout;
    private RelativeLayout naviBottomTip;
    private ImageView naviRbIcon;
    private TextView naviRbEnd;
    private TextView naviRbTips;
    private TextView naviRbNode;
    private TextView naviRbTime;
    private TextView naviRbClose;
    //路书
    private RelativeLayout routeBookLayout;
    private RecyclerView routeBookList;
    private RouteBookEnglishAdapter routeBookAdapter;

    //楼层列表
    private RecyclerView floorListView;
    private FloorAdapter floorAdapter;
    private ImageView downArrow;
    private ImageView upArrow;
    /**
     * Index into floors for the floor shown. Floor-list clicks, the up and down arrows and
     * scrollFloorListToCurrent keep it in step with floor. The arrows bound it to the range 0
     * through floors.size() - 1.
     */
    private int currentFloorIndex;

    private MyCQScrollerView naviScroller;
    private MyCQScrollerView toiletScroller;

    /**
     * True until the first onMapLoadOver. That call uses it to apply the launch targets once:
     * shopName, poiId, poiIdList and categoryId. Later loads skip that block.
     */
    private boolean firstMapLoad = true;
    /**
     * Lets a non-empty flag extra start route planning once. This happens on the first fix that
     * arrives while no start has been chosen. The flag is cleared on that fix even when no end POI
     * exists, so a late end is not planned automatically.
     */
    private boolean autoStartPending = true;
    /**
     * Cleared by the first real, non-simulated fix seen after the map has finished loading. That
     * fix may center the camera or switch floor; later fixes never do.
     */
    private boolean firstLocationPending = true;
    /**
     * Position of the selected category tab. onCategorySelected passes it to refreshOtherFragments
     * so the other tabs are refreshed.
     */
    private int selectedTab;

    //导航栏起终点
    private LinearLayout startEndLayout;
    private ImageView naviStartView;
    private ImageView switchView;
    private TextView startView;
    private TextView endView;
    //返回箭头
    private ImageView backArrow;
    private ImageView backButton;
    private ImageView arButton; // AR导航按钮
    private ImageView locButton; // 定位按钮
    private TextView simulationView;

    private TextView nearView;
    private ImageView likeIcon;

    private LinearLayout naviOnLayout;
    //导览tip
    private TextView goOnView;
    private TextView fullPathView;

    private ImageView shopIcon; // 店铺图片
    private TextView shopNameView; // 店铺名称
    private TextView shopFloorView; // 店铺楼层
    private TextView shopScoreView; // 店铺评分
    private TextView shopPhoneView; // 店铺电话
    private TextView shopTimeView; // 店铺服务时间
    private TextView shopDescView; // 店铺简介
    private TextView shopDesc1View; // 店铺简介

    private LinearLayout shopNaviLayout;

    private TextView naviArView; // AR导航按钮
    private TextView naviGoView; // 导航按钮

    /**
     * Building of the map being shown or about to load. It starts as the buildingId extra, but
     * onMapLoadOver overwrites it from mapView, and floor or building switches change it too.
     * buildingId keeps the launch value for the location service, search and category requests.
     */
    private String buildId = "";
    /**
     * Raw building id from the launch Intent. It is never reassigned after readIntentExtras, so
     * requests that must target the launch building use it rather than buildId.
     */
    private String buildingId;
    /**
     * Floor code to load. loadMapData does nothing while it or buildId is empty, and onMapLoadOver
     * resets it from the map after each load.
     */
    private String floor = "";
    /**
     * Display alias of floor. The POI card's bracketed floor label is compared against it in
     * onMapLoadOver to decide whether the card still belongs to the floor shown.
     */
    private String floorAlias = "";
    private String shopName;
    /**
     * The navigate, set-as-start and score actions act on this POI. The shop and toilet reply
     * handlers drop any reply for a POI that no longer matches it.
     */
    private POI selectedPoi; // 当前选中的POI
    /**
     * Route end. It comes from the endpoi extra at launch and is replaced by map picks, search
     * results, navigate buttons and the swap button. Message 401 plans a route once both ends are
     * set.
     */
    private POI endPoi;
    /**
     * Route start. While startChosen is false, each accepted location fix resets it to
     * myLocationPoi, so by default the route starts at the user.
     */
    private POI startPoi;
    /**
     * Replaced by the list in the building detail response. floorAdapter keeps the list it was
     * built with until message 403 passes it the new one.
     */
    private List<Floor> floors = new ArrayList<>();

    //终点标记
    private Marker endMarker;
    private Bitmap endMarkerBitmap;

    //起点标记
    private Marker startMarker;
    private Bitmap startMarkerBitmap;

    /**
     * Icon of the user's position. initMap hands it to the map, and message 401 sets it again
     * after each route request.
     */
    private Bitmap myLocationBitmap;
    /**
     * Icon for markers added from a list of search results in onActivityResult, used for both
     * their normal and pressed states.
     */
    private Bitmap poiBitmap;
    private Bitmap compassBitmap;

    //我的位置(起点)
    private POI myLocationPoi;
    /**
     * Set only by onReceiveLocation, for a fix inside the shown building. It is cleared by a
     * failed or foreign fix and when a simulation ends. Many buttons refuse to act while it is
     * null.
     */
    private RMLocation currentLocation; // 当前用户位置
    /**
     * Set by the set-as-start button and the swap button. stopNavigation and resetRouteState clear
     * it, after which fixes drive the start again.
     */
    private boolean startChosen = false; // 是否已选定起点

    // 应用启动时读取的标识符
    private String categoryId;
    /**
     * When present it hides the search button, builds the category tabs and brings the tabs back
     * after a route is closed.
     */
    private String classId;      // 大类id（逗号分隔）
    /**
     * Sent with recommendation requests and with submitted scores.
     */
    private String openId;       // 用户openId

    // 首次地图加载时高亮POI的方式
    private String pendingPoiId; // 待选中的POI编号
    /**
     * Highlighted together on the first map load. An index past the end of the array falls back to
     * 0, so with 3 ids an index of 5 centers on the first.
     */
    private String[] highlightPoiIds; // 通过ID要高亮的POI列表
    private int centerIndex = 0;

    // 高亮类别或分组的标志
    private boolean pendingHighlightClass = false;
    private POI pendingCenterPoi = null; // 高亮类别时要居中跳转到的目标POI

    // 分类搜索结果暂存map，以floor为key
    private Map<String, List<POI>> poiCategoryMap = new HashMap<>();
    /**
     * Sorted, de-duplicated category ids of the POIs last returned by loadCategoryPois. They are
     * passed to setHighLightWithClassIds whenever a class highlight is applied.
     */
    private String[] highlightClassIds = {};

    /**
     * Set when a type-1 category is chosen, so each onMapLoadOver re-highlights the POI ids in
     * selectedCategoryId. Choosing another category type clears it.
     */
    private boolean highlightPending = false;
    /**
     * Code of the last category chosen in the tabs. It may hold several POI ids joined by commas.
     * When only classId was supplied, it is the category the near button searches.
     */
    private String selectedCategoryId;

    /**
     * Drives the one-second simulated location feed. The simulation button starts it only when
     * Bluetooth is off. Arrival in simulation, stopNavigation, resetRouteState and onDestroy stop
     * it.
     */
    private Timer locationTimer;
    private TimerTask locationTimerTask;

    /**
     * Copy of the planned path points. In simulation each fix takes the first point and removes
     * it, so the list shrinks by one point per fix.
     */
    private List<NavigatePoint> routePoints;
    /**
     * True from the simulation button until stopNavigation or resetRouteState. While it is set,
     * both the real and the timer location paths replace fixes with path points.
     */
    private boolean simulating = false;

    /**
     * Which end a pick fills: 300 fills the start and any other value, 301 in practice, fills the
     * end. The start and end fields set it before opening the selection screen, and onPoiSelected
     * and onActivityResult read it.
     */
    private int selectMode;

    // ========== 模块化组件 ==========
    private MarkerLayer poiMarkerLayer;    // POI标记层
    private RouteLayer routeLayer;        // 路线导航层
    private MarkerLayer routeMarkerLayer; // 起终点标记层
    private MarkerLayer tempMarkerLayer;  // 临时标记层
    /**
     * ActivityHandler bound to this activity. It is null until init runs, registered with
     * Handlerlist in initMap and removed in onDestroy. Most senders check it for null first.
     */
    private Handler handler;

    // ========== POI信息面板组件 ==========
    private PopView popView;                 // POI弹窗视图
    /**
     * Value of the flag extra. When it is non-empty, the first location fix triggers route
     * planning toward endPoi (see autoStartPending).
     */
    private String flag = "";
    /**
     * Set when a recommended shop on another floor is tapped. onMapLoadOver then selects
     * pendingPoiId with reporting and clears both.
     */
    private boolean pendingShopNavigation = false;
    /**
     * Set when the start is on a floor other than the one shown. onMapLoadOver plans the route
     * once that floor has loaded, so planning runs against the right floor.
     */
    private boolean pendingRouteAfterLoad = false;
    // 等待在地图上点选POI
    private boolean waitingPoiPick = false;

    private TextView waterView;
    private TextView tempView;
    private TextView airView;
    private ImageView airIcon;
    private TextView maleUseView;
    private TextView maleFreeView;
    private TextView femaleUseView;
    private TextView femaleFreeView;
    private TextView thirdFreeView;
    /**
     * Shop id from the last shop detail reply. Each reply resets it to empty before any check, and
     * it is sent with a submitted score.
     */
    private String shopReviewId = "";
    /**
     * Whole-star rating from the score dialog, submitted together with the comment text.
     */
    private int satisfactionScore = 0;
    /**
     * Position of the tapped entry in the recommended shop list. selectPoiById reports it as the
     * priority.
     */
    private int selectedIndex;

    private LinearLayout toiletNaviLayout;

    private LinearLayout tabContainer;
    private MyTagViewPager tagViewPager;
    private TabLayout tabLayout;
    private List<String> tabTitles;
    private List<TagFragment> categoryFragments;
    private CategoryPagerAdapter categoryPagerAdapter;

    /**
     * Repeats showToiletInfo every five seconds while a status card is open. cancelPoiTimer stops
     * it and sets it to null, and startPoiTimer builds a fresh one.
     */
    private Timer poiTimer;
    private TimerTask poiTimerTask;

    /**
     * US symbols fix the decimal separator to a period, so the output can be fed back to
     * Double.parseDouble on any device locale. The pattern's trailing space does no harm because
     * parseDouble trims whitespace: 12.345 becomes "12.3 " and then 12.3.
     */
    NumberFormat distanceFormat = new DecimalFormat("0.0 ", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Attached to the score comment field. When the pattern finds a match anywhere in the typed or
     * pasted text, a toast is shown and the whole insertion is dropped by returning an empty
     * sequence. Returning null keeps the input as typed, as the InputFilter contract defines.
     */
    InputFilter emojiFilter = new InputFilter() {

        Pattern pattern = Pattern.compile("", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            Matcher matcher = pattern.matcher(source);

            if (matcher.find()) {
                Toast.makeText(MapKitHomeEnActivity.this, "Input expression is not supported", Toast.LENGTH_SHORT).show();
                return "";
            }
            return null;
        }
    };

    /**
     * Pager adapter over categoryFragments and tabTitles. It records the tag of each page as the
     * page is instantiated, so refreshOtherFragments can later find the fragments in the
     * FragmentManager.
     */
    final class CategoryPagerAdapter extends FragmentPagerAdapter {
        List<String> tabKeys = new ArrayList<>();
        private FragmentManager fragmentManager;

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        /**
         * Builds the tag FragmentPagerAdapter gives the fragments it adds, made of the container
         * id and the item id. The item id equals the position here because getItemId is not
         * overridden.
         */
        private String makeItemTag(int viewId, long id) {
            return "android:switcher:" + viewId + ":" + id;
        }

        @Override
        public int getCount() {
            return categoryFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String tag = makeItemTag(container.getId(), position);
            // Each tag is recorded once, so revisiting a page adds no duplicate. The list order is
            // the order in which pages were first created.
            if (!tabKeys.contains(tag)){
                tabKeys.add(tag);
            }
            return super.instantiateItem(container, position);
        }

        @Override
        public TagFragment getItem(int position) {
            return categoryFragments.get(position);
        }

        /**
         * Refreshes every recorded page except the given one. It compares the list index with the
         * page position, so it relies on pages having been created in position order.
         */
        public void refreshOtherFragments(int position) {
            for (int i = 0; i < tabKeys.size(); i++) {
                if (i != position) {
                    ((TagFragment) fragmentManager.findFragmentByTag(tabKeys.get(i))).refresh();
                }
            }
        }
    }

    /*
    * 功能描述：调用 readIntentExtras 方法读取页面传递过来的数据
    * */
    private void readIntentExtras() {
        // Copies the launch extras into fields. Only an empty buildingId stops the screen; every
        // other key may be absent. The category key is spelled categroyId, so the caller must use
        // that spelling.
        flag = getIntent().getStringExtra("flag");
        buildingId = getIntent().getStringExtra("buildingId");
        // Either branch leaves buildId equal to buildingId. A missing extra gives null, which
        // init's isEmpty check turns into an early finish.
        buildId = "".equals(buildingId) ? "" : buildingId;
        floor = getIntent().getStringExtra("floor");
        endPoi = (POI) getIntent().getSerializableExtra("endpoi");
        shopName = getIntent().getStringExtra("shopName");
        pendingPoiId = getIntent().getStringExtra("poiId");
        highlightPoiIds = getIntent().getStringArrayExtra("poiIdList");
        centerIndex = getIntent().getIntExtra("centerIndex", 0);
        categoryId = getIntent().getStringExtra("categroyId");
        classId = getIntent().getStringExtra("classId");
        openId = getIntent().getStringExtra("openId");
        mUserSessionId = getIntent().getStringExtra("sessionid");
    }
    /*
    * 功能描述：调用 init方法对地图初始化
    * */
    private void init() {
        // Extras are read first because the empty-building check and nearly every later step
        // depend on them.
        readIntentExtras();

        // Without a building nothing can load, so the screen closes before any view or listener is
        // set up.
        if (TextUtils.isEmpty(buildId)) {
            CustomToast.show(MapKitHomeEnActivity.this, R.drawable.mapkit_ic_tips_error, "Buildingid is empty");
            finish();
            return;
        }

        // Created before initMap, which registers it with Handlerlist and sends messages through
        // it.
        handler = new ActivityHandler(this);

        Utils.getMac(this);

        mapView = findViewById(R.id.mv_map);
        poiNameView = findViewById(R.id.tv_poi_name); //实例化POI名称控件
        poiFloorView = findViewById(R.id.tv_poi_floor); //实例化POI楼层控件
        titleView = findViewById(R.id.tv_title);
        titleView.setTextSize(14);
        loadingText = findViewById(R.id.v_loading);
        loadingIcon = findViewById(R.id.iv_loading);

        compassView = findViewById(R.id.cv_compass);
        compassView.setOnClickListener(this);

        floorListView = findViewById(R.id.rv_floor_list);
        // Sizes the floor list to at most three rows. With 5 floors of 40 px each the list is 120
        // px high and the other rows scroll; the width comes from the width spec. An empty list
        // falls back to normal measuring.
        floorListView.setLayoutManager(new LinearLayoutManager(MapKitHomeEnActivity.this) {
            @Override
            public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
                int count = state.getItemCount();
                View scrap;
                int resultWidth, resultHeight;
                if (count > 0) {
                    resultWidth = 0;
                    resultHeight = 0;
                    int exactCount = count > 3 ? 3 : count; //显示楼层数为3
                    for (int index = 0; index < exactCount; index++) {
                        scrap = recycler.getViewForPosition(0);
                        if (scrap != null) {
                            measureChild(scrap, widthSpec, heightSpec);
                            int width = View.MeasureSpec.getSize(widthSpec);
                            int height = scrap.getMeasuredHeight();
                            if (resultWidth <= width) {
                                resultWidth = width;
                            }
                            resultHeight += height;
                        }
                        setMeasuredDimension(resultWidth, resultHeight);
                    }
                } else {
                    super.onMeasure(recycler, state, widthSpec, heightSpec);
                }
            }
        });
        floorAdapter = new FloorAdapter(floors, this, true);
        floorListView.setAdapter(floorAdapter);
        floorAdapter.setOnFloorClickListener(new FloorAdapter.OnFloorClickListener() {
            @Override
            public void onFloorClick(int position) {
                currentFloorIndex = position;
                floor = floors.get(position).getFloor(); // 从楼层列表中获取楼层代号
                floorAlias = floors.get(position).getFloorAlias(); // 从楼层列表中获取楼层别名

                // 如果存在高亮类别、类标识且当前楼层含有对应的POI数据，则设置高亮标志
                if ((!TextUtils.isEmpty(categoryId) || !TextUtils.isEmpty(classId)) && poiCategoryMap.get(floor) != null) {
                    // Marks that the floor about to load has category POIs, so onMapLoadOver
                    // re-applies the class highlight once it arrives.
                    pendingHighlightClass =true;
                }
                // The list selection changes right after the load request. The map reports
                // progress and completion through the load callbacks set in initMap.
                loadMapData();
                floorAdapter.setSelectedIndex(position);
                floorAdapter.notifyDataSetChanged();
            }
        });

        downArrow = findViewById(R.id.iv_down_arrow);
        upArrow = findViewById(R.id.iv_up_arrow);
        downArrow.setOnClickListener(this);
        upArrow.setOnClickListener(this);

        naviScroller = findViewById(R.id.sv_navi);
        goLayout = findViewById(R.id.ll_gobtn);
        naviTipsLayout = findViewById(R.id.rl_navi_tips);
        fullPathView = findViewById(R.id.tv_look_full_path);
        fullPathView.setOnClickListener(this);
        naviBottomTip = findViewById(R.id.rl_navi_bottom_tip);
        goOnView = findViewById(R.id.tv_navi_go_on);
        goOnView.setOnClickListener(this);
        naviArView = findViewById(R.id.tv_navi_ar);
        naviArView.setOnClickListener(this);

        naviOnLayout = findViewById(R.id.ll_navi_on); // POI详情
        naviOnLayout.setOnClickListener(this);

        startEndLayout = findViewById(R.id.ll_start_end);
        naviStartView = findViewById(R.id.ll_navi_start); //路书起点
        naviStartView.setOnClickListener(this);
        switchView = findViewById(R.id.iv_switch);
        switchView.setOnClickListener(this);
        startView = findViewById(R.id.tv_nav_start);
        startView.setOnClickListener(this);
        endView = findViewById(R.id.tv_nav_end); // 终点
        endView.setOnClickListener(this);

        naviRbIcon = findViewById(R.id.iv_navi_rb);
        naviRbEnd = findViewById(R.id.tv_navi_rbend);
        naviRbTips = findViewById(R.id.tv_navi_rbtips);
        naviRbNode = findViewById(R.id.tv_navi_rbnode);
        naviRbTime = findViewById(R.id.tv_navi_rbtime);
        naviRbClose = findViewById(R.id.iv_navi_rb_close); // 取消
        naviRbClose.setOnClickListener(this);

        backArrow = findViewById(R.id.iv_back_arrow);
        backArrow.setOnClickListener(this);

        nearView = findViewById(R.id.tv_near); // 附近按钮
        nearView.setOnClickListener(this);
        searchView = findViewById(R.id.tv_search);
        searchView.setOnClickListener(this);
        // 如果传入了类别或大类参数，则不显示搜索按钮
        if (!TextUtils.isEmpty(categoryId)||!TextUtils.isEmpty(classId)) {
            searchView.setVisibility(View.GONE);
        }
        backButton = findViewById(R.id.iv_goback);
        backButton.setOnClickListener(this);
        arButton = findViewById(R.id.iv_ar);
        arButton.setOnClickListener(this);
        locButton = findViewById(R.id.iv_loc);
        locButton.setOnClickListener(this);

        simulationView = findViewById(R.id.tv_navi_simulation);
        simulationView.setOnClickListener(this);
        naviGoView = findViewById(R.id.tv_navi_go); // 开始导航
        naviGoView.setOnClickListener(this);
        loadingLayout = findViewById(R.id.rl_loading);
        loadingLayout.setOnClickListener(this);

        walkTipView = findViewById(R.id.tv_wallk);
        floorView = findViewById(R.id.tv_floor);
        routeBookList = findViewById(R.id.lst_routebook);
        routeBookLayout = findViewById(R.id.rl_routbook_lay);
        routeBookDrawer = findViewById(R.id.sd_routebook_drawer);
        routeBookAdapter = new RouteBookEnglishAdapter(MapKitHomeEnActivity.this);
        routeBookList.setLayoutManager(new LinearLayoutManager(MapKitHomeEnActivity.this));
        routeBookList.setAdapter(routeBookAdapter);
        stubView = findViewById(R.id.stub);
        //同步位置信息
        locInfoView = findViewById(R.id.locinfo);

        shopLayout = findViewById(R.id.rl_shop_lay);// 商户详情
        shopDrawer = findViewById(R.id.sd_shop_drawer);// 商户详情
        // When the shop drawer opens and the short description ends in an ellipsis, the clipped
        // view is hidden after 80 ms and the drawer expands to show the scrolling full text. On
        // close, the short view returns after 100 ms and the drawer collapses. A description that
        // fits leaves the drawer as the user left it.
        shopDrawer.setDrawerStateListener(new UISimpleHalfDrawer.DrawerStateListener() {
            @Override
            public void onStateChanged(boolean opened) {
                // 在抽屉状态变化时，计算并处理店铺描述的省略号
                int lineCount = shopDescView.getLineCount();
                Layout layout = shopDescView.getLayout();
                int ellipsisCount = layout.getEllipsisCount(lineCount - 1);
                if (opened) {
                    if (ellipsisCount > 0) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                shopDescView.setVisibility(View.GONE);
                            }
                        }, 80);

                        shopDrawer.expand();
                    }
                } else {
                    if (ellipsisCount > 0) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                shopDescView.setVisibility(View.VISIBLE);
                            }
                        }, 100);
                        shopDrawer.collapse();
                    }
                }
            }
        });
        shopIcon = findViewById(R.id.iv_shop_icon);
        shopNameView = findViewById(R.id.tv_shop_name);
        shopFloorView = findViewById(R.id.tv_shop_floor);
        shopScoreView = findViewById(R.id.tv_shop_score);
        shopScoreView.setOnClickListener(this);
        // Underlines the score text, which opens the rating dialog when clicked.
        shopScoreView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        shopScoreView.getPaint().setAntiAlias(true);// 抗锯齿
        shopPhoneView = findViewById(R.id.tv_shop_phone);
        shopTimeView = findViewById(R.id.tv_shop_time);
        shopDescView = findViewById(R.id.tv_shop_desc);//店家简介
        shopDesc1View = findViewById(R.id.tv_shop_desc1);
        // Lets the full description scroll inside its own bounds once the drawer is expanded.
        shopDesc1View.setMovementMethod(ScrollingMovementMethod.getInstance());
        shopNaviLayout = findViewById(R.id.ll_shop_navi_on);// 商户详情底部的StartOn按钮
        shopNaviLayout.setOnClickListener(this);

        toiletScroller = findViewById(R.id.sv_toilet_navi);
        toiletNaviLayout = findViewById(R.id.ll_toilet_navi_on);
        toiletNaviLayout.setOnClickListener(this);
        TextView toiletNameView = findViewById(R.id.tv_toilet_poi_name);
        //实时空气质量信息
        waterView = findViewById(R.id.tv_water);
        tempView = findViewById(R.id.tv_temp);
        airView = findViewById(R.id.tv_air);
        airIcon = findViewById(R.id.iv_air);

        maleUseView = findViewById(R.id.tv_male_use);//男厕所
        maleFreeView = findViewById(R.id.tv_male_free);
        femaleUseView = findViewById(R.id.tv_female_use);
        femaleFreeView = findViewById(R.id.tv_female_free);
        thirdFreeView = findViewById(R.id.tv_third_free);//第三卫生间
        likeIcon = findViewById(R.id.iv_like);
        likeIcon.setOnClickListener(this);

        tabContainer = findViewById(R.id.ll_tab);
        tabLayout = findViewById(R.id.tabs);
        tagViewPager = findViewById(R.id.vp_view);
        // Choosing or re-choosing a tab reopens the category pager that onCategorySelected hides.
        // It also records selectedTab for the next refresh of the other tabs.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tagViewPager.getVisibility() != View.VISIBLE) {
                    tagViewPager.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tagViewPager.getVisibility() != View.VISIBLE) {
                    tagViewPager.setVisibility(View.VISIBLE);
                }
                int index = tab.getPosition();
                tagViewPager.setCurrentItem(index);
                selectedTab = index;
            }
        });

        // Bitmaps load first because initMap hands the compass and location icons to the map.
        // initMap then starts the first map load, and the building detail request follows.
        loadBitmaps();
        //调用以下初始化地图
        initMap();
        //用建筑ID请求楼层信息
        loadBuildDetail();
        // 检查蓝牙
        if (!Utils.isBluetoothEnable()) {
            showBluetoothDialog();
        }
        // 通过大类Id加载分类标签
        if (!TextUtils.isEmpty(classId)) {
            // Tabs are built only when classId was passed.
            loadCategoryTabs(classId);
        }
    }
/*
* 功能描述：用建筑ID请求楼层信息
* */
    private void loadBuildDetail() {
        // Replaces floors with the building's list, sets the title and posts 403 so the floor list
        // shows the new floors. If a floor was given at launch, its row is selected; initMap
        // already started loading it. If none was given, the first floor becomes current and is
        // loaded here, since initMap's loadMapData returned early.
        RMBuildDetailUtil.requestBuildDetail(buildId,new RMBuildDetailUtil.OnGetBuildDetailListener() {
            @Override
            public void onFinished(RMBuildDetail detail) {
                BuildingInfo buildingInfo = detail.getBuild();
                if (buildingInfo!=null) {
                    floors = buildingInfo.getFloorlist();
                    titleView.setText(buildingInfo.getBuildName());
                    if (handler != null) {
                        handler.sendEmptyMessage(403);
                    }
                    for (int i = 0; i < floors.size(); i++) {
                        if (floors.get(i).getFloor().equals(floor)) {
                            currentFloorIndex = i;
                            floorAdapter.setSelectedIndex(i);
                            floorAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(floor)&&floors!=null && floors.size() > 0) {
                        floor = floors.get(0).getFloor();
                        floorAlias = floors.get(0).getFloorAlias();
                        currentFloorIndex = 0;
                        floorAdapter.setSelectedIndex(0);
                        floorAdapter.notifyDataSetChanged();
                        loadMapData();
                    }
                } else {
                    CustomToast.show(MapKitHomeEnActivity.this, R.drawable.mapkit_ic_tips_error, "No building details were obtained");
                }
            }
        });

    }
/*
* 功能描述：初始化地图设置
* */
    private void initMap() {
        // 注册Handler到事件列表
        Handlerlist.getInstance().register(handler);
        // Initialises the map engine before any MapView setting below is applied.
        XunluMap.getInstance().init(this);

        // 设置地图交互属性
        mapView.setLocationMode(2);          // 1=跟随模式,2=全览模式,3=罗盘模式
        mapView.setShowCompass(true);
        mapView.setCompassIcon(compassBitmap);
        mapView.setCompassPosition(new LayoutPosition(LayoutPosition.Align.LEFT_TOP, 5, 130));
        mapView.setShowLogo(false);
        mapView.setLocationIcon(myLocationBitmap);
        mapView.setPitch(40);
        mapView.setScaleLevel(8);
        mapView.rotateTo(30);
        // Nmap自定义皮肤
        mapView.setDiySkin("legend_Shenzhen.json");
        // 初始化标记层
        poiMarkerLayer = new MarkerLayer(mapView);
        routeMarkerLayer = new MarkerLayer(mapView);
        tempMarkerLayer = new MarkerLayer(mapView);

        //初始化导航层
        routeLayer = mapView.getRouterLayer();
        // These are static fields of RouteLayer, so the thresholds apply to every route layer in
        // the process, not only this one.
        RouteLayer.DISTANCE_END = 12;       // 导航结束距离阈值
        RouteLayer.DISTANCE_LIMIT = 10;     // 检测偏离距离
        routeLayer.setReplanWhenDeviated(true);
        routeLayer.setPathConstraint(true);

        // 导航路径规划回调，包含路径规划开始，路径规划错误，路径规划成功回调
        routeLayer.setOnGuidePathPlanCallBack(new OnGuidePathPlanCallBack() {
            @Override
            public void onGuidePathPlanBegin() {
                showLoadingMessage("Path planning...");
            }

            @Override
            public void onGuidePathPlanError(String errorMsg) {
                hideLoading();
                CustomToast.show(MapKitHomeEnActivity.this, R.drawable.mapkit_ic_tips_error, "Path planning failure");
            }

            // Builds and shows the route book. It holds a start entry with action 0 and distance
            // 0, one entry per route node, then a RouteGuide carrying all path points. The total
            // length is rounded, so 86.6 shows as 87 meters. On a replan the bottom panel is not
            // reopened, but the list and labels are rebuilt.
            @Override
            public void onGuidePathPlanSuccess(float distance,
                                                     List<NavigatePoint> points,
                                                     List<RouteNode> nodes,
                                                     boolean isReplan) {
                hideLoading(); // 隐藏加载动画

                // 清除poiMarkerLayer
                if (poiMarkerLayer != null && !poiMarkerLayer.isEmpty()) {
                    poiMarkerLayer.clearLayer();
                }

                if (!isReplan) {
                    showNavigationPanel();
                }

                if (routeBookList != null) {
                    // 构建路书（路线Item）列表
                    List<RouteItem> routeItems = new ArrayList<>();

                    // 添加起点节点
                    RouteBookNode startItem =
                            new RouteBookNode(0, 0, startPoi.getName(), startPoi.getFloor());
                    routeItems.add(startItem);

                    // 添加中间节点，将 RouteNode 转换为 RouteBookNode，并加入列表
                    for (RouteNode n : nodes) {
                        RouteBookNode ri = new RouteBookNode(n.getAction(), n.getDistance(), n.getNearPoiName(), n.getFloor());
                        routeItems.add(ri);
                    }

                    // 将完整的 NavigatePoint 列表添加到路线项中
                    routeItems.add(new RouteGuide(points));

                    // 更新适配器显示路线项
                    routeBookAdapter.setItems(routeItems);
                    routeBookDrawer.setOnlyShowHeader(true);

                    // 更新内部的 NavigatePoint 副本供其他组件使用
                    routePoints = new ArrayList<>();
                    // A separate list is kept because simulated fixes remove points from its
                    // front, one per fix.
                    routePoints.addAll(points);

                    // 更新界面上显示的总距离信息
                    if (walkTipView != null) {
                        walkTipView.setText("Whole journey is " + Math.round(distance) + " meters long");
                    }

                    // 显示路书布局
                    if (routeBookLayout != null) {
                        routeBookLayout.setVisibility(View.VISIBLE);

                        // 根据起终点 POI 的楼层信息设置显示文本
                        String startFloorAlias = startPoi.getFloor();
                        String endFloorAlias = endPoi.getFloor();
                        // Turns the raw floor codes of both ends into aliases. A code missing from
                        // floors is shown unchanged.
                        for (Floor floor : floors) {
                            if (startPoi.getFloor().equals(floor.getFloor())) {
                                startFloorAlias = floor.getFloorAlias();
                            }
                            if (endPoi.getFloor().equals(floor.getFloor())) {
                                endFloorAlias = floor.getFloorAlias();
                            }
                        }
                        // 设置起终点楼层信息文本
                        floorView.setText(startFloorAlias + "" + endFloorAlias);
                        // Live navigation and AR are offered only when the start is the user's
                        // position. The test compares with the literal name onReceiveLocation
                        // gives myLocationPoi, so a start with any other name disables Go and
                        // hides AR.
                        if (!startPoi.getName().equals("My location")) {
                            naviGoView.setEnabled(false);
                            naviArView.setVisibility(View.GONE);
                        } else {
                            naviGoView.setEnabled(true);
                            naviArView.setVisibility(View.VISIBLE);
                        }
                    }

                    // 隐藏占位视图
                    if (stubView != null) {
                        stubView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onGuidePathReplan() {
                showLoadingMessage("Planned again\u2026");
            }
        });
        //导航进行中，导航改变回调接口，包括导航开始、路线重规划、导航路线变更、导航到达、导航结束、我的位置到达斜坡、我的位置失败
        routeLayer.setOnNavigateChangeCallBack(new OnNavigateChangeCallBack() {
            @Override
            public void onNavigationStarted(float distance, List<NavigatePoint> points, boolean isReplan) {
                // 导航开始时的处理逻辑
                if (simulating) {
                    // The simulation button showed a loading message. It is cleared here once
                    // navigation actually starts, and the camera switches to follow mode.
                    hideLoading();              // 隐藏加载动画
                    mapView.setLocationMode(1); // 设置地图跟随模式
                }
                if (mapView != null) {
                    mapView.setScaleLevel(8);
                }
                // 开始导航时，更新界面按钮和位置信息
                if (naviBottomTip != null) {
                    naviBottomTip.setVisibility(View.VISIBLE);
                }
                if (fullPathView != null) {
                    fullPathView.setVisibility(View.VISIBLE);
                }
                if (goOnView != null) {
                    goOnView.setVisibility(View.GONE);
                }
                CustomToast.show(MapKitHomeEnActivity.this, R.drawable.mapkit_ic_tips_success, "Start navigation");
                // 更新预计距离和时间
                updateTime(distance);
            }

            @Override
            public void onPathReplaned(float distance, List<NavigatePoint> points) {
                // 路线重规划完成后的回调
                hideLoading();
                updateTime(distance);
            }

            @Override
            public void onMyLocationObliqued() {
            }

            @Override
            public void onNavigationFinished() {
            }

            @Override
            public void onNavigationBegin() {
            }

            // On arrival, a simulated run stops its timer and shows the end text in place. A live
            // run asks the user to confirm in a dialog before stopNavigation tears the route down.
            @Override
            public void onArrived() {
                // 到达终点时调用
                if (naviRbTips != null) {
                    naviRbTips.setText("Arrive at the place close to destination");
                }
                if (simulating) {
                    // 模拟导航下，隐藏提示布局并更新时间信息
                    if (naviTipsLayout != null) {
                        naviTipsLayout.setVisibility(View.GONE);
                    }
                    if (naviRbTime != null) {
                        naviRbTime.setText("You have arrived at the destination, navigation ends");
                    }
                    stopLocationTimer();
                } else {
                    // 非模拟导航显示到达对话框
                    showArrivedDialog();
                }
            }

            @Override
            public void onNavigationCanceled() {

            }

            @Override
            public void onNavigationFailed(String e) {
                CustomToast.show(MapKitHomeEnActivity.this, R.drawable.mapkit_ic_tips_error, "Navigation failed");
            }

            // Updates the turn-by-turn bar for the next node. The distance is rounded up with a
            // floor of 1 m, so 0.3 shows 1 and 7.2 shows 8. The icon and tip depend on the node's
            // action code. Lift and escalator actions add a line naming the node and give the
            // target floor in the tip.
            @Override
            public void onRouteBookChanged(List<RouteNode> nodes, RouteNode nextNode) {
                // 导航提示更新
                if (mapView.getLocationMode() == 3) {
                    // In compass mode each new node resets the zoom to 8.
                    mapView.setScaleLevel(8);
                }

                int distance = MathUtils.ceilToInt(nextNode.getDistance());
                distance = distance >= 1 ? distance : 1;

                int actionType = nextNode.getAction();
                String tip = "";
                String node = "";
                int tipIcon = 0;
                switch (actionType) {
                    case 1: {
                        tip = getString(R.string.lib_mapkit_route_goalone_en,nextNode.getNearPoiName());
                        tipIcon = R.drawable.mapkit_ic_rb_go_alone;
                        break;
                    }
                    case 2: {
                        tip = "then turn right";
                        tipIcon = R.drawable.mapkit_ic_rb_trun_right;
                        break;
                    }
                    case 3: {
                        tip = "then turn left";
                        tipIcon = R.drawable.mapkit_ic_rb_trun_left;
                        break;
                    }
                    case 4: {
                        // The floor in the tip comes from the second node in the list when there
                        // is one, otherwise from the next node itself.
                        RouteNode n = nodes.size() > 1 ? nodes.get(1) : nextNode;
                        node = getString(R.string.lib_mapkit_route_node_en,nextNode.getNearPoiName());
                        tip = "then straight ladder upward, arrive at floor " + n.getFloor();
                        tipIcon = R.drawable.mapkit_ic_rb_elevator_up;
                        break;
                    }
                    case 5: {
                        RouteNode n = nodes.size() > 1 ? nodes.get(1) : nextNode;
                        node = getString(R.string.lib_mapkit_route_node_en,nextNode.getNearPoiName());
                        tip = "then straight ladder downward, arrive at floor " + n.getFloor();
                        tipIcon = R.drawable.mapkit_ic_rb_elevator_down;
                        break;
                    }
                    case 6: {
                        RouteNode n = nodes.size() > 1 ? nodes.get(1) : nextNode;
                        node = getString(R.string.lib_mapkit_route_node_en,nextNode.getNearPoiName());
                        tip = "then escalator upward, arrive at floor " + n.getFloor();
                        tipIcon = R.drawable.mapkit_ic_rb_escalator_up;
                        break;
                    }
                    case 7: {
                        RouteNode n = nodes.size() > 1 ? nodes.get(1) : nextNode;
                        node = getString(R.string.lib_mapkit_route_node_en,nextNode.getNearPoiName());
                        tip = "then escalator downward, arrive at floor" + n.getFloor();
                        tipIcon = R.drawable.mapkit_ic_rb_escalator_down;
                        break;
                    }
                    case 8: {
                        // Action 8 shows its tip only within 8 m. Farther away the tip stays empty
                        // and only the distance line changes.
                        if (distance <= 8) {
                            tip = "Arrive at the place close to destination";
                        }
                        break;
                    }
                    default:
                        break;
                }

                if (naviRbEnd != null) {
                    naviRbEnd.setText(distance + " meters forward");
                }
                if (naviRbIcon != null && tipIcon != 0) {
                    naviRbIcon.setImageResource(tipIcon);
                }
                if (naviRbTips != null) {
                    naviRbTips.setText(tip);
                }
                // The node line is hidden whenever the action produced no node text.
                if (naviRbNode != null && !TextUtils.isEmpty(node)) {
                    naviRbNode.setVisibility(View.VISIBLE);
                    naviRbNode.setText(node);
                } else {
                    naviRbNode.setVisibility(View.GONE);
                }
            }
        });
        //地图加载过程中回调接口，包括地图加载开始、加载过程中、加载失败、加载完成
        mapView.setOnMapLoadCallBack(new OnMapLoadCallBack() {
            //地图开始加载，加载文件开始前回调
            @Override
            public void onMapLoadBegin() {
                showLoadingMessage(getString(R.string.lib_mapkit_loading_en,0));
            }
            //地图加载过程中回调，返回当前加载进度
            @Override
            public void onMapLoaded(float progress) {
                // Progress is rounded for display, so 42.6 shows as 43.
                setLoadingText(getString(R.string.lib_mapkit_loading_en, Math.round(progress)));
            }
            //地图加载失败时调用
            @Override
            public void onMapLoadError(String errorMsg) {
                hideLoading();
                CustomToast.show(MapKitHomeEnActivity.this, R.drawable.mapkit_ic_tips_error, "Map loading failed");
            }

            // Runs after every floor load and handles the deferred work. In order it syncs buildId
            // and floor from the map and selects the floor row. It then sets a default center,
            // highlights the selection and centers on the start or end. Next it plans a pending
            // route and drops a card from another floor. Last come the launch targets on the first
            // load, then any pending class, shop or category highlight.
            @Override
            public void onMapLoadOver() {
                hideLoading();
                if (mapView == null) {
                    return;
                }

                // 地图加载完成后，处理各种跳转参数
                // 设置地图初始缩放等级和视图中心点
                if (mapView.getScaleLevel() < 8) {
                    // Zoom is raised to at least 8 but not lowered.
                    mapView.setScaleLevel(8);
                }

                // After a load the map is the source of truth. This also covers loads started
                // directly through mapView.loadMap, which happen when a fix arrives on another
                // floor during navigation.
                buildId = mapView.getCurrentBuildId();
                floor = mapView.getCurrentFloor();
                scrollFloorListToCurrent();

                // A fixed default center. Later steps here move the camera again when a start,
                // end, shop or highlight target is on this floor.
                mapView.moveToCenter(980, -450);

                // 设置高亮
                if (selectedPoi != null && selectedPoi.getFloor().equals(floor)) {
                    // The selection is highlighted only when it lies on the loaded floor.
                    mapView.setHighLightPoi(selectedPoi.getPoiNO(), true, true);
                }

                // 摄像头移动到起点或终点
                if (startPoi != null && startPoi.getFloor().equals(floor)) {
                    // The start wins over the end when both are on this floor.
                    mapView.moveToCenter(startPoi.getX(), startPoi.getY());
                } else if (endPoi != null && endPoi.getFloor().equals(floor)) {
                    mapView.moveToCenter(endPoi.getX(), endPoi.getY());
                }
                // 处理待规划的路线
                if (pendingRouteAfterLoad) {
                    // Cleared before planRoute so a further load does not plan the same route
                    // twice.
                    pendingRouteAfterLoad = false;
                    planRoute();
                }
                // 同步地图楼层到组件显示
                if (naviScroller != null && !poiFloorView.getText().toString().equals("(" + floorAlias + ")")) {
                    // The POI card shows its floor as "(alias)". If that differs from this floor's
                    // alias, for example "(F2)" after switching to F3, the card is dismissed and
                    // the temporary markers are cleared.
                    naviScroller.dismiss();
                    tempMarkerLayer.clearLayer();
                }
                // Launch targets are applied once. A shop name takes the first POI that matches it
                // and opens its card through 399. A poiId is selected without reporting. A POI id
                // list is highlighted around centerIndex at zoom 9.8. A categoryId starts the
                // category query.
                if (firstMapLoad) {
                    firstMapLoad =false;
                    if (!TextUtils.isEmpty(shopName)) {
                        List<POI> pois = mapView.findPoisByName(shopName, true);
                        if (pois.size() > 0) {
                            POI poi = pois.get(0);
                            mapView.moveToCenter(poi.getX(), poi.getY());
                            selectedPoi = poi;
                            poiNameView.setText(poi.getName() == null ? "" : poi.getName());
                            for (Floor f : floors) {
                                if (f.getFloor().equals(poi.getFloor())) {
                                    poiFloorView.setText(poi.getFloor() == null ? "" : "(" + f.getFloorAlias() + ")");
                                    break;
                                }
                            }
                            if (handler != null) {
                                handler.sendEmptyMessage(399);
                            }
                        }
                    }
                    //高亮处理
                    if (!TextUtils.isEmpty(pendingPoiId)) {
                        selectPoiById(pendingPoiId, false);
                    }

                    if (highlightPoiIds != null && highlightPoiIds.length != 0) {
                        // An out-of-range index falls back to the first id, so with 3 ids and
                        // centerIndex 5 the first id is centered.
                        if (centerIndex > highlightPoiIds.length - 1) {
                            centerIndex = 0;
                        }
                        mapView.setHighLightWithPoiIds(highlightPoiIds, centerIndex);
                        mapView.setScaleLevel(9.8f);
                    }
                    if (!TextUtils.isEmpty(categoryId)) {
                        loadCategoryPois(categoryId);
                    }
                }

                // Both blocks clear pendingHighlightClass, so at most one of them runs per load.
                // The center target that the near button left in pendingCenterPoi is consumed
                // here.
                if (!TextUtils.isEmpty(categoryId) && pendingHighlightClass) {
                    pendingHighlightClass = false;
                    mapView.setHighLightWithClassIds(highlightClassIds);
                    mapView.setScaleLevel(9.8f);
                    if (pendingCenterPoi != null) {
                        mapView.moveToCenter(pendingCenterPoi.getX(), pendingCenterPoi.getY());
                        pendingCenterPoi = null;
                    }
                }

                if (!TextUtils.isEmpty(classId) && pendingHighlightClass) {
                    pendingHighlightClass = false;
                    mapView.setHighLightWithClassIds(highlightClassIds);
                    mapView.setScaleLevel(9.8f);
                    if (pendingCenterPoi != null) {
                        mapView.moveToCenter(pendingCenterPoi.getX(), pendingCenterPoi.getY());
                        pendingCenterPoi = null;
                    }
                }

                // The shop was tapped while another floor was shown. Now that its floor is loaded,
                // the POI can be found, selected and reported, and the pending id is dropped.
                if (pendingShopNavigation) {
                    pendingShopNavigation = false;
                    selectPoiById(pendingPoiId, true);
                    pendingPoiId = null;
                }
                // A type-1 category is re-highlighted on every load while highlightPending is set.
                // The code may list several ids: "12,34" splits into two, while a code whose only
                // comma is at index 0 is passed whole.
                if (!TextUtils.isEmpty(selectedCategoryId) && highlightPending) {
                    if (selectedCategoryId.indexOf(",") > 0) {
                        String[] ids = selectedCategoryId.split(",");
                        mapView.setHighLightWithPoiIds(ids, 0);
                    } else {
                        mapView.setHighLightWithPoiIds(new String[]{selectedCategoryId}, 0);
                    }
                }
            }
        });

        //地图（NMap）触摸事件
        mapView.setOnMapTouchCallBack(new OnMapTouchCallBack() {
            // Press position of the current gesture, kept between touch events.
            private PointF downPoint = new PointF();

            @Override
            public void OnMapTouch(MotionEvent event) {
                // Touches matter only during navigation. A vertical drag of more than 15 px from
                // the press, for example from y 400 to y 420, swaps the full-path button for the
                // continue button.
                if (routeLayer == null || !routeLayer.isNavigating()) {
                    return;
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downPoint.set(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dy = Math.abs(event.getY() - downPoint.y);
                        if (dy > 15) {
                            if (fullPathView != null) {
                                fullPathView.setVisibility(View.GONE);
                            }
                            if (goOnView != null) {
                                goOnView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // 地图模式改变回调
        mapView.setOnMapModeChangedCallBack(new OnMapModeChangedCallBack() {
            @Override
            public void onMapModeChanged() {
                // The locate button reflects the camera mode only while navigating: compass icon
                // for mode 3, follow icon for mode 1, the plain icon otherwise. Outside navigation
                // it always shows the plain icon.
                int mode = mapView.getLocationMode();
                if (routeLayer != null && routeLayer.isNavigating()) {
                    if (mode == 3) {
                        locButton.setImageResource(R.drawable.mapkit_ic_compass);
                    } else if (mode == 1) {
                        locButton.setImageResource(R.drawable.mapkit_ic_follow);
                    } else {
                        locButton.setImageResource(R.drawable.mapkit_ic_loc);
                    }
                } else {
                    locButton.setImageResource(R.drawable.mapkit_ic_loc);
                }
            }
        });

        //获取地图关键状态变化，即地图参数变化，包括缩放等级，角度，俯仰角度
        mapView.setOnMapStatusChangedCallBack(new OnMapStatusChangedCallBack() {
            //缩放等级，角度，俯仰角度
            @Override
            public void onMapStatusChanged(float scaleLevel, float angle, float pitch) {
                // Keeps the on-screen compass turned with the map rotation.
                if (compassView != null) {
                    compassView.setAngle(angle);
                }
            }
        });

        // Handles map taps in three cases. While a pick from the selection screen is pending, the
        // tapped POI becomes the start or end by selectMode, and 401 plans. Once a route exists,
        // other taps are ignored. Otherwise a POI opens its card and is reported, and a tap on
        // empty space closes the cards.
        mapView.setOnPoiSelectedCallBack(new OnPoiSelectedCallBack() {
            @Override
            public void onPoiSelected(POI poi, Location location) {
                // A tap on empty space during a pick falls through to the handling below, so the
                // pick stays pending.
                if (poi != null && waitingPoiPick) {
                    selectedPoi = poi;
                    if (selectMode == 300) {
                        startPoi = selectedPoi;
                    } else {
                        endPoi = selectedPoi;
                    }
                    waitingPoiPick = false;
                    if (handler != null) {
                        handler.sendEmptyMessage(401);
                    }
                    return;
                }
                // Once a route is planned or running, taps change neither the selection nor the
                // cards.
                if (routeLayer != null && routeLayer.hasData()) {
                    return;
                }

                if (poi != null) {
                    selectedPoi = poi;
                    poiNameView.setText(poi.getName() == null ? "" : poi.getName());
                    for (Floor f : floors) {
                        if (f.getFloor().equals(poi.getFloor())) {
                            poiFloorView.setText(poi.getFloor() == null ? "" : "(" + f.getFloorAlias() + ")");
                            break;
                        }
                    }
                    // The basic card opens first. The category checks below may replace it with
                    // the shop drawer or the status view when their replies arrive.
                    naviScroller.show();
                    poiMarkerLayer.clearLayer();
                    naviOnLayout.setVisibility(View.VISIBLE);
                    naviStartView.setVisibility(View.GONE);
                    shopLayout.setVisibility(View.GONE);
                    shopDrawer.hide();
                    toiletScroller.hide();
                    cancelPoiTimer();

                    // The category id picks the detail source. One branch starts the five-second
                    // status poll through startPoiTimer, and ids beginning with 10, 11, 12 or 17
                    // fetch shop details. Other POIs keep the basic card.
                    if (poi.getCategroyId().equals("")) {
                        startPoiTimer(poi);
                    } else if (poi.getCategroyId().equals("") || poi.getCategroyId().startsWith("10") || poi.getCategroyId().startsWith("11") || poi.getCategroyId().startsWith("12") || poi.getCategroyId().startsWith("17")) {
                        showShopInfo(poi);
                    }

                    if (handler != null) {
                        handler.sendEmptyMessage(402);
                    }

                    // Reports the tap as a click. toName carries the session and fromId the
                    // current UTC time. toId is building_floor_poiNumber, such as B1_F2_57, and
                    // mode is the POI name in Base64 without line breaks. floorName carries the
                    // category id, and name labels mode's encoding as base64.
                    RouteParams params = new RouteParams();
                    params.setFromName("click");
                    params.setToName(mUserSessionId);
                    params.setFromId(GeoConverter.formatUtcNow());
                    params.setToId(poi.getBuildId() + "_" + poi.getFloor() + "_" + poi.getPoiNO());
                    params.setMode(Base64.encodeToString((poi.getName() == null ? "" : poi.getName()).getBytes(), Base64.NO_WRAP));
                    params.setFloorName(poi.getCategroyId());
                    params.setName("base64");
                    // The user's map position is converted with y negated. Without a fix both
                    // reported coordinates are 0.
                    double x = currentLocation != null ?
                            GeoConverter.toLatitude(currentLocation.getX(), -currentLocation.getY()) : 0;
                    double y = currentLocation != null ?
                            GeoConverter.toLongitude(currentLocation.getX(), -currentLocation.getY()) : 0;
                    params.setFromX(x);
                    params.setFromY(y);

                    MapApi.reportUserAction(params);
                } else {
                    // A tap on empty space closes the pop view and the cards. The search button
                    // comes back only when neither categoryId nor classId was given; with classId
                    // the category tabs show again.
                    if (popView != null) {
                        mapView.removeView(popView);
                    }
                    naviScroller.dismiss();
                    shopDrawer.hide();
                    toiletScroller.dismiss();
                    cancelPoiTimer();
                    if (!TextUtils.isEmpty(categoryId)) {
                        searchView.setVisibility(View.GONE);
                    } else if (!TextUtils.isEmpty(classId)) {
                        searchView.setVisibility(View.GONE);
                        tabContainer.setVisibility(View.VISIBLE);
                    } else {
                        searchView.setVisibility(View.VISIBLE);
                    }
                    startEndLayout.setVisibility(View.GONE);
                    poiMarkerLayer.clearLayer();
                }
            }
        });

        // Starts the first load with the launch floor. With no floor extra this returns early, and
        // loadBuildDetail loads the first floor instead.
        loadMapData();

        // 初始化定位服务，设置建筑ID并启动定位
        LocationApp.getInstance().init(this);   // 定位功能需指定一个全局context
        // The location service uses the launch building id, not buildId, which later follows the
        // map.
        LocationApp.getInstance().setBuildId(buildingId);
        LocationApp.getInstance().start();
        // 如果终点POI与当前楼层不同，则加载对应地图和楼层数据
        if (endPoi != null) {
            // An end given at launch decides the first view. Its floor is loaded if it differs,
            // the camera is centered on it, and 401 places the end marker. No route is planned yet
            // because no start exists until a fix arrives.
            if (!endPoi.getFloor().equals(mapView.getCurrentFloor())) {
                buildId = endPoi.getBuildId();
                floor = endPoi.getFloor();
                loadMapData();
            }
            mapView.moveToCenter(new Location(endPoi.getX(), endPoi.getY()));
            if (handler != null) {
                handler.sendEmptyMessage(401);
            }
        }
    }

    /**
     * Shows the overlay with the message and starts the spinner. hideLoading undoes all three.
     */
    private void showLoadingMessage(String msg) {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (loadingText != null) {
            loadingText.setText(""+msg);
        }
        startLoadingSpin();
    }

    /**
     * Returns the route UI to its idle state and clears both ends. The start falls back to
     * myLocationPoi when there is one, and the end and both markers are removed. Both fields show
     * their hint texts again. routeLayer is left untouched, so callers stop or clear it
     * themselves.
     */
    public void resetNavigationViews() {
        if (goLayout != null) {
            goLayout.setVisibility(View.GONE);
        }
        if (startEndLayout != null) {
            startEndLayout.setVisibility(View.GONE);
        }
        if (naviBottomTip != null) {
            naviBottomTip.setVisibility(View.GONE);
        }
        if (fullPathView != null) {
            fullPathView.setVisibility(View.GONE);
        }
        if (goOnView != null) {
            goOnView.setVisibility(View.GONE);
        }
        if (naviTipsLayout != null) {
            naviTipsLayout.setVisibility(View.GONE);
        }
        if (naviGoView != null) {
            naviGoView.setVisibility(View.GONE);
        }
        if (searchView != null) {
            searchView.setVisibility(View.VISIBLE);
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
        cancelPoiTimer();
        toiletScroller.dismiss();
        shopDrawer.hide();
        startPoi = null;
        if (myLocationPoi != null) {
            startPoi = myLocationPoi;
        }
        endPoi = null;
        startMarker = null;
        endMarker = null;
        if (routeMarkerLayer != null) {
            routeMarkerLayer.clearLayer();
        }
        startView.setText("Choose starting point");
        endView.setText("Choose destination");
        startView.setTextColor(ContextCompat.getColor(this, R.color.hint_color));
        endView.setTextColor(ContextCompat.getColor(this, R.color.hint_color));
    }

    private void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (loadingText != null) {
            loadingText.setText("");
        }
        loadingIcon.clearAnimation();
    }

    private void setLoadingText(String msg) {
        if (loadingText != null) {
            loadingText.setText(""+msg);
        }
    }

    /**
     * Loads the marker, compass and location icons from assets. The compass is scaled to a 50 dp
     * square before it is handed to the map.
     */
    private void loadBitmaps() {
        Bitmap compass = BitmapUtils.loadBitmapFromAsset(this, "mapkit_ic_compass.png");
        compassBitmap = MapKitBitmapUtils.scaleBitmap(compass, DensityUtils.dp2px(this, 50.0F), DensityUtils.dp2px(this, 50.0F));
        endMarkerBitmap = BitmapUtils.loadBitmapFromAsset(this, "mapkit_ic_zhongdian_en.png");
        startMarkerBitmap = BitmapUtils.loadBitmapFromAsset(this, "mapkit_ic_qidian_en.png");
        BitmapUtils.loadBitmapFromAsset(this, "mapkit_ic_normal_l.png");
        BitmapUtils.loadBitmapFromAsset(this, "mapkit_ic_press_l.png");
        myLocationBitmap = BitmapUtils.loadBitmapFromAsset(this, "mapkit_ic_my_loc.png");
        poiBitmap = BitmapUtils.loadBitmapFromAsset(this, "");
    }

    /**
     * Does nothing until both buildId and floor are set. Otherwise it starts loading that floor;
     * progress and completion arrive in the callbacks set in initMap.
     */
    private void loadMapData() {
        if (TextUtils.isEmpty(buildId) || TextUtils.isEmpty(floor)) {
            return;
        }
        // 加载指定建筑和楼层的地图
        mapView.loadMap(buildId, floor);
    }

    /**
     * Asks the route layer to plan between the current ends. The result comes back through
     * OnGuidePathPlanCallBack, which fills the route book and opens the navigation panel.
     */
    private void planRoute() {
        // 设置起终点并规划路线
        routeLayer.planGuide(startPoi, endPoi, true);
    }

    /**
     * Shown after the first successful plan. It hides search and the POI cards, stops the status
     * poll, and shows the bottom bar with the Go button.
     */
    private void showNavigationPanel() {
        searchView.setVisibility(View.GONE);
        naviScroller.dismiss();
        toiletScroller.dismiss();
        cancelPoiTimer();
        shopDrawer.hide();
        goLayout.setVisibility(View.VISIBLE);
        naviGoView.setVisibility(View.VISIBLE);
    }

    /**
     * Used after arrival. It shows the bottom bar and Go button, and shows the start-end bar and
     * route book only when both ends are still set. The live guidance views are hidden.
     */
    private void showNavigationBar() {
        if (goLayout != null) {
            goLayout.setVisibility(View.VISIBLE);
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

        if (naviBottomTip != null) {
            naviBottomTip.setVisibility(View.GONE);
        }

        if (fullPathView != null) {
            fullPathView.setVisibility(View.GONE);
        }
        if (goOnView != null) {
            goOnView.setVisibility(View.GONE);
        }
        if (naviGoView != null) {
            naviGoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used when guidance begins. It hides the planning bars and the route book and shows the
     * turn-by-turn tips.
     */
    private void hideNavigationPanels() {
        if (goLayout != null) {
            goLayout.setVisibility(View.GONE);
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
     * Plans only when both ends exist, and drops the selection first. If the start lies on a floor
     * other than the one shown, that floor is loaded and pendingRouteAfterLoad defers planning to
     * onMapLoadOver. Otherwise planning starts at once.
     */
    private void startRoutePlanIfReady() {
        if (startPoi == null || endPoi == null) {
            return;
        }

        selectedPoi = null;
        if (mapView != null && !mapView.getCurrentFloor().equals(startPoi.getFloor())) {
            buildId = startPoi.getBuildId();
            floor = startPoi.getFloor();
            loadMapData();
            mapView.moveToCenter(startPoi.getX(), startPoi.getY());
            pendingRouteAfterLoad = true;
        } else {
            planRoute();
        }
    }

    /**
     * Runs showToiletInfo at once and then every 5 s on the Timer's background thread. A TimerTask
     * can be scheduled only once, so callers run cancelPoiTimer first. That call sets both objects
     * to null, which lets this method create fresh ones.
     */
    private void startPoiTimer(final POI poi) {
        if (poiTimer == null) {
            poiTimer = new Timer();
        }
        if (poiTimerTask == null) {
            poiTimerTask = new TimerTask() {
                @Override
                public void run() {
                    showToiletInfo(poi);
                }
            };
        }
        if (poiTimer != null && poiTimerTask != null) {
            poiTimer.schedule(poiTimerTask, 0, 5000);
        }
    }

    /**
     * Walking time at 1.2 m/s, first rounded to one decimal minute through distanceFormat. Below
     * one minute the result is whole seconds taken from that rounded value: 60 m gives 50 s, or
     * 0.833 min, rounded to 0.8, hence "48". From one minute up the decimal minutes are returned:
     * 300 m gives 4.1666, hence "4.2".
     */
    private String formatWalkMinutes(float meters) {
        // 以 1.2 m/s 速度换算分钟
        double minutes = Double.parseDouble(distanceFormat.format((meters / 1.2) / 60));
        String result;
        if (minutes < 1) {
            result = "" + (int) (minutes * 60);
        } else {
            result = "" + minutes;
        }
        return result;
    }

    /**
     * Spins the loading icon counter-clockwise once per second around its center, at a steady rate
     * and without end, until hideLoading clears it.
     */
    private void startLoadingSpin() {
        RotateAnimation animation = new RotateAnimation(0, -360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1000);
        animation.setRepeatCount(RotateAnimation.INFINITE);   // 无限循环
        animation.setFillAfter(true);   // 动画执行完保持最后状态
        loadingIcon.setAnimation(animation);
    }

    /**
     * Cancels both objects and sets them to null, so startLocationTimer builds new ones; a
     * cancelled Timer cannot be scheduled again.
     */
    private void stopLocationTimer() {
        if (locationTimer != null) {
            locationTimer.cancel();
            locationTimer = null;
        }
        if (locationTimerTask != null) {
            locationTimerTask.cancel();
            locationTimerTask = null;
        }

    }

    /**
     * Feeds a simulated fix every second on the UI thread. It follows the same steps as
     * onReceiveLocation for the marker, the default start, the automatic start and the remaining
     * distance. Unlike that method it never sets currentLocation.
     */
    private void startLocationTimer() {
        if (locationTimer == null) {
            locationTimer = new Timer();
        }
        if (locationTimerTask == null) {
            locationTimerTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A new RMLocation is made on each tick. It receives the next path
                            // point only while simulating with points left.
                            RMLocation mockLocation = new RMLocation();
                            // 模拟定位逻辑，取路线点列表的第一点作为当前位置
                            if (simulating && routePoints != null && routePoints.size() > 0) {

                                mockLocation.error = 0;
                                mockLocation.setBuildID(buildId);
                                mockLocation.setFloor(floor);
                                mockLocation.setX(routePoints.get(0).getX());
                                mockLocation.setY(routePoints.get(0).getY());
                                mockLocation.setFloor(routePoints.get(0).getFloor());
                                mockLocation.setBuildID(routePoints.get(0).getBuildId());
                                // Removing the used point makes the next tick take the following
                                // one, so a path of 40 points lasts about 40 ticks.
                                routePoints.remove(0); // 移除已使用的位置点
                            }
                            if (mapView != null) {
                                Log.d("HomeLocation", mockLocation.toString());
                                // 创建“我的位置”POI
                                myLocationPoi = new POI(mockLocation.getBuildID(),
                                        mockLocation.getFloor(),
                                        0,
                                        getString(R.string.lib_mapkit_my_location_en),
                                        mockLocation.getX(),
                                        mockLocation.getY());
                                mapView.setMyCurrentLocation(mockLocation);
                                // 如果没有选定起点，则更新起点为“我的位置”
                                if (!startChosen) {
                                    startPoi = myLocationPoi;
                                    if (startView != null && !startPoi.getName().equals(startView.getText().toString())) {
                                        startView.setText(startPoi.getName());
                                        startView.setTextColor(Color.BLACK);
                                    }
                                    // 如果需要自动开始导航（flag不为空），则发送导航开始消息
                                    if (autoStartPending && !TextUtils.isEmpty(flag)) {
                                        autoStartPending = false;
                                        if (handler != null && endPoi != null) {
                                            handler.sendEmptyMessage(401);
                                        }
                                    }
                                }
                                // 如果正在导航，则处理导航过程中的位置更新逻辑
                                if (routeLayer != null && routeLayer.isNavigating()) {
                                    // A fix on another floor switches the map and ends this tick.
                                    // onMapLoadOver then syncs floor, and later ticks continue on
                                    // the new floor.
                                    if (!mockLocation.getFloor().equals(mapView.getCurrentFloor())) {
                                        mapView.loadMap(mapView.getCurrentBuildId(), mockLocation.getFloor());
                                        return;
                                    }
                                    nearView.setVisibility(View.GONE);
                                    likeIcon.setVisibility(View.GONE);
                                    List<NavigatePoint> points = routeLayer.getNavigateRoutePoints();
                                    if (points != null && !points.isEmpty()) {
                                        // 计算剩余路线长度
                                        float distance = 0;
                                        // Remaining length is the sum of the path segments plus
                                        // the gap from the fix to the first point. With
                                        // straight-line distances, points (0,0), (3,4), (3,10)
                                        // give 5 + 6 = 11. A fix at (0,-2), taken as (0,2), adds
                                        // 2, giving 13 m.
                                        for (int i = 0; i < points.size() - 1; i++) {
                                            NavigatePoint start = points.get(i);
                                            NavigatePoint end = points.get(i + 1);
                                            distance += RMathUtils.distance(start.getX(), start.getY(), end.getX(), end.getY());
                                        }
                                        // 加上当前定位到第一个路线点的距离
                                        distance += RMathUtils.distance(mockLocation.getX(), Math.abs(mockLocation.getY()), points.get(0).getX(), points.get(0).getY());
                                        updateTime(distance);
                                    }
                                } else {

                                    // A route that is planned but not started hides the near and
                                    // recommend buttons. Otherwise the recommend button shows, and
                                    // the near button shows only with a category or class.
                                    if (routeLayer != null && routeLayer.hasData()) {
                                        nearView.setVisibility(View.GONE);
                                        likeIcon.setVisibility(View.GONE);
                                        return;
                                    }
                                    if (!TextUtils.isEmpty(categoryId) || !TextUtils.isEmpty(classId)) {
                                        if (nearView.getVisibility() != View.VISIBLE) {
                                            nearView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    if (likeIcon.getVisibility() != View.VISIBLE) {
                                        likeIcon.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    });
                }
            };
        }
        if (locationTimer != null && locationTimerTask != null) {
            // First tick at once, then every 1000 ms.
            locationTimer.schedule(locationTimerTask, 0, 1000);
        }
    }

    /**
     * Finds floor in floors, then updates floorAlias, the index, the selected row and the scroll
     * position. A floor missing from the list changes nothing.
     */
    private void scrollFloorListToCurrent() {
        for (int i = 0; i < floors.size(); i++) {
            if (floors.get(i).getFloor().equals(floor)) {
                floorAlias = floors.get(i).getFloorAlias();
                currentFloorIndex = i;
                floorAdapter.setSelectedIndex(currentFloorIndex);
                floorAdapter.notifyDataSetChanged();
                floorListView.scrollToPosition(currentFloorIndex);
                break;
            }
        }
    }

    /**
     * Shows the remaining distance rounded to one decimal through distanceFormat, so 13.27 becomes
     * 13.3. The walking time from formatWalkMinutes follows it.
     */
    private void updateTime(float distance) {
        if (naviRbTime != null) {
            String minutes = formatWalkMinutes(distance);
            String m = minutes.substring(1);
            if (minutes.startsWith("")) {
                naviRbTime.setText("The rest is " + Double.parseDouble(distanceFormat.format(distance)) + " meters, walk for " + m + " seconds");
            } else {
                naviRbTime.setText("The rest is " + Double.parseDouble(distanceFormat.format(distance)) + " meters, walk for " + m + " minutes");
            }
        }
    }

    // 弹出到达对话框，确认后停止导航
    public void showArrivedDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.setMessage("You have arrived at the destination, navigation ends");

        dialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The planning bar is restored first; stopNavigation then resets the route views
                // through resetNavigationViews and empties the layers.
                showNavigationBar();
                stopNavigation();
                dialog.dismiss();
            }
        });

        dialog.create().show();

    }

    // 停止导航，清除导航数据
    private void stopNavigation() {
        // Ends live and simulated runs alike. In simulation the timer stops and the position
        // marker is removed. The route layer is stopped if it is still navigating, the views are
        // reset, startChosen is cleared and both layers are emptied.
        if (simulating) {
            stopLocationTimer();
            currentLocation = null;
            simulating = false;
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
        if (routeMarkerLayer != null) {
            routeMarkerLayer.clearLayer();
        }
    }

    /**
     * Handles returning screens. Code 302 comes from the AR screen with an optional start and end.
     * Code 301 comes from the search and selection screens. Results that are not OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        POI start, end, poi;
        String resultBuildId, resultFloor;
        switch (requestCode) {
            case 302: {
                if (data == null) {
                    return;
                }
                resultBuildId = data.getStringExtra("buildId");
                resultFloor = data.getStringExtra("floor");
                start = null;
                end = null;
                if (data.hasExtra("start")) {
                    start = (POI) data.getSerializableExtra("start");
                }
                if (data.hasExtra("end")) {
                    end = (POI) data.getSerializableExtra("end");
                }
                // The AR screen reports the building and floor it ended on. That floor is loaded
                // when it differs from the one shown.
                if (!TextUtils.isEmpty(resultBuildId) && !TextUtils.isEmpty(resultFloor)) {
                    if (!resultBuildId.equals(mapView.getCurrentBuildId()) || !resultFloor.equals(mapView.getCurrentFloor())) {
                        buildId = resultBuildId; // 当前建筑
                        floor = resultFloor;   // 当前楼层
                        loadMapData();
                    }
                }
                // When AR returns without both ends, any route is torn down.
                if (start == null || end == null) {
                    stopNavigation();
                    return;
                }
                if (routeLayer != null && routeLayer.hasData()) {
                    routeLayer.clearLayer();
                }
                startPoi = start;
                endPoi = end;
                if (handler == null) {
                    return;
                }
                handler.sendEmptyMessage(401);
                break;
            }
            case 301: {
                if (data == null) {
                    return;
                }
                String action = data.getStringExtra("action");
                if (!TextUtils.isEmpty(action)) {
                    // The user chose to pick on the map. The next POI tap in onPoiSelected fills
                    // the start or end according to selectMode.
                    if (action.equals("show_map")) {
                        waitingPoiPick = true;
                        return;
                    }
                }
                // Extras are tried in order. A searched poi is shown and highlighted. Failing
                // that, a selectpoi becomes the start or end, then an endpoi becomes the end. With
                // none of these, mypoi 302 uses the user's position, and any other value shows the
                // returned pois as markers.
                start = (POI) data.getSerializableExtra("poi");
                int pickMode = data.getIntExtra("mypoi", 0);
                poi = (POI) data.getSerializableExtra("selectpoi");
                end = (POI) data.getSerializableExtra("endpoi");
                PoiCollection pois = (PoiCollection) data.getSerializableExtra("pois");
                data.getStringExtra("name");
                // 清除已有的标记
                poiMarkerLayer.clearLayer();
                tempMarkerLayer.clearLayer();
                // 处理从搜索界面选中的POI
                if (start != null) {
                    poiNameView.setText(start.getName() == null ? "" : start.getName());
                    for (Floor f : floors) {
                        if (f.getFloor().equals(start.getFloor())) { // 通过楼层Alias显示楼层别名
                            poiFloorView.setText(start.getFloor() == null ? "" : "(" + f.getFloorAlias() + ")");
                            break;
                        }
                    }
                    // On another floor, that floor is loaded instead of highlighting the POI;
                    // message 399 still opens its card.
                    if (!start.getFloor().equals(mapView.getCurrentFloor())) {
                        floor = start.getFloor();
                        loadMapData();
                    } else {
                        mapView.setHighLightPoi(start.getPoiNO(), true, true);
                    }
                    selectedPoi = start;
                    if (handler != null) {
                        handler.sendEmptyMessage(399);
                    }
                    return;
                }
                if (poi == null) {
                    if (end == null) {
                        if (pickMode != 302) {
                            // 展示多个POI搜索结果
                            if (pois != null) {
                                if (tempMarkerLayer != null) {
                                    tempMarkerLayer.clearLayer(); // 清除临时层
                                }
                                // The first item becomes the centering target. An item with a null
                                // or empty name ends the method at once, so the markers already
                                // added stay but the camera does not move.
                                int count = 0;
                                for (POI item : pois.getPois()) {
                                    if (count == 0) {
                                        poi = item;
                                    }
                                    if (item.getName() != null) {
                                        if (!TextUtils.isEmpty(item.getName())) {
                                            poiMarkerLayer.addMarker(new Marker(item, poiBitmap, poiBitmap, "poibitmap"));
                                            count++;
                                        } else {
                                            return;
                                        }
                                    } else {
                                        return;
                                    }
                                }
                                if (poi == null) {
                                    return;
                                }
                                mapView.moveToCenter(poi.getX(), poi.getY());
                            }
                            return;
                        }
                        // 使用当前位置
                        if (myLocationPoi == null) {
                            // Using my location needs a fix. In end mode the user's position
                            // becomes the end; in start mode the start stays as it is before 401.
                            CustomToast.show(MapKitHomeEnActivity.this, R.drawable.mapkit_ic_tips_warning, "Unable to locate");
                            return;
                        }
                        if (selectMode != 300) {
                            endPoi = myLocationPoi;
                        }
                        if (handler == null) {
                            return;
                        }
                    } else {
                        // 前往终点，定位到终点位置
                        if (end.getFloor().equals(mapView.getCurrentFloor())) {
                            // The camera moves to the end at once, or its floor is loaded. Without
                            // a fix the end is not set and no route is planned.
                            mapView.moveToCenter(end.getX(), end.getY());
                        } else {
                            buildId = end.getBuildId();
                            floor = end.getFloor();
                            loadMapData();
                        }
                        if (currentLocation == null) {
                            CustomToast.show(MapKitHomeEnActivity.this, R.drawable.mapkit_ic_tips_error, "Unable to locate");
                            return;
                        }
                        if (!poiMarkerLayer.isEmpty()) {
                            poiMarkerLayer.clearLayer();
                        }
                        endPoi = end;
                        if (handler == null) {
                            return;
                        }
                    }
                } else {
                   // 从搜索列表选择中获取POI，并确认是起点还是终点
                    if (selectMode == 300) {
                        // A chosen POI fills the end unless the start field opened the picker.
                        startPoi = poi;
                    } else {
                        endPoi = poi;
                    }
                    selectedPoi = poi;
                    if (handler == null) {
                        return;
                    }
                }
                handler.sendEmptyMessage(401);
                break;
            }
            default:
                break;
        }
    }
/*
* 功能描述：界面上各部分的点击处理
* */
    @Override
    public void onClick(View v) {
        // Dispatches by view id. Each branch returns after acting, so at most one action runs per
        // click.
        int id = v.getId();

        // 罗盘
        if (id == R.id.cv_compass) {
            if (mapView != null) {
                mapView.resetMap();
            }
            return;
        }

        // 切换到上一楼层
        if (id == R.id.iv_up_arrow) {
            // Up moves to the previous index and down to the next, stopping at either end of
            // floors. Each switch selects and scrolls the row, re-flags the class highlight when
            // that floor has category POIs, and reloads the map.
            if (currentFloorIndex == 0) {
                return;
            }
            currentFloorIndex--;
            floorAdapter.setSelectedIndex(currentFloorIndex);
            floorAdapter.notifyDataSetChanged();
            floorListView.scrollToPosition(currentFloorIndex);
            floor = floors.get(currentFloorIndex).getFloor();
            floorAlias = floors.get(currentFloorIndex).getFloorAlias();
            // 如果有类别标识且当前楼层的POI数据不为空，则设置标志告诉地图高亮当前分类的POI
            if (!TextUtils.isEmpty(categoryId)||!TextUtils.isEmpty(classId)) {
                if (poiCategoryMap.get(floor) != null) {
                    pendingHighlightClass = true;
                }
            }
            loadMapData();
            return;
        }

        // 切换到下一楼层
        if (id == R.id.iv_down_arrow) {
            if (currentFloorIndex == floors.size() - 1) {
                return;
            }
            currentFloorIndex++;
            floorAdapter.setSelectedIndex(currentFloorIndex);
            floorAdapter.notifyDataSetChanged();
            floorListView.scrollToPosition(currentFloorIndex);
            floor = floors.get(currentFloorIndex).getFloor();
            floorAlias = floors.get(currentFloorIndex).getFloorAlias();
            if (!TextUtils.isEmpty(categoryId)||!TextUtils.isEmpty(classId)) {
                if (poiCategoryMap.get(floor) != null) {
                    pendingHighlightClass = true;
                }
            }
            loadMapData();
            return;
        }

        // 加载中的RelativeLayout
        if (id == R.id.rl_loading) {
            // Consumes clicks on the loading overlay so taps do not reach the views beneath it.
            return;
        }

        if (id == R.id.sv_navi) {
            if (naviScroller.getVisibility() == View.VISIBLE) {
                naviScroller.dismiss();
            }
            return;
        }

        // Closing guidance shows the category tabs again when classId was given. If a route
        // exists, resetRouteState cancels navigation first, then resetNavigationViews runs.
        if (id == R.id.iv_navi_rb_close) {
            if (!TextUtils.isEmpty(classId)) {
                tabContainer.setVisibility(View.VISIBLE);
            }
            if (naviTipsLayout != null) {
                naviTipsLayout.setVisibility(View.GONE);
            }
            if (routeLayer != null && routeLayer.hasData()) {
                resetRouteState();
            }
            resetNavigationViews();
            return;
        }

        // 查看全程路径
        if (id == R.id.tv_look_full_path) {
            // Shows the whole route on the current floor. Only path points on that floor are
            // gathered, and they are fitted into the map area less 90 dp at the top and 50 dp at
            // the bottom, with the camera in overview mode.
            if (naviGoView != null) {
                naviGoView.setVisibility(View.GONE);
            }
            if (fullPathView != null) {
                fullPathView.setVisibility(View.GONE);
            }
            if (goOnView != null) {
                goOnView.setVisibility(View.VISIBLE);
            }

            // 设置地图为全览模式并展示整条路径
            mapView.setLocationMode(2);
            List<Location> locations = new ArrayList<>();
            List<NavigatePoint> navPoints = routeLayer.getNavigateRoutePoints();
            for (NavigatePoint point : navPoints) {
                if (point.getFloor().equals(mapView.getCurrentFloor())) {
                    locations.add(new Location(point.getX(), point.getY()));
                }
            }
            Rect rect = new Rect(0, Utils.dp2px(this, 90), mapView.getWidth(), mapView.getHeight() - Utils.dp2px(this, 50));
            mapView.showPathOverview(locations, rect);
            return;
        }

        // 继续导航
        if (id == R.id.tv_navi_go_on) {
            // Returns to guidance: the camera moves back to the fix, if any, in compass mode at
            // zoom 8, and the full-path button replaces the continue button.
            if (naviGoView != null) {
                naviGoView.setVisibility(View.GONE);
            }
            if (fullPathView != null) {
                fullPathView.setVisibility(View.VISIBLE);
            }
            if (goOnView != null) {
                goOnView.setVisibility(View.GONE);
            }

            if (currentLocation != null) {
                mapView.moveToCenter(currentLocation.getX(), currentLocation.getY());
            }

            mapView.setLocationMode(3);
            if (mapView != null) {
                mapView.setScaleLevel(8);
            }
            return;
        }

        // 基本导航信息层
        if (id == R.id.ll_navi_on) {
            // Navigate from the POI card. The selection becomes the end and 401 plans. The click
            // is reported with the POI as a path node and with the user's position, or 0, 0
            // without a fix.
            if (!poiMarkerLayer.isEmpty()) {
                poiMarkerLayer.clearLayer();
            }
            endPoi = selectedPoi;
            if (handler != null) {
                handler.sendEmptyMessage(401);
            }
            RouteParams params = new RouteParams(); // 用户行为
            params.setFromName("click");
            params.setToName(mUserSessionId);
            params.setFromId(GeoConverter.formatUtcNow());
            params.setToId("");
            params.setMode("");
            params.setFloorName("normal");
            params.setName("text");
            params.setPathNodes(new String[]{endPoi.getBuildId() + "_" + endPoi.getFloor() + "_" + endPoi.getPoiNO()});
            if (currentLocation == null) {
                params.setFromX(0);
                params.setFromY(0);
                MapApi.reportUserAction(params);
                return;
            }
            double x = GeoConverter.toLatitude(currentLocation.getX(), -currentLocation.getY());
            double y = GeoConverter.toLongitude(currentLocation.getX(), -currentLocation.getY());
            params.setFromX(x);
            params.setFromY(y);
            MapApi.reportUserAction(params);
            return;
        }

        // 设为起点按钮
        if (id == R.id.ll_navi_start) {
            // The selection becomes the start, and startChosen stops location fixes from
            // overwriting it.
            if (!poiMarkerLayer.isEmpty()) {
                poiMarkerLayer.clearLayer();
            }

            startPoi = selectedPoi;
            startChosen = true;
            if (handler == null) {
                return;
            }
            handler.sendEmptyMessage(401);
            return;
        }
        // AR needs a fix and camera permission. It gets the current building and floor and the end
        // if one is set, and reports back under request code 302.
        if (id == R.id.tv_navi_ar) {
            if (currentLocation == null) {
                CustomToast.show(MapKitHomeEnActivity.this, R.drawable.mapkit_ic_tips_error, "Unable to locate");
                return;
            }
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.CAMERA}, new PermissionsResultAction() {
                @Override
                public void onDenied(String permission) {
                    Toast.makeText(MapKitHomeEnActivity.this, "The AR function can be used only when the camera permission is enabled", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onGranted() {
                    Intent arIntent = new Intent(MapKitHomeEnActivity.this, ArHomeEnActivity.class);
                    arIntent.putExtra("buildId", buildId);
                    arIntent.putExtra("floor", floor);
                    // floorAlias is sent as a boolean here, while the search and selection screens
                    // get the floors list under the same key.
                    arIntent.putExtra("floorAlias", true);
                    if (endPoi != null) {
                        arIntent.putExtra("end", endPoi);
                    }
                    startActivityForResult(arIntent, 302);
                }
            });
            return;
        }

        // 返回按钮
        if (id == R.id.iv_goback) {
            finish();
            return;
        }

        if (id == R.id.iv_like) {
            showRecommendedShops();
            return;
        }

        // 定位按钮
        if (id == R.id.iv_loc) {
            // The locate button first asks for Bluetooth. During navigation it switches to compass
            // mode, and with a planned route it switches to follow mode. Otherwise it centers on
            // the fix, or switches building and floor and reloads the floor list when the fix is
            // elsewhere.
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
            // Without a fix there is nothing to center on.
            if (currentLocation == null) {
                CustomToast.show(MapKitHomeEnActivity.this, R.drawable.mapkit_ic_tips_warning, "Unable to locate");
                return;
            }
            if (mapView != null) {
                if (mapView.getScaleLevel() < 8) {
                    mapView.setScaleLevel(8);
                }
                // 如果当前建筑或楼层不匹配则切换楼层
                if (!currentLocation.getBuildID().equals(mapView.getCurrentBuildId()) ||
                        !currentLocation.getFloor().equals(mapView.getCurrentFloor())) {
                    // The fix is in another building or on another floor. The route UI is reset,
                    // and both the map floor and the building detail are reloaded.
                    resetNavigationViews();
                    buildId = currentLocation.getBuildID();
                    floor = currentLocation.getFloor();
                    loadMapData();
                    // 重新加载楼层信息
                    loadBuildDetail();
                } else {
                    // The fix's y is used as its absolute value for centering, as in
                    // onReceiveLocation.
                    mapView.moveToCenter(currentLocation.getX(), Math.abs(currentLocation.getY()));
                }
            }
            return;
        }

        // 搜索按钮
        if (id == R.id.tv_search) {
            // 没有建筑id或楼层数据时不进行搜索
            if (TextUtils.isEmpty(buildingId) || TextUtils.isEmpty(floor)) {
                return;
            }
            // Search needs the launch building and a floor. The origin sent is the fix or, without
            // one, the map point under the screen center. Its y is sent as text prefixed with a
            // minus, so 12.5 becomes "-12.5".
            String x, y;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int cx = metrics.widthPixels / 2;
            int cy = metrics.heightPixels / 2;
            if (currentLocation == null) {
                Location loc = mapView.toLocationCoordinate(cx, cy);
                x = String.valueOf(loc.getX());
                y = "-" + loc.getY();
            } else {
                x = String.valueOf(currentLocation.getX());
                y = "-" + currentLocation.getY();
            }
            Intent searchIntent = new Intent(MapKitHomeEnActivity.this, MapKitASearchEnActivity.class);
            searchIntent.putExtra("buildId", buildingId);
            searchIntent.putExtra("floor", floor);
            searchIntent.putExtra("x", x);
            searchIntent.putExtra("y", y);
            searchIntent.putExtra("floorAlias", (Serializable) floors);
            startActivityForResult(searchIntent, 301);
            return;
        }

        if (id == R.id.iv_back_arrow) {
            if (!TextUtils.isEmpty(classId)) {
                tabContainer.setVisibility(View.VISIBLE);
            }
            if (routeLayer != null && routeLayer.hasData()) {
                resetRouteState();
            }
            resetNavigationViews();
            return;
        }

        // 起点搜索（点击起点输入框）
        if (id == R.id.tv_nav_start) {
            // The start and end fields close the cards and open the selection screen with the same
            // origin rule as search. They pass selectmode 300 or 301 and also store it, so
            // onActivityResult and onPoiSelected know which end to fill.
            if (naviScroller != null) {
                naviScroller.dismiss();
            }
            if (toiletScroller != null) {
                toiletScroller.dismiss();
                cancelPoiTimer();
            }
            if (shopDrawer != null) {
                shopDrawer.hide();
            }
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int cx = dm.widthPixels / 2;
            int cy = dm.heightPixels / 2;

            String x, y;
            if (currentLocation == null) {
                Location loc = mapView.toLocationCoordinate(cx, cy);
                x = String.valueOf(loc.getX());
                y = "-" + loc.getY();
            } else {
                x = String.valueOf(currentLocation.getX());
                y = "-" + currentLocation.getY();
            }
            selectMode = 300;
            Intent selIntent = new Intent(MapKitHomeEnActivity.this, MapKitSelectPoiEnActivity.class);
            selIntent.putExtra("buildId", buildId);
            selIntent.putExtra("floor", floor);
            selIntent.putExtra("x", x);
            selIntent.putExtra("y", y);
            selIntent.putExtra("selectmode", 300);
            selIntent.putExtra("floorAlias", (Serializable) floors);
            startActivityForResult(selIntent, 301);
            return;
        }

        // 终点搜索（点击终点输入框）
        if (id == R.id.tv_nav_end) {
            if (naviScroller != null) {
                naviScroller.dismiss();
            }
            if (toiletScroller != null) {
                toiletScroller.dismiss();
                cancelPoiTimer();
            }
            if (shopDrawer != null) {
                shopDrawer.hide();
            }

            DisplayMetrics dm = getResources().getDisplayMetrics();
            int cx = dm.widthPixels / 2;
            int cy = dm.heightPixels / 2;

            String x, y;
            if (currentLocation == null) {
                Location loc = mapView.toLocationCoordinate(cx, cy);
                x = String.valueOf(loc.getX());
                y = "-" + loc.getY();
            } else {
                x = String.valueOf(currentLocation.getX());
                y = "-" + currentLocation.getY();
            }

            selectMode = 301;
            Intent selIntent = new Intent(MapKitHomeEnActivity.this, MapKitSelectPoiEnActivity.class);
            selIntent.putExtra("buildId", buildId);
            selIntent.putExtra("floor", floor);
            selIntent.putExtra("x", x);
            selIntent.putExtra("y", y);
            selIntent.putExtra("selectmode", 301);
            selIntent.putExtra("floorAlias", (Serializable) floors);
            startActivityForResult(selIntent, 301);
            return;
        }

        // 交换起终点
        if (id == R.id.iv_switch) {
            // Swapping marks the start as chosen even when an end is missing, in which case a
            // toast asks for it. 401 is sent either way and plans only with both ends.
            startChosen = true;
            POI oldStart = startPoi;
            if (oldStart != null) {
                POI oldEnd = endPoi;
                if (oldEnd != null) {
                    startPoi = oldEnd;
                    endPoi = oldStart;
                } else {
                    Toast.makeText(this, R.string.lib_mapkit_pick_start_en, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.lib_mapkit_pick_end_en, Toast.LENGTH_SHORT).show();
            }
            if (handler == null) {
                return;
            }
            handler.sendEmptyMessage(401);
            return;
        }

        // 开始导航按钮
        if (id == R.id.tv_navi_go) {
            // Live navigation needs a fix. It starts guidance on the planned route and switches to
            // the tips view.
            if (currentLocation != null) {
                routeLayer.setSimulationNavigation(false);
                routeLayer.changeToNavigation();
                hideNavigationPanels();
            } else {
                CustomToast.show(MapKitHomeEnActivity.this, R.drawable.mapkit_ic_tips_error, "Unable to locate");
                return;
            }
            return;
        }

        // Simulation shows a loading message and starts guidance after 2 s. With Bluetooth off,
        // the one-second timer supplies fixes; with it on, onReceiveLocation swaps real fixes for
        // path points.
        if (id == R.id.tv_navi_simulation) {
            simulating = true;
            showLoadingMessage("Analog data is Loading...");
            // Posted on the activity's handler, so removeCallbacksAndMessages in onDestroy also
            // drops a start that is still waiting.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    routeLayer.setSimulationNavigation(true);
                    routeLayer.changeToNavigation();
                    hideNavigationPanels();
                    if (!Utils.isBluetoothEnable()) {
                        startLocationTimer();
                    }
                }
            }, 2000);
            return;
        }

        // Same checks as the AR route button, but it opens AR without an end and does not wait for
        // a result.
        if (id == R.id.iv_ar) {
            if (currentLocation == null) {
                CustomToast.show(MapKitHomeEnActivity.this, R.drawable.mapkit_ic_tips_error, "Unable to locate");
                return;
            }
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.CAMERA}, new PermissionsResultAction() {
                @Override
                public void onDenied(String permission) {
                    Toast.makeText(MapKitHomeEnActivity.this, "The AR function can be used only when the camera permission is enabled", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onGranted() {
                    Intent arIntent = new Intent(MapKitHomeEnActivity.this, ArHomeEnActivity.class);
                    arIntent.putExtra("buildId", buildId);
                    arIntent.putExtra("floor", floor);
                    arIntent.putExtra("floorAlias", true);
                    startActivity(arIntent);
                }
            });
            return;
        }

        // Same as navigating from the POI card, for the shop drawer's button.
        if (id == R.id.ll_shop_navi_on) {
            if (!poiMarkerLayer.isEmpty()) {
                poiMarkerLayer.clearLayer();
            }
            endPoi = selectedPoi;
            if (handler != null) {
                handler.sendEmptyMessage(401);
            }
            RouteParams params = new RouteParams();
            params.setFromName("click");
            params.setToName(mUserSessionId);
            params.setFromId(GeoConverter.formatUtcNow());
            params.setToId("");
            params.setMode("");
            params.setFloorName("normal");
            params.setName("text");
            params.setPathNodes(new String[]{endPoi.getBuildId() + "_" + endPoi.getFloor() + "_" + endPoi.getPoiNO()});
            if (currentLocation == null) {
                params.setFromX(0);
                params.setFromY(0);
                MapApi.reportUserAction(params);
                return;
            }

            double x = GeoConverter.toLatitude(currentLocation.getX(), -currentLocation.getY());
            double y = GeoConverter.toLongitude(currentLocation.getX(), -currentLocation.getY());
            params.setFromX(x);
            params.setFromY(y);
            MapApi.reportUserAction(params);
            return;
        }

        // The status card's navigate button sets the end and plans, without a report.
        if (id == R.id.ll_toilet_navi_on) {
            if (!poiMarkerLayer.isEmpty()) {
                poiMarkerLayer.clearLayer();
            }
            endPoi = selectedPoi;
            if (handler == null) {
                return;
            }
            handler.sendEmptyMessage(401);
            return;
        }

        // The shop panel closes while the rating dialog is open. The dialog reopens the POI card
        // when it is closed or a score is accepted.
        if (id == R.id.tv_shop_score) {
            shopLayout.setVisibility(View.GONE);
            shopDrawer.hide();
            showScoreDialog();
            return;
        }

        if (id == R.id.tv_near) {
            String ids;
            // Searches the nearest POI of the launch category or, with only classId, of the tab
            // category last chosen. Without either, the button does nothing.
            if (!TextUtils.isEmpty(categoryId)) {
                ids = categoryId;
            } else if (!TextUtils.isEmpty(classId)) {
                ids = selectedCategoryId;
            } else {
                return;
            }
            searchNearbyCategory(ids);
        }
    }

    /**
     * Keeps the screen on, shows the layout and asks for storage and location permission. init
     * runs from the result callbacks, so no view or map setup happens until the request resolves.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapkit_a_home_en_lay);
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, perms, new PermissionsResultAction() {
            @Override
            public void onDenied(String deniedPermission) {
                // 申请失败，进入后续逻辑
                if (PermissionsManager.hasAllPermissions(MapKitHomeEnActivity.this, new String[]{})) {
                    init();
                }
            }

            @Override
            public void onGranted() {
                if (PermissionsManager.hasAllPermissions(MapKitHomeEnActivity.this, new String[]{})) {
                    init();
                }
            }

        });
    }
    /**
     * Stops the location service and the listener, drops pending handler messages, unregisters the
     * handler, and cancels both timers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationApp.getInstance().stop();
        LocationApp.getInstance().unRegisterLocationListener(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        Handlerlist.getInstance().remove(handler);
        cancelPoiTimer();
        stopLocationTimer();
    }

    /**
     * Handles each fix. A simulated run first replaces the fix with the next path point. A fix
     * from another building clears the position, and the first real fix may center the map. Each
     * accepted fix then updates the marker and default start and may start an automatic route.
     * During navigation it switches floor or refreshes the remaining distance.
     */
    @Override
    public void onReceiveLocation(RMLocation locInfo) {
        // The debug text is filled with each fix while kept hidden.
        if (locInfoView != null) {
            locInfoView.setVisibility(View.GONE);
            locInfoView.setText(locInfo.toString());
        }
        // 模拟导航时，根据路线坐标更新位置信息
        if (simulating && routePoints != null && routePoints.size() > 0) {
            // The fix is overwritten in place, so every later step sees the path point rather than
            // the measured position.
            locInfo.error = 0;

            locInfo.setBuildID(buildId);
            locInfo.setFloor(floor);
            locInfo.setX(routePoints.get(0).getX());
            locInfo.setY(routePoints.get(0).getY());
            locInfo.setFloor(routePoints.get(0).getFloor());
            locInfo.setBuildID(routePoints.get(0).getBuildId());
            routePoints.remove(0); // 移除已使用的位置点
        }

        // 检查定位是否成功
        if (locInfo.error == 0) {
            if (buildId.equals("")) {
                locInfo.setBuildID("");
            }
            // 判断当前定位的建筑是否与当前地图建筑匹配
            if (!locInfo.getBuildID().equals(buildId)) {
                // A fix outside the shown building counts as no position: the marker and the near
                // and recommend buttons are removed.
                currentLocation = null;
                mapView.setMyCurrentLocation(null);
                nearView.setVisibility(View.GONE);
                likeIcon.setVisibility(View.GONE);
                return;
            }

            if (firstLocationPending && !simulating) {
                // Waits for the map; the flag stays set, so a later fix retries.
                if(!mapView.isLoadOver()){
                    return;
                }
                firstLocationPending = false;
                // Only when the launch named no target does the first fix move the camera. It
                // centers when the fix is on this floor and otherwise loads the fix's floor.
                if (TextUtils.isEmpty(shopName) && endPoi == null && TextUtils.isEmpty(pendingPoiId)
                        && (highlightPoiIds == null || highlightPoiIds.length == 0)
                        && TextUtils.isEmpty(categoryId) && TextUtils.isEmpty(classId)) {
                    if (locInfo.getFloor().equals(floor)) {
                        mapView.moveToCenter(locInfo.getX(), Math.abs(locInfo.getY()));
                    } else {
                        floor = locInfo.getFloor();
                        loadMapData();
                    }
                }
            }

            if (mapView != null) {
                Log.d("HomeLocation", locInfo.toString());

                // The name must stay "My location", since the route success callback compares
                // against it to enable live navigation.
                myLocationPoi = new POI(locInfo.getBuildID(), locInfo.getFloor(), 0,
                        "My location",
                        locInfo.getX(), locInfo.getY());

                // Stored before the navigation checks, so buttons that need a fix can use it from
                // this fix on.
                currentLocation = locInfo;
                mapView.setMyCurrentLocation(locInfo);

                if (!startChosen) {
                    startPoi = myLocationPoi;
                    if (startView != null && !startPoi.getName().equals(startView.getText().toString())) {
                        startView.setText(startPoi.getName());
                        startView.setTextColor(Color.BLACK);
                    }
                    if (autoStartPending && !TextUtils.isEmpty(flag)) {
                        autoStartPending = false;
                        if (handler != null && endPoi != null) {
                            handler.sendEmptyMessage(401);
                        }
                    }
                }

                if (routeLayer != null && routeLayer.isNavigating()) {
                    // Same floor switch as the simulated feed: load and stop here, and let the map
                    // callback sync floor.
                    if (!locInfo.getFloor().equals(mapView.getCurrentFloor())) {
                        mapView.loadMap(mapView.getCurrentBuildId(), locInfo.getFloor());
                        return;
                    }
                    nearView.setVisibility(View.GONE);
                    likeIcon.setVisibility(View.GONE);
                    List<NavigatePoint> points = routeLayer.getNavigateRoutePoints();
                    if (points != null && !points.isEmpty()) {
                        // 计算剩余路径长度
                        float distance = 0;
                        for (int i = 0; i < points.size() - 1; i++) {
                            NavigatePoint now = points.get(i);
                            NavigatePoint next = points.get(i + 1);
                            distance += RMathUtils.distance(now.getX(), now.getY(), next.getX(), next.getY());
                        }
                        // Same remaining-distance sum as in startLocationTimer, with the fix's y
                        // taken as its absolute value.
                        distance += RMathUtils.distance(locInfo.getX(), Math.abs(locInfo.getY()), points.get(0).getX(), points.get(0).getY());
                        updateTime(distance);
                    }
                } else {
                    if (routeLayer != null && routeLayer.hasData()) {
                        nearView.setVisibility(View.GONE);
                        likeIcon.setVisibility(View.GONE);
                        return;
                    }

                    if (!TextUtils.isEmpty(categoryId) || !TextUtils.isEmpty(classId)) {
                        if (nearView.getVisibility() != View.VISIBLE) {
                            nearView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (likeIcon.getVisibility() != View.VISIBLE) {
                        likeIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // A failed fix clears the position and hides the near and recommend buttons. The map
            // marker is left as it was.
            currentLocation = null;
            nearView.setVisibility(View.GONE);
            likeIcon.setVisibility(View.GONE);
        }
    }

    /*
    * 功能描述 权限申请结果回调
    * */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 交给权限库处理权限结果
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * The listener is registered on every start; onDestroy removes it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LocationApp.getInstance().registerLocationListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Offers the system Bluetooth settings. A failure to open them is only logged, and the dialog
     * closes either way.
     */
    public void showBluetoothDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.setTitle("Tips");
        dialog.setMessage("Bluetooth device support is required. Do you want to turn on Bluetooth?");

        dialog.setPositiveButton("Turn on", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //跳转系统蓝牙设置界面
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.create().show();
    }

    /**
     * Same teardown as stopNavigation, except that an active navigation is cancelled rather than
     * stopped. The close and back buttons use it.
     */
    private void resetRouteState() {
        if (simulating) {
            stopLocationTimer();
            currentLocation = null;
            simulating = false;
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
        if (routeMarkerLayer != null) {
            routeMarkerLayer.clearLayer();
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive. Messages
     * arriving after the activity is collected are ignored.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<MapKitHomeEnActivity> activityRef;

        public ActivityHandler(MapKitHomeEnActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final MapKitHomeEnActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // Map state codes arrive in arg1 and are logged; unlisted codes are ignored, and
                // 903 appends the text in obj.
                case 100: {
                    int state = msg.arg1;
                    Log.e("prtmap", "" + state);
                    String message;
                    if (state == 1) {
                        message = "";
                    } else if (state == 903) {
                        message = "";
                        message += (String) msg.obj;
                    } else if (state == 904) {
                        message = "\u5730\u56fe\u4e0b\u8f7d\u6210\u529f";
                    } else if (state == 905) {
                        message = "\u5730\u56fe\u4e0b\u8f7d\u5931\u8d25";
                    } else if (state == 906) {
                        message = "\u5730\u56fe\u66f4\u65b0\u6210\u529f";
                    } else if (state == 907) {
                        message = "\u5730\u56fe\u66f4\u65b0\u5931\u8d25";
                    } else if (state == 2) {
                        message = "\u5730\u56fe\u52a0\u8f7d\u5b8c\u6210";
                    } else if (state == 902) {
                        message = "";
                    } else {
                        return;
                    }
                    Log.e("prtmap", message);
                }
                break;
                // 399 opens the card for the selection and redraws its pop view.
                case 399:
                    activity.showPoiCard(activity.selectedPoi);
                    activity.refreshPoiPopView();
                    break;
                case 402:
                    activity.refreshPoiPopView();
                    break;
                // 401 redraws both end markers and hides the tabs. It then plans when both ends
                // exist and sets the location icon again.
                case 401:
                    activity.refreshStartMarker();
                    activity.refreshEndMarker();
                    activity.tabContainer.setVisibility(View.GONE);
                    // With either end missing, only the markers change.
                    if (activity.startPoi == null || activity.endPoi == null) {
                        return;
                    }
                    activity.startRoutePlanIfReady();
                    activity.mapView.setLocationIcon(activity.myLocationBitmap);
                    break;
                // 403 hands the new floors to the adapter and scrolls to the row before
                // currentFloorIndex.
                case 403:
                    activity.floorAdapter.setFloors(activity.floors);
                    activity.floorListView.scrollToPosition(activity.currentFloorIndex - 1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fetches the category's POIs per floor, stores them in poiCategoryMap and collects their
     * class ids. If the shown floor has data, they are highlighted at once. Otherwise a
     * neighboring floor is loaded and highlighted when it arrives.
     */
    private void loadCategoryPois(String categoryId) {
        MapApi.requestCategoryPois(buildingId, categoryId, new PoiListCallback() {
            @Override
            public void onResult(PoiListResult response) {
                // 初始化成员变量，防止重复调用时数据累加
                poiCategoryMap.clear();
                // A null reply or map leaves poiCategoryMap empty and nothing highlighted; the
                // clear above also drops data from an earlier category.
                if (response != null && response.getFloorPois() != null) {
                    poiCategoryMap.putAll(response.getFloorPois());
                    // 使用 TreeSet 保证类别id唯一且有序
                    Set<String> uniqueClassIds = new TreeSet<>();
                    for (List<POI> poiList : poiCategoryMap.values()) {
                        for (POI poi : poiList) {
                            uniqueClassIds.add(poi.getCategroyId());
                        }
                    }
                    // The TreeSet removes duplicate class ids and sorts them, so 12, 10, 12
                    // becomes 10, 12.
                    highlightClassIds = new String[uniqueClassIds.size()];
                    uniqueClassIds.toArray(highlightClassIds);
                    // 收集有数据的楼层代号
                    Set<String> allFloors = new HashSet<>();
                    allFloors.addAll(poiCategoryMap.keySet());
                    boolean containsCurrentFloor = false;
                    // 检查当前楼层是否有数据，有则可直接高亮展示
                    for (String f : allFloors) {
                        if (floor.equals(f)) {
                            containsCurrentFloor = true;
                            break;
                        }
                    }
                    // With data on the shown floor, the highlight and zoom 9.8 apply at once.
                    if (containsCurrentFloor) {
                        mapView.setHighLightWithClassIds(highlightClassIds);
                        mapView.setScaleLevel(9.8f);
                    } else {
                        // 当前楼层无数据，则加载相邻的有数据楼层
                        allFloors.add(floor); // 添加当前楼层以便在所有楼层中定位
                        // Floors are ordered by parseSignedLevel. Two codes with the same level
                        // count as one entry in the TreeSet.
                        TreeSet<String> sortedFloors = new TreeSet<>(new Comparator<String>() {
                            @Override
                            public int compare(String o1, String o2) {
                                int num1 = GeoConverter.parseSignedLevel(o1);
                                int num2 = GeoConverter.parseSignedLevel(o2);
                                return num1 - num2;
                            }
                        });
                        sortedFloors.addAll(allFloors);
                        // 转换为列表以进行索引操作
                        List<String> floorArray = new ArrayList<>(sortedFloors);
                        // 找到当前楼层的索引，并获取相邻的楼层
                        String nearestFloor = "";
                        // Takes the floor before the shown one in that order, or the one after
                        // when the shown floor is lowest. If F1, F2 and F3 parse as 1, 2, 3 with
                        // data on F1 and F3, F2 leads to F1. A lowest F1 with data on F3 alone
                        // leads to F3. With no data floors at all, the shown floor is chosen
                        // again.
                        for (int i = 0; i < floorArray.size(); i++) {
                            if (floor.equals(floorArray.get(i))) {
                                nearestFloor = floorArray.get(i > 0 ? i - 1 : Math.min(i + 1, floorArray.size() - 1));
                                break;
                            }
                        }
                        // floor changes before loadMapData, and pendingHighlightClass makes
                        // onMapLoadOver apply highlightClassIds on arrival.
                        floor = nearestFloor;
                        pendingHighlightClass = true;
                        loadMapData();
                    }
                }
            }
        });
    }

    @Override
    public void onCategorySelected(CategoryItem data) {
        // A tab choice refreshes the other tabs and hides the pager. Type-1 codes are POI ids,
        // highlighted directly and again on every load through highlightPending. Other types go
        // through loadCategoryPois.
        categoryPagerAdapter.refreshOtherFragments(selectedTab);
        tagViewPager.setVisibility(View.GONE);
        selectedCategoryId = data.getCode();
        if (data.getType() == 1) {
            highlightPending = true;
            if (!floor.equals("")) {
                floor = "";
                mapView.loadMap(buildId, floor);
                return;
            }
            if (selectedCategoryId.indexOf(",") > 0) {
                String[] selectedCategoryIds = selectedCategoryId.split(",");
                mapView.setHighLightWithPoiIds(selectedCategoryIds, 0);
            } else {
                mapView.setHighLightWithPoiIds(new String[]{selectedCategoryId}, 0);
            }
        } else {
            highlightPending = false;
            loadCategoryPois(data.getCode());
        }
    }

    private void loadCategoryTabs(String classId) {
        String[] classIds;
        // An id without commas becomes a one-element array.
        if (classId.indexOf(",") > -1) {
            classIds = classId.split(",");
        } else {
            classIds = new String[] { classId };
        }
        // Builds one tab per matching entry of the bundled class JSON. Tabs follow the JSON's
        // order, not the order in classId, so "B,A" with A listed first gives tabs A, B. An id
        // listed twice gets two tabs.
        String jsonData = PoiJsonLoader.loadClassIdJson(MapKitHomeEnActivity.this);
        try {
            JSONObject rootObject = new JSONObject(jsonData);
            JSONArray dataArray = rootObject.getJSONArray("data");
            tabTitles = new ArrayList<>();
            categoryFragments = new ArrayList<>();
            for (int i = 0; i < dataArray.length(); i++) {
                for (String classId1: classIds) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    String code = dataObject.getString("code");
                    String name = dataObject.getString("name");
                    // Each child becomes a CategoryItem with its name and code; its type defaults
                    // to 0 when the child has no type value.
                    if(classId1.equals(code)) {
                        tabTitles.add(name);
                        ArrayList<CategoryItem> categoryList = new ArrayList<>();
                        JSONArray childrenArray = dataObject.getJSONArray("children");
                        for (int j = 0; j < childrenArray.length(); j++) {
                            JSONObject childObject = childrenArray.getJSONObject(j);
                            CategoryItem category = new CategoryItem();
                            category.setName(childObject.getString("name"));
                            category.setCode(childObject.getString("code"));
                            if (childObject.has("")) {
                                category.setType(childObject.getInt(""));
                            } else {
                                category.setType(0);
                            }
                            categoryList.add(category);
                        }
                        TagFragment fragment = new TagFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("category", categoryList);
                        // Each fragment receives its category list, its tab index and the language
                        // tag.
                        bundle.putInt("index", tabTitles.size() - 1);
                        bundle.putString("language","EN");
                        fragment.setArguments(bundle);
                        categoryFragments.add(fragment);
                    }
                }
            }
            // 初始化ViewPager
            categoryPagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
            tagViewPager.setAdapter(categoryPagerAdapter);
            // All pages stay alive, so refreshOtherFragments can find each one by its tag.
            tagViewPager.setOffscreenPageLimit(categoryFragments.size());
            tabLayout.setupWithViewPager(tagViewPager);
            // Page swipes move the tab indicator; tab taps move the page through the listener set
            // in init.
            tagViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabContainer.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a fix. The shops returned for the user and their location are listed in a dialog, and
     * their ids are reported as a view action.
     */
    private void showRecommendedShops() {
        RMLocation requestLocation = currentLocation;
        if (requestLocation == null) {
            CustomToast.show(MapKitHomeEnActivity.this, R.drawable.mapkit_ic_tips_warning, "Unable to locate");
            return;
        }
        MapApi.requestRecommendShops(openId, requestLocation, new RecommendPoiCallback() {
            @Override
            public void onResult(RecommendPoiResult result) {
                if (result != null) {
                    List<RouteInstruction> list = result.getShops();
                    if (list != null && list.size() > 0) {
                        showShopList(list);
                        List<String> shopList = new ArrayList<>();
                        String[] shopIds = new String[list.size()];
                        for (RouteInstruction routeInstruction : list) {
                            // Each id joins buildId, the floor name and the instruction field with
                            // underscores.
                            shopList.add(buildId + "_" + routeInstruction.getFloorName() + "_" + routeInstruction.getInstruction());
                        }
                        RouteParams params = new RouteParams(); // 埋点，用户行为日志上报
                        params.setFromName("view");
                        params.setToName(mUserSessionId);
                        params.setFromId(GeoConverter.formatUtcNow());
                        shopList.toArray(shopIds);
                        params.setPathNodes(shopIds);
                        if (currentLocation == null) {
                            params.setFromX(0);
                            params.setFromY(0);
                        } else {
                            double x = GeoConverter.toLatitude(currentLocation.getX(), -currentLocation.getY());
                            double y = GeoConverter.toLongitude(currentLocation.getX(), -currentLocation.getY());
                            params.setFromX(x);
                            params.setFromY(y);
                        }
                        MapApi.reportUserAction(params);
                    } else {
                        Toast.makeText(MapKitHomeEnActivity.this, "No data available", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void showShopList(List<RouteInstruction> shops) {
        View dialogView = LayoutInflater.from(MapKitHomeEnActivity.this).inflate(R.layout.mapkit_dia_like_lay, null);
        // 加载标题图片
        ImageView imageTitle = dialogView.findViewById(R.id.iv_title);
        imageTitle.setImageResource(R.drawable.mapkit_ic_title_en);
        // 加载关闭图片
        ImageView closeImage = dialogView.findViewById(R.id.iv_close);
        // 加载店铺列表
        RecyclerView listView = dialogView.findViewById(R.id.rv_shops);
        listView.setLayoutManager(new LinearLayoutManager(MapKitHomeEnActivity.this));
        // The adapter is given the floor of the fix.
        final ShopAdapter adapter = new ShopAdapter(MapKitHomeEnActivity.this, shops, currentLocation.getFloor(), "EN");
        listView.setAdapter(adapter);
        final CustomDialog dialog = new CustomDialog(MapKitHomeEnActivity.this, dialogView, false, false, false);
        dialog.show();

        // Closing the dialog is reported as a click without a target.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteParams params = new RouteParams();
                params.setFromName("click");
                params.setToName(mUserSessionId);
                params.setFromId(GeoConverter.formatUtcNow());
                params.setToId("");
                params.setMode("");
                params.setFloorName("normal");
                params.setName("text");
                if (currentLocation == null) {
                    params.setFromX(0);
                    params.setFromY(0);
                } else {
                    double x = GeoConverter.toLatitude(currentLocation.getX(), -currentLocation.getY());
                    double y = GeoConverter.toLongitude(currentLocation.getX(), -currentLocation.getY());
                    params.setFromX(x);
                    params.setFromY(y);
                }
                MapApi.reportUserAction(params);
                dialog.dismiss();
            }
        });

        adapter.setListener(new ShopAdapter.OnShopClickListener() {
            @Override
            public void onShopClick(int index, final String poiId, final String targetFloor) {
                selectedIndex = index;
                // A shop on the shown floor is selected at once. Otherwise its floor is loaded,
                // and onMapLoadOver selects it through pendingPoiId and pendingShopNavigation.
                if (targetFloor.equals(floor)) {
                    selectPoiById(poiId, true);
                } else {
                    floor = targetFloor;
                    pendingPoiId = poiId;
                    pendingShopNavigation = true;
                    loadMapData();
                }
                dialog.dismiss();
            }
        });
    }

    private void showScoreDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.mapkit_dia_score_lay, null);
        ImageView lineView = dialogView.findViewById(R.id.iv_line);
        RatingBar ratingBar = dialogView.findViewById(R.id.rb_star);
        TextView firstTitleView = dialogView.findViewById(R.id.tv_title_1);
        TextView secondTitleView = dialogView.findViewById(R.id.tv_title_2);
        final TextView descView = dialogView.findViewById(R.id.tv_desc);
        final EditText contentEdit = dialogView.findViewById(R.id.et_content);
        final Button commitButton = dialogView.findViewById(R.id.btn_commit);
        firstTitleView.setText("Service evaluation");
        secondTitleView.setText("Your comments will be better for the airport");
        descView.setText("Click to score first");
        contentEdit.setHint("Say to us...");
        commitButton.setText("Submit");
        // The comment passes through emojiFilter and is limited to 100 characters.
        contentEdit.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(100)});
        // The dialog's cancel listener also reopens the POI card.
        final CustomDialog dialog = new CustomDialog(this, dialogView, true, true, true,
                new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                showPoiCard(selectedPoi);
            }
        });
        dialog.show();
        ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float rating) {
                // The rating is truncated to whole stars, so 3.5 counts as 3 and shows the third
                // description. A star choice also enables submit and reveals the comment field.
                int score = (int) rating;
                if (score == 1) {
                    descView.setText("Very dissatisfied, terrible in all aspects");
                } else if (score == 2) {
                    descView.setText("Dissatisfied, quite poor");
                } else if (score == 3) {
                    descView.setText("General, need to be improved");
                } else if (score == 4) {
                    descView.setText("Quite satisfied, still improving");
                } else if (score == 5) {
                    descView.setText("Very satisfied, remarkable");
                }
                satisfactionScore = score;
                descView.setTextColor(getResources().getColor(R.color.color_F7B500));
                commitButton.setEnabled(true);
                if (contentEdit.getVisibility() == View.GONE) {
                    contentEdit.setVisibility(View.VISIBLE);
                }
            }
        });
        lineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showPoiCard(selectedPoi);
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEdit.getText().toString();
                // The POI key is building_floor_poiNumber. A failed reply keeps the dialog open
                // for another try, and a null reply does nothing.
                MapApi.submitScore(selectedPoi.getBuildId() + "_" + selectedPoi.getFloor() + "_" + selectedPoi.getPoiNO(),
                        openId, selectedPoi.getName(), shopReviewId, satisfactionScore, content,
                        new ScoreCallback() {
                    @Override
                    public void onResult(SearchResponse response) {
                        if (response != null) {
                            if (response.getErrorCode() == 0) {
                                CustomToast.show(MapKitHomeEnActivity.this, R.drawable.mapkit_ic_score, "Thanks for your evaluation");
                                dialog.dismiss();
                                showPoiCard(selectedPoi);
                            } else {
                                CustomToast.show(MapKitHomeEnActivity.this, R.drawable.mapkit_ic_tips_warning, "Submit failed");
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Objects that are already null are skipped. Afterwards startPoiTimer builds new ones.
     */
    private void cancelPoiTimer() {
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
     * Asks for the POI of the categories nearest the fix. On the shown floor the camera moves to
     * it. Otherwise its floor is loaded, and if that floor has category data, highlighting and
     * centering wait for onMapLoadOver.
     */
    private void searchNearbyCategory(String categories) {
        RMLocation requestLocation = currentLocation;
        if (requestLocation == null) {
            CustomToast.show(MapKitHomeEnActivity.this, R.drawable.mapkit_ic_tips_warning, "Unable to locate");
            return;
        }
        MapApi.requestNearestPoi(requestLocation, categories, new NearestPoiCallback() {
            @Override
            public void onResult(NearestPoiResult resp) {
                if (resp != null && resp.getPoi() != null) {
                    POI targetPoi = resp.getPoi();
                    if (floor.equals(targetPoi.getFloor())) {
                        mapView.moveToCenter(resp.getPoi().getX(), resp.getPoi().getY());
                    } else {
                        floor = targetPoi.getFloor();
                        if (poiCategoryMap.get(floor) != null) {
                            pendingHighlightClass = true;
                            pendingCenterPoi = targetPoi;
                        }
                        loadMapData();
                    }
                }
            }
        });
    }

    /**
     * Scans the map's POIs for one whose number, as text, equals poiId. There is no early exit, so
     * each match is reported when asked, highlighted and shown in turn, and the last one stays
     * selected.
     */
    private void selectPoiById(String poiId, boolean report) {
        List<POI> pois = mapView.getAllPOIs();
        for (POI p: pois) {
            if (String.valueOf(p.getPoiNO()).equals(poiId)) {
                if (report) {
                    RouteParams params = new RouteParams();
                    params.setFromName("click");
                    params.setToName(mUserSessionId);
                    params.setFromId(GeoConverter.formatUtcNow());
                    params.setToId(p.getBuildId() + "_" + p.getFloor() + "_" + p.getPoiNO());
                    params.setMode(Base64.encodeToString(p.getName().getBytes(), Base64.NO_WRAP));
                    params.setFloorName(p.getCategroyId());
                    params.setName("base64");
                    // The position in the recommended list is reported as the priority.
                    params.setPriority(selectedIndex);
                    if (currentLocation != null) {
                        double x = GeoConverter.toLatitude(currentLocation.getX(), -currentLocation.getY());
                        double y = GeoConverter.toLongitude(currentLocation.getX(), -currentLocation.getY());
                        params.setFromX(x);
                        params.setFromY(y);
                    } else {
                        params.setFromX(0);
                        params.setFromY(0);
                    }
                    MapApi.reportUserAction(params);
                }
                mapView.setHighLightPoi(p.getPoiNO(), true, true);
                selectedPoi = p;
                showSelectedPoi(p);
            }
        }
    }

    /**
     * Fills the POI card's name and bracketed floor alias, then posts 399 to open it.
     */
    private void showSelectedPoi(POI poi) {
        poiNameView.setText(poi.getName() == null ? "" : poi.getName());
        for (Floor f : floors) {
            if (f.getFloor().equals(poi.getFloor())) {
                poiFloorView.setText(poi.getFloor() == null ? "" : "(" + f.getFloorAlias() + ")");
                break;
            }
        }
        if (handler != null) {
            handler.sendEmptyMessage(399);
        }
    }

    /**
     * Polled every five seconds for a status POI. A reply is dropped while a route exists or once
     * the selection has moved on, so a late reply cannot overwrite a newer card.
     */
    private void showToiletInfo(final POI poi) {
        String requestBody = PoiJsonLoader.loadToiletInfo(this, poi);
        MapApi.requestToiletInfo(requestBody, new ResponseCallback() {
            @Override
            public void onResponse(SearchResponse response) {
                PoiDetail data = response.getDetail();
                if (routeLayer != null && routeLayer.isNavigating()) {
                    return;
                }
                if (routeLayer != null && routeLayer.hasData()) {
                    return;
                }
                // Both number and floor must match, so the same number on another floor counts as
                // a different POI.
                if (selectedPoi == null || selectedPoi.getPoiNO() != poi.getPoiNO()
                        || !selectedPoi.getFloor().equals(poi.getFloor())) {
                    return;
                }
                // 在页面上显示厕所状态数据
                if (data != null) {
                    if (waterView != null) {
                        waterView.setText(data.getWater());
                    }
                    if (tempView != null) {
                        tempView.setText(data.getTemperature());
                    }
                    if (data.getAirQuality().equals("")) {
                        if (airView != null) {
                            airView.setText("excellent");
                        }
                        airIcon.setImageResource(R.drawable.mapkit_ic_best);
                        airView.setTextColor(getResources().getColor(R.color.color_21CF77));
                    } else if (data.getAirQuality().equals("")) {
                        if (airView != null) {
                            airView.setText("good");
                        }
                        airIcon.setImageResource(R.drawable.mapkit_ic_good);
                        airView.setTextColor(getResources().getColor(R.color.color_FFF402));
                    } else if (data.getAirQuality().equals("")) {
                        if (airView != null) {
                            airView.setText("fair");
                        }
                        airIcon.setImageResource(R.drawable.mapkit_ic_middle);
                        airView.setTextColor(getResources().getColor(R.color.color_FF9D00));
                    } else if (data.getAirQuality().equals("")) {
                        if (airView != null) {
                            airView.setText("poor");
                        }
                        airIcon.setImageResource(R.drawable.mapkit_ic_bad);
                        airView.setTextColor(getResources().getColor(R.color.color_FF6262));
                    }
                    if (femaleFreeView != null) {
                        femaleFreeView.setText(data.getFemaleFree());
                    }
                    if (femaleUseView != null) {
                        femaleUseView.setText(data.getFemaleUse());
                    }
                    if (maleFreeView != null) {
                        maleFreeView.setText(data.getMaleFree());
                    }
                    if (maleUseView != null) {
                        maleUseView.setText(data.getMaleUse());
                    }
                    if (thirdFreeView != null) {
                        thirdFreeView.setText(data.getThirdFree());
                    }

                }
                // The status view replaces the basic card even when the reply has no detail.
                naviScroller.hide();
                poiMarkerLayer.clearLayer();
                shopLayout.setVisibility(View.GONE);
                shopDrawer.hide();
                toiletScroller.show();

            }
        });
    }

    /**
     * Fetches shop details keyed floor_poiNumber and drops stale replies as showToiletInfo does. A
     * shop fills the drawer: the phone comes from getRoadName, the hours from getDirection, and
     * the picture from getTurnType through Glide. A missing or literal "null" phone or hours value
     * shows "--". Without a shop, the basic POI card is shown.
     */
    private void showShopInfo(final POI poi) {
        String poiKey = "" + poi.getFloor() + "_" + poi.getPoiNO();
        MapApi.requestShopInfo(poiKey, 1, new PoiInfoCallback() {
            @Override
            public void onResult(PoiInfoResult resp) {
                RouteInstruction shop = resp.getShop();
                // Cleared before the checks, so even a dropped reply forgets the previous shop id.
                shopReviewId = "";
                if (routeLayer != null && routeLayer.isNavigating()) {
                    return;
                }
                if (routeLayer != null && routeLayer.hasData()) {
                    return;
                }
                if (selectedPoi == null || selectedPoi.getPoiNO() != poi.getPoiNO()
                        || !selectedPoi.getFloor().equals(poi.getFloor())) {
                    return;
                }
                // 在页面上显示商铺数据
                if (shop != null) {
                    shopReviewId = shop.getShopId();
                    if (shopNameView != null) {
                        shopNameView.setText(poi.getName());
                    }
                    if (shopDesc1View != null) {
                        shopDesc1View.setText(shop.getDescription());
                    }
                    if (shopDescView != null) {
                        shopDescView.setText(shop.getDescription());
                    }
                    if (TextUtils.isEmpty(shop.getRoadName()) || shop.getRoadName().equals("null")) {
                        if (shopPhoneView != null) {
                            shopPhoneView.setText("--");
                        }
                    } else {
                        if (shopPhoneView != null) {
                            shopPhoneView.setText(shop.getRoadName());
                        }
                    }
                    if (TextUtils.isEmpty(shop.getDirection()) || shop.getDirection().equals("null")) {
                        if (shopTimeView != null) {
                            shopTimeView.setText("--");
                        }
                    } else {
                        if (shopTimeView != null) {
                            shopTimeView.setText(shop.getDirection());     // 营业时间
                        }
                    }
                    // Glide loads only while MapKitBitmapUtils.isActivityDead returns false.
                    if (!MapKitBitmapUtils.isActivityDead(MapKitHomeEnActivity.this)) {
                        if (shopIcon != null) {
                            // 加载商铺头像
                            Glide
                                    .with(MapKitHomeEnActivity.this)
                                    .load(shop.getTurnType()).into(shopIcon);
                        }
                    }
                    // The floor label uses the shop's own floor name, looked up in floors.
                    for (Floor f : floors) {
                        if (f.getFloor().equals(shop.getFloorName())) {
                            if (shopFloorView != null) {
                                shopFloorView.setText(shop.getFloorName() == null ? "" : "(" + f.getFloorAlias() + ")");  // 设置楼层
                            }
                            break;
                        }
                    }
                    // The shop drawer replaces the basic card and the status view, and the status
                    // poll stops.
                    naviScroller.hide();
                    poiMarkerLayer.clearLayer();
                    toiletScroller.hide();
                    cancelPoiTimer();
                    shopLayout.setVisibility(View.VISIBLE);
                    shopDrawer.show();
                    return;
                }

                poiNameView.setText(poi.getName() == null ? "" : poi.getName());
                for (Floor f : floors) {
                    if (f.getFloor().equals(poi.getFloor())) {
                        poiFloorView.setText(poi.getFloor() == null ? "" : "(" + f.getFloorAlias() + ")");
                        break;
                    }
                }
                naviScroller.show();
                poiMarkerLayer.clearLayer();
                naviOnLayout.setVisibility(View.VISIBLE);
                naviStartView.setVisibility(View.GONE);
                shopLayout.setVisibility(View.GONE);
                shopDrawer.hide();
                toiletScroller.hide();
                cancelPoiTimer();
            }
        });
    }

    /**
     * Replaces the start marker with one at startPoi and shows its name, then reveals the
     * start-end bar. A null start leaves everything as it was.
     */
    private void refreshStartMarker() {
        if (startPoi == null) {
            return;
        }
        if (startMarker != null) {
            routeMarkerLayer.removeMarker(startMarker);
        }
        // The marker is rebuilt rather than moved, so the old one is removed first to keep a
        // single start marker.
        startMarker = new Marker(startPoi, startMarkerBitmap);
        routeMarkerLayer.addMarker(startMarker);
        if (startView != null) {
            startView.setText(startPoi.getName());
            startView.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        }
        if (startEndLayout.getVisibility() == View.GONE) {
            startEndLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as refreshStartMarker for the end, and it also clears the temporary search markers.
     */
    private void refreshEndMarker() {
        if (endPoi == null) {
            return;
        }
        if (endMarker != null) {
            routeMarkerLayer.removeMarker(endMarker);
        }
        if (tempMarkerLayer != null) {
            tempMarkerLayer.clearLayer();
        }
        endMarker = new Marker(endPoi, endMarkerBitmap);
        routeMarkerLayer.addMarker(endMarker);
        endView.setText(endPoi.getName());
        endView.setTextColor(Color.BLACK);
        if (startEndLayout.getVisibility() == View.GONE) {
            startEndLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the basic card for the POI, closes the shop and status views, and stops the poll. It
     * then starts the category-specific detail fetch, as onPoiSelected does.
     */
    private void showPoiCard(final POI poi) {
        shopLayout.setVisibility(View.GONE);
        shopDrawer.hide();
        toiletScroller.hide();
        cancelPoiTimer();
        naviScroller.show();
        naviOnLayout.setVisibility(View.VISIBLE);
        naviStartView.setVisibility(View.GONE);

        if (poi.getCategroyId().equals("")) {
            startPoiTimer(poi);
        } else if (poi.getCategroyId().equals("") || poi.getCategroyId().startsWith("10") || poi.getCategroyId().startsWith("11") || poi.getCategroyId().startsWith("12") || poi.getCategroyId().startsWith("17")) {
            showShopInfo(poi);
        }
    }

    /**
     * Replaces any previous pop view with one for the selection, and does nothing without a
     * selection.
     */
    private void refreshPoiPopView() {
        if (selectedPoi == null) {
            return;
        }
        if(popView!=null){
            mapView.removeView(popView);
        }
        popView = new PopView(this, selectedPoi);//添加选择标记
        mapView.addPopView(popView);
    }
}
