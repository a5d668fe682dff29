/*
 * Runs a full-screen AR guidance screen over an indoor map. It reads a building, a floor and an
 * optional start, destination and tour stops from the launching intent, loads the map, and once
 * permissions allow, feeds location fixes and compass readings into the AR overlay. Location fixes
 * in onReceiveLocation drive most of the work: they move the map to the user's floor, plan any
 * pending route, replan tour stops and refresh nearby POIs or the remaining time. Route planning
 * goes through the route layer, whose navigation callbacks update the title, timer, compass panel
 * and AR arrow, and clearPath resets all of them. Sensor readings are smoothed into
 * mTargetDirection, and a 50 ms loop eases mDirection toward it.
 */
package com.solrotro.libnar;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.jalbemex.common.model.BuildingInfo;
import com.jalbemex.common.model.Floor;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.common.utils.RMConfig;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.Location;
import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.core.model.RMBuildDetail;
import com.jalbemex.core.model.RMPOIs;
import com.jalbemex.core.utils.Handlerlist;
import com.jalbemex.core.utils.RMathUtils;
import com.jalbemex.core.utils.Utils;
import com.jalbemex.frm.nmap.MapView;
import com.jalbemex.frm.nmap.RouteLayer;
import com.jalbemex.frm.nmap.entry.RouteNode;
import com.jalbemex.frm.nmap.ifs.OnMapLoadCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapStatusChangedCallBack;
import com.jalbemex.frm.nmap.ifs.OnNavigateChangeCallBack;
import com.jalbemex.frm.nmap.utils.AngleFilter;
import com.jalbemex.location.LocationApp;
import com.jalbemex.location.utils.RMLocationListener;
import com.jalbemex.net.RMBuildDetailUtil;
import com.jalbemex.net.RMRecmdPoiUtil;
import com.jalbemex.net.ifs.OnSearchPoiListener;
import com.jalbemex.net.statistics.RMStatistics;
import com.solrotro.libnar.entity.StcsArOpenEntity;
import com.solrotro.libnar.entity.TourPOI;
import com.solrotro.libnar.widget.RtmActionView;
import com.solrotro.libnar.widget.RtmArLayout;
import com.solrotro.libnar.widget.RtmHTouchBar;
import com.solrotro.libnar.widget.RtmRotateView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import perm.grant.lib.PermissionsManager;
import perm.grant.lib.PermissionsResultAction;

/**
 * Receives fixes through onReceiveLocation only between onStart, which registers this activity
 * with LocationApp, and onStop, which unregisters it.
 */
public class ArHomeActivity extends AppCompatActivity implements RMLocationListener {

    /**
     * Festival indices compared against the "festival" intent extra; F_INDEX_NONE is what
     * getRemoteData stores when that extra is absent.
     */
    private static final int F_INDEX_NONE = 0;//无效索引
    private static final int F_INDEX_NEWYEAR = 1; //新年
    private static final int F_INDEX_VALENTINE = 2; //七夕
    private static final int F_INDEX_CHILDREN = 3; //儿童节
    private static final int F_INDEX_MOON = 4; //中秋节
    private static final int F_INDEX_NATIONAL = 5; //国庆节
    private static final int F_INDEX_CHRISTMAS = 6; //圣诞节

    private Context mContext;
    //根据buidId获取基本信息
    private BuildingInfo buildInfo;
    /**
     * Building id from the intent, replaced by a fix's building id when onReceiveLocation reloads
     * the map, and returned to the caller by exit.
     */
    private String defBuildId = "";
    /**
     * Starts as the intent's floor, then is overwritten with the map's floor each time a map load
     * finishes, so exit and the POI lookups use the floor actually shown.
     */
    private String currentFloor;
    /**
     * Endpoints of the current route: planPath sets from to the user's position, while clearPath
     * and a failed plan null both, and exit returns clones of whichever are set.
     */
    private POI from, to;
    //箭头模式，false 下一步箭头，true 终点箭头
    private boolean arrowTransfer = false;
    private FrameLayout layoutCam;
    //地图背景装饰
    private RelativeLayout layFestival;
    private View layoutLoading, layoutCompass;
    private TextView viewLoading, viewFloor, viewTitle, viewTime;
    private ImageView vtrbtn, vbkbtn, varrbtn;
    private RtmArLayout layoutAr;
    private MapView viewMapView;
    //方向指示组件
    private RtmRotateView viewCompass, viewDirection;
    //路径组件
    private RouteLayer layerRoute;
    //指南针导航动画
    private AnimationDrawable animDirection;

    //当前节日的变量
    private int festival = F_INDEX_CHRISTMAS;

    /**
     * Read from app metadata in init and used for statistics, recommended-POI lookups and the
     * action name of intents for non-navigation AR actions.
     */
    private String appKey;
    private Handler mHandler;
    private RMLocation rmLocation;
    /**
     * Time of the last nearby-POI result or distance-bar change; onReceiveLocation waits until 10
     * s have passed since then before searching again.
     */
    private long findTime;
    private RMRecmdPoiUtil rmRecmdPoiUtil;

    private View viewMapOverlap;
    private RtmHTouchBar viewDistanceBar;

    //是否导览模式
    private boolean isToursMode = false;
    //导览线路
    private static List<TourPOI> tourPoints = new ArrayList<>();
    //当前导览点索引 from->tour1,tour1->tour2,tour...->end
    private int currTourPOIIndex = 0;
    //目的地
    private POI defTo;
    private boolean hasFloorAlias;//是否显示楼层别名
    //楼层信息
    private List<Floor> floorList = new ArrayList<>();
    private String floorAlias;//显示楼层别名

    //tour end
    private RelativeLayout tourEndLay;
    private TextView vIknow;

    /**
     * Low-pass filters accelerometer and magnetometer readings, derives the azimuth from them,
     * averages it through AngleFilter and stores the negated heading in degrees as
     * mTargetDirection for the compass loop.
     */
    private final SensorEventListener mOrientationSensorEventListener = new SensorEventListener() {
        float[] accelVals = new float[3];
        float[] magVals = new float[3];
        float[] oriVals = new float[3];
        // Sixteen entries, the 4x4 form that SensorManager.getRotationMatrix accepts besides the
        // 3x3 one.
        float[] rotationMatrix = new float[16];
        AngleFilter filter = new AngleFilter();

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Each new sample contributes 3%: a stored 0 and a reading of 10 give 0.3 after one
            // event, so short jolts barely move the vectors.
            float alpha = 0.97f;
            int type = event.sensor.getType();
            switch (type) {
                case Sensor.TYPE_ACCELEROMETER:
                    accelVals[0] = alpha * accelVals[0] + (1 - alpha) * event.values[0];
                    accelVals[1] = alpha * accelVals[1] + (1 - alpha) * event.values[1];
                    accelVals[2] = alpha * accelVals[2] + (1 - alpha) * event.values[2];
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    magVals[0] = alpha * magVals[0] + (1 - alpha) * event.values[0];
                    magVals[1] = alpha * magVals[1] + (1 - alpha) * event.values[1];
                    magVals[2] = alpha * magVals[2] + (1 - alpha) * event.values[2];
                    break;
            }
            // getRotationMatrix returns false when the vectors give no usable rotation, for
            // example before both sensors have reported; the heading then stays as it was.
            if (!SensorManager.getRotationMatrix(rotationMatrix, null, accelVals, magVals))
                return;
            // oriVals[0] is the azimuth in radians, between -π and π; it is averaged and converted
            // to degrees below.
            SensorManager.getOrientation(rotationMatrix, oriVals);
            /**
             * 计算朝向角度，并对该值进行滑动加权平均，单位为弧度
             */
            filter.add(oriVals[0]);
            /**
             * 计算角度所对应的图片需要旋转的度数
             */
            mTargetDirection = normalizeDegree(-1
                    * (float) Math.toDegrees(filter.average()));
        }


    };


    /**
     * Copies launch extras into fields. A missing buildId or floor cancels the activity with
     * RESULT_CANCELED and returns before the later extras are read. onNewIntent also calls this,
     * which updates fields without reloading the map.
     */
    private void getRemoteData(Intent intent) {
        if (intent.hasExtra("buildId")) {
            defBuildId = intent.getStringExtra("buildId");
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        if (intent.hasExtra("floor")) {
            currentFloor = intent.getStringExtra("floor");
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        // Stores F_INDEX_NONE when the extra is absent, replacing the field's initial value.
        festival = intent.getIntExtra("festival", F_INDEX_NONE);

        if (intent.hasExtra("tourPois")) {
            List<TourPOI> points = intent.getParcelableArrayListExtra("tourPois");
            // A null or empty list leaves the previous tour points and tour mode untouched.
            if (points != null && points.size() > 0) {
                tourPoints.clear();
                tourPoints.addAll(points);
                isToursMode = true;
            }
        }

        //初始点
        if (intent.hasExtra("start")) {
            // The extra is cast to POI, so a Serializable of another type throws
            // ClassCastException here.
            from = (POI) intent.getSerializableExtra("start");
        }
        //直接给定目的地
        if (intent.hasExtra("end")) {
            defTo = (POI) intent.getSerializableExtra("end");
        }
        if (intent.hasExtra("floorAlias")) {
            hasFloorAlias = intent.getBooleanExtra("floorAlias", false);

        }

    }

    /**
     * Runs every 50 ms on mSensorHandler, easing mDirection toward mTargetDirection and pushing
     * the result to the AR layer and, while the compass panel is visible, to the compass and
     * direction views.
     */
    private Runnable mCompassViewUpdater = new Runnable() {

        @Override
        public void run() {

            if (mDirection != mTargetDirection) {
                float to = mTargetDirection;
                // 例：内部指南针转到350度，外部来了低于90 的角度，需要顺时针加360，不然会从350一直转到0
                if (to - mDirection > 180) {
                    to -= 360;
                } else if (to - mDirection < -180) {
                    // 例：内部指南针转到10度，外部来了高于270 的角度，需要逆时针减360，不然会从10一直转到350
                    to += 360;
                }

                // Gaps of 1 degree or less are skipped, so nothing is redrawn until the heading
                // moves more than that.
                float t = to - mDirection;
                if (Math.abs(t) > 1) {
                    // direction is always +1 or -1, so the interpolator input is always 0.4 and
                    // AccelerateInterpolator returns 0.4 × 0.4 = 0.16, closing 16% of the gap per
                    // tick. Example: at 350 with target 20, to becomes 380, t is 30, and
                    // mDirection becomes 350 + 4.8 = 354.8.
                    float direction = t > 0.0f ? 1.0f : -1.0f;
                    // if the distance is long, we can accelerate more yaw.
                    // 如果角度差较大（t较大），那么yaw的变化量可以大一些。
                    mDirection = normalizeDegree(mDirection
                            + ((to - mDirection) * mInterpolator
                            .getInterpolation(Math.abs(direction) > 1.0f ? 0.5f
                                    : 0.4f)));
                    if (layoutAr != null) {
                        // Passes the negated value, reversing the sign flip made in
                        // onSensorChanged.
                        layoutAr.updateSeneorDegree(mDirection * -1); // 指南针转动
                    }
                    if (layoutCompass != null && layoutCompass.getVisibility() == View.VISIBLE && viewCompass != null) {
                        viewCompass.updateDirection(mDirection);
                    }
                    if (layoutCompass != null && layoutCompass.getVisibility() == View.VISIBLE && viewDirection != null) {
                        // The arrow shows mMapYaw, reported by the AR layer through
                        // onTermAngleChanged, not the device heading, and it only refreshes on
                        // ticks where the heading moved by more than 1 degree.
                        viewDirection.updateDirection(mMapYaw); // 导航箭头转动
                    }
                }
            }
            // Reschedules itself on every tick; the loop only ends when onDestroy removes the
            // callback.
            mSensorHandler.postDelayed(this, 50);
        }
    };

    /**
     * Maps angles above -720 into [0, 360): -30 gives 690 % 360 = 330, and 380 gives 1100 % 360 =
     * 20.
     */
    private float normalizeDegree(float degree) {
        return (degree + 720) % 360;
    }

    /**
     * mDirection is the displayed heading and mTargetDirection the latest sensor heading, both in
     * degrees; mMapYaw is the angle reported by the AR layer.
     */
    private float mDirection, mTargetDirection, mMapYaw = 0.0f;
    private SensorManager mSensorManager;
    private Sensor mMagnetic;
    private Sensor mAccelerometer;
    /**
     * Created while the activity is constructed on the main thread, so the compass loop runs on
     * the main looper and may touch views.
     */
    private final Handler mSensorHandler = new Handler();
    AccelerateInterpolator mInterpolator = new AccelerateInterpolator();

    /**
     * Runs only after the permission checks pass. It reads the intent, starts location for the
     * building and binds the views; initMap and initArLay run before loadMap so the load and
     * navigation callbacks are in place, and loadBuildingInfo then fetches the building name and
     * floors.
     */
    private void init() {
        getRemoteData(getIntent());
        appKey = RMConfig.getMetaData(mContext, "RTMAP_KEY");
        //统计AR进入量
        RMStatistics.statistics(new StcsArOpenEntity(XunluMap.getInstance().getUserId(), appKey, defBuildId, currentFloor, "-1", "-1"));
        rmRecmdPoiUtil = new RMRecmdPoiUtil(appKey);
        final LocationApp locApp = LocationApp.getInstance();
        locApp.init(mContext);
        locApp.setBuildId(defBuildId);
        locApp.start();

        RelativeLayout layNull = findViewById(R.id.rl_null);
        // 适配 oppo刘海屏手机
        if (hasNotchAtOPPO(this)) {
            layNull.setVisibility(View.VISIBLE);

        } else {
            layNull.setVisibility(View.GONE);
        }
        viewDistanceBar = findViewById(R.id.touchbar);
        viewDistanceBar.setOnPorgessChangedListener(new RtmHTouchBar.OnPorgessChangedListener() {
            @Override
            public void onProgressChanged(int position) {
                // The bar position becomes the outer radius used by findNearbyPoi, and the
                // findTime update holds off the next automatic search for 10 s.
                endRadius = position;
                if (layoutAr != null)
                    layoutAr.setEndRadius(endRadius);
                findTime = System.currentTimeMillis();
            }
        });
        layFestival = findViewById(R.id.lay_festival);
        layoutAr = findViewById(R.id.lay_ar);
        //设置语言
        layoutAr.setLanguage("CN");
        layoutLoading = findViewById(R.id.lay_loading);
        viewLoading = findViewById(R.id.v_loading);
        viewFloor = findViewById(R.id.v_tltex);
        viewTitle = findViewById(R.id.v_title);
        viewTime = findViewById(R.id.v_time);
        vtrbtn = findViewById(R.id.v_trbtn);
        vbkbtn = findViewById(R.id.v_back);
        varrbtn = findViewById(R.id.v_arrbtn);


        varrbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between the next-step arrow and the destination arrow; the new mode
                // applies from the next onRouteBookChanged callback.
                arrowTransfer = !arrowTransfer;
                varrbtn.setImageResource(arrowTransfer ? R.drawable.rtm_ar_ic_tb_arrow : R.drawable.rtm_ar_ic_tb_end);
            }
        });

        vtrbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the route; in tour mode it also leaves through exit, which then returns
                // no start or end because clearPath has already nulled them.
                clearPath();
                if (isToursMode)
                    exit();
            }
        });
        vbkbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
                finish();
            }
        });
        //初始化导览end
        tourEndLay = findViewById(R.id.lay_tourend);
        tourEndLay.setEnabled(false);
        vIknow = findViewById(R.id.v_iknow);
        vIknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tourEndLay != null) {
                    tourEndLay.setVisibility(View.GONE);
                }

            }
        });
        //init direction layout
        layoutCompass = findViewById(R.id.lay_comps);
        viewDirection = findViewById(R.id.v_footer);
        viewCompass = findViewById(R.id.v_compass);
        viewMapView = findViewById(R.id.v_map);
        viewMapOverlap = findViewById(R.id.v_map_over);
        // The empty listener makes the overlay clickable so it consumes taps instead of passing
        // them to the map underneath.
        viewMapOverlap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Assumes the direction view holds an AnimationDrawable; any other drawable throws
        // ClassCastException here.
        animDirection = (AnimationDrawable) viewDirection.getDrawable();
        mMapYaw = 0.0f;
        mDirection = 0.0f;
        mTargetDirection = 0.0f;
        // Weak-reference handler, registered with Handlerlist in initMap, so map engine messages
        // reach WRHandler without holding the activity; it also runs the delayed clearPath after
        // arrival.
        mHandler = new WRHandler(this);
        initMap();
        initArLay();
        //加载地图
        viewMapView.loadMap(defBuildId, currentFloor);
        loadBuildingInfo();
    }

    /**
     * Called from onCreate before permissions are settled, so the compass loop starts at once; the
     * sensor listeners are only attached in onStart. getDefaultSensor returns null on devices
     * without that sensor.
     */
    private void initSensor() {
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mSensorHandler.postDelayed(mCompassViewUpdater, 50);
    }

    private void initMap() {
        Handlerlist.getInstance().register(mHandler);
        XunluMap.getInstance().init(mContext);
        viewMapView.setShowLogo(false);
        viewMapView.setShowScale(false);
        viewMapView.setShowCompass(false);
        viewMapView.setShowLocMarker(false);
        // 9.5 is also the minimum zoom that onMapLoadOver restores after every load.
        viewMapView.setScaleLevel(9.5f);
        viewMapView.setDiySkin("legend_solidcolorMode.json");
        viewMapView.setLocationMode(3);
        viewMapView.setOpaque(false);
        viewMapView.setOnMapStatusChangedCallBack(new OnMapStatusChangedCallBack() {
            // Records the map angle only when it differs from the last recorded one by more than 5
            // degrees.
            float lastAngle;

            @Override
            public void onMapStatusChanged(float scale, float angle, float pitch) {
                if (Math.abs(angle - lastAngle) > 5) {
                    lastAngle = angle;
                }
            }
        });
        viewMapView.setOnMapLoadCallBack(new OnMapLoadCallBack() {
            @Override
            public void onMapLoadError(String s) {
                if (layoutLoading != null)
                    layoutLoading.setVisibility(View.GONE);
            }

            @Override
            public void onMapLoadBegin() {
                if (layoutLoading != null)
                    layoutLoading.setVisibility(View.VISIBLE);
                if (viewLoading != null)
                    viewLoading.setText("");
            }

            @Override
            public void onMapLoadOver() {
                if (viewMapView.getScaleLevel() < 9.5f)
                    viewMapView.setScaleLevel(9.5f);
                // The floor the map actually loaded replaces the requested one for labels, POI
                // lookups and exit.
                currentFloor = viewMapView.getCurrentFloor();
                if (layoutLoading != null)
                    layoutLoading.setVisibility(View.GONE);
                if (viewFloor != null) {
                    if (floorList.size() > 0) {
                        for (int i = 0; i < floorList.size(); i++) {
                            // When several entries match, the last one wins; when none matches,
                            // floorAlias keeps its previous value, which may be null.
                            if (floorList.get(i).getFloor().equals(currentFloor)) {
                                floorAlias = floorList.get(i).getFloorAlias();
                            }
                        }
                        viewFloor.setText(floorAlias);
                    } else {
                        viewFloor.setText(viewMapView.getCurrentFloor());
                    }

                }
                if (viewDistanceBar != null) {
                    // The distance bar's maximum is the larger building dimension, rounded: 120.4
                    // by 80 gives 120.
                    viewDistanceBar.setMax(Math.round(viewMapView.getBuildLength() > viewMapView.getBuildWidth() ? viewMapView.getBuildLength() : viewMapView.getBuildWidth()));
                }
                // Recommended POIs are fetched again for each loaded floor, and the AR layer gets
                // the map's rotation.
                getRecmdStore();
                layoutAr.setMapAngle(viewMapView.getMapAngle());
            }

            @Override
            public void onMapLoaded(float progress) {
                // Shows load progress rounded to a whole percent, for example 42.6 as "43%".
                viewLoading.setText("" + Math.round(progress) + "%");
            }
        });
        layerRoute = viewMapView.getRouterLayer();
        layerRoute.setLineWidth(8);
        layerRoute.setPathConstraint(true);
        layerRoute.setOnNavigateChangeCallBack(new OnNavigateChangeCallBack() {
            @Override
            public void onArrived() {
                if (!isToursMode) {
                    TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_warning, R.string.ar_string_arrived);
                    if (viewTime != null) {
                        viewTime.setText(R.string.ar_string_arrived);
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clearPath();
                        }
                    }, 3000);
                } else {
                    // isTourEnd is true once the index reaches the last stop: with 3 stops,
                    // arrivals at index 0 and 1 advance and the arrival at index 2 ends the tour.
                    if (isTourEnd()) {
                        if (tourEndLay != null)
                            tourEndLay.setVisibility(View.VISIBLE);
                        tourPoints.clear();
                    } else {
                        // The tip names the stop just reached, read before tourPlusPlus moves the
                        // index on.
                        TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_warning, getString(R.string.ar_string_approaching, getCurrentTourPoi().getName()));
                        tourPlusPlus();
                        touring();
                    }
                }


            }

            @Override
            public void onMyLocationObliqued() {
                if (layoutLoading != null)
                    layoutLoading.setVisibility(View.VISIBLE);
                if (viewLoading != null)
                    viewLoading.setText(R.string.ar_string_deviate);
            }

            @Override
            public void onNavigationBegin() {
                if (layoutLoading != null)
                    layoutLoading.setVisibility(View.VISIBLE);
                if (viewLoading != null)
                    viewLoading.setText(R.string.ar_string_path_planning);

            }

            @Override
            public void onNavigationCanceled() {

            }

            @Override
            public void onNavigationFailed(String s) {
                if (layoutLoading != null)
                    layoutLoading.setVisibility(View.GONE);
                // Clearing both endpoints means exit reports no route after a failed plan.
                from = null;
                to = null;
                TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_error, R.string.ar_string_path_planning_err);
            }

            @Override
            public void onNavigationFinished() {
                if (layoutLoading != null)
                    layoutLoading.setVisibility(View.GONE);
                if (!isToursMode)
                    TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_success, R.string.ar_string_navigation_end);
            }

            @Override
            public void onNavigationStarted(float remainDistance, List<NavigatePoint> navigatePoints, boolean fromGuide) {
                if (layoutLoading != null)
                    layoutLoading.setVisibility(View.GONE);
                if (vtrbtn != null)
                    vtrbtn.setVisibility(View.VISIBLE);
                if (varrbtn != null)
                    varrbtn.setVisibility(View.GONE);
                if (viewTitle != null && to != null) {
                    if (floorList.size() > 0) {
                        for (int i = 0; i < floorList.size(); i++) {
                            if (floorList.get(i).getFloor().equals(to.getFloor())) {
                                floorAlias = floorList.get(i).getFloorAlias();
                            }
                        }
                        viewTitle.setText(getString(R.string.ar_string_navigate_to_level, floorAlias, to.getName()));
                    } else {
                        viewTitle.setText(getString(R.string.ar_string_navigate_to_level, to.getFloor(), to.getName()));
                    }

                }
                updateTime(remainDistance);
                //设置方向
                setSinanVisibility(true);
                layoutAr.enterNavi();
            }

            @Override
            public void onPathReplaned(float remainDistance, List<NavigatePoint> navigatePoints) {
                if (layoutLoading != null)
                    layoutLoading.setVisibility(View.GONE);
                if (viewTime != null) {
                    updateTime(remainDistance);
                }
            }

            @Override
            public void onRouteBookChanged(List<RouteNode> routeNodes, RouteNode routeNode) {
                /**
                 * 返回routeNode为当前路线
                 * actionNode为routeNode的下一步路线，在接近当前路线终点时设定
                 * 当距离当前路线终点5米时，设置actionNode
                 * 否则显示当前路线
                 */
                RouteNode actionNode;
                // Action codes 0 to 3 use this early switch to the following segment; codes above
                // 3 are the ones getTransferRouteNode picks. When the node is the last one, the
                // method returns and the AR layer keeps its previous node.
                if (!arrowTransfer) {
                    if (routeNode.getDistance() < 5.f && routeNode.getAction() < 4) {
                        if (routeNodes.size() > 1) {
                            actionNode = routeNodes.get(1);
                        } else {
                            return;
                        }
                        layoutAr.setRouteNode(actionNode);
                    } else {
                        layoutAr.setRouteNode(routeNode);
                    }
                } else {
                    /**
                     * 取终点箭头
                     * 每次返回此楼层第一个带动作的路线节点
                     */
                    if ((actionNode = getTransferRouteNode(routeNodes)) == null)
                        return;
                    layoutAr.setRouteNode(actionNode);
                }
            }
        });
    }

    /**
     * Scans in list order and returns the first node on the map's current floor whose action code
     * is above 3, or null, in which case the caller leaves the arrow unchanged.
     */
    private RouteNode getTransferRouteNode(List<RouteNode> routeNodes) {
        for (RouteNode rn : routeNodes) {
            if (rn.getFloor().equals(viewMapView.getCurrentFloor())) {
                if (rn.getAction() > 3)
                    return rn;
            }
        }
        return null;
    }


    /**
     * Wires the AR layer: taps on POI actions plan routes or launch other screens, and the layer's
     * angle feeds the compass loop.
     */
    private void initArLay() {
        layoutAr.setOnActionClickCallBack(new RtmArLayout.OnActionClickCallBack() {

            @Override

            public void onActionClick(POI poi, String action) {
                // "navi" plans from the last fix; without a fix, both a toast and a tip report the
                // location error and nothing is planned.
                if (action.equals("navi")) {
                    if (rmLocation != null) {
                        if (poi != null) {
                            planPath(poi);
                            to = poi;
                        }
                    } else {
                        Toast.makeText(mContext, R.string.ar_string_location_err, Toast.LENGTH_SHORT).show();
                        TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_error, R.string.ar_string_location_err);
                    }
                } else {
                    try {
                        // Every other action goes out as an implicit intent whose action name ends
                        // in appKey; when no activity handles it, the ActivityNotFoundException is
                        // logged and ignored.
                        Intent intent = new Intent("com.solrotro.AR_ACTION_" + appKey);
                        intent.putExtra("action", action);
                        intent.putExtra("", poi.toString());
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }

                }
            }
        });
        // Adds the one "navi" action button, whose name matches the check in onActionClick.
        RtmActionView action = new RtmActionView(this, "navi");
        action.setImageResource(R.drawable.rtm_ar_ic_action_nav);
        layoutAr.addActionView(action);
        layoutAr.setOnTermAngleChangedCallBack(new RtmArLayout.OnTermAngleChangedCallBack() {

            @Override
            public void onTermAngleChanged(float angle) {
                // Stored for the compass loop, which draws it on the direction arrow.
                mMapYaw = angle;
            }
        });
    }

    /**
     * 当前导览点
     */
    private TourPOI getCurrentTourPoi() {
        // Throws IndexOutOfBoundsException when currTourPOIIndex is past the end, for example
        // after the list was emptied.
        return tourPoints.get(currTourPOIIndex);
    }


    /**
     * Plans a route to the current stop only while the index is in range, so it does nothing once
     * the tour list has been emptied.
     */
    private void touring() {
        if (tourPoints.size() > currTourPOIIndex) {
            TourPOI poi = tourPoints.get(currTourPOIIndex);
            planPath(poi);
            to = poi;
        }
    }

    private void tourPlusPlus() {
        currTourPOIIndex++;
    }

    private boolean isTourEnd() {
        // Compares with size - 1 because the index marks the stop just reached when onArrived
        // calls this.
        return currTourPOIIndex >= tourPoints.size() - 1;
    }


    /**
     * True while waiting for a good fix: the first successful fix hides the loading panel, and any
     * failed fix sets it again.
     */
    private boolean locing = true;
    /**
     * Outer radius for findNearbyPoi, the inner one being 30 less, so the default gives a search
     * ring from 0 to 30.
     */
    private int endRadius = 30;

    @Override
    public void onReceiveLocation(RMLocation rmLocation) {
        if (viewMapView == null || !viewMapView.isLoadOver()) {
            return;
        }
        if (rmLocation.getError() == 0) {
            if (locing) {
                layoutLoading.setVisibility(View.GONE);
                locing = false;
            }
            // Accuracy is zeroed before the fix is handed to the map and the AR layer.
            rmLocation.setAccuracy(0);
            if (!rmLocation.getBuildID().equals(viewMapView.getCurrentBuildId())) {
                return;
            }

            this.rmLocation = rmLocation;
            viewMapView.setLocationMode(3);
            viewMapView.setMyCurrentLocation(rmLocation);

            // A fix on another floor reloads the map at that floor, and onMapLoadOver then updates
            // currentFloor.
            if (!viewMapView.getCurrentFloor().equals(rmLocation.getFloor())) {
                defBuildId = rmLocation.getBuildID();
                viewMapView.loadMap(rmLocation.getBuildID(), rmLocation.getFloor());
            }
            // Plans the intent's destination on the first usable fix, because planPath needs
            // rmLocation; if cloning fails, defTo stays set and is tried again on the next fix.
            if (defTo != null) {
                if (layerRoute != null) {
                    try {
                        to = defTo.clone();
                        planPath(to);
                        defTo = null;
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Replans to the current stop on every fix while no navigation is running, so a tour
            // starts or resumes without a tap.
            if (isToursMode) {
                if (layerRoute != null && !layerRoute.isNavigating()) {
                    touring();
                }
            } else {
                if (layerRoute != null && layerRoute.isEmpty()) {
                    // Nearby POIs are refreshed only while no route is drawn and at most once per
                    // 10 s after the last result.
                    if (System.currentTimeMillis() - findTime > 10000) {
                        findNearbyPoi(rmLocation.getX(), rmLocation.getY());
                    }
                }
                if (layerRoute != null && layerRoute.isNavigating()) {
                    List<NavigatePoint> points = layerRoute.getNavigateRoutePoints();

                    if (points == null || points.isEmpty()) return;
                    // time actually accumulates distance: the route polyline plus the hop from the
                    // user to its first point, using the absolute Y as planPath does; updateTime
                    // converts it.
                    float time = 0;
                    for (int i = 0; i < points.size() - 1; i++) {
                        NavigatePoint point = points.get(i);
                        NavigatePoint point2 = points.get(i + 1);
                        time += RMathUtils.distance(point.getX(), point.getY(), point2.getX(), point2.getY());
                    }
                    time += RMathUtils.distance(rmLocation.getX(), Math.abs(rmLocation.getY()), points.get(0).getX(), points.get(0).getY());
                    updateTime(time);
                }
            }
            layoutAr.updateLocation(rmLocation);
        } else {
            //定位失败时提示正在定位
            if (viewMapView.isLoadOver()) {
                locing = true;
                layoutLoading.setVisibility(View.VISIBLE);
                viewLoading.setText(R.string.ar_string_detecting_position);
            }
        }
    }

    /**
     * Searches the ring from endRadius - 30 to endRadius around (x, y) through RMAsyncTask, with x
     * and y arriving as boxed Float params. Empty results keep the previous POIs and leave
     * findTime alone, so the next fix can search again.
     */
    private void findNearbyPoi(float x, float y) {
        final RMAsyncTask task = new RMAsyncTask(new RMCallBack() {
            @Override
            public List<POI> onCallBackStart(Object... params) {
                if (viewMapView == null)
                    return null;
                return viewMapView.findPOIsInScope(endRadius - 30, endRadius, new Location((Float) params[0], (Float) params[1]));
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onCallBackFinish(Object object) {
                List<POI> result = (List<POI>) object;
                if (result == null || result.isEmpty())
                    return;
                layoutAr.setAroundPois(result);
                findTime = System.currentTimeMillis();
            }
        });
        task.run(x, y);
    }

    /**
     * Treats distance as meters at 1.2 m/s. 120 gives 120 / 1.2 / 60 = 1.67, formatted to 1.7 and
     * shown as 1 minute; 30 gives 0.42, formatted to 0.4 and shown as 24 seconds. Locale.ROOT
     * keeps a dot as the separator so parseDouble can read the text, and parseDouble drops the
     * trailing space from the pattern.
     */
    private void updateTime(float distance) {
        if (viewTime != null) {
            viewTime.setVisibility(View.VISIBLE);
            DecimalFormat format = new DecimalFormat("0.0 ", DecimalFormatSymbols.getInstance(Locale.ROOT));
            double t = Double.parseDouble(format.format(distance / 1.2 / 60));
            String time = t < 1 ? getString(R.string.ar_string_time_sceonds, (int) (t * 60)) : getString(R.string.ar_string_time_minutes, (int) (t));
            double d = Double.parseDouble(format.format(distance));
            viewTime.setText(getString(R.string.ar_string_time_and_distance_limit, "" + d, time));
        }
    }


    /**
     * Needs a non-null rmLocation; from is built from the last fix and labelled with the
     * my-location string, and results come back through the navigation callbacks set in initMap.
     */
    private void planPath(POI poi) {
        from = new POI(rmLocation.getBuildID(), rmLocation.getFloor(), getString(R.string.ar_string_my_location), rmLocation.getX(), Math.abs(rmLocation.getY()));
        layerRoute.planNavigation(poi);
    }

    /**
     * Undoes what navigation set up: it stops and clears the route, leaves AR navigation, hides
     * the route buttons, compass panel and time, restores the building name as title and zeros
     * mMapYaw.
     */
    private void clearPath() {
        if (layerRoute != null) {
            layerRoute.stopNavigation();
            layerRoute.clearLayer();
        }
        if (layoutAr != null) {
            layoutAr.exitNavi();
        }
        if (vtrbtn != null)
            vtrbtn.setVisibility(View.GONE);
        if (varrbtn != null)
            varrbtn.setVisibility(View.GONE);
        setSinanVisibility(false);
        if (animDirection != null) {
            animDirection.stop();
        }
        if (viewTitle != null && buildInfo != null) {
            viewTitle.setText(buildInfo.getBuildName());
        }
        if (viewTime != null)
            viewTime.setVisibility(View.GONE);
        mMapYaw = 0.0f;
        from = null;
        to = null;
    }


    /**
     * The compass panel and the distance bar are shown one at a time; animDirection is used
     * without a null check, so this has to run after init.
     */
    private void setSinanVisibility(boolean visible) {

        if (visible) {
            if (layoutCompass != null)
                layoutCompass.setVisibility(View.VISIBLE);
            if (viewDistanceBar != null)
                viewDistanceBar.setVisibility(View.GONE);
            animDirection.start();
        } else {
            if (layoutCompass != null)
                layoutCompass.setVisibility(View.GONE);
            if (viewDistanceBar != null)
                viewDistanceBar.setVisibility(View.VISIBLE);
            animDirection.stop();
        }

    }

    /**
     * 当前地图无路线数据时,设置标题为building name
     */
    private void loadBuildingInfo() {
        // The title becomes the building name only if the route layer has no data yet, so a
        // navigation title already set is kept.
        RMBuildDetailUtil.requestBuildDetail(defBuildId, new RMBuildDetailUtil.OnGetBuildDetailListener() {
            @Override
            public void onFinished(RMBuildDetail result) {
                if (result.getError_code() == 0) {
                    BuildingInfo info = result.getBuild();
                    if (info == null)
                        return;
                    buildInfo = info;
                    if(hasFloorAlias) {
                        // The building's floor list replaces the local one only when floor aliases
                        // were requested, otherwise labels keep the raw floor names.
                        floorList = buildInfo.getFloorlist();
                    }

                    if (layerRoute == null || !layerRoute.hasData()) {
                        if (viewTitle != null)
                            viewTitle.setText(info.getBuildName());
                    }
                }
            }
        });
    }

    /**
     * 用于判断是否刘海屏
     */

    public static boolean hasNotchAtOPPO(Context context) {
        // Asks the PackageManager for a vendor-specific system feature.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Returns the building, the floor and clones of the endpoints with RESULT_OK. The clones are
     * taken before clearPath, which nulls from and to.
     */
    private void exit() {
        Intent data = new Intent();
        data.putExtra("buildId", defBuildId);
        data.putExtra("floor", currentFloor);
        try {
            if (from != null)
                data.putExtra("start", from.clone());
            if (to != null)
                data.putExtra("end", to.clone());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (layerRoute != null && layerRoute.hasData())
            clearPath();
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate and setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.a_ar_home_lay);
        initSensor();
        // init runs when all permissions are granted, or after a denial if fine location and
        // camera are still held, so a refused storage or coarse location permission doesn't stop
        // the screen.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(
                this,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA
                },
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        // 用户授予了权限
                        if (PermissionsManager.hasAllPermissions(mContext, new String[]{})) {
                            init();
                        }
                    }

                    @Override
                    public void onDenied(String permission) {
                        // 用户拒绝了权限
                        if (PermissionsManager.hasAllPermissions(ArHomeActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA})) {
                            init();
                        }
                    }
                }
        );
        // The Bluetooth prompt appears whatever the permission outcome.
        if (!Utils.isBluetoothEnable()) {
            showBluetoothDialog();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mHandler != null) {
            // Drops pending messages and runnables, including a delayed clearPath queued by
            // onArrived.
            mHandler.removeCallbacksAndMessages(null);
        }
        // Ends the 50 ms compass loop started in initSensor.
        mSensorHandler.removeCallbacks(mCompassViewUpdater);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only refreshes fields from the new extras; the loaded map and any route stay as they
        // are.
        getRemoteData(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards results to PermissionsManager, which calls the onGranted or onDenied action
        // given in onCreate.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Offers to open the system Bluetooth settings; both buttons close the dialog.
     */
    public void showBluetoothDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setTitle(R.string.ar_string_tips);
        builder.setMessage(R.string.ar_string_message);
        builder.setPositiveButton(R.string.ar_string_open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                // Starts the settings screen in a new task; failures to launch are logged and the
                // dialog still closes.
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
        builder.setNegativeButton(R.string.ar_string_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Sensors are attached only while the activity is started, pairing with the removal in
        // onStop.
        if (mSensorManager != null) {
            mSensorManager.registerListener(mOrientationSensorEventListener,
                    mAccelerometer,
                    SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(mOrientationSensorEventListener,
                    mMagnetic,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        LocationApp.getInstance().registerLocationListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mOrientationSensorEventListener,
                    mAccelerometer);
            mSensorManager.unregisterListener(mOrientationSensorEventListener,
                    mMagnetic);
        }
        LocationApp.getInstance().unRegisterLocationListener(this);
    }

    /**
     * Looks up recommended POIs for the building and floor just loaded and passes them to the AR
     * layer when the reply has error code 0.
     */
    private void getRecmdStore() {
        rmRecmdPoiUtil.setBuildId(defBuildId).setFloor(currentFloor)
                .setOnSearchPoiListener(new OnSearchPoiListener() {
                    @Override
                    public void onSearchPoi(RMPOIs pois) {
                        if (pois.getError_code() == 0) {
                            if (layoutAr != null)
                                layoutAr.setRecmdPois(pois.getPoilist());
                        }
                    }
                })
                .searchPoi();
    }

    /**
     * Logs map engine messages whose what is 100, keyed by arg1, and drops them once the activity
     * has been collected.
     */
    static class WRHandler extends Handler {

        WeakReference<ArHomeActivity> mWeakReference;

        WRHandler(ArHomeActivity targetClass) {
            mWeakReference = new WeakReference<>(targetClass);
        }

        @Override
        public void handleMessage(Message message) {
            ArHomeActivity target = mWeakReference.get();
            if (target == null) {
                return;
            }
            if (message.what == 100) {
                Log.e("rtmap", "" + message.arg1);
                switch (message.arg1) {
                    case 1:
                        Log.e("rtmap", "");

                        break;
                    case 301:
                        Log.e("rtmap", "License 校验 " + (String) message.obj);
                        break;
                    case 903:

                        Log.e("rtmap", "" + message.obj);
                        break;
                    case 904:
                        Log.e("rtmap", "地图下载成功");
                        break;
                    case 905:
                        Log.e("rtmap", "地图下载失败");
                        break;
                    case 906:

                        Log.e("rtmap", "地图更新成功");
                        break;
                    case 907:
                        Log.e("rtmap", "地图更新失败");
                        break;
                    case 2:
                        Log.e("rtmap", "地图加载完成");
                        break;
                }
            }

        }
    }
}
