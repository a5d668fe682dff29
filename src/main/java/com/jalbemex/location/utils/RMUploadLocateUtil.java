/*
 * Sends the current step count, compass reading and scanned beacons for a building to the upload
 * endpoint and passes the server's reply text to an OnGetLocationListener. getLocationInfo wraps
 * these values in an UploadLocateTask and runs it through RMAsyncTask with no arguments.
 * onCallBackStart therefore ignores its array and works only from fields captured at construction.
 * The string it returns is what onCallBackFinish forwards to the listener.
 */
package com.jalbemex.location.utils;

import android.util.Log;

import com.jalbemex.common.http.RMHttpUrl;
import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上传当前接收到的DR信息
 *
 *
 */

public class RMUploadLocateUtil {

    private static class UploadLocateTask implements RMCallBack{

        private OnGetLocationListener listener;
        private String deviceMac;
        private String buildId;
        private String compass;
        private int step;
        private List<Map> beacon;

        public UploadLocateTask(String deviceMac,String buildId,int step,String compass,List<Map> beacons,OnGetLocationListener listener){
            this.deviceMac = deviceMac;
            this.buildId = buildId;
            this.step = step;
            this.compass = compass;
            this.beacon = beacons;
            this.listener = listener;
        }

        /**
         * Returns the raw response on success and the string net_error otherwise, so it never
         * returns null and a failure reaches the listener as net_error.
         */
        @Override
        public Object onCallBackStart(Object[] o) {
            String msg = "net_error";
            Map map = new HashMap();
            map.put("step",step);
            map.put("compass",compass);
            map.put("buildId",buildId);
            map.put("callWay","synchronous");
            map.put("device_mac",deviceMac);
            map.put("beacon",beacon);
            map.put("protoWay","http");
            // The timestamp is taken inside the task body rather than when the task is
            // constructed.
            map.put("timestamp",System.currentTimeMillis());

            JSONObject jo = new JSONObject(map);
            Log.i("LocationUpload",jo.toString());
            String response = RMHttpUtil.postConnection(RMHttpUrl.UPLOAD_LOCATE,jo.toString());
            if(response != null && !"net_error".equals(response)){
                msg = response;

            }

            return msg;
        }

        @Override
        public void onCallBackFinish(Object o) {
            // The listener is required here, since it is invoked without a null check.
            if(o != null){
                listener.onGetLocation((String)o);
            }
        }
    }

    public static void getLocationInfo(String deviceMac,String buildId,int step,String compass,List<Map> beacons,OnGetLocationListener listener){
        new RMAsyncTask(new UploadLocateTask(deviceMac,buildId,step,compass,beacons,listener)).run();
    }

    public interface OnGetLocationListener{
        public void onGetLocation(String info);
    }

}
