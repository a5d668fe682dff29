/*
 * A background Android service keeps locating the device from nearby beacons and Wi-Fi. It sends
 * the strongest beacon readings, the step count and the heading to a remote locating call, smooths
 * each returned position and hands it to LocationApp.onReceive. A start command with no "stop"
 * extra registers the Bluetooth receiver, wires up the sensor callbacks, starts beacon scanning,
 * records device details in LocationEngine and runs locateTask once. From then on locateTask
 * reschedules itself through the handler, scanning Wi-Fi on every tick and locating on every
 * second tick. Between server fixes, onStep moves the shared filteredLocation by dead reckoning,
 * using the heading from calcMapAngle. A "stop" extra of 1 lets the loop run until locateCount
 * reaches the user's delay count, and then stopLocating releases everything.
 */
package com.jalbemex.location.logic;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jalbemex.common.model.BuildingInfo;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMConfig;
import com.jalbemex.common.utils.RMLog;
import com.jalbemex.common.utils.RMMode;
import com.jalbemex.common.utils.RMStringUtils;
import com.jalbemex.location.LocationApp;
import com.jalbemex.location.entity.BeaconEntity;
import com.jalbemex.location.entity.BeaconInfo;
import com.jalbemex.location.entity.BuildAngleList;
import com.jalbemex.location.entity.GpsEntity;
import com.jalbemex.location.entity.OnlineDataQueue;
import com.jalbemex.location.entity.RMUser;
import com.jalbemex.location.entity.WifiEntity;
import com.jalbemex.location.sensor.BeaconSensor;
import com.jalbemex.location.sensor.OrientationSensor;
import com.jalbemex.location.sensor.StepSensorAcceleration;
import com.jalbemex.location.sensor.StepSensorBase;
import com.jalbemex.location.sensor.WifiController;
import com.jalbemex.location.utils.FingerDownload;
import com.jalbemex.location.utils.PhoneManager;
import com.jalbemex.location.utils.RMBuildAngleUtil;
import com.jalbemex.location.utils.RMSqlite;
import com.jalbemex.location.utils.RMUploadLocateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Heading updates come in through onOrientationChanged and step events through onStep. Both feed
 * the dead-reckoning state that locateOnce later reads and smooths.
 */
public class RtmapLbsService extends Service implements OrientationSensor.OrientationListener, StepSensorBase.StepCallback {
    private static final String TAG = "RtmapLbsService";
    /**
     * Caps how many beacons go into each request; getBeaconParams keeps the strongest ones up to
     * this count.
     */
    private static final int MAX_BEACON_COUNT = 10;
    /**
     * Set to true when locating starts and back to false in stopLocating and onDestroy.
     * RunFlagWaiter spins on it.
     */
    public static boolean RUNNING = false;
    public static boolean ENABLED = true;
    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;
    /**
     * The only message the handler handles; each one queues another locateTask run on the
     * executor.
     */
    private static final int MSG_LOCATE = 33;
    
    /**
     * Raised once per locateTask run. Only even values trigger locateOnce, so a locate happens on
     * every second tick while a Wi-Fi scan happens on every tick.
     */
    private long tickCount = 0;
    /**
     * Gates the Wi-Fi scan in locateTask. Either this flag or locateEnabled lets locateOnce work,
     * and onDestroy sets both back to true.
     */
    private boolean uploadEnabled = true;
    private boolean locateEnabled = true;
    private RMMode mode=RMMode.DEFAULT;
    private BluetoothStateReceiver bluetoothReceiver;
    /**
     * Read from the "stop" extra on every start command. A value of 0 keeps looping and delivering
     * results; 1 lets the loop finish its delay count without delivering.
     */
    private int stopFlag;
    /**
     * Raised once for each locate attempt that finishes and reset to 0 when a stop request
     * arrives. locateTask compares it with user.getDelaylocate_time().
     */
    private int locateCount;
    private RMUser user;
    /**
     * Building id whose map angle was last fetched. It stays empty until the first result with a
     * usable building id.
     */
    private String currentBuildId="";
    private int retryCount=0;
    private int downloadInterval = 5;
    private List<Map> beaconParams;
    private String userId;
    private int stepCount;
    private boolean started;
    /**
     * Heading relative to the map in whole degrees, written by calcMapAngle. It is sent with each
     * request and steers onStep.
     */
    private int angle;
    private int pendingCount=0;
    private ConnectivityManager connectivityManager = null;
    /**
     * Raw coordinates of the previous server fix, used by filterLocation to spot jitter.
     * stopLocating resets them to 0.
     */
    private float lastX=0;
    private float lastY=0;
    /**
     * Tally how often each blending band in filterLocation was chosen.
     */
    private int stillCount=0;
    private int smallMoveCount=0;
    private int mediumMoveCount=0;
    private int largeMoveCount=0;
    private int totalCount=0;
    /**
     * Together with totalCount these give successRate as a percentage with two decimals.
     */
    private int successCount=0;
    private double successRate=0;
    /**
     * Location picked for the current cycle. locateOnce clears it, and the handler thread reads it
     * when the result is posted.
     */
    private RMLocation resultLocation=null;
    private String cachedText;
    /**
     * Created in onStartCommand and cleared in stopLocating; judgeLocationState reads the records
     * it holds.
     */
    private OnlineDataQueue onlineQueue;
    /**
     * Built with no Looper argument, so the handler binds to the thread that constructs the
     * service, and posted results run there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case MSG_LOCATE:
                // Moves the tick onto the executor so the network call and filtering stay off the
                // handler's thread.
                RMAsyncTask.EXECUTOR.execute(locateTask);
                break;
            }
        }
    };
    /**
     * One tick of the locating loop. It decides for itself whether to schedule the next tick or to
     * shut locating down.
     */
    private Runnable locateTask = new Runnable() {
        @Override
        public void run() {
        tickCount++;
        // The Wi-Fi scan is submitted as its own job, so locateOnce does not wait for it.
        RMAsyncTask.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				if(uploadEnabled) {
					WifiController.getInstance().scanWifi(true);
				}
			}
        });
        // With ticks 1, 2, 3 and 4, locateOnce runs on ticks 2 and 4 only.
        if(tickCount % 2 == 0) {
			locateOnce();
		}
        boolean spare = false;
        // During a requested stop, ticks continue while locateCount is below the user's delay
        // count. locateCount is raised in the asynchronous locate callback, so this check only
        // sees attempts that have already finished.
        if(user != null && locateCount < user.getDelaylocate_time() && stopFlag ==1) {
        		spare=true;
        }
        // Each tick waits half the request span, and two ticks make one locate, so locates come
        // about once per span.
        if(spare || stopFlag == 0) {
        	handler.sendEmptyMessageDelayed(MSG_LOCATE, LocationApp.getInstance().getRequestSpanTime()/2);
        	
        }else {
        	// Cleared before stopLocating so that a later start command can begin a fresh session.
        	started= false;
        	
        	stopLocating();
        	
        }
        } 
    };
    
    private LinkedList recentLocations = new LinkedList();
    /**
     * Last fix accepted within the same building, or null before the first success. onStep does
     * nothing while it is null.
     */
    private RMLocation lastLocation = null;
    /**
     * Number of beacons in the latest request, at most MAX_BEACON_COUNT. filterLocation smooths
     * only when it is above 1.
     */
    private int beaconCount = 0;
    /**
     * Distance added per detected step, in the map's coordinate units.
     */
    private float stepLength=0.7f;
    private int spareCounter = 0;
    /**
     * Running smoothed position. onStep moves it in place, and locateOnce falls back to it when
     * the server gives nothing usable.
     */
    private RMLocation filteredLocation = null;
    /**
     * Raised once a second by stepTask and reset when the step timer is restarted.
     */
    private int stopStepCount = 0;
    /**
     * Time of the last step that was counted, used for the 500 ms debounce in onStep.
     */
    private long lastStepTime = 0; 
    private Timer stepTimer;
    private TimerTask stepTask;
    /**
     * Smallest gap between two headings, from 0 to 180. For example, current 10 and target 350
     * gives -340, which becomes 20; current 350 and target 10 gives 340, which also becomes 360 -
     * 340 = 20.
     */
    private float angleDiff(float current, float target) {
        float diff = current - target;
        if(diff < 0) diff += 360;
        if(diff > 180) diff = 360 - diff;
        return diff;
    }

    /**
     * Always works on a copy of rawLoc. When the fix is not step based, or no smoothed state
     * exists yet, the copy comes back unchanged and filteredLocation stays null. In that case the
     * first onStep seeds filteredLocation.
     */
    private RMLocation filterLocation(RMLocation rawLoc, boolean isStepBased) {
        RMLocation result = new RMLocation(rawLoc);
        if(!isStepBased || filteredLocation == null) {
            return result;
        }

        // 楼层切换时增加衰减缓冲（避免楼层号跳变导致坐标跳变）
        if(!result.getFloor().equals(filteredLocation.getFloor())) {
            // Moves the stored position 70% toward the new fix. For example, new x 10 and old x 20
            // gives 13. The floor comparison needs a non-null floor on both locations.
            filteredLocation.setX((float)(result.getX() * 0.7 + filteredLocation.getX() * 0.3));
            filteredLocation.setY((float)(result.getY() * 0.7 + filteredLocation.getY() * 0.3));
            filteredLocation.setFloor(result.getFloor());
        }

        float dxFromLast = Math.abs(result.getX() - lastX);
        float dyFromLast = Math.abs(result.getY() - lastY);
        float distFromLast = (float)Math.sqrt(dxFromLast * dxFromLast + dyFromLast * dyFromLast);

        // Movement of more than 0.5 on either axis counts as real. Otherwise the stored position
        // is returned; for example, raw (5,5) then (5.3,5.2) yields the filtered point. Both
        // branches record the new raw point, so the next comparison is made against this fix.
        if(dxFromLast > 0.5 || dyFromLast > 0.5) {
            lastX = result.getX();
            lastY = result.getY();
        } else {
            // 移动幅度太小（波动），保持上一帧坐标
            lastX = result.getX();
            lastY = result.getY();
            result.setX(filteredLocation.getX());
            result.setY(filteredLocation.getY());
            result.setFloor(filteredLocation.getFloor());
            return result;
        }

        // The distance from the smoothed position, not from the last raw fix, picks the blending
        // weight below.
        float dxFromCurrent = Math.abs(result.getX() - filteredLocation.getX());
        float dyFromCurrent = Math.abs(result.getY() - filteredLocation.getY());
        double distFromCurrent = Math.sqrt(dxFromCurrent * dxFromCurrent + dyFromCurrent * dyFromCurrent);
        double angle = Math.atan2(dyFromCurrent, dxFromCurrent);
        angle = (float)(angle * 180 / Math.PI);
        if(angle < 0)
            angle = 360 + angle;
        float moveDir = (float)angle;
        float dirDiff = angleDiff(moveDir, this.angle);

        // With 0 or 1 beacon, the result keeps its raw coordinates and filteredLocation is left as
        // it was.
        if(beaconCount > 1) {
        	
            double alpha;
            // The weight on the new fix grows with the jump: below 3 it is 0 and the old position
            // is kept; below 5 it is 0.3; below 10 it is 0.7; otherwise it is 0.85. For example,
            // smoothed x 0 and raw x 4 gives 4 × 0.3 = 1.2.
            if(distFromCurrent < 3) {
                alpha = 0.0;
                stillCount++;
            } else if(distFromCurrent < 5) {
                alpha = 0.3;
                smallMoveCount++;
            } else if(distFromCurrent < 10) {
                 alpha = 0.7;
                mediumMoveCount++;
            } else {
                alpha = 0.85;
                largeMoveCount++;
            }

            float smoothX = (float)(result.getX() * alpha + filteredLocation.getX() * (1 - alpha));
            float smoothY = (float)(result.getY() * alpha + filteredLocation.getY() * (1 - alpha));
            result.setX(smoothX);
            result.setY(smoothY);
            
            // The caller also stores this object as lastLocation, so both fields then point to the
            // same object that onStep edits in place.
            filteredLocation = result;
        }

        return result;
    }

    /**
     * Builds a multi-line diagnostic text. The first line is one of two fixed labels, chosen by
     * whether errorCode is 0. Labelled lines follow for the error code, Wi-Fi enabled, Wi-Fi
     * count, Bluetooth on, BLE support, beacon count and network connected.
     */
    private String buildErrorInfo(int errorCode, int beaconSize, 
    		int wifiSize,boolean isBleOpen,boolean isSupportBle,boolean isWifiOpen,boolean isNetOpen){
    	String errorStatus ="";
    	if(errorCode == 0){
    	    errorStatus = "\u5b9a\u4f4d\u6210\u529f";
		} else {
		    errorStatus = "\u5b9a\u4f4d\u5931\u8d25";
		}
    	String strError = errorStatus
    					+ "\n"
    	                + "\u9519\u8bef\u7801\uff1a"+ errorCode
    	                + "\n"
    	                + "wifi\u7f51\u7edc\u662f\u5426\u5f00\u542f\uff1a"+ isWifiOpen
    	                + "\n"
    	                + "\u626b\u63cf\u5230wifi\u4e2a\u6570\uff1a"+ wifiSize
    	                + "\n"
    	                + "\u84dd\u7259\u662f\u5426\u5f00\u542f\uff1a"+ isBleOpen
    	                + "\n"
    	                + "\u84dd\u7259\u786c\u4ef6\u662f\u5426\u652f\u6301\u626b\u63cf\uff1a"+ isSupportBle
    	                + "\n"
    	                + "\u626b\u63cf\u5230beacon\u6570\u91cf\uff1a"+ beaconSize
    	                + "\n"
    	                + "\u7f51\u7edc\u662f\u5426\u8fde\u63a5\uff1a"+ isNetOpen;
    	return strError;
    }
    
    /**
     * Compares a location with the queued records. It returns "null" when records from other
     * buildings outnumber those from this building, and "clear" when records from other floors of
     * this building outnumber those from the same floor. Otherwise it returns "" with fewer than 7
     * records, or "far"/"near" by majority within 2 units, with ties going to "near". An empty
     * queue yields "". For example, 8 same-floor records with 5 close ones gives "near".
     */
    private String judgeLocationState(RMLocation location) {
        RMLocation value = new RMLocation(location);
        String strValue = "null";
        int size = onlineQueue.getQueueLength();
        int sameBuild = 0;
        int differBuild = 0;
        int sameFloor = 0;
        int differFloor = 0;
        int far = 0;
        int near = 0;
        for(int i = 0; i < size; i++) {
            // The cast requires the queue to hold only RMLocation objects.
            RMLocation record = (RMLocation)onlineQueue.getQueue().get(i);
            Log.d("Online", record.toString());

            if(record.getBuildID().equals(value.getBuildID()) && record.getFloor().equals(value.getFloor())) {
            		sameBuild++;
            		sameFloor++;
                float dx = Math.abs(value.getX() - record.getX());
                float dy = Math.abs(value.getY() - record.getY());
                double dist = Math.sqrt(dx * dx + dy * dy);

                if(dist < 2) {
                    near++;
                } else {
                    far++;
                }

            } else if(record.getBuildID().equals(value.getBuildID()) &&!record.getFloor().equals(value.getFloor()) ) {
            	sameBuild++;
            	differFloor++;
            } else {
                differBuild++;
            }
        }

        if(sameBuild >= differBuild) {
            if(sameFloor >= differFloor) {
                if(size < 7) {
                    strValue = "";
                } else if(far > near) {
                    strValue = "far";
                } else {
                    strValue = "near";
                }
            } else {
                strValue = "clear";
            }
        }

        return strValue;

    }
    /**
     * Sets the map angle at once from the local database, or 0 when the building is unknown, then
     * asks the server in the background. On error_code 0, each returned entry is stored and
     * applied in turn, so the last entry's angle is the one that stays.
     */
    private void fetchBuildAngle(String buildid) {
        BuildingInfo buildInfo = RMSqlite.getInstance().getBuildInfo(buildid);
        if(buildInfo != null) {
            LocationApp.getInstance().setMapAngle(buildInfo.getMapAngle());
        } else {
            LocationApp.getInstance().setMapAngle(0.0F);
        }

        RMBuildAngleUtil.requestBuildAngle(LocationApp.getInstance().getApiKey(), new String[]{
            buildid
        }, new RMBuildAngleUtil.OnGetBuildAngleListener() {
            @Override
            public void onGetBuildAngle(BuildAngleList buildAngleList) {
                if(buildAngleList.getError_code() == 0) {
                    for(int i = 0; i < buildAngleList.getList().size(); i++) {
                        RMSqlite.getInstance().addInfo(buildAngleList.getList().get(i));
                        LocationApp.getInstance().setMapAngle(buildAngleList.getList().get(i).getMapAngle());
                    }

                }
            }
        });
    }

   

    /**
     * Returns at once for an empty or "0" id, or while FingerDownload.IS_DOWNING is set. The flag
     * is raised before queuing and lowered after the last update, so only one download runs at a
     * time. The building-judge files are updated before the per-building files.
     */
    private void downloadBuildFiles(final String buildId) {
        boolean empty = RMStringUtils.isEmpty(buildId);
        boolean zero = "0".equals(buildId);
        if(empty || zero||FingerDownload.IS_DOWNING) {
            return;
        }
        retryCount=0;
        downloadInterval=downloadInterval+5;
        
        FingerDownload.IS_DOWNING=true;
        
        RMAsyncTask.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                FingerDownload.updateWifiBuildJudgeFile();
                FingerDownload.updateBeaconBuildJudgeFile();

                if(!RMStringUtils.isEmpty(buildId)) {
                	
                    FingerDownload.updateWifiBfp3File(buildId);
                    FingerDownload.updateBeaconBbp2File(buildId);
                    FingerDownload.updateMagFile(buildId);
                    FingerDownload.updateApFile(buildId);
                    FingerDownload.updateMapMatchFile(buildId);
                    

                }
                FingerDownload.IS_DOWNING=false;
            }

        });
    }
 
  
    /**
     * Not a copy: it points at filteredLocation or lastLocation, so moving it moves them too.
     */
    private RMLocation calcLocation;
    /**
     * Runs one locate attempt. A server result arrives in a callback, while the offline paths
     * finish synchronously. Each path that ends an attempt raises locateCount, and only stopFlag 0
     * posts the result to LocationApp.
     */
    private void locateOnce() {
        final RMLocation decodedLocation = new RMLocation();
        if(uploadEnabled == true || locateEnabled == true) {
            // Strongest beacons first, limited to MAX_BEACON_COUNT.
            beaconParams = getBeaconParams();
            beaconCount = beaconParams.size();
            Log.i("beaconCnt", beaconCount+ "");
            
            userId = getUserID();
            stepCount = StepSensorAcceleration.getInstance().getStepIncrement();
        
            // Cleared so that a location from an earlier cycle is never posted again.
            resultLocation = null;

            // The server is asked only when there is an active network and at least one beacon.
            // Otherwise the existing smoothed position is reused if there is one.
            if(hasNetwork() && beaconCount > 0) {
                RMUploadLocateUtil.getLocationInfo(userId, LocationApp.getInstance().getBuildId(), stepCount, "" + angle,
                        beaconParams, new RMUploadLocateUtil.OnGetLocationListener() {

					@Override
                    public void onGetLocation(String jsonStr) {
                        // On a network error the smoothed position is reused. Without history,
                        // resultLocation stays null and nothing is delivered.
                        if(jsonStr.equals("net_error")) {
                            if(lastLocation == null || filteredLocation == null) {
                            } else {
                                resultLocation = filteredLocation;
                                Log.d(TAG, "\u79bb\u7ebf\u7ed3\u679c" + resultLocation.toString());
                            }

                        } else {
                            boolean isLocated = true;
                            // Decodes into the shared decodedLocation, using the GPS location and
                            // building as extra inputs. The copy keeps later filtering from
                            // altering decodedLocation.
                            decodedLocation.decode_jsn(jsonStr,GpsEntity.getInstance().getLocation(),GpsEntity.getInstance().getBuild());
                            final RMLocation decodedCopy = new RMLocation(decodedLocation);
                            totalCount++;

                            if(decodedCopy.getError() == 0) {
                                successCount++;
                               	
                                String errorInfo = buildErrorInfo(decodedCopy.getError(),beaconCount,
                                		LocationEngine.wifiCount,BeaconSensor.getInstance().init(getApplicationContext())
                                		,BeaconSensor.isSuportBeacon(getApplicationContext()),
                                		WifiController.getInstance().init(getApplicationContext()),
                                		PhoneManager.isNetworkConnected(getApplicationContext()));

                                decodedCopy.setErrorInfo(errorInfo);
                                Log.d("DingWei", decodedCopy.toString());

                                // Smoothing applies to the first fix or one in the same building.
                                // A fix from another building is delivered raw, and lastLocation
                                // is left unchanged.
                                if(lastLocation == null || lastLocation.getBuildID().equals(decodedCopy.getBuildID())) {
                                    resultLocation=filterLocation(decodedCopy, true);
                                    lastLocation=resultLocation;
                                } else {
                                    resultLocation = decodedCopy;
                                }
                            } else {
                                // With no history, the failed result is delivered with diagnostics
                                // attached. Otherwise the smoothed position is delivered and
                                // logged with the offline label.
                                if(lastLocation == null || filteredLocation == null) {
                                    isLocated = false;
                                    
                                    String errorInfo = buildErrorInfo(decodedCopy.getError(),beaconCount, 
                                    		LocationEngine.wifiCount,BeaconSensor.getInstance().init(getApplicationContext())
                                    		,BeaconSensor.isSuportBeacon(getApplicationContext()),
                                    		WifiController.getInstance().init(getApplicationContext())
                                    		,PhoneManager.isNetworkConnected(getApplicationContext()));

                                    decodedCopy.setErrorInfo(errorInfo);
                                    resultLocation = decodedCopy;
                                } else {
                                    resultLocation = filteredLocation;
                                }

                                Log.d(TAG, (isLocated ? "\u79bb\u7ebf\u7ed3\u679c" : "\u5b9a\u4f4d\u5931\u8d25") + resultLocation.toString());
                            }

                            // Percentage rounded to two decimals. For example, 2 of 3 gives
                            // 6666.67, rounded to 6667, which becomes 66.67.
                            double rate = Math.round((double) successCount / totalCount * 10000);
                            rate = rate / 100;
                            successRate = rate;
                            // The first usable building id seeds currentBuildId, and any later
                            // change fetches the new map angle. This runs off the callback's
                            // thread.
                            RMAsyncTask.EXECUTOR.execute(new Runnable() {
                                @Override
                                public void run() {

                                    //楼块id为空时
                                    if(RMStringUtils.isEmpty(decodedCopy.buildID) || "0".equals(decodedCopy.buildID)) {

                                    } else {
                                        if(currentBuildId.equals("")) {
                                            currentBuildId = decodedCopy.buildID;
                                            fetchBuildAngle(currentBuildId);
                                        }

                                        if(!currentBuildId.equals(decodedCopy.buildID)) {
                                            currentBuildId = decodedCopy.buildID;
                                            fetchBuildAngle(currentBuildId);
                                        }
                                    }
                                }
                            });
                        }

                        // Counted for every callback, whether it succeeded or not. The stop
                        // countdown in locateTask depends on this.
                        locateCount++;
                        // While a stop countdown runs, results are still computed but never
                        // posted.
                        if(stopFlag == 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(resultLocation != null) {
                                        Log.i("DingWei",resultLocation.toString() );
                                        LocationApp.getInstance().onReceive(resultLocation);
                                    }

                                }
                            });
                        }
                    }
                });
            } else if(lastLocation != null && filteredLocation != null) {
                // Offline path: no request is made, and the last smoothed position is delivered
                // again.
                resultLocation = filteredLocation;
                 Log.d(TAG, "\u79bb\u7ebf\u7ed3\u679c" + resultLocation.toString());
                locateCount++;
                if(stopFlag == 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LocationApp.getInstance().onReceive(resultLocation);
                        }
                    });
                }
            } else {
                // nothing to deliver, but the attempt counts toward a requested stop
                locateCount++;
            }
        }
    }

    /**
     * Reports false when the connectivity service could not be obtained in onCreate.
     */
    private boolean hasNetwork() {
        if(connectivityManager == null){
            return false;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if(info != null && info.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Both callers clear started first, which keeps unregisterReceiver paired with the single
     * registration in onStartCommand. After this, the position history, counters and step timer
     * are reset, so the next session starts from raw fixes.
     */
    private void stopLocating() {
    	RUNNING=false;
        unregisterReceiver(bluetoothReceiver);
        StepSensorAcceleration.getInstance().unregisterSensor();
        OrientationSensor.getInstance().unregisterSensors();
        if(BeaconSensor.isSuportBeacon(this.getApplicationContext())) {
            BeaconSensor.getInstance().stop();
        }
       
        BeaconEntity.getInstance().clearBeacon();
        WifiEntity.getInstance().clearAp();
        filteredLocation = null;
        lastLocation = null;
        calcLocation = null;
        lastX = 0;
        lastY = 0;
        totalCount = 0;
        successCount = 0;
        if(stepTimer != null && stepTask != null) {
            stepTimer.cancel();
            stepTimer = null;
            stepTask.cancel();
            stepTask = null;
        }
        
        // onlineQueue is created in onStartCommand, so this relies on a start having happened.
        onlineQueue.clear();
    }

    /**
     * Cancels any running timer and resets the counter, then schedules a fresh task every 1000 ms
     * starting now. A cancelled TimerTask cannot be scheduled again, so a new one is built each
     * time.
     */
    private void startStepCount() {
        if(stepTimer != null && stepTask != null) {
            stepTimer.cancel();
            stepTimer = null;
            stepTask.cancel();
            stepTask = null;
            stopStepCount = 0;
        }
        if(stepTask == null) {
            stepTask=new TimerTask() {
                @Override
                public void run() {
                    stopStepCount++;
                    Log.d("DingWei", "stopStepCount="+stopStepCount);
                }
            };
        }
        if(stepTimer == null) {
            stepTimer = new Timer();
        }
        stepTimer.schedule(stepTask, 0, 1000);
    }
    
    /**
     * Returns only once RUNNING turns false, which stopLocating and onDestroy do.
     */
    private class RunFlagWaiter implements Runnable {
           

        @Override
        public void run() {
            while(RUNNING) {
            }
        }
    }
    
  

	/**
	 * Adds the building's map angle to the compass heading, wraps the sum at 360 and stores it in
	 * angle. For example, heading 300 plus map angle 90 gives 390 % 360 = 30.
	 */
	public int  calcMapAngle(float heading) {
		
		return  angle=(int) (((double) heading + LocationApp.getInstance().getMapAngle()) % 360);
	
	}
    /**
     * 加速度传感器回调
     */
    @Override
    public void onStep(int step) {
        // Steps within 500 ms of the last counted step are dropped, and dropped steps do not move
        // lastStepTime.
        long currentTime = System.currentTimeMillis();
        if(currentTime - lastStepTime <= 500) {
            return;
        }
        
        Log.i("Step-->", "step: " + step);
        // With the y update below subtracting dy, a step adds L·sin(angle) to x and L·cos(angle)
        // to y. With L = 0.7, angle 0 gives (0, +0.7) and angle 90 gives (+0.7, 0).
        double dx = stepLength * Math.sin(1.0*angle/180 *Math.PI);
        double dy =  -stepLength * Math.cos(1.0*angle/180 *Math.PI);
        
        // There is no dead reckoning until a first server fix exists.
        if(this.lastLocation != null) {
        	if (filteredLocation!=null) {
        		calcLocation=filteredLocation;
        	}else {
        		calcLocation=this.lastLocation;
        	}
        	
            Log.i(TAG, "计算前x:"+calcLocation.getX()+"，y:"+calcLocation.getY());
            calcLocation.setX(calcLocation.getX()+(float)dx);
            calcLocation.setY(calcLocation.getY()-(float)dy);
            // The first step after a fix seeds filteredLocation with the same object as
            // lastLocation.
            filteredLocation=calcLocation;
            
            Log.i(TAG, "计算后x:"+calcLocation.getX()+"，y:"+calcLocation.getY());
        }
        
        lastStepTime = currentTime;
    }

    @Override
    public void onOrientationChanged(float[] values) {
    	// values[0] is taken as the compass heading.
    	calcMapAngle( values[0] );
    }

    /**
     * Sorts the list from BeaconEntity by RSSI, strongest first. The top MAX_BEACON_COUNT entries
     * are turned into maps with the keys major, minor, uuid and rssi, which go to the request.
     */
    public List<Map> getBeaconParams() {
        List<Map> params = new ArrayList<Map>();
        List beaconList = BeaconEntity.getInstance().get();
        Collections.sort(beaconList, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                BeaconInfo beacon1 = (BeaconInfo)obj1;
                BeaconInfo beacon2 = (BeaconInfo)obj2;
                if(beacon1.rssi > beacon2.rssi) {
                    return -1;
                }
                if(beacon1.rssi < beacon2.rssi) {
                    return 1;
                }
                return 0;
            }

        });
        RMLog.i(TAG, "Request Beacon Num : " + beaconList.size());
        int num = MAX_BEACON_COUNT > beaconList.size() ? beaconList.size() : MAX_BEACON_COUNT;
        for(int i = 0; i < num; i++) {
            Map param = new HashMap();

            BeaconInfo beaconData = (BeaconInfo)beaconList.get(i);
            param.put("major", beaconData.getMajor());
            param.put("minor", beaconData.getMinor());
            param.put("uuid", beaconData.getProximityUuid());
            param.put("rssi", beaconData.getRssi());

            params.add(param);
        }

        return params;
    }

    

    /**
     * The MAC is looked up once and cached in RMConfig.mac. An empty lookup result leads to a new
     * lookup on the next call.
     */
    public String getUserID() {
        if(RMConfig.mac.equals("")) {
            RMConfig.mac = PhoneManager.getMac(this);
        }
        return RMConfig.mac;
    }

    /**
     * Binding is not offered, so the service is only ever started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The receiver is created here but registered only when locating starts. If getting the
     * connectivity service throws, connectivityManager stays null and hasNetwork reports false.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        RMLog.i(TAG, "Service onCreate");
        bluetoothReceiver = new BluetoothStateReceiver();
        try {
            connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch(Exception e) {
            RMLog.d(TAG, "Active Socket Init Fail", e);
        }

       
    }

    /**
     * Removing the pending MSG_LOCATE messages ends the tick loop before the teardown.
     */
    @Override
    public void onDestroy() {
        RMLog.i(TAG, "Service onDestroy");
        RUNNING = false;
        handler.removeCallbacks(locateTask);
        handler.removeMessages(MSG_LOCATE);
        // A service destroyed while locating releases the receiver, sensors, scan and step timer.
        if(started) {
            started = false;
            stopLocating();
        }
        
       
        // Puts both flags back to their defaults for the next instance.
        uploadEnabled = true;
        locateEnabled = true;
        
        super.onDestroy();
    }

    /**
     * The user is reloaded on every command. A null intent, such as on a restart by the system,
     * changes nothing.
     */
    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RMLog.i(TAG, "Service onStartCommand");

        user = RMSqlite.getInstance().getUser();
                

        if(intent != null) {
           
            // A missing extra means 0, which is a normal start.
            stopFlag = intent.getIntExtra("stop", 0);
            // A stop request does not stop locating at once. It restarts the countdown that
            // locateTask checks, and if locating never started nothing else happens.
            if(stopFlag == 1){
                locateCount=0;
            }else if (!started){
            	started=true;
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                registerReceiver(bluetoothReceiver, filter);
                
  
                // Device details are joined as "#key$value" segments, and empty values are
                // skipped.
                String strAbout = "";
                //信号采集设备数据
                RMUser user = RMSqlite.getInstance().getUser();
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                
                if (user != null && !RMStringUtils.isEmpty(user.getLbsid())){
                    strAbout += "#ID$" + user.getLbsid();
                }
                String appId=LocationApp.getInstance().getUserid();
                if (!RMStringUtils.isEmpty(appId)) {
                    strAbout += "#oID$" + appId;
                }
                String mac = PhoneManager.getMac(this.getApplicationContext());
                if (!RMStringUtils.isEmpty(mac)) {
                        strAbout += "#mac$" + mac;
                }
                //Android id
                String strAndroidID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (!RMStringUtils.isEmpty(strAndroidID)) {
                        strAbout += ("#andID$" + strAndroidID);
                }
                //获取型号
                String strDeviceModel = android.os.Build.MODEL;
                if (!RMStringUtils.isEmpty(strDeviceModel)) {
                        strAbout += "#devTp$" + strDeviceModel;
                }
                //获取品牌
                String strDevBrand = android.os.Build.BRAND;
                if (!RMStringUtils.isEmpty(strDevBrand)) {
                        strAbout += "#devBd$" + strDevBrand;
                }
               
                
                // API levels 8 to 20 report the second ABI; level 21 and later report the first
                // supported ABI.
                if(android.os.Build.VERSION.SDK_INT >= 8 && android.os.Build.VERSION.SDK_INT < 21) {
                	strAbout += "#cpuTp$" + android.os.Build.CPU_ABI2;
                }else if (android.os.Build.VERSION.SDK_INT >= 21) {
                	strAbout += "#cpuTp$" + android.os.Build.SUPPORTED_ABIS[0];
                }
                //获取操作系统
                String strOS = "android"+android.os.Build.VERSION.RELEASE;
				
                strAbout += "#os$"+strOS;
               
				LocationEngine.getInstance().setDeviceInfo(strAbout);
  
                // Clears old readings before scanning starts, so the first request uses only new
                // data.
                WifiEntity.getInstance().clearAp();
                BeaconEntity.getInstance().clearBeacon();
                StepSensorAcceleration.getInstance().setStepCallback(this);
                OrientationSensor.getInstance().setOrientationListener(this);
              
              
                if(BeaconSensor.isSuportBeacon(this.getApplicationContext())) {
                    BeaconSensor.getInstance().start();
                }
                
               
                RUNNING = true;
                // Must exist before the first tick, because stopLocating clears it.
                onlineQueue = new OnlineDataQueue();
              
                // The first tick runs straight on the executor; later ticks arrive through the
                // handler.
                RMAsyncTask.EXECUTOR.execute(locateTask);
			}
        }
              
        return super.onStartCommand(intent, flags, startId);
    }
    
    
    /**
     * On every Bluetooth adapter state change, beacon scanning is re-initialised and restarted,
     * but only on devices that support beacons.
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED) && BeaconSensor.isSuportBeacon(context)){
                BeaconSensor.getInstance().init(context);
                BeaconSensor.getInstance().stop();
                BeaconSensor.getInstance().start();
                RMLog.i("StateReceiver", "android.bluetooth.adapter.action.STATE_CHANGED : " + BeaconSensor.getInstance().isBlueToothOpen());
            }
            
        }

    }
}
