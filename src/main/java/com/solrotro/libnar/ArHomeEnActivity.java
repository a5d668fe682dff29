/*
 * Runs a full-screen guidance screen that lays an RtmArLayout over the camera view: it reads a
 * building id, a floor and an optional start, end and list of tour stops from the launching
 * intent, loads that floor into a MapView, and feeds indoor location fixes and a smoothed compass
 * heading into the overlay. Sensor events only update mTargetDirection. A 50 ms runnable eases
 * mDirection toward it and pushes it to the overlay and compass views. Route planning goes through
 * the map's RouteLayer, whose callbacks update the title, the remaining-time text and the overlay
 * node. onReceiveLocation drives pending targets, tour stops, nearby-POI searches and the
 * remaining distance; init must run first, and only from the permission callbacks, while exit
 * hands the building, floor and endpoints back to the caller.
 */
package com.solrotro.libnar;

import android.Manifest;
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import permission.request.helper.PermissionsManager;
import permission.request.helper.PermissionsResultAction;

public class ArHomeEnActivity extends AppCompatActivity implements RMLocationListener {

    /**
     * Building id used for statistics, location, map loading and POI queries; starts empty, is set
     * from the intent, and is replaced by the building of a location fix when that fix is on
     * another floor.
     */
    private String defBuildId = "";
    private String buildIdCn;
    private String currentFloor;
    private String appKey;
    private RMLocation rmLocation;
    private Context mContext;
    /**
     * Toggled by varrbtn and read in onRouteBookChanged to choose between the next-node rule and
     * getTransferRouteNode.
     */
    private boolean arrowTransfer = false;// false 使用箭头，true使用拐点
    private RtmArLayout layoutAr;
    private FrameLayout layoutCam;
    private TextView viewLoading;
    private TextView viewFloor;
    private TextView viewTitle;
    private TextView viewTime;
    private ImageView vtrbtn;
    private ImageView vbkbtn;
    private ImageView varrbtn;
    private RelativeLayout tourEndLay;
    private TextView vIknow;
    private RelativeLayout layFestival;
    private int festival = F_INDEX_CHRISTMAS;
    /**
     * Static, so the tour list is shared by every instance of this activity and outlives any
     * single one; getRemoteData replaces its contents and the end of a tour clears it.
     */
    private static List<TourPOI> tourPoints = new ArrayList<>();
    /**
     * Set only when the intent carries a non-empty tour list; it switches arrival handling and
     * location handling to stepping through tourPoints.
     */
    private boolean isToursMode = false;
    /**
     * Floors with aliases; stays empty unless the intent asked for aliases and loadBuildingInfo
     * succeeded, and while it is empty the raw floor names are shown.
     */
    private List<Floor> floorList = new ArrayList<>();
    private boolean hasFloorAlias;
    private String floorAlias;
    /**
     * Index of the tour stop currently being navigated to; it is only advanced, by tourPlusPlus,
     * and never reset here.
     */
    private int currTourPOIIndex = 0;

    // 节日索引-----------
    private static final int F_INDEX_NONE = 0;
    private static final int F_INDEX_NEWYEAR = 1;
    private static final int F_INDEX_VALENTINE = 2;
    private static final int F_INDEX_CHILDREN = 3;
    private static final int F_INDEX_MOON = 4;
    private static final int F_INDEX_NATIONAL = 5;
    private static final int F_INDEX_CHRISTMAS = 6;

    private View layoutLoading;
    /**
     * The map's route layer, which plans, draws and tracks navigation; its callbacks are installed
     * in initMap.
     */
    private RouteLayer layerRoute;
    /**
     * Route start, rebuilt from the latest fix by planPath and cleared by clearPath or by a failed
     * plan.
     */
    private POI from;
    private POI to;
    /**
     * Destination handed in by the intent; kept until the first accepted location fix plans a
     * route to it, then set to null so it is planned only once.
     */
    private POI defTo;
    /**
     * Heading the sensor listener last computed, in degrees 0–360; mDirection trails it and is the
     * value the views actually show.
     */
    private float mTargetDirection;
    private float mDirection;

    private View layoutCompass;
    private RtmRotateView viewDirection;
    private RtmRotateView viewCompass;
    private RtmHTouchBar viewDistanceBar;
    private MapView viewMapView;
    private View viewMapOverlap;
    private AnimationDrawable animDirection;

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor mMagnetic;
    private Handler mHandler;
    private BuildingInfo buildInfo;

    /**
     * Computes the device azimuth from smoothed accelerometer and magnetometer vectors; it is
     * registered in onStart and removed in onStop, and it writes only mTargetDirection so that the
     * UI loop can ease toward it.
     */
    private final SensorEventListener mOrientationSensorEventListener = new SensorEventListener() {
        float[] accelVals = new float[3];
        float[] magVals = new float[3];
        float[] oriVals = new float[3];
        float[] rotationMatrix = new float[16];
        AngleFilter filter = new AngleFilter();
        // Low-pass weight: each sample moves the stored vector by 3%, e.g. an old 0.0 and a new
        // 9.8 give 0.294, so readings settle over many events and jitter is damped.
        float alpha = 0.97f;

        @Override
        public void onSensorChanged(SensorEvent event) {
            final int type = event.sensor.getType();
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

            // getRotationMatrix can return false, for instance while the smoothed vectors are
            // still near their zero start; the heading is then left unchanged.
            final boolean success = SensorManager.getRotationMatrix(rotationMatrix, null,
                    accelVals, magVals);
            if (!success) {
                return;
            }
            SensorManager.getOrientation(rotationMatrix, oriVals);
            // The azimuth in radians is averaged by AngleFilter, converted to degrees, negated and
            // wrapped into 0–360; the negation is undone when mDirection is passed to layoutAr.
            filter.add(oriVals[0]);
            mTargetDirection = (float) Math.toDegrees(filter.average());
            mTargetDirection *= -1;
            mTargetDirection = normalizeDegree(mTargetDirection);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Created in init with appKey and reused by getRecmdStore after each map load.
     */
    private RMRecmdPoiUtil rmRecmdPoiUtil;

    /**
     * Bound to the main looper, so the compass updater can touch views directly.
     */
    private final Handler mSensorHandler = new Handler();

    /**
     * The default AccelerateInterpolator maps x to x*x, so an input of 0.4 yields 0.16.
     */
    AccelerateInterpolator mInterpolator = new AccelerateInterpolator();

    /**
     * Self-rescheduling loop, first posted by initSensor and removed in onDestroy, that eases the
     * displayed heading toward the sensor heading every 50 ms.
     */
    private Runnable mCompassViewUpdater = new Runnable() {
        @Override
        public void run() {
            if (mDirection != mTargetDirection) {
                float to = mTargetDirection;
                // Picks the shorter way round: with mDirection 350 and a target of 10, the raw gap
                // of -340 becomes 20 by treating the target as 370.
                if (to - mDirection > 180.0F) {
                    to -= 360.0F;
                } else if (to - mDirection < -180.0F) {
                    to += 360.0F;
                }

                float diff = to - mDirection;
                // Gaps of 1 degree or less are left alone, so the views are not redrawn for noise.
                if (Math.abs(diff) > 1.0F) {
                    final int sign = diff > 0.0F ? 1 : -1;
                    // sign is always 1 or -1, so sp is 0.4 and each tick covers 16% of the gap; in
                    // the example above mDirection moves from 350 to 353.2.
                    final float sp = (Math.abs(sign) > 1.0F) ? 0.5F
                            : 0.4F;
                    mDirection = normalizeDegree(mDirection
                            + ((to - mDirection) * mInterpolator
                            .getInterpolation(sp)));
                    // layoutAr and the compass views stay null until init has run, and this loop
                    // starts before the permission request is answered.
                    if (layoutAr != null)
                        layoutAr.updateSeneorDegree(mDirection * -1f);
                    if (layoutCompass != null && layoutCompass.getVisibility() == View.VISIBLE) {
                        if (viewCompass != null) {
                            viewCompass.updateDirection(mDirection);
                        }
                    }
                    if (layoutCompass != null && layoutCompass.getVisibility() == View.VISIBLE) {
                        if (viewDirection != null) {
                            // viewDirection is turned by mMapYaw, the angle reported by layoutAr's
                            // term-angle callback, not by the sensor heading.
                            viewDirection.updateDirection(mMapYaw);
                        }
                    }
                }
            }

            // Reposted whether or not anything changed, so the loop keeps running until onDestroy
            // removes it.
            mSensorHandler.postDelayed(mCompassViewUpdater, 50);
        }
    };

    /**
     * Angle from layoutAr's OnTermAngleChangedCallBack; reset to 0 by clearPath.
     */
    private float mMapYaw = 0.0f;
    /**
     * Time of the last nearby-POI result or slider change; onReceiveLocation waits 10 s after it
     * before searching again.
     */
    private long findTime;
    /**
     * True until the first accepted fix hides the loading layout; a failed fix sets it back to
     * true, so the next good fix runs that step again.
     */
    private boolean locing = true;
    /**
     * Outer bound for nearby-POI searches, set from the distance slider; findNearbyPoi uses
     * endRadius-30 and endRadius as the two bounds.
     */
    private int endRadius = 30;

    /**
     * Wraps a degree value into 0–360 for inputs down to -720, e.g. -30 gives 690 % 360 = 330 and
     * 370 gives 1090 % 360 = 10.
     */
    private float normalizeDegree(float degree) {
        return (degree + 720) % 360;
    }

    @Override
    public void onBackPressed() {
        this.exit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are set before super.onCreate and setContentView, so the first layout
        // is already full screen.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.a_ar_home_lay);
        // Sensors and the compass loop start here, before the permission result and whatever it
        // is.
        initSensor();
        // The request is answered through onRequestPermissionsResult; init, which reads the
        // intent, starts location and loads the map, runs only from these callbacks.
        PermissionsManager.getInstance().requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA}, new PermissionsResultAction() {
                    @Override

                    public void onDenied(String permission) {
                        // After a denial, init still runs if fine location and camera are both
                        // granted.
                        if (PermissionsManager.hasAllPermissions(ArHomeEnActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA})) {
                            init();
                        }
                    }

                    @Override
                    public void onGranted() {

                        if (PermissionsManager.hasAllPermissions(mContext, new String[]{})) {
                            init();
                        }
                    }
                });
        // Shown right away, alongside the permission dialog, whenever Bluetooth is off.
        if (!Utils.isBluetoothEnable()) {
            this.showBluetoothDialog();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // mHandler is created only in init, hence the null check; removing its messages also drops
        // the delayed clearPath posted by onArrived.
        if (this.mHandler != null) {
            this.mHandler.removeCallbacksAndMessages(null);
        }
        this.mSensorHandler.removeCallbacks(mCompassViewUpdater);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent only refreshes the fields read by getRemoteData; the map is not reloaded
        // here.
        this.getRemoteData(intent);
    }

    /**
     * Builds the result for the caller: the building id, the current floor, and clones of the
     * start and end POIs when they are set.
     */
    private void exit() {
        Intent data = new Intent();
        data.putExtra("buildId", this.defBuildId);
        data.putExtra("floor", this.currentFloor);
        try {
            if (this.from != null) {
                data.putExtra("start", this.from.clone());
            }
            if (this.to != null) {
                data.putExtra("end", this.to.clone());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Navigation is stopped and the route cleared before finishing, so the route layer stops
        // tracking.
        if (this.layerRoute != null && this.layerRoute.hasData()) {
            this.clearPath();
        }
        this.setResult(RESULT_OK, data);
        this.finish();
    }

    /**
     * Copies intent extras into fields; buildId and floor are required, and if either is missing
     * the activity finishes with RESULT_CANCELED and the rest is skipped.
     */
    private void getRemoteData(Intent intent) {
        /*----------------Remote Data----------------*/
        if (intent.hasExtra("buildId")) {
            this.buildIdCn = intent.getStringExtra("buildId");
            this.defBuildId = "".equals(buildIdCn) ? "" : buildIdCn;
        } else {
            this.setResult(RESULT_CANCELED);
            this.finish();
            return;
        }
        if (intent.hasExtra("floor")) {
            this.currentFloor = intent.getStringExtra("floor");
        } else {
            this.setResult(RESULT_CANCELED);
            this.finish();
            return;
        }
        this.festival = intent.getIntExtra("festival", F_INDEX_NONE);

        if (intent.hasExtra("tourPois")) {
            // Only a non-empty list replaces the static tour list and turns tour mode on; an
            // absent or empty list leaves both as they were.
            List<TourPOI> tours = intent.getParcelableArrayListExtra("tourPois");
            if (tours != null && tours.size() > 0) {
                this.tourPoints.clear();
                this.tourPoints.addAll(tours);
                this.isToursMode = true;
            }
        }

        if (intent.hasExtra("start")) {
            this.from = (POI) intent.getSerializableExtra("start");
        }
        if (intent.hasExtra("end")) {
            // The end POI is kept as defTo rather than to, so its route is planned only once a
            // location fix exists.
            this.defTo = (POI) intent.getSerializableExtra("end");
        }
        if (intent.hasExtra("floorAlias")) {
            // Decides whether loadBuildingInfo fills floorList with floor aliases.
            this.hasFloorAlias = intent.getBooleanExtra("floorAlias", false);
        }

        /*----------------Remote Data----------------*/
    }

    /**
     * Order matters: the intent must be read before statistics and location use defBuildId,
     * mHandler must exist before initMap registers it, and the route layer and its callbacks are
     * set up before loadMap starts the load that fires them.
     */
    private void init() {
        this.getRemoteData(this.getIntent());
        this.appKey = RMConfig.getMetaData(this.mContext, "RTMAP_KEY");
        RMStatistics.statistics(new StcsArOpenEntity(XunluMap.getInstance().getUserId(), this.appKey, this.defBuildId, this.currentFloor, "-1", "-1"));
        rmRecmdPoiUtil = new RMRecmdPoiUtil(this.appKey);
        LocationApp.getInstance().init(this.mContext);
        LocationApp.getInstance().setBuildId(this.defBuildId);
        LocationApp.getInstance().start();
        // A spacer layout is shown only on devices that declare the feature checked by
        // hasNotchAtOPPO.
        RelativeLayout layNull = findViewById(R.id.rl_null);
        if (hasNotchAtOPPO(this)) {
            layNull.setVisibility(View.VISIBLE);
        } else {
            layNull.setVisibility(View.GONE);
        }

        this.viewDistanceBar = findViewById(R.id.touchbar);
        // Moving the slider sets the search radius for layoutAr and findNearbyPoi and restarts the
        // 10 s wait before the next nearby search.
        this.viewDistanceBar.setOnPorgessChangedListener(new RtmHTouchBar.OnPorgessChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                endRadius = progress;
                if (layoutAr != null)
                    layoutAr.setEndRadius(endRadius);
                findTime = System.currentTimeMillis();

            }
        });
        this.layFestival = this.findViewById(R.id.lay_festival);
        this.layoutAr = this.findViewById(R.id.lay_ar);
        this.layoutAr.setLanguage("");
        this.layoutLoading = this.findViewById(R.id.lay_loading);
        this.viewLoading = this.findViewById(R.id.v_loading);
        this.viewFloor = this.findViewById(R.id.v_tltex);
        this.viewTitle = this.findViewById(R.id.v_title);
        this.viewTime = this.findViewById(R.id.v_time);
        this.vtrbtn = this.findViewById(R.id.v_trbtn);
        this.vbkbtn = this.findViewById(R.id.v_back);
        this.varrbtn = this.findViewById(R.id.v_arrbtn);
        this.varrbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between arrow and turning-point guidance, and swaps the icon to match
                // the new value.
                arrowTransfer = !arrowTransfer;
                varrbtn.setImageResource(arrowTransfer ? R.drawable.rtm_ar_ic_tb_arrow : R.drawable.rtm_ar_ic_tb_end);
            }
        });
        // The route button always clears the current route; in tour mode it also leaves the
        // screen, which ends the tour.
        this.vtrbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPath();
                if (isToursMode) {
                    exit();
                }
            }
        });
        this.vbkbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
                finish();
            }
        });

        this.tourEndLay = this.findViewById(R.id.lay_tourend);
        this.tourEndLay.setEnabled(false);
        this.vIknow = this.findViewById(R.id.v_iknow);
        this.vIknow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tourEndLay != null) {
                    tourEndLay.setVisibility(View.GONE);
                }
            }
        });

        this.layoutCompass = this.findViewById(R.id.lay_comps);
        this.viewDirection = this.findViewById(R.id.v_footer);
        this.viewCompass = this.findViewById(R.id.v_compass);
        this.viewMapView = this.findViewById(R.id.v_map);
        this.viewMapOverlap = this.findViewById(R.id.v_map_over);
        // Consumes taps, so they do not reach the map view underneath.
        this.viewMapOverlap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });
        // The footer view's drawable must be an AnimationDrawable, since setSinanVisibility starts
        // and stops it.
        this.animDirection = (AnimationDrawable) this.viewDirection.getDrawable();

        mMapYaw = 0.0f;
        mDirection = 0.0f;
        mTargetDirection = 0.0f;
        mHandler = new WRHandler(this);
        initMap();
        initArLay();
        this.viewMapView.loadMap(this.defBuildId, this.currentFloor);
        loadBuildingInfo();
    }


    /**
     * Receives SDK status messages through Handlerlist; the weak reference lets a finished
     * activity be collected while messages are still queued.
     */
    static class WRHandler extends Handler {
        WeakReference<ArHomeEnActivity> mWeakReference;

        WRHandler(ArHomeEnActivity act) {
            mWeakReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            final ArHomeEnActivity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Only what 100 is handled: arg1 values 1, 2, 301 and 903–907 get a log text, and
                // any other code returns after the first log line.
                case 100:
                    int code = msg.arg1;
                    Log.e("rtmap", code + "");
                    String str = "";
                    if (msg.arg1 == 1) {

                        str = "";
                    } else if (msg.arg1 == 903) {
                        str = "" + msg.obj;
                    } else if (msg.arg1 == 904) {
                        str = "地图下载成功";
                    } else if (msg.arg1 == 905) {
                        str = "地图下载失败";
                    } else if (msg.arg1 == 906) {
                        str = "地图更新成功";
                    } else if (msg.arg1 == 907) {
                        str = "地图更新失败";
                    } else if (msg.arg1 == 301) {
                        str = "License 校验 " + (String) msg.obj;
                    } else if (msg.arg1 == 2) {
                        str = "地图加载完成";
                    } else {
                        return;
                    }
                    Log.e("rtmap", str);
                    break;

            }
        }
    }

    private void initMap() {
        // Registers mHandler, so the map SDK can post the status messages that WRHandler logs.
        Handlerlist.getInstance().register(this.mHandler);
        XunluMap.getInstance().init(this.mContext);

        this.viewMapView.setShowLogo(false);  //地图的logo隐藏显示
        this.viewMapView.setShowScale(false); //地图的比例尺隐藏显示
        this.viewMapView.setShowCompass(false); //地图的指南针隐藏显示
        this.viewMapView.setShowLocMarker(false); //我的位置
        this.viewMapView.setScaleLevel(9.5f);
        this.viewMapView.setDiySkin("legend_solidcolorMode.json");

        this.viewMapView.setLocationMode(3);
        this.viewMapView.setOpaque(false);
        this.viewMapView.setOnMapStatusChangedCallBack(new OnMapStatusChangedCallBack() {
            float lastAngle;

            @Override
            public void onMapStatusChanged(float scale, float angle, float pitch) {
                if (Math.abs(angle - this.lastAngle) > 5f) {
                    lastAngle = angle;
                }
            }
        });
        this.viewMapView.setOnMapLoadCallBack(new OnMapLoadCallBack() {
            @Override
            public void onMapLoadBegin() {
                if (layoutLoading != null) {
                    layoutLoading.setVisibility(View.VISIBLE);
                }
                if (viewLoading != null) {
                    viewLoading.setText("loading... 0%");
                }
            }

            @Override
            public void onMapLoadError(String error) {
                if (layoutLoading != null) {
                    layoutLoading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMapLoadOver() {
                // After each load the zoom is raised back to at least 9.5, the level set above.
                if (viewMapView.getScaleLevel() < 9.5f) {
                    viewMapView.setScaleLevel(9.5f);
                }
                // currentFloor follows the floor the map actually loaded, which can differ from
                // the intent after a location-driven reload.
                currentFloor = viewMapView.getCurrentFloor();
                if (layoutLoading != null) {
                    layoutLoading.setVisibility(View.GONE);
                }
                if (viewFloor != null) {
                    // When aliases are loaded, the last entry whose floor matches wins; if none
                    // matches, floorAlias keeps its earlier value.
                    if (floorList.size() > 0) {
                        for (int i = 0; i < floorList.size(); i++) {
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
                    // The slider maximum is the larger building dimension, rounded, e.g. a length
                    // of 120.4 and a width of 80 give 120.
                    viewDistanceBar.setMax(Math
                            .round(viewMapView.getBuildLength() > viewMapView.getBuildWidth() ? viewMapView.getBuildLength() : viewMapView.getBuildWidth()));
                }

                // Recommended POIs are fetched again for every floor that loads.
                getRecmdStore();

                layoutAr.setMapAngle(viewMapView.getMapAngle());

            }

            @Override
            public void onMapLoaded(float progress) {
                viewLoading.setText("loading... " + Math.round(progress) + "%");
            }
        });

        this.layerRoute = this.viewMapView.getRouterLayer();
        this.layerRoute.setLineWidth(8);
        this.layerRoute.setPathConstraint(true);
        this.layerRoute.setOnNavigateChangeCallBack(new OnNavigateChangeCallBack() {
            @Override
            public void onRouteBookChanged(final List<RouteNode> routeNodes, final RouteNode pNode) {
                RouteNode currNode;
                if (!arrowTransfer) {
                    // In arrow mode, once the current node is under 5 m away and its action is
                    // below 4, the overlay shows the following node instead; a list with fewer
                    // than two nodes gives no update.
                    if (pNode.getDistance() < 5f && pNode.getAction() < 4) {
                        if (routeNodes.size() <= 1)
                            return;
                        currNode = routeNodes.get(1);
                    } else {
                        currNode = pNode;
                    }
                    layoutAr.setRouteNode(currNode);
                } else {
                    // Turning-point mode shows the first node on the displayed floor whose action
                    // is above 3, and leaves the overlay unchanged when there is none.
                    RouteNode transferNode = getTransferRouteNode(routeNodes);
                    if (transferNode != null) {
                        layoutAr.setRouteNode(transferNode);
                    }
                }


            }

            @Override
            public void onNavigationStarted(float distance, List<NavigatePoint> pointlist,
                                            boolean fromGuide) {
                if (layoutLoading != null) {
                    layoutLoading.setVisibility(View.GONE);
                }
                if (vtrbtn != null) {
                    vtrbtn.setVisibility(View.VISIBLE);
                }
                if (varrbtn != null) {
                    // The mode toggle is hidden while a route runs, so the mode cannot change
                    // mid-route.
                    varrbtn.setVisibility(View.GONE);

                }
                if (viewTitle != null && to != null) {
                    // Same alias lookup as in onMapLoadOver, but for the destination's floor.
                    if (floorList.size() > 0) {
                        for (int i = 0; i < floorList.size(); i++) {
                            if (floorList.get(i).getFloor().equals(to.getFloor())) {
                                floorAlias = floorList.get(i).getFloorAlias();
                            }

                        }
                        viewTitle.setText("Navigate to the " + floorAlias + " floor " + to.getName());
                    } else {
                        viewTitle.setText("Navigate to the " + to.getFloor() + " floor " + to.getName());
                    }


                }
                updateTime(distance);
                // Shows the compass and hides the distance slider for the length of the
                // navigation.
                setSinanVisibility(true);
                layoutAr.enterNavi();
            }

            @Override
            public void onPathReplaned(float distance, List<NavigatePoint> pointlist) {
                if (layoutLoading != null) {
                    layoutLoading.setVisibility(View.GONE);
                }
                updateTime(distance);
            }

            @Override
            public void onNavigationFinished() {
                if (layoutLoading != null) {
                    layoutLoading.setVisibility(View.GONE);
                }
                if (!isToursMode) {
                    TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_success, "navigation ends");
                }
            }

            @Override
            public void onNavigationFailed(String reason) {
                if (layoutLoading != null) {
                    layoutLoading.setVisibility(View.GONE);
                }
                // Clearing the endpoints means that exit returns no start or end after a failed
                // plan.
                from = null;
                to = null;
                TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_error, "Path planning failure");
            }

            @Override
            public void onNavigationCanceled() {

            }

            @Override
            public void onNavigationBegin() {
                if (layoutLoading != null) {
                    layoutLoading.setVisibility(View.VISIBLE);
                }
                if (viewLoading != null) {
                    viewLoading.setText("Path planning...");
                }
            }

            @Override
            public void onMyLocationObliqued() {
                if (layoutLoading != null) {
                    layoutLoading.setVisibility(View.VISIBLE);
                }
                if (viewLoading != null) {
                    viewLoading.setText("Planned again…");
                }
            }

            @Override
            public void onArrived() {
                // Outside tour mode, arrival shows the notice and then clears the route after 3 s
                // through mHandler.
                if (!isToursMode) {
                    TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_warning, "You've reached the vicinity. Pay attention to the observation");

                    if (viewTime != null) {
                        viewTime.setText("You've reached the vicinity. Pay attention to the observation");
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clearPath();
                        }
                    }, 3000);
                } else if (isTourEnd()) {
                    if (tourEndLay != null) {
                        tourEndLay.setVisibility(View.VISIBLE);
                    }
                    tourPoints.clear();
                } else {
                    TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_warning, "Arrive at the place close to " + getCurrentTourPoi().getName());
                    tourPlusPlus();
                    touring();
                }
            }

        });
    }

    private void initArLay() {
        this.layoutAr.setOnActionClickCallBack(new RtmArLayout.OnActionClickCallBack() {
            @Override
            public void onActionClick(POI poi, String code) {
                // Only the navi action, added as an RtmActionView below, plans a route, and only
                // once a location fix exists; any other code is sent as an intent whose action is
                // built from appKey.
                if (code.equals("navi")) {
                    if (rmLocation != null) {
                        if (poi != null) {
                            planPath(poi);
                            // to is set after planPath, which takes the POI directly;
                            // onNavigationStarted reads to for the title.
                            to = poi;
                        }
                    } else {
                        TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_error, "locate failed");
                    }

                } else {
                    try {
                        Intent intent = new Intent("com.solrotro.AR_ACTION_" + appKey);
                        intent.putExtra("action",
                                code);
                        intent.putExtra(
                                "",
                                poi.toString());
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        RtmActionView actionView = new RtmActionView(this, "navi");
        actionView.setImageResource(R.drawable.rtm_ar_ic_action_nav);

        this.layoutAr.addActionView(actionView);

        this.layoutAr.setOnTermAngleChangedCallBack(new RtmArLayout.OnTermAngleChangedCallBack() {
            @Override
            public void onTermAngleChanged(float angle) {
                // The angle is only stored here; the compass loop applies it to viewDirection.
                mMapYaw = angle;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mSensorManager != null) {
            mSensorManager.registerListener(mOrientationSensorEventListener, mAccelerometer,
                    SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(mOrientationSensorEventListener, mMagnetic,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        LocationApp.getInstance().registerLocationListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mOrientationSensorEventListener, mAccelerometer);
            mSensorManager.unregisterListener(mOrientationSensorEventListener, mMagnetic);
        }
        LocationApp.getInstance().unRegisterLocationListener(this);
    }

    /**
     * Expects currTourPOIIndex to be within tourPoints; onArrived calls this only when isTourEnd
     * is false.
     */
    private TourPOI getCurrentTourPoi() {
        return this.tourPoints.get(this.currTourPOIIndex);
    }

    /**
     * True from the last stop onward, e.g. with 3 stops for an index of 2 or more; an empty list
     * counts as ended, since 0 >= -1.
     */
    private boolean isTourEnd() {
        return this.currTourPOIIndex >= this.tourPoints.size() - 1;
    }

    private void tourPlusPlus() {
        this.currTourPOIIndex++;
    }

    /**
     * Plans the route to the current tour stop; an index out of range does nothing.
     */
    private void touring() {
        if (this.tourPoints.size() > this.currTourPOIIndex) {
            final TourPOI poi = this.tourPoints.get(this.currTourPOIIndex);
            this.planPath(poi);
            this.to = poi;
        }
    }

    /**
     * Fetches building details; error code 0 with a building present updates buildInfo, updates
     * the alias list when aliases were requested, and sets the title unless a route is shown.
     */
    private void loadBuildingInfo() {
        RMBuildDetailUtil.requestBuildDetail(this.defBuildId, new RMBuildDetailUtil.OnGetBuildDetailListener() {
            @Override
            public void onFinished(RMBuildDetail rmBuildDetail) {
                if (rmBuildDetail.getError_code() == 0) {
                    BuildingInfo buildingInfo = rmBuildDetail.getBuild();
                    if (buildingInfo == null)
                        return;
                    buildInfo = buildingInfo;
                    if (hasFloorAlias) {
                        floorList = buildInfo.getFloorlist();
                    }
                    // An active route owns the title, so the building name does not overwrite the
                    // navigation text.
                    if (layerRoute != null && layerRoute.hasData()) {
                        return;
                    }

                    if (viewTitle != null) {
                        viewTitle.setText(buildingInfo.getBuildName());
                    }
                }
            }
        });
    }

    /**
     * Returns the screen to browsing: it stops navigation, takes the overlay out of navigation
     * mode, hides the route controls, compass and time, restores the building title and forgets
     * the endpoints.
     */
    private void clearPath() {
        if (this.layerRoute != null) {
            this.layerRoute.stopNavigation();
            this.layerRoute.clearLayer();
        }
        if (this.layoutAr != null) {
            this.layoutAr.exitNavi();
        }
        if (this.vtrbtn != null) {
            this.vtrbtn.setVisibility(View.GONE);
        }
        if (this.varrbtn != null) {
            this.varrbtn.setVisibility(View.GONE);
        }
        this.setSinanVisibility(false);
        if (this.animDirection != null)
            this.animDirection.stop();
        if (this.viewTitle != null && buildInfo != null) {
            viewTitle.setText(buildInfo.getBuildName());
        }
        if (this.viewTime != null) {
            this.viewTime.setVisibility(View.GONE);
        }

        this.mMapYaw = 0.0f;
        this.from = null;
        this.to = null;
    }

    /**
     * Scans in list order and returns the first node on the displayed floor whose action is above
     * 3, or null when there is none.
     */
    private RouteNode getTransferRouteNode(List<RouteNode> nodeList) {
        for (RouteNode r : nodeList) {
            if (r.getFloor().equals(viewMapView.getCurrentFloor()) && r.getAction() > 3) {
                return r;
            }
        }
        return null;
    }

    /**
     * The compass layout and the distance slider are shown one at a time; animDirection must have
     * been set by init before this runs.
     */
    private void setSinanVisibility(boolean show) {
        if (show) {
            if (this.layoutCompass != null)
                this.layoutCompass.setVisibility(View.VISIBLE);
            if (this.viewDistanceBar != null)
                this.viewDistanceBar.setVisibility(View.GONE);
            this.animDirection.start();
        } else {
            if (this.layoutCompass != null)
                this.layoutCompass.setVisibility(View.GONE);
            if (this.viewDistanceBar != null)
                this.viewDistanceBar.setVisibility(View.VISIBLE);
            this.animDirection.stop();
        }
    }

    /**
     * Requires rmLocation, which callers check or which is set before they run. The start is the
     * current fix with y made non-negative, and results come back through the
     * OnNavigateChangeCallBack set in initMap.
     */
    private void planPath(POI to) {
        this.from = new POI(this.rmLocation.getBuildID(), this.rmLocation.getFloor(), "My Location", this.rmLocation.getX(), Math.abs(this.rmLocation.getY()));
        this.layerRoute.planNavigation(to);
    }

    /**
     * Queries recommended POIs for the current building and floor, and hands them to layoutAr when
     * the error code is 0.
     */
    private void getRecmdStore() {
        rmRecmdPoiUtil.setBuildId(defBuildId).setFloor(currentFloor)
                .setOnSearchPoiListener(new OnSearchPoiListener() {

                    @Override
                    public void onSearchPoi(RMPOIs pois) {
                        if (pois.getError_code() == 0 && layoutAr != null) {
                            layoutAr.setRecmdPois(pois.getPoilist());
                        }
                    }
                }).searchPoi();

    }

    /**
     * Shows the remaining distance and the walking time at 1.2 m/s; e.g. 150 m gives 125 s, or
     * 2.083 min, which is formatted to 2.1 and shown as 2 minutes, while 60 m gives 0.833 min,
     * rounded to 0.8 and shown as 48 seconds.
     */
    private void updateTime(float distance) {
        if (this.viewTime != null) {
            this.viewTime.setVisibility(View.VISIBLE);
            double time = distance / 1.2 / 60;
            // Locale.ROOT keeps the decimal separator a dot, so parseDouble can read the text
            // back; parseDouble also ignores the trailing space in the pattern.
            NumberFormat formatter = new DecimalFormat("0.0 ", DecimalFormatSymbols.getInstance(Locale.ROOT));
            time = Double.parseDouble(formatter.format(time));
            String t = null;
            if (time < 1) {
                t = (int) (time * 60) + " seconds";
            } else {
                t = (int) time + " minutes";
            }
            // The distance is rounded to one decimal the same way, e.g. 14.26 becomes 14.3.
            double rest = Double.parseDouble(formatter.format(distance));
            final String displayTime = "The rest is " + rest + " meters, walk for " + t;
            this.viewTime.setText(displayTime);
        }
    }

    @Override
    public void onReceiveLocation(RMLocation location) {
        if (this.viewMapView != null && viewMapView.isLoadOver()) {
            if (location.getError() == 0) {

                if (defBuildId.equals("")) {
                    location.setBuildID("");
                }
                if (locing) {
                    layoutLoading.setVisibility(View.GONE);
                    locing = false;
                }
                // Accuracy is forced to 0 before the fix reaches the map and the overlay.
                location.setAccuracy(0);
                // Fixes from a building other than the displayed one are dropped.
                if (!location.getBuildID().equals(viewMapView.getCurrentBuildId())) {
                    return;
                }
                this.rmLocation = location;
                this.viewMapView.setLocationMode(3);
                this.viewMapView.setMyCurrentLocation(location);
                // A fix on another floor reloads the map for that floor; onMapLoadOver then
                // updates currentFloor and the floor label.
                if (!this.viewMapView.getCurrentFloor().equals(location.getFloor())) {
                    defBuildId = location.getBuildID();
                    this.viewMapView.loadMap(location.getBuildID(), location.getFloor());
                }
                // The intent's end POI is planned on the first accepted fix and then discarded.
                if (defTo != null && layerRoute != null) {
                    try {
                        to = defTo.clone();
                        planPath(to);
                        defTo = null;
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
                // In tour mode a new leg starts whenever nothing is being navigated, so the first
                // fix starts the tour at the current stop.
                if (isToursMode) {
                    if (layerRoute != null && !layerRoute.isNavigating()) {
                        touring();
                    }
                } else {
                    // A nearby search runs only when there is no route and at least 10 s have
                    // passed since the last result or slider change.
                    if (layerRoute != null && layerRoute.isEmpty() && System.currentTimeMillis() - findTime > 10 * 1000) {
                        findNearbyPoi(location.getX(), location.getY());
                    }
                    if (layerRoute != null && layerRoute.isNavigating()) {
                        final List<NavigatePoint> list = layerRoute.getNavigateRoutePoints();
                        if (list == null || list.isEmpty())
                            return;
                        float distance = 0.0f;
                        // The remaining distance is the length of the route polyline plus the gap
                        // from the fix to its first point; e.g. points (0,0), (3,4), (3,10) give 5
                        // + 6 = 11, and a fix at (0,-3), taken as (0,3), adds 3 for a total of 14.
                        for (int i = 0; i < list.size() - 1; i++) {
                            distance += RMathUtils.distance(list.get(i).getX(), list.get(i).getY(), list.get(i + 1).getX(), list.get(i + 1).getY());
                        }
                        distance += RMathUtils.distance(location.getX(), Math.abs(location.getY()), list.get(0).getX(), list.get(0).getY());
                        this.updateTime(distance);
                    }
                }

                // Skipped when a running navigation has no route points, because of the early
                // return above.
                this.layoutAr.updateLocation(location);
            } else {
                if (viewMapView.isLoadOver()) {
                    locing = true;
                }
            }
        }
    }

    /**
     * Runs the scope lookup in onCallBackStart and applies it in onCallBackFinish; only a
     * non-empty result updates layoutAr and restarts the 10 s wait.
     */
    private void findNearbyPoi(float x, float y) {
        RMAsyncTask task = new RMAsyncTask(new RMCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public void onCallBackFinish(Object obj) {
                List<POI> pois = (List<POI>) obj;
                if (pois != null && !pois.isEmpty()) {
                    layoutAr.setAroundPois(pois);
                    findTime = System.currentTimeMillis();
                }
            }

            @Override
            public List<POI> onCallBackStart(Object... params) {
                if (viewMapView == null) {
                    return null;
                }
                // Passes endRadius-30 and endRadius as the scope bounds, e.g. 0 and 30 at the
                // default and 50 and 80 with the slider at 80.
                return viewMapView.findPOIsInScope(
                        endRadius - 30, endRadius,
                        new Location((Float) params[0], (Float) params[1]));
            }
        });
        task.run(x, y);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        /* 调用请求权限处理 */
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Looks up the default accelerometer and magnetometer and starts the compass loop; the
     * listeners are attached only in onStart.
     */
    private void initSensor() {
        this.mSensorManager = (SensorManager) this
                .getSystemService(SENSOR_SERVICE);
        this.mAccelerometer = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.mMagnetic = mSensorManager
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        this.mSensorHandler.postDelayed(this.mCompassViewUpdater, 50L);
    }


    /**
     * Offers to open the system Bluetooth settings; launch failures are caught, and the dialog
     * closes either way.
     */
    public void showBluetoothDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setTitle("Tips");
        builder.setMessage("Bluetooth device support is required. Do you want to turn on Bluetooth?");
        builder.setPositiveButton("Turn on", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final Intent intent = new Intent();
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
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Reports whether the package manager declares the device feature named here; init uses the
     * answer to show the top spacer.
     */
    public static boolean hasNotchAtOPPO(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

}
