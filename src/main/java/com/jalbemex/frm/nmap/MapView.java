/*
 * Hosts a native map engine view inside a custom ViewGroup and adds location display, a compass, a
 * scale bar, floating AirView popups and POI queries on top of it. Engine callbacks for load
 * progress, status changes and picks become messages on a weak-referenced handler, so listener
 * callbacks run on the handler's thread. A progress of 100 followed by a status change marks the
 * load as over and fires the load-over and floor-changed notifications. Location fixes go through
 * setMyCurrentLocation to the region and route layers, and the route layer's listener updates
 * currentLocation and the location label. While the view is attached, sensor readings set
 * targetAngle and a repeating task eases currentAngle toward it, turning either the map (mode 3)
 * or the location label.
 */
package com.jalbemex.frm.nmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import com.jalbemex.common.model.BuildingInfo;
import com.jalbemex.common.model.Fence;
import com.jalbemex.common.model.Floor;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.POIExt;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.common.utils.RMStringUtils;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.CateInfo;
import com.jalbemex.core.model.Location;
import com.jalbemex.core.model.RMBuildDetail;
import com.jalbemex.core.model.RMCateList;
import com.jalbemex.core.model.RMFloorDetail;
import com.jalbemex.core.model.RMGeoFences;
import com.jalbemex.core.model.RMPOIExts;
import com.jalbemex.core.model.RMPOIs;
import com.jalbemex.core.utils.BitmapUtils;
import com.jalbemex.core.utils.RMathUtils;
import com.jalbemex.core.utils.Utils;
import com.jalbemex.core.view.AirView;
import com.jalbemex.frm.nmap.internal.CompassClickListener;
import com.jalbemex.frm.nmap.internal.LocationDealtListener;
import com.jalbemex.frm.nmap.internal.MapEventListener;
import com.jalbemex.frm.nmap.internal.RegionListener;
import com.jalbemex.frm.nmap.internal.statistics.event.MapExitStat;
import com.jalbemex.frm.nmap.internal.statistics.event.MapLoadStat;
import com.jalbemex.frm.nmap.entry.Marker;
import com.jalbemex.frm.nmap.entry.Path;
import com.jalbemex.frm.nmap.entry.Region;
import com.jalbemex.frm.nmap.ifs.OnInfoFetchedCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapLoadCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapModeChangedCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapStatusChangedCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapTouchCallBack;
import com.jalbemex.frm.nmap.ifs.OnPoiSelectedCallBack;
import com.jalbemex.frm.nmap.view.CompassView2;
import com.jalbemex.frm.nmap.view.LayoutPosition;
import com.jalbemex.frm.nmap.view.ScaleView;
import com.jalbemex.net.RMBuildDetailUtil;
import com.jalbemex.net.RMBuildPoiCateUtil;
import com.jalbemex.net.RMFloorDetailUtil;
import com.jalbemex.net.RMGeoFenceUtil;
import com.jalbemex.net.RMSearchCatePoiUtil;
import com.jalbemex.net.RMSearchPoiUtil;
import com.jalbemex.net.ifs.OnGeoFencesFetchedListener;
import com.jalbemex.net.ifs.OnSearchPOIExtListener;
import com.jalbemex.net.ifs.OnSearchPoiListener;
import com.jalbemex.net.statistics.RMStatistics;
import com.solrotro.core.RTMapView;
import com.solrotro.core.bridge.OnBrigdeCallBack;
import com.solrotro.core.define.RTMapLabel;
import com.solrotro.core.define.RTMapModel;
import com.solrotro.core.define.RTMapPoiColor;
import com.solrotro.core.define.RTMapPointF;
import com.solrotro.core.define.RTMapRectF;
import com.solrotro.core.define.RTMapState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A ViewGroup whose add and remove overrides accept only AirView children, so the map, scale and
 * compass children added through super stay in place.
 */
public class MapView extends ViewGroup {
	/**
	 * Holds the registered listeners. getCallBackInfo creates it on first use, which is why every
	 * notify method checks it for null first.
	 */
	static class CallBackInfo {
		// onLoad
		public OnMapLoadCallBack loadCallBack;
		// onStatusChanged
		public OnMapStatusChangedCallBack statusChangedCallBack;
		// onTouch
		public OnMapTouchCallBack touchCallBack;
		// onFloorChanged
		public List<MapEventListener> floorListeners = new LinkedList<MapEventListener>();
		// onModeChanged
		public OnMapModeChangedCallBack modeChangedCallBack;
		// onPoiSelect
		public OnPoiSelectedCallBack poiSelectedCallBack;

	}

	// handler message codes
	private static final class Messages {
		/**
		 * All codes are negative; handleMessage switches on these values and ignores any other.
		 */
		static final int REQUEST_LAYOUT = -1;
		static final int MAP_LOAD_BEGIN = -2;
		static final int MAP_LOAD_OVER = -3;
		static final int MAP_LOADED = -4;
		static final int MAP_LOAD_ERROR = -5;
		static final int MAP_STATUS_CHANGED = -6;
	}

	/**
	 * Holds the view only weakly, so queued messages do not keep a detached view in memory; a
	 * message that arrives after the view is collected is dropped.
	 */
	private static class MapHandler extends Handler {
		WeakReference<MapView> viewRef;

		MapHandler(MapView view) {
			viewRef = new WeakReference<MapView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			MapView view = viewRef.get();
			if (view == null) {
				return;
			}
			String emsg = "";
			switch (msg.what) {
			case Messages.MAP_LOAD_BEGIN:
				view.notifyMapLoadBegin();
				break;
			case Messages.MAP_LOADED:
				view.notifyMapLoaded(msg.getData().getFloat("progress", 0));
				break;
			case Messages.MAP_LOAD_OVER:
				view.notifyMapLoadOver();
				break;
			case Messages.MAP_LOAD_ERROR:
				// A missing or empty message falls back to the literal error text, so the load
				// callback never receives an empty string.
				emsg = msg.getData().getString("emsg");
				if (TextUtils.isEmpty(emsg)) {
					emsg = "error";
				}
				view.notifyMapLoadError(emsg);
				break;
			case Messages.MAP_STATUS_CHANGED:
				// These Bundle keys must match the ones written by sendStatus; a missing key reads
				// as 0.
				view.notifyMapStatusChanged(msg.getData().getFloat("scale", 0f), msg.getData()
						.getFloat("roll", 0f), msg.getData().getFloat("pitch", 0f));
				break;
			case Messages.REQUEST_LAYOUT:
				view.requestLayout();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Static, so one monitor is shared by every MapView instance. loadMap, setLoadOver and
	 * removeOnFloorChangedListener take it, and setLoadOver re-enters it from loadMap without
	 * blocking.
	 */
	private static final Object lock = new Object();

	/**
	 * This view's load progress; its value reaches 100 at the end of a load.
	 */
	private AtomicInteger loadProgress = new AtomicInteger(0);

	/**
	 * Created in initViews, and again in onAttachedToWindow if onDetachedFromWindow cleared it. A
	 * Handler made without a Looper argument is bound to the looper of the thread that creates it.
	 */
	private Handler handler;

	/**
	 * The native map engine view. It is added as the first child in initViews, and onLayout sizes
	 * it to fill this view.
	 */
	RTMapView rtMap;

	private MapLoader mapLoader;
	private CallBackInfo callBackInfo;
	/**
	 * Custom location icon; when it is null or recycled, the bundled normal asset is loaded
	 * instead.
	 */
	private Bitmap locationIcon;

	/**
	 * Icon for a location inside a fence; when it is null or recycled, onFenceEntered loads the
	 * bundled red asset.
	 */
	private Bitmap regionIcon;

	private RegionLayer regionLayer;

	private RouteLayer routeLayer;

	/**
	 * At most one location label exists at a time, because showLocationLabel, the only place that
	 * creates one, removes the old label first.
	 */
	private RTMapLabel locationLabel;

	private CompassView2 compassView;

	private ScaleView scaleView;

	/**
	 * Set only by the route layer's location-dealt listener after its building check. It is
	 * cleared when a fix is null, has an error or belongs to another building.
	 */
	private Location currentLocation;

	// map initialized building id, floorId;
	String buildId, floorId;
	// 楼层相对于正北方向的角度
	private float buildAngle;

	// Controlls
	private boolean moveable = true;
	private boolean pitchable = true;
	private boolean rotateable = true;
	private boolean zoomable = true;
	private boolean showLabel = true;
	private boolean showCompass = true;
	private boolean showLogo = true;
	private boolean showScale = true;
	private boolean showLocMarker = true;
	private boolean updateMap = true;
	/**
	 * Written under lock by setLoadOver; isLoadOver and the query methods read it without the
	 * lock.
	 */
	private boolean loadOver = false;
	// 3 turns the map with the device heading; any mode but 2 keeps the location centered
	private int locationMode = 2;

	private SensorManager sensorManager;

	private Sensor accelerometer;

	private Sensor magnetometer;

	/**
	 * Written by the sensor listener as a heading in 0..360; rotateTask reads it and eases
	 * currentAngle toward it.
	 */
	private float targetAngle;

	/**
	 * The smoothed heading actually applied; each rotateTask run moves it a fraction of the way
	 * toward targetAngle.
	 */
	private float currentAngle;

	/**
	 * Drives rotateTask and is bound to the looper of the constructing thread.
	 */
	private final Handler rotationHandler = new Handler();

	public MapView(Context context) {
		this(context, false);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The use_surface attribute, read from the SDK's custom namespace, picks the rendering mode
	 * passed to RTMapView; without attrs it defaults to false.
	 */
	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		boolean useSurface = false;
		if (attrs != null) {
			String namespace = "http://schemas.solrotro.com/sdk/res-auto";
			useSurface = attrs.getAttributeBooleanValue(namespace, "use_surface", false);
		}
		initViews(useSurface);
	}

	public MapView(Context context, boolean useSurface) {
		super(context);
		initViews(useSurface);
	}

	/**
	 * Runs on the handler's thread through MAP_LOADED. When no load callback is set it logs
	 * instead of failing.
	 */
	private void notifyMapLoaded(float progress) {
		if (callBackInfo != null && callBackInfo.loadCallBack != null) {
			callBackInfo.loadCallBack.onMapLoaded(progress);
		} else {
			Utils.Log.e("the callback is null");
		}
	}

	/**
	 * A NaN zoom scale is reported as 0; angle and pitch pass through unchanged.
	 */
	private void notifyMapStatusChanged(float zoomScale, float angle, float pitch) {
		if (callBackInfo != null && callBackInfo.statusChangedCallBack != null) {
			callBackInfo.statusChangedCallBack.onMapStatusChanged(Float.isNaN(zoomScale) ? 0 : zoomScale,
					angle, pitch);
		}
	}

	/**
	 * Only looks up the sensors; listening starts in registerSensors when the view is attached.
	 * Either sensor can be null on a device that lacks it, and the manager itself can be null.
	 */
	private void initSensors(Context context) {
		targetAngle = 0;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		}
	}

	/**
	 * Low-pass filters both sensors and turns them into a compass heading in targetAngle. Each new
	 * reading contributes 3 percent (1 - 0.97), so a jump from 0 to 10 on one axis moves the
	 * filtered value to 0.3.
	 */
	private final SensorEventListener sensorListener = new SensorEventListener() {
		float[] accel = new float[3];
		float[] magnet = new float[3];
		float[] orientation = new float[3];
		float[] rotation = new float[16];
		float smoothing = 0.97f;

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				accel[0] = smoothing * accel[0] + (1 - smoothing) * event.values[0];
				accel[1] = smoothing * accel[1] + (1 - smoothing) * event.values[1];
				accel[2] = smoothing * accel[2] + (1 - smoothing) * event.values[2];
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				magnet[0] = smoothing * magnet[0] + (1 - smoothing) * event.values[0];
				magnet[1] = smoothing * magnet[1] + (1 - smoothing) * event.values[1];
				magnet[2] = smoothing * magnet[2] + (1 - smoothing) * event.values[2];
				break;
			}
			// getRotationMatrix returns false when the two vectors give no usable matrix;
			// targetAngle then keeps its previous value.
			final boolean ok = SensorManager.getRotationMatrix(rotation, null, accel, magnet);
			if (!ok) {
				return;
			}
			SensorManager.getOrientation(rotation, orientation);// x, y, z : azumith, pitch, roll
			// orientation[0] is the azimuth in radians, from -π to π. After conversion and
			// normalizeAngle, -90 degrees becomes 270.
			final float rawAngle = (float) Math.toDegrees(orientation[0]);
			targetAngle = normalizeAngle(rawAngle);
		}
	};

	/**
	 * Replaces the location label. Any existing label is removed first. A new one is added only
	 * when markers are shown, a location exists on the displayed floor and the load has finished.
	 * A null or recycled icon returns before anything is removed.
	 */
	private void showLocationLabel(Bitmap icon, String tag) {
		if (icon == null || icon.isRecycled()) {
			return;
		}
		if (locationLabel != null) {
			rtMap.removeOverlayLabel(locationLabel);
			locationLabel = null;
		}
		if (showLocMarker) {
			if (currentLocation == null
					|| !currentLocation.getFloor().equals(floorId) || !loadOver) {
				return;
			}
			RTMapPointF location = new RTMapPointF(currentLocation.getX(), currentLocation.getY());
			// Prefixing the current time gives successive labels with the same tag different ids.
			// A null or empty tag becomes "diy".
			tag = new StringBuilder().append(System.currentTimeMillis())
					.append(TextUtils.isEmpty(tag) ? "diy" : tag).toString();
			// The anchor 0.5, 0.5 centres the icon on the location point.
			locationLabel = new RTMapLabel(icon, String.valueOf(tag.hashCode()),
					location, new RTMapPointF(0.5f, 0.5f));
			rtMap.addOverlayLabel(locationLabel);
		}
	}

	private void notifyMapTouch(MotionEvent event) {
		if (callBackInfo != null) {
			if (callBackInfo.touchCallBack != null) {
				callBackInfo.touchCallBack.OnMapTouch(event);
			}
		}
	}

	/**
	 * Notifies every non-null listener. The route listener calls this before it assigns
	 * currentLocation, so getCurrentLocation still returns the previous fix inside the callback.
	 */
	private void notifyLocationChanged(Location location) {
		if (callBackInfo != null && callBackInfo.floorListeners != null) {
			for (MapEventListener listener : callBackInfo.floorListeners) {
				if (listener != null) {
					listener.onLocationChanged(location);
				}
			}
		}
	}

	/**
	 * The pick's intersection point is always passed as the location. A model with an empty name,
	 * or with the fixed ground name compared here, yields a null POI.
	 */
	private void notifyPoiSelected(RTMapModel model) {
		if (callBackInfo != null && callBackInfo.poiSelectedCallBack != null) {
			Location location = new Location(model.getInterSection().x, model.getInterSection().y);
			if (TextUtils.isEmpty(model.getName()) || model.getName().equals("地面")) {
				// empty name see as no poi;
				callBackInfo.poiSelectedCallBack.onPoiSelected(null, location);
			} else {
				callBackInfo.poiSelectedCallBack.onPoiSelected(toPOI(model), location);
			}
		}
	}

	/**
	 * Builds the children in a fixed order, so index 0 is rtMap, followed by the scale bar and the
	 * compass. mapLoader.init runs last, once the handler, the layers and their listeners exist.
	 */
	private void initViews(boolean useSurface) {
		handler = new MapHandler(this);
		mapLoader = new MapLoader();
		// ScaleView
		scaleView = new ScaleView(getContext());
		// Fixed 480 x 60 layout params; onLayout still lays every non-AirView child over the whole
		// view.
		scaleView.setLayoutParams(new LayoutParams(480, 60));
		// CompassView
		compassView = new CompassView2(getContext());
		compassView
				.setOnCompassClickListener(new CompassClickListener() {

					@Override
					public void onCompassClick() {
						// Passes the negated buildAngle with 120 as the second argument. When
						// routeLayer is null or holds data, a click does nothing.
						if (routeLayer != null && !routeLayer.hasData()) {
							// rotate to default angle;
					        rtMap.rotate(-buildAngle, 120);
						}
					}
				});

		// RTMapView
		rtMap = new RTMapView(getContext(), useSurface);
		// Because removeAllViews is overridden, only AirView children can be removed here.
		if (getChildCount() > 0) {
			removeAllViews();
		}
		// super.addView bypasses this class's addView override, which accepts only AirView
		// instances.
		super.addView(rtMap);
		// bind status listener
		rtMap.setOnMapStatusChange(new OnBrigdeCallBack() {
			// Caches the last reported state, so a status message is posted only when zoom,
			// rotation or pitch actually changes.
			private float zoomScale = 0, rotateAngle = 0, pitchAngle = 0;

			@Override
			public void onMapStatusChanged(RTMapState state) {
				// A progress of 100 on the view's counter marks the end of a load. setLoadOver
				// resets the counter to 0, so load-over and floor-changed fire once per load.
				if (loadProgress.get() == 100 && !loadOver) {
					setLoadOver(true);
					sendLoadOver();
					notifyFloorChanged();
				}
				if (state.mZoomScale != zoomScale || state.mRotatAngle != rotateAngle
						|| state.mPitchAngle != pitchAngle) {
					zoomScale = state.mZoomScale;
					rotateAngle = state.mRotatAngle;
					pitchAngle = state.mPitchAngle;
					sendStatus(zoomScale, rotateAngle, pitchAngle);
				}
				// buildAngle is the engine's rotation plus the building's orientation angle; for
				// example, rotation 10 and building angle 25 give 35. The compass, rotateTask and
				// the compass click all read it.
				buildAngle = state.mRotatAngle + getMapAngle();
				if (isShowScale() && scaleView != null) {
					scaleView.setScale(state.mZoomScale);
				}
				if (compassView != null) {
					compassView.setAngle(buildAngle);
				}
				// adjust air view layout
				if (getAirViewCount() > 0) {
					// A relayout is requested only when AirViews exist, so popups stay pinned to
					// their POIs after pans and zooms; onLayout projects them again.
					sendRequestLayout();
				}
			}

			@Override
			public void onMapLoaded(float progress) {
				// Compares integer parts only, so 42.3 followed by 42.9 posts a single progress
				// message. The stored value 100 is what onMapStatusChanged waits for.
				if ((int) progress != loadProgress.get()) {
					loadProgress.set((int) progress);
					sendProgress(progress);
				}
			}

			@Override
			public void onPickUp(RTMapModel model) {
				notifyPoiSelected(model);
			}

		});
		super.addView(scaleView);
		super.addView(compassView);
		// inject layers
		routeLayer = new RouteLayer(this);
		// The route layer calls back here with processed locations. The building check comes first
		// because currentLocation and the label both depend on it.
		routeLayer.setOnLocationDealtListener(new LocationDealtListener() {

			@Override
			public void onLocationDealt(Location location) {
				// A location from a building other than the loaded one clears currentLocation
				// without notifying listeners or touching the label.
				if (!location.getBuildId().equals(buildId)) {
					// error builId
					currentLocation = null;
					return;
				} else {
					notifyLocationChanged(location);
					currentLocation = location;
				}
				if (!currentLocation.getFloor().equals(floorId)) {
					// location is not on current Floor
					if (locationLabel != null) {
						rtMap.removeOverlayLabel(locationLabel);
						locationLabel = null;
					}
					return;
				}
				// An existing label is animated to the new point with 500 as the duration
				// argument. Otherwise a label is created, using the custom icon or the bundled
				// normal asset.
				if (locationLabel != null) {
					rtMap.setOverlayLabelPosition(locationLabel, new RTMapPointF(location.getX(),
							location.getY()), 500);
				} else {
					if (locationIcon == null || locationIcon.isRecycled()) {
						showLocationLabel(BitmapUtils.loadBitmapFromAsset(getContext(),
								"rtm_nmap_image_icon_loc_normal.png"),
								"rtm_nmap_image_icon_loc_normal.png");
					}else {
						setLocationIcon(locationIcon);
					}
				}
			}
		});
		// Fence events swap the label icon: entering a fence shows the region icon, and a region
		// change returns to the location icon.
		regionLayer = new RegionLayer(this);
		regionLayer.setOnRegionListener(new RegionListener() {
			@Override
			public void onFenceEntered(Fence fence) {
				if (regionIcon == null || regionIcon.isRecycled()) {
					showLocationLabel(BitmapUtils.loadBitmapFromAsset(getContext(),
							"rtm_nmap_image_icon_loc_red.png"),
							"rtm_nmap_image_icon_loc_red.png");
				} else {
					showLocationLabel(regionIcon,
							"inregion");
				}
			}

			@Override
			public void onRegionChanged() {
				if (locationIcon == null || locationIcon.isRecycled()) {
					showLocationLabel(BitmapUtils.loadBitmapFromAsset(getContext(),
							"rtm_nmap_image_icon_loc_normal.png"),
							"rtm_nmap_image_icon_loc_normal.png");
				} else {
					showLocationLabel(locationIcon,
							"diy");
				}
			}
		});
		// sensorInit
		initSensors(getContext());
		// load
		mapLoader.init(this, handler);
	}

	/**
	 * Wraps a picked or queried model as a POI tagged with the currently loaded building and
	 * floor. The category is turned into a string and the wall height becomes zTop.
	 */
	private POI toPOI(RTMapModel model) {
		POI poi = new POI(buildId, floorId,
				model.getPoiID(), model.mName, model.mCenter.getX(),
				model.mCenter.getY(), model.getStyle(), "" + model.mCategory);
		poi.setzTop(model.getWallHeight());
		return poi;
	}

	private void notifyMapLoadBegin() {
		if (callBackInfo != null && callBackInfo.loadCallBack != null) {
			callBackInfo.loadCallBack.onMapLoadBegin();
		} else {
			Utils.Log.e("the callback is null");
		}
	}

	/**
	 * Posts through the handler instead of calling the callback directly, so the listener runs on
	 * the handler's thread. Nothing is sent while handler is null.
	 */
	private void sendProgress(float progress) {
		if (handler != null) {
			Message msg = handler.obtainMessage(Messages.MAP_LOADED);
			Bundle data = new Bundle();
			data.putFloat("progress", progress);
			msg.setData(data);
			msg.sendToTarget();
		}
	}

	/**
	 * The keys scale, roll and pitch are read back in MapHandler.handleMessage.
	 */
	private void sendStatus(float scale, float roll, float pitch) {
		if (handler != null) {
			Message msg = handler.obtainMessage(Messages.MAP_STATUS_CHANGED);
			Bundle data = new Bundle();
			data.putFloat("scale", scale);
			data.putFloat("roll", roll);
			data.putFloat("pitch", pitch);
			msg.setData(data);
			msg.sendToTarget();
		}
	}

	private void notifyMapLoadError(String emsg) {
		if (callBackInfo != null && callBackInfo.loadCallBack != null) {
			callBackInfo.loadCallBack.onMapLoadError(emsg);
		} else {
			Utils.Log.e("the callback is null");
		}
	}

	/**
	 * Wraps an angle into the 0..360 range.
	 */
	private float normalizeAngle(float angle) {
		// Adding 720 keeps the operand positive for angles down to -720. For example, -90 gives
		// 630 % 360 = 270, and 370 gives 1090 % 360 = 10.
		return (angle + 720) % 360;
	}

	private void notifyMapLoadOver() {
		if (callBackInfo != null && callBackInfo.loadCallBack != null) {
			callBackInfo.loadCallBack.onMapLoadOver();
		} else {
			Utils.Log.e("the callback is null");
		}
	}

	/**
	 * Fired once per completed load from onMapStatusChanged; the listener list is iterated without
	 * taking lock.
	 */
	private void notifyFloorChanged() {
		if (callBackInfo != null && callBackInfo.floorListeners != null) {
			for (MapEventListener listener : callBackInfo.floorListeners) {
				if (listener != null) {
					listener.onFloorChanged();
				}
			}
		}
	}

	/**
	 * Called from loadMap only when switching from one loaded building to another.
	 */
	private void notifyBuildChanged() {
		if (callBackInfo != null && callBackInfo.floorListeners != null) {
			for (MapEventListener listener : callBackInfo.floorListeners) {
				if (listener != null) {
					listener.onBuildChanged();
				}
			}
		}
	}

	private void notifyModeChanged() {
		if (callBackInfo != null && callBackInfo.modeChangedCallBack != null) {
			callBackInfo.modeChangedCallBack.onMapModeChanged();
		}
	}

	/**
	 * The layout request goes through the handler, so it runs on the handler's thread rather than
	 * on the thread delivering map status.
	 */
	private void sendRequestLayout() {
		if (handler != null) {
			handler.sendEmptyMessage(Messages.REQUEST_LAYOUT);
		}
	}

	/**
	 * Send a map load over state
	 */
	private void sendLoadOver() {
		if (handler != null) {
			handler.sendEmptyMessage(Messages.MAP_LOAD_OVER);
		}
	}

	/**
	 * Sned a map load begin message
	 */
	private void sendLoadBegin() {
		if (handler != null) {
			handler.sendEmptyMessage(Messages.MAP_LOAD_BEGIN);
		}
	}

	/**
	 * Starts sensor delivery at UI rate and starts the rotateTask loop after 20. rotateTask then
	 * reposts itself every 50 until unregisterSensors removes it.
	 */
	private void registerSensors() {
		if (sensorManager != null) {
			sensorManager.registerListener(sensorListener, accelerometer,
					SensorManager.SENSOR_DELAY_UI);
			sensorManager.registerListener(sensorListener, magnetometer,
					SensorManager.SENSOR_DELAY_UI);
		}
		if (rotationHandler != null) {
			rotationHandler.postDelayed(rotateTask, 20);
		}
	}

	/**
	 * Also removes the pending rotateTask, which would otherwise keep reposting itself.
	 */
	private void unregisterSensors() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener, accelerometer);
			sensorManager.unregisterListener(sensorListener, magnetometer);
		}
		if (rotationHandler != null) {
			rotationHandler.removeCallbacks(rotateTask);
		}
	}

	/**
	 * Called with false from loadMap and with true from onMapStatusChanged; both fields change
	 * together under the shared lock.
	 */
	private void setLoadOver(boolean loadOver) {
		synchronized (lock) {
			loadProgress.set(0);
			this.loadOver = loadOver;
		}
	}

	int getSceneDataVersion(String buildId) {
		return rtMap.getSceneDataVersion(buildId);
	}

	/**
	 * Appends without the lock and without a duplicate check, so a listener added twice is
	 * notified twice.
	 */
	public void addOnFloorChangedListener(MapEventListener floorListener) {
		getCallBackInfo().floorListeners.add(floorListener);
	}

	public void addPoiColor(RTMapPoiColor poiStyle) {
		rtMap.addPoiColor(poiStyle);
	}

	/**
	 * Goes through the addView override, so only AirView instances are actually added.
	 */
	public void addPopView(AirView view) {
		addView(view);
	}

	/**
	 * Non-AirView views are ignored without error, so callers cannot push the map, scale and
	 * compass children aside.
	 */
	@Override
	public void addView(View view) {
		if (view instanceof AirView) {
			super.addView(view);
		}
	}

	/**
	 * Every touch reaches the touch callback before normal dispatch. A drag while the map follows
	 * the heading (mode 3) drops to mode 2, and setLocationMode applies that only when a current
	 * location exists.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		notifyMapTouch(event);
		if (event.getAction() == MotionEvent.ACTION_MOVE && this.locationMode == 3) {
			this.setLocationMode(2);
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * A marker without an engine label is ignored; removeMarker, setMarkerPosition and
	 * setMarkerRotate use the same check.
	 */
	public void drawMarker(Marker marker) {
		if (marker == null || marker.getRtMapLabel() == null) {
			return;
		}
		rtMap.addOverlayLabel(marker.getRtMapLabel());
	}

	public void drawPath(Path path) {
		if (path == null || path.getInnerLine() == null) {
			return;
		}
		rtMap.addOverlayLine(path.getInnerLine());
	}

	public void drawRegion(Region region) {
		if (region == null || region.getEnclosure() == null) {
			return;
		}
		rtMap.addOverlayEnclosure(region.getEnclosure());
	}

	/**
	 * A near radius of 0 makes this a plain within-radius search that skips unnamed models.
	 */
	public List<POI> findAroundPOI(float radius, Location center) {
		return findPOIsInScope(0, radius, center);
	}

	/**
	 * A percent sign at the end, the start or both turns the category into a starts-with,
	 * ends-with or contains match, after every percent sign is removed. For example, "%food"
	 * matches categories ending in "food" and "food%" matches those starting with it. An empty
	 * category keeps every model within the radius, including uncategorized ones.
	 */
	public List<POI> findAroundPOIByCategory(String category, float radius,
			Location center) {
		List<POI> pois = new ArrayList<POI>();
		if (center == null || !isLoadOver()) {
			return pois;
		}
		RTMapModel[] models = rtMap.getModels();
		if (models == null || models.length == 0) {
			return pois;
		}
		for (RTMapModel model : models) {
			if (!TextUtils.isEmpty(category)) {
				if (TextUtils.isEmpty(model.mCategory)) {
					continue;
				}
				// Distance runs from center as given to the model centre, with the model's y taken
				// as an absolute value.
				if (!(RMathUtils.distance(center.getX(), center.getY(),
						model.mCenter.x, Math.abs(model.mCenter.y)) <= radius)) {
					continue;
				}
				if (category.startsWith("%") && category.endsWith("%")) {
					String t = category.replace("%", "");
					if (!model.mCategory.contains(t)) {
						continue;
					}
				} else if (category.startsWith("%")) {
					String t = category.replace("%", "");
					if (!model.mCategory.endsWith(t)) {
						continue;
					}
				} else if (category.endsWith("%")) {
					String t = category.replace("%", "");
					if (!model.mCategory.startsWith(t)) {
						continue;
					}
				} else {
					if (!model.mCategory.equals(category)) {
						continue;
					}
				}
			} else {
				if (!(RMathUtils.distance(center.getX(), center.getY(),
						model.mCenter.x, Math.abs(model.mCenter.y)) <= radius)) {
					continue;
				}
			}
			pois.add(toPOI(model));
		}
		return pois;
	}

	/**
	 * Uses the same percent-sign rules as findAroundPOIByCategory, applied to the model name. With
	 * an empty keyword, unnamed models within the radius are included too.
	 */
	public List<POI> findAroundPOIByKeyWord(String keyWord, float radius, Location center) {
		List<POI> pois = new ArrayList<POI>();
		if (center == null || !isLoadOver()) {
			return pois;
		}
		RTMapModel[] models = rtMap.getModels();
		if (models == null || models.length == 0) {
			return pois;
		}
		for (RTMapModel model : models) {
			if (!TextUtils.isEmpty(keyWord)) {
				if (TextUtils.isEmpty(model.mName)) {
					continue;
				}
				if (!(RMathUtils.distance(center.getX(), center.getY(),
						model.mCenter.x, Math.abs(model.mCenter.y)) <= radius)) {
					continue;
				}
				if (keyWord.startsWith("%") && keyWord.endsWith("%")) {
					String t = keyWord.replace("%", "");
					if (!model.mName.contains(t)) {
						continue;
					}
				} else if (keyWord.startsWith("%")) {
					String t = keyWord.replace("%", "");
					if (!model.mName.endsWith(t)) {
						continue;
					}
				} else if (keyWord.endsWith("%")) {
					String t = keyWord.replace("%", "");
					if (!model.mName.startsWith(t)) {
						continue;
					}
				} else {
					if (!model.mName.equals(keyWord)) {
						continue;
					}
				}
			} else {
				if (!(RMathUtils.distance(center.getX(), center.getY(),
						model.mCenter.x, Math.abs(model.mCenter.y)) <= radius)) {
					continue;
				}
			}
			pois.add(toPOI(model));
		}
		return pois;
	}

	/**
	 * Compares squared distances with absolute y on both sides, so no square root is needed.
	 * Models without a name or centre are skipped, and on a tie the first model at the minimum
	 * distance wins.
	 */
	public POI findNestestPoi(float x, float y) {
		if (!isLoadOver()) {
			return null;
		}
		RTMapModel[] models = rtMap.getModels();
		double distance = Float.MAX_VALUE;
		int poiIdx = -1;
		for (int i = 0; i < models.length; i++) {
			if (RMStringUtils.isEmpty(models[i].mName) || models[i].mCenter == null) {
				continue;
			}
			double tmp = Math.pow((models[i].mCenter.getX() - x), 2)
					+ Math.pow((Math.abs(models[i].mCenter.getY()) - Math.abs(y)), 2);
			if (tmp < distance) {
				distance = tmp;
				poiIdx = i;
			}
		}
		// poiIdx stays -1 when no model qualifies, and no POI is returned in that case.
		return poiIdx == -1 ? null : toPOI(models[poiIdx]);
	}

	/**
	 * With an empty name every named model qualifies; otherwise exactly selects equality over
	 * substring matching.
	 */
	public POI findNestestPoi(float x, float y, String name, boolean exactly) {
		if (!isLoadOver()) {
			return null;
		}
		RTMapModel[] models = rtMap.getModels();
		double distance = Float.MAX_VALUE;
		int poiIdx = -1;
		for (int i = 0; i < models.length; i++) {
			if (RMStringUtils.isEmpty(models[i].mName) || models[i].mCenter == null) {
				continue;
			}
			if (TextUtils.isEmpty(name)
					|| (exactly ? models[i].mName.equals(name) : models[i].mName.contains(name))) {
				double tmp = Math.pow((models[i].mCenter.getX() - x), 2)
						+ Math.pow((Math.abs(models[i].mCenter.getY()) - Math.abs(y)), 2);
				if (tmp < distance) {
					distance = tmp;
					poiIdx = i;
				}
			}
		}
		// As above, no POI is returned when none matches the name.
		return poiIdx == -1 ? null : toPOI(models[poiIdx]);
	}

	/**
	 * Both bounds are inclusive: with near 5 and far 10, distances of 5 and 10 are kept but 4.9 is
	 * not.
	 */
	public List<POI> findPOIsInScope(float nearRadius, float farRadius, Location center) {
		List<POI> pois = new ArrayList<POI>();
		if (center == null || !isLoadOver()) {
			return pois;
		}
		RTMapModel[] models = rtMap.getModels();
		if (models == null || models.length == 0) {
			return pois;
		}
		for (RTMapModel model : models) {
			if (TextUtils.isEmpty(model.mName)) {
				continue;
			}
			float dis = RMathUtils.distance(center.getX(), center.getY(), model.mCenter.x,
					Math.abs(model.mCenter.y));
			if (!(dis >= nearRadius && dis <= farRadius)) {
				continue;
			}
			pois.add(toPOI(model));
		}
		return pois;
	}

	/**
	 * Each keyword follows the percent-sign rules of findAroundPOIByCategory. A model that matches
	 * several keywords is added once per match, so the list can hold the same POI more than once.
	 */
	public List<POI> findPoisByCategory(String... keywords) {
		List<POI> pois = new ArrayList<POI>();
		if (keywords == null || keywords.length == 0 || !isLoadOver()) {
			return pois;
		}
		RTMapModel[] models = rtMap.getModels();
		if (models == null || models.length == 0) {
			return pois;
		}
		for (RTMapModel model : models) {
			if (RMStringUtils.isEmpty(model.mCategory)) {
				continue;
			}
			for (String keyword : keywords) {
				if (keyword.startsWith("%") && keyword.endsWith("%")) {
					String t = keyword.replace("%", "");
					if (!model.mCategory.contains(t)) {
						// This continue moves on to the next keyword, not the next model.
						continue;
					}
				} else if (keyword.startsWith("%")) {
					String t = keyword.replace("%", "");
					if (!model.mCategory.endsWith(t)) {
						continue;
					}
				} else if (keyword.endsWith("%")) {
					String t = keyword.replace("%", "");
					if (!model.mCategory.startsWith(t)) {
						continue;
					}
				} else {
					if (!model.mCategory.equals(keyword)) {
						continue;
					}
				}
				pois.add(toPOI(model));
			}
		}
		return pois;
	}

	/**
	 * Works like findPoisByCategory but matches against names; duplicates arise the same way.
	 */
	public List<POI> findPoisByKeyWords(String... keywords) {
		List<POI> pois = new ArrayList<POI>();
		if (keywords == null || keywords.length == 0 || !isLoadOver()) {
			return pois;
		}
		RTMapModel[] models = rtMap.getModels();
		if (models == null || models.length == 0) {
			return pois;
		}
		for (RTMapModel model : models) {
			if (RMStringUtils.isEmpty(model.mName)) {
				continue;
			}
			for (String keyword : keywords) {
				if (keyword.startsWith("%") && keyword.endsWith("%")) {
					String t = keyword.replace("%", "");
					if (!model.mName.contains(t)) {
						continue;
					}
				} else if (keyword.startsWith("%")) {
					String t = keyword.replace("%", "");
					if (!model.mName.endsWith(t)) {
						continue;
					}
				} else if (keyword.endsWith("%")) {
					String t = keyword.replace("%", "");
					if (!model.mName.startsWith(t)) {
						continue;
					}
				} else {
					if (!model.mName.equals(keyword)) {
						continue;
					}
				}
				pois.add(toPOI(model));
			}
		}
		return pois;
	}

	/**
	 * Needs a non-empty name. exactly chooses equals over contains; with exactly false, "cafe"
	 * also matches "cafe bar".
	 */
	public List<POI> findPoisByName(String name, boolean exactly) {
		List<POI> pois = new ArrayList<POI>();
		if (TextUtils.isEmpty(name) || !isLoadOver()) {
			return pois;
		}
		RTMapModel[] models = rtMap.getModels();
		if (models == null || models.length == 0) {
			return pois;
		}
		for (RTMapModel model : models) {
			if (RMStringUtils.isEmpty(model.mName)) {
				continue;
			}

			if (exactly ? model.mName.equals(name) : model.mName.contains(name)) {
				pois.add(toPOI(model));
			}
		}
		return pois;
	}

	/**
	 * @return the airViewCount
	 */
	public int getAirViewCount() {
		// Counts AirView children only; the map, scale and compass children are not counted.
		int count = 0;
		for (int i = 0; i < super.getChildCount(); i++) {
			if (super.getChildAt(i) instanceof AirView) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Unlike the find methods, wraps every model, including unnamed and uncategorized ones.
	 */
	public List<POI> getAllPOIs() {
		List<POI> pois = new ArrayList<POI>();

		if (!isLoadOver()) {
			return pois;
		}

		RTMapModel[] models = rtMap.getModels();
		if (models != null && models.length != 0) {
			for (RTMapModel model : models) {
				pois.add(toPOI(model));
			}
		}
		return pois;
	}

	/**
	 * @return the buildLength
	 */
	public float getBuildLength() {
		// Length is the x extent of the floor bounds and width is the y extent; with no bounds or
		// corner points the result is 0.
		RTMapRectF bounds = rtMap.floorBound();
		if (bounds == null || bounds.leftTop == null || bounds.rightBottom == null) {
			return 0;
		}
		return Math.abs(bounds.rightBottom.x - bounds.leftTop.x);
	}

	/**
	 * @return the buildWidth
	 */
	public float getBuildWidth() {
		RTMapRectF bounds = rtMap.floorBound();
		if (bounds == null || bounds.leftTop == null || bounds.rightBottom == null) {
			return 0;
		}
		return Math.abs(bounds.rightBottom.y - bounds.leftTop.y);
	}

	/**
	 * The callback gets the building on error code 0 and null otherwise, for the buildId current
	 * when this is called.
	 */
	public void getBuildingInfo(OnInfoFetchedCallBack<BuildingInfo> callBack) {
		RMBuildDetailUtil.requestBuildDetail(this.buildId, new RMBuildDetailUtil.OnGetBuildDetailListener() {

			@Override
			public void onFinished(RMBuildDetail result) {
				if (result.getError_code() == 0) {
					callBack.onInfoFetch(result.getBuild());
				} else {
					callBack.onInfoFetch(null);
				}
			}
		});
	}

	/**
	 * @return the buildingMaxX
	 */
	public float getBuildingMaxX() {
		// These four getters return absolute values of the bound corners, which matches the
		// absolute y used across the coordinate queries.
		RTMapRectF bounds = rtMap.floorBound();
		if (bounds == null || bounds.rightBottom == null) {
			return 0;
		}
		return Math.abs(bounds.rightBottom.x);
	}

	/**
	 * @return the buildingMaxY
	 */
	public float getBuildingMaxY() {
		RTMapRectF bounds = rtMap.floorBound();
		if (bounds == null || bounds.rightBottom == null) {
			return 0;
		}
		return Math.abs(bounds.rightBottom.y);
	}

	/**
	 * @return the buildingMinX
	 */
	public float getBuildingMinX() {
		RTMapRectF bounds = rtMap.floorBound();
		if (bounds == null || bounds.leftTop == null) {
			return 0;
		}
		return Math.abs(bounds.leftTop.x);
	}

	/**
	 * @return the buildingMinY
	 */
	public float getBuildingMinY() {
		RTMapRectF bounds = rtMap.floorBound();
		if (bounds == null || bounds.leftTop == null) {
			return 0;
		}
		return Math.abs(bounds.leftTop.y);
	}

	/**
	 * Creates the holder on first use, so setters and addOnFloorChangedListener work before any
	 * callback is registered.
	 */
	CallBackInfo getCallBackInfo() {
		if (callBackInfo != null)
			return callBackInfo;
		callBackInfo = new CallBackInfo();
		return callBackInfo;
	}

	/**
	 * @return the buildId
	 */
	public String getCurrentBuildId() {
		return buildId;
	}

	/**
	 * @return the floor
	 */
	public String getCurrentFloor() {
		return floorId;
	}

	/**
	 * @return Location, current location
	 */
	public Location getCurrentLocation() {
		return currentLocation;
	}

	/**
	 * 地图目前角度
	 * 
	 * @return float
	 */
	public float getCurrentMapAngle() {
		return buildAngle;
	}

	/**
	 * Uses the same error-code rule as getBuildingInfo, for the loaded building and floor.
	 */
	public void getFloorInfo(OnInfoFetchedCallBack<Floor> callBack) {
		RMFloorDetailUtil.requestFloorDetail(this.buildId, this.floorId,
				new RMFloorDetailUtil.OnGetFloorDetailListener() {

					@Override
					public void onFinished(RMFloorDetail result) {
						if (result.getError_code() == 0) {
							callBack.onInfoFetch(result.getFloor());
						} else {
							callBack.onInfoFetch(null);
						}
					}
				});
	}

	/**
	 * Passes the fence list on error code 0 and null otherwise.
	 */
	public void getGeoFencesInfo(OnInfoFetchedCallBack<List<Fence>> callBack) {
		RMGeoFenceUtil.requestGeoFences(this.buildId, new OnGeoFencesFetchedListener() {

			@Override
			public void onGeoFencesFetched(RMGeoFences result) {
				if (result.getError_code() == 0) {
					callBack.onInfoFetch(result.getFences());
				} else {
					callBack.onInfoFetch(null);
				}

			}
		});
	}

	/**
	 * @return the locationMode
	 */
	public int getLocationMode() {
		return locationMode;
	}

	/**
	 * @return the mapAngle, default is 0
	 */
	public float getMapAngle() {
		// The building's orientation from the engine; onMapStatusChanged adds it to the rotation
		// angle to form buildAngle.
		return rtMap.buildingTowardsAngle();
	}

	/**
	 * callBack ret: List<CateInfo>
	 */

	public void getPOICategroy(OnInfoFetchedCallBack<List<CateInfo>> callBack) {
		RMBuildPoiCateUtil.requestBuildPoiCate(this.buildId, new RMBuildPoiCateUtil.OnGetBuildPoiCateListener() {

			@Override
			public void onFinished(RMCateList result) {
				if (result.getError_code() == 0) {
					callBack.onInfoFetch(result.getCatelist());
				} else {
					callBack.onInfoFetch(null);
				}
			}
		});
	}

	/**
	 * Paged keyword search. A page size below 10 is raised to 10, so 5 becomes 10 while 25 is sent
	 * as is.
	 */
	public void getPOIsFromThisBuilding(String floor, String keyWords, int pageIndex, int pageSize,
			OnInfoFetchedCallBack<List<POIExt>> callBack) {
		RMSearchPoiUtil util = new RMSearchPoiUtil(XunluMap.getInstance().getApiKey());
		OnSearchPOIExtListener listener = new OnSearchPOIExtListener() {

			@Override
			public void onSearchPOI(RMPOIExts result) {
				if (result.getError_code() == 0) {
					callBack.onInfoFetch(result.getPoilist());
				} else {
					callBack.onInfoFetch(null);
				}
			}
		};
		util.setBuildid(this.buildId).setFloor(floor).setKeywords(keyWords).setPageindex(pageIndex)
				.setPagesize(pageSize < 10 ? 10 : pageSize).setOnSearchPOIExtListener(listener);
		util.searchPoi();
	}

	/**
	 * Paged search by class ids. Unlike the keyword variant, the page size is sent unchanged, and
	 * classIds is iterated directly.
	 */
	public void getPOIsFromThisBuilding(String floor, String[] classIds, int pageIndex,
			int pageSize, OnInfoFetchedCallBack<List<POI>> callBack) {
		RMSearchCatePoiUtil util = new RMSearchCatePoiUtil(XunluMap.getInstance().getApiKey());
		ArrayList<String> classList = new ArrayList<String>();
		for (String id : classIds) {
			classList.add(id);
		}
		OnSearchPoiListener listener = new OnSearchPoiListener() {

			@Override
			public void onSearchPoi(RMPOIs result) {
				if (result.getError_code() == 0) {
					callBack.onInfoFetch(result.getPoilist());
				} else {
					callBack.onInfoFetch(null);
				}
			}
		};
		util.setBuildid(this.buildId).setFloor(floor).setClassid(classList).setPageindex(pageIndex)
				.setPagesize(pageSize).setOnSearchPoiListener(listener);
		util.searchPoi();
	}

	/**
	 * @return RegionLayer
	 */
	public RegionLayer getRegionLayer() {
		return regionLayer;
	}

	/**
	 * @return RouteLayer
	 */
	public RouteLayer getRouterLayer() {
		return routeLayer;
	}

	/**
	 * @return float
	 */
	public float getScaleLevel() {
		return rtMap.zoomLevel();
	}

	/**
	 * Builds an Android path from the outline model's coordinates and tests the point against a
	 * Region clipped to the path's bounds. x and y are taken as absolute values and cut to ints.
	 * Returns false before the load ends or when no model has style 8.
	 */
	public boolean isInMapBound(float x, float y) {
		if (!isLoadOver()) {
			return false;
		}
		RTMapModel[] models = rtMap.getModels();
		for (RTMapModel m : models) {
			// the first model of style 8 is taken as the map outline
			if (m.mStyle == 8) {
				android.graphics.Path path = new android.graphics.Path();
				for (int j = 0; j < m.getCoords().length; j++) {
					RTMapPointF location = m.getCoords()[j];
					if (path.isEmpty()) {
						path.moveTo(location.getX(), location.getY());
					} else {
						path.lineTo(location.getX(), location.getY());
					}
				}
				path.close();
				RectF r = new RectF();
				path.computeBounds(r, true); // 限定查找范围
				android.graphics.Region region = new android.graphics.Region();
				region.setPath(path, new android.graphics.Region((int) r.left, (int) r.top,
						(int) r.right, (int) r.bottom));
				return region.contains((int) Math.abs(x), (int) Math.abs(y)); // 检查指定的坐标是否在path区域内
			}
		}
		return false;
	}

	/**
	 * Delegates to the coordinate variant; location must be non-null.
	 */
	public boolean isInMapBound(Location location) {
		return this.isInMapBound(location.getX(), location.getY());
	}

	/**
	 * Whether is map fully loaded
	 * 
	 * @return the loadOver
	 */
	public boolean isLoadOver() {
		return loadOver;
	}

	/**
	 * The point's y is made absolute before the engine test; a null region or enclosure gives
	 * false.
	 */
	public boolean isLocationInRegion(Location loc, Region region) {
		return region != null
				&& region.getEnclosure() != null
				&& rtMap.isPointInEnclosure(
						new RTMapPointF(loc.getX(), Math.abs(loc.getY())), region.getEnclosure());
	}

	/**
	 * @return the configuration item moveable
	 */
	public boolean isMoveable() {
		return moveable;
	}

	/**
	 * @return the pitchable
	 */
	public boolean isPitchable() {
		return pitchable;
	}

	/**
	 * @return the rotateable
	 */
	public boolean isRotateable() {
		return rotateable;
	}

	/**
	 * @return the showCompass
	 */
	public boolean isShowCompass() {
		return showCompass;
	}

	/**
	 * @return the showLabel
	 */
	public boolean isShowLabel() {
		return showLabel;
	}

	/**
	 * @return the showLocMarker
	 */
	public boolean isShowLocMarker() {
		return showLocMarker;
	}

	/**
	 * @return the showLogo
	 */
	public boolean isShowLogo() {
		return showLogo;
	}

	/**
	 * @return the showScale
	 */
	public boolean isShowScale() {
		return showScale;
	}

	/**
	 * @return the updateMap
	 */
	public boolean isUpdateMap() {
		return updateMap;
	}

	/**
	 * @return the configuration item zoomable
	 */
	public boolean isZoomable() {
		return zoomable;
	}

	/**
	 * Loads the target map
	 * 
	 * @param buildId
	 * @param floorId
	 */
	public void loadMap(String buildId, String floorId) {
		// Runs under the shared lock. Air views are cleared before any check, so even a rejected
		// or repeated call removes the popups.
		synchronized (lock) {
			removeAllViews();// remove all airViews
			if (TextUtils.isEmpty(buildId) || TextUtils.isEmpty(floorId)) {
				return;
			}
			// Loading the same building and floor again is skipped, so load callbacks do not fire
			// a second time.
			if (buildId.equals(this.buildId) && floorId.equals(this.floorId)) {
				return;
			}
			// Order matters: load state is reset before the begin message is posted, so isLoadOver
			// already returns false when the begin callback runs.
			setLoadOver(false);
			sendLoadBegin();
			// Build-changed fires only when a building was already loaded and the new id differs,
			// never on the first load.
			if (!TextUtils.isEmpty(this.buildId) && !buildId.equals(this.buildId)) {
				notifyBuildChanged();
			}
			// statistics
			if (!buildId.equals(this.buildId)) {
				RMStatistics.statistics(new MapLoadStat(XunluMap.getInstance().getUserId(),
						XunluMap.getInstance().getApiKey(), buildId, floorId));
			}

			// reset the locationMarker
			if (this.locationLabel != null) {
				this.rtMap.removeOverlayLabel(locationLabel);
				this.locationLabel = null;
			}
			mapLoader.load(buildId, floorId);
		}
	}

	/**
	 * Passes absolute x and y, unlike the Location variant, which passes the coordinates as given;
	 * 80 is the animation argument in both.
	 */
	public void moveToCenter(float x, float y) {
		if (rtMap != null) {
			rtMap.moveTo(Math.abs(x), Math.abs(y), 80);
		}
	}

	public void moveToCenter(Location loc) {
		if (rtMap != null) {
			rtMap.moveTo(loc.getX(), loc.getY(), 80);
		}
	}

	/**
	 * Restarts the sensors and the rotate loop, and recreates the handler if a detach cleared it.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerSensors();
		if (handler == null) {
			handler = new MapHandler(this);
		}
	}

	/**
	 * Reports a map-exit statistic for the loaded building and floor, then stops the sensors and
	 * the rotate loop.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// statistics
		RMStatistics.statistics(new MapExitStat(XunluMap.getInstance().getUserId(),
				XunluMap.getInstance().getApiKey(), buildId, floorId));

		unregisterSensors();
		// clean Messages
		if (handler != null) {
			// Drops pending messages and nulls the handler. The send methods check for null, so
			// load and status events are discarded until the view is attached again.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * Each AirView is centred above its POI's screen point, and its box includes a 20-pixel gap.
	 * Width 100 and height 40 at (300, 500) give left 250, top 440, right 350, bottom 500. Every
	 * other child fills the whole view.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = super.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = super.getChildAt(i);
			if (child instanceof AirView) {
				AirView airView = (AirView) child;
				int w = child.getMeasuredWidth();
				int h = child.getMeasuredHeight();
				PointF loc = toScreenCoordinate(airView.getPoi().getX(), airView
						.getPoi().getY());
				child.layout((int) (loc.x - w / 2), (int) (loc.y - h - 20),
						(int) (loc.x + w / 2), (int) loc.y);
			} else {
				child.layout(0, 0, this.getWidth(), this.getHeight());
			}
		}
	}

	/**
	 * Modes that are unbounded or at-most are promoted to EXACTLY, so the view always takes the
	 * spec sizes. The row computation still measures each visible child, and onLayout uses those
	 * measured AirView sizes.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightSpecMode == MeasureSpec.AT_MOST
				|| heightSpecMode == MeasureSpec.UNSPECIFIED) {
			heightSpecMode = MeasureSpec.EXACTLY;
		}
		if (widthSpecMode == MeasureSpec.AT_MOST
				|| widthSpecMode == MeasureSpec.UNSPECIFIED) {
			widthSpecMode = MeasureSpec.EXACTLY;
		}

		int wMax = 0;
		int hMax = 0;
		int curWidth = 0;
		int curHeight = 0;
		int count = super.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = super.getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cWidth = child.getMeasuredWidth();
			int cHeight = child.getMeasuredHeight();
			// A child that overflows the padded width starts a new row, and the height of the
			// finished row is added to hMax.
			if (curWidth + cWidth > widthSpecSize - getPaddingLeft()
					- getPaddingRight()) {
				wMax = Math.max(wMax, curWidth);
				hMax = hMax + curHeight;
				// the child starts a new row
				curWidth = cWidth;
				curHeight = cHeight;
			} else {
				curWidth += cWidth;
				curHeight = Math.max(curHeight, cHeight);
			}
			if (i == count - 1) {
				wMax = Math.max(curWidth, wMax);
				hMax = hMax + curHeight;
			}
		}

		setMeasuredDimension(
				widthSpecMode == MeasureSpec.EXACTLY ? widthSpecSize : wMax
						+ getPaddingLeft() + getPaddingRight(),
				heightSpecMode == MeasureSpec.EXACTLY ? heightSpecSize : hMax
						+ getPaddingTop() + getPaddingBottom());
	}

	/**
	 * Ignored when pitching is disabled; setPitch checks the same flag.
	 */
	public void pitchTo(float angle) {
		if (this.pitchable && rtMap != null) {
			rtMap.pitchTo(angle);
		}
	}

	/**
	 * Removes only AirView children, going back to front so the remaining indexes stay valid; the
	 * map, scale and compass stay.
	 */
	@Override
	public void removeAllViews() {
		for (int i = super.getChildCount() - 1; i >= 0; i--) {
			if (super.getChildAt(i) instanceof AirView) {
				super.removeViewAt(i);
			}
		}
	}

	/**
	 * Does nothing, so the built-in children cannot be removed this way; removeViews and
	 * removeViewsInLayout below are empty as well.
	 */
	@Override
	public void removeAllViewsInLayout() {
	};

	public void removeMarker(Marker marker) {
		if (marker == null || marker.getRtMapLabel() == null) {
			return;
		}
		rtMap.removeOverlayLabel(marker.getRtMapLabel());
	}

	/**
	 * Removes the first identical listener under the lock. The break right after remove stops the
	 * for-each from continuing over the changed list, which would throw
	 * ConcurrentModificationException.
	 */
	public void removeOnFloorChangedListener(MapEventListener floorListener) {
		synchronized (lock) {
			CallBackInfo info = callBackInfo;
			if (info == null || info.floorListeners == null) {
				return;
			}
			for (MapEventListener listener : info.floorListeners) {
				if (listener == floorListener) {
					info.floorListeners.remove(listener);
					break;
				}
			}
		}
	}

	public void removePath(Path path) {
		if (path == null || path.getInnerLine() == null) {
			return;
		}
		rtMap.removeOverlayLine(path.getInnerLine());
	}

	public void removeRegion(Region region) {
		if (region == null || region.getEnclosure() == null) {
			return;
		}
		rtMap.removeOverlayEnclosure(region.getEnclosure());
	}

	@Override
	public void removeView(View view) {
		if (view instanceof AirView) {
			super.removeView(view);
		}
	}

	/**
	 * Only AirView children can be removed by index, and a negative index is ignored.
	 */
	@Override
	public void removeViewAt(int index) {
		if (index < 0 || index > getChildCount()) {
			return;
		}
		if (getChildAt(index) instanceof AirView) {
			super.removeViewAt(index);
		}
	}

	/**
	 * @see ViewGroup#removeViewInLayout(View)
	 */
	@Override
	public void removeViewInLayout(View view) {
		// Follows the same AirView-only rule as removeView.
		if (view instanceof AirView) {
			super.removeViewInLayout(view);
		}
	}

	/**
	 * @see ViewGroup#removeViews(int, int)
	 */
	@Override
	public void removeViews(int start, int count) {
	}

	/**
	 * @see ViewGroup#removeViewsInLayout(int, int)
	 */
	@Override
	public void removeViewsInLayout(int start, int count) {
	}

	/**
	 * reset Location icon, ignore the setLocationIcon;
	 */
	public void resetLocationIcon() {
		// Clears the custom icon, so later location updates also use the bundled asset, and
		// redraws the label with that asset now.
		locationIcon = null;
		showLocationLabel(BitmapUtils.loadBitmapFromAsset(getContext(),
				"rtm_nmap_image_icon_loc_normal.png"),
				"rtm_nmap_image_icon_loc_normal.png");
	}

	/**
	 * Adjust map scale and angle reset to default
	 */
	public void resetMap() {
		if (rtMap != null) {
			this.rtMap.overallView();
		}
	}

	/**
	 * Clears the in-fence icon, so onFenceEntered falls back to the bundled red asset.
	 */
	public void restLocationInRegionIcon() {
		regionIcon = null;
	}

	/**
	 * Ignored when rotation is disabled; setRoll checks the same flag.
	 */
	public void rotateTo(float angle) {
		if (rotateable && rtMap != null) {
			rtMap.rotateTo(angle);
		}
	}

	/**
	 * @see android.view.View#setAlpha(float)
	 */
	@Override
	public void setAlpha(float alpha) {
		// Alpha goes to the map child only; this view, the scale bar, the compass and the AirViews
		// keep their own alpha.
		rtMap.setAlpha(alpha);
	}

	public void setCompassIcon(Bitmap compassIcon) {
		if (compassView != null) {
			compassView.setIcon(compassIcon);
		}
	}

	public void setCompassPosition(LayoutPosition position) {
		if (compassView != null) {
			compassView.setPosition(position);
		}
	}

	public void setDiySkin(String styleConfigPath) {
		rtMap.setStyleConfigFile(styleConfigPath);
	}

	public void setHighLightPoi(int poi, boolean isRecover, boolean flag) {
		rtMap.setHighLightPoi(poi, isRecover, flag);
	}

	/**
	 * Class-id highlighting passes 1 and 0 to the engine; setHighLightWithPoiIds uses the same
	 * engine call with 0 and the caller's flag.
	 */
	public void setHighLightWithClassIds(String[] classId) {
		rtMap.setHighLightPoiWithClassId(classId, 1, 0);
	}

	public void setHighLightWithPoiIds(String[] kindOfClass, int flag) {
		rtMap.setHighLightPoiWithClassId(kindOfClass, 0, flag);
	}

	public void setLabelPriorityHigh(boolean on) {
		rtMap.showLabelsIconFirst(on);
	}

	/**
	 * Stores the icon for later updates and redraws the label at once; the null tag becomes "diy"
	 * in showLocationLabel.
	 */
	public void setLocationIcon(Bitmap locationIcon) {
		this.locationIcon = locationIcon;
		showLocationLabel(locationIcon, null);
	}

	public void setLocationInRegionIcon(Bitmap regionIcon) {
		this.regionIcon = regionIcon;
	}

	/**
	 * Change the locationMode; ignored while there is no current location.
	 */

	public void setLocationMode(int mode) {
		if (this.currentLocation == null) {
			return;
		}
		if (this.locationMode != mode) {
			this.locationMode = mode;
			notifyModeChanged();
		}
	}

	/**
	 * Moves a marker's label with the given duration; a null location is ignored.
	 */
	public void setMarkerPosition(Marker marker, Location loc, int duration) {
		if (marker == null || marker.getRtMapLabel() == null || loc == null) {
			return;
		}
		rtMap.setOverlayLabelPosition(marker.getRtMapLabel(),
				new RTMapPointF(loc.getX(), loc.getY()), duration);
	}

	public void setMarkerRotate(Marker marker, float angle, int duration) {
		if (marker == null || marker.getRtMapLabel() == null) {
			return;
		}
		rtMap.setOverlayLabelRotate(marker.getRtMapLabel(), angle, duration);
	}

	/**
	 * @param moveable
	 *            the moveable to set
	 */
	public void setMoveable(boolean moveable) {
		this.moveable = moveable;
		if (rtMap != null) {
			rtMap.setMoveEnable(moveable);
		}
	}

	/**
	 * Entry point for location fixes. Null clears the location and the label. Otherwise the region
	 * layer always sees the fix, and only an error-free fix for the loaded building is converted
	 * and handed to the route layer, whose listener then sets currentLocation and moves the label.
	 */
	public void setMyCurrentLocation(RMLocation location) {
		if (location == null) {
			// location is null
			if (currentLocation != null) {
				currentLocation = null;
			}

			if (locationLabel != null) {
				rtMap.removeOverlayLabel(locationLabel);
				locationLabel = null;
			}
			return;
		} else {
			if (regionLayer != null) {
				regionLayer.updateLocation(location);
			}
			// Checked after the region update, so fence tracking still gets fixes that are
			// rejected here.
			if (location.getError() != 0 || !location.getBuildID().equals(buildId)) {
				// location error or not on present building
				currentLocation = null;
				if (locationLabel != null) {
					rtMap.removeOverlayLabel(locationLabel);
					locationLabel = null;
				}
				return;

			}
			Location loc = new Location(location.getX(), location.getY(), location.getFloor(),
					location.getBuildID());
			if (routeLayer != null) {
				routeLayer.updateLocation(loc);
			}
		}

	}

	/**
	 * Each setter replaces any earlier callback of the same kind; only floor listeners are kept as
	 * a list.
	 */
	public void setOnMapLoadCallBack(OnMapLoadCallBack callBack) {
		getCallBackInfo().loadCallBack = callBack;
	}

	public void setOnMapModeChangedCallBack(OnMapModeChangedCallBack callBack) {
		getCallBackInfo().modeChangedCallBack = callBack;
	}

	public void setOnMapStatusChangedCallBack(OnMapStatusChangedCallBack callBack) {
		getCallBackInfo().statusChangedCallBack = callBack;
	}

	public void setOnMapTouchCallBack(OnMapTouchCallBack callBack) {
		getCallBackInfo().touchCallBack = callBack;
	}

	public void setOnPoiSelectedCallBack(OnPoiSelectedCallBack callBack) {
		getCallBackInfo().poiSelectedCallBack = callBack;
	}

	public void setOpaque(boolean opaque) {
		rtMap.setOpaque(opaque);
	}

	public void setPitch(float angle) {
		if (this.pitchable && rtMap != null) {
			rtMap.pitch(angle);
		}
	}

	/**
	 * @param pitchable
	 *            the pitchable to set
	 */
	public void setPitchable(boolean pitchable) {
		this.pitchable = pitchable;
		if (rtMap != null) {
			rtMap.setPitchEnable(pitchable);
		}
	}

	public void setPoiColor(List<RTMapPoiColor> colorList) {
		rtMap.setPoiColor(colorList);
	}

	public void setRoll(float angle) {
		if (this.rotateable && rtMap != null) {
			rtMap.rotate(angle);
		}
	}

	/**
	 * @param rotateable
	 *            the rotateable to set
	 */
	public void setRotateable(boolean rotateable) {
		this.rotateable = rotateable;
		if (rtMap != null) {
			rtMap.setRotateEnable(rotateable);
		}
	}

	public void setScaleColor(int color) {
		if (scaleView != null) {
			scaleView.setScaleColor(color);
		}
	}

	/**
	 * Clamps the level to 0..10, so 12 becomes 10 and -1 becomes 0, then passes 800 as the
	 * duration argument. Does nothing when zooming is disabled.
	 */
	public void setScaleLevel(float level) {
		if (this.zoomable) {
			level = level < 0 ? 0 : level;
			level = level > 10 ? 10 : level;
			rtMap.setZoomLevel(level, 800);
		}
	}

	public void setScalePosition(LayoutPosition position) {
		if (scaleView != null) {
			scaleView.setPosition(position);
		}
	}

	/**
	 * @param showCompass
	 *            the showCompass to set
	 */
	public void setShowCompass(boolean showCompass) {
		this.showCompass = showCompass;
		if (compassView != null) {
			compassView.setShow(showCompass);
		}
	}

	/**
	 * @param showLabel
	 *            the showLabel to set
	 */
	public void setShowLabel(boolean showLabel) {
		this.showLabel = showLabel;
		if (rtMap != null) {
			rtMap.showLabelsAllow(showLabel);
		}
	}

	/**
	 * @param showLocMarker
	 *            the showLocMarker to set
	 */
	public void setShowLocMarker(boolean showLocMarker) {
		// Changing the flag removes the current label. When enabled, a label is drawn again on the
		// next location update or icon change.
		if (this.showLocMarker != showLocMarker) {
			this.showLocMarker = showLocMarker;
			if (this.locationLabel != null) {
				this.rtMap.removeOverlayLabel(locationLabel);
				this.locationLabel = null;
			}
		}
	}

	/**
	 * @param showLogo
	 *            the showLogo to set
	 */
	public void setShowLogo(boolean showLogo) {
		this.showLogo = showLogo;
	}

	/**
	 * @param showScale
	 *            the showScale to set
	 */
	public void setShowScale(boolean showScale) {
		this.showScale = showScale;
		if (scaleView != null) {
			scaleView.setShowScale(showScale);
		}
	}

	public void setUpdateMap(boolean updateMap) {
		this.updateMap = updateMap;
	}

	public void setZOrderMediaOverlay(boolean onTop) {
		this.rtMap.setZOrderMediaOverlay(onTop);
	}

	public void setZOrderOnTop(boolean onTop) {
		this.rtMap.setZOrderOnTop(onTop);
	}

	public void setZoom(float zoom) {
		if (rtMap != null) {
			rtMap.zoom(zoom);
		}
	}

	public void setZoom(float zoom, int duration) {
		if (rtMap != null) {
			rtMap.zoom(zoom, duration);
		}
	}

	/**
	 * @param zoomable
	 *            the zoomable to set
	 */
	public void setZoomable(boolean zoomable) {
		this.zoomable = zoomable;
		if (rtMap != null) {
			rtMap.setZoomEnable(zoomable);
		}
	}

	/**
	 * Fits all points into the map's full area, with 300 as the animation argument; a null or
	 * empty list is ignored.
	 */
	public void showPathOverview(List<Location> points) {
		if (points == null || points.size() == 0) {
			return;
		}
		RTMapPointF[] mapPoints = new RTMapPointF[points.size()];
		for (int i = 0; i < points.size(); i++) {
			Location temp = points.get(i);
			mapPoints[i] = new RTMapPointF(temp.getX(), temp.getY());
		}
		RTMapRectF renderRect = new RTMapRectF(0, 0, rtMap.getWidth(), rtMap.getHeight());
		rtMap.overallViewMapPointsInScreenRect(mapPoints, renderRect, 300);
	}

	/**
	 * Same as the variant above, but fits the points into the given screen rectangle.
	 */
	public void showPathOverview(List<Location> points, Rect renderRect) {
		if (points == null || points.size() == 0) {
			return;
		}
		RTMapPointF[] mapPoints = new RTMapPointF[points.size()];
		for (int i = 0; i < points.size(); i++) {
			Location temp = points.get(i);
			mapPoints[i] = new RTMapPointF(temp.getX(), temp.getY());
		}
		RTMapRectF rect = new RTMapRectF(renderRect.left, renderRect.top,
				renderRect.right, renderRect.bottom);
		rtMap.overallViewMapPointsInScreenRect(mapPoints, rect, 300);
	}

	/**
	 * Returns null only when rtMap is null.
	 */
	public Location toLocationCoordinate(float x, float y) {
		if (rtMap == null) {
			return null;
		}
		RTMapPointF ret = rtMap.convertScreenToMap(x, y);
		return new Location(ret.x, ret.y);
	}

	public PointF toScreenCoordinate(float x, float y) {
		if (rtMap == null) {
			return null;
		}
		RTMapPointF ret = rtMap.convertMapToScreen(new RTMapPointF(x, y));
		return new PointF(ret.x, ret.y);
	}

	/**
	 * Rotation given to the location label relative to the map; it stays 0 in mode 3 because the
	 * map itself turns.
	 */
	private float labelAngle = 0;

	/**
	 * Eases currentAngle toward targetAngle and applies the result, then reposts itself every 50
	 * for as long as the sensors are registered.
	 */
	private Runnable rotateTask = new Runnable() {
		AccelerateInterpolator interpolator = new AccelerateInterpolator();

		@Override
		public void run() {
			if (currentAngle != targetAngle) {
				// turn the current angle smoothly toward the sensor angle, the short way round
				float rel = (targetAngle - currentAngle) > 180 ? (targetAngle - 360)
						: ((targetAngle - currentAngle) < -180 ? targetAngle + 360 : targetAngle);
				// targetAngle was unwrapped above so the turn takes the shorter way. With current
				// 350 and target 10, the target becomes 10 + 360 = 370, giving a gap of 20 instead
				// of -340.
				rel = rel - currentAngle;
				// only rotate when differents over 1
				if (Math.abs(rel) > 1.0f) {
					float sign = rel > 0 ? 1f : -1f;
					// sign is ±1, so the input is 0.3, and the default accelerate curve squares it
					// to 0.09. Each run therefore moves 9 percent of the gap; a 20-degree gap
					// becomes a 1.8-degree step, to 351.8.
					float times = interpolator.getInterpolation(Math.abs(sign) > 1.0f ? 0.4f : 0.3f);
					currentAngle = normalizeAngle(currentAngle + rel
							* times);
					if (locationMode == 3) {
						// in mode 3 the sensor angle drives the map rotation
						float forceAngle = (currentAngle * -1 - buildAngle) % 360;
						// forceAngle is the negated heading minus buildAngle, and Java's remainder
						// keeps the sign; heading 30 with buildAngle 10 gives -40.
						rtMap.rotate(forceAngle, 50);
						labelAngle = 0;
					} else {
						labelAngle = currentAngle + buildAngle;
					}
					// Any mode other than 2 centres the map on the current location again, using
					// absolute y.
					if (locationMode != 2 && currentLocation != null) {
						rtMap.moveTo(currentLocation.getX(), Math.abs(currentLocation.getY()), 150);
					}
					if (locationLabel != null) {
						// The label receives the negated labelAngle with 100 as the duration
						// argument.
						rtMap.setOverlayLabelRotate(locationLabel, -labelAngle, 100);
					}
				}
			}
			// Reposting happens even when no change was needed, which keeps the loop alive until
			// unregisterSensors removes it.
			rotationHandler.postDelayed(rotateTask, 50);

		}
	};
}
