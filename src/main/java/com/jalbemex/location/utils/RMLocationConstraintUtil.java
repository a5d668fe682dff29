/*
 * Asks a server to refine an indoor position. It builds a JSON request from the previous and
 * current RMLocation, posts it to the constraint URL and parses the reply into an
 * RMLocationConstraint for an OnConstraintCallBack. getConstraintLocation wraps the context, key,
 * fallback uuid and callback in a LocationConstraintTask and passes the two locations to
 * RMAsyncTask.run. onCallBackStart then receives them as an array, and queryConstraint reads index
 * 0 as the previous fix and index 1 as the current one. Whatever queryConstraint returns is what
 * onCallBackFinish casts back and hands to the callback.
 */
package com.jalbemex.location.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalbemex.common.http.RMHttpUrl;
import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.location.entity.RMLocationConstraint;

import org.json.JSONException;
import org.json.JSONObject;

public class RMLocationConstraintUtil {

    /**
     * Called with the constraint even when the request failed; in that case only the interface
     * name, and any error fields read before the failure, are set.
     */
    public interface OnConstraintCallBack{
        public void onConstraintCallBack(RMLocationConstraint constraint);
    }

    private static class LocationConstraintTask implements RMCallBack{


        private Context mContext;
        private String key;
        private String uuid;
        private OnConstraintCallBack callback;

        public LocationConstraintTask(Context context,String key,String uuid,OnConstraintCallBack callback){

            this.mContext = context;
            this.key = key;
            this.uuid = uuid;
            this.callback = callback;

        }

        @Override
        public Object onCallBackStart(Object[] datas) {
            return queryConstraint(datas);
        }

        /**
         * objs[0] may be null, meaning there is no previous fix; objs[1] must not be null because
         * its fields are read unconditionally. Never returns null: after a JSONException or a
         * failed request the constraint still has its interface name set.
         */
        public RMLocationConstraint queryConstraint(Object... objs){

            RMLocation lastLocation = (RMLocation)objs[0];
            RMLocation nowLocation = (RMLocation)objs[1];
            RMLocationConstraint constraint = new RMLocationConstraint();
            constraint.setInterfaceName("lbs_route_constraint");
            try {
                JSONObject jsonObject = new JSONObject();
                // Falls back to the uuid given at construction when the current location carries
                // no user ID, whether null or empty.
                jsonObject.put("user_id",TextUtils.isEmpty(nowLocation.getUserID()) ? uuid : nowLocation.getUserID());
                jsonObject.put("user_id_desc","openId");
                jsonObject.put("brand",PhoneManager.getPhoneType());
                jsonObject.put("imei",PhoneManager.getMac(mContext));
                jsonObject.put("key",key);
                if(lastLocation != null){
                    JSONObject latestJson = new JSONObject();
                    latestJson.put("buildid",lastLocation.getBuildID());
                    latestJson.put("build_name","");
                    latestJson.put("floor",lastLocation.getFloor());
                    latestJson.put("floor_desc","");
                    latestJson.put("x",lastLocation.getX());
                    latestJson.put("y",lastLocation.getY());
                    jsonObject.put("latest_lbsinfo",latestJson);
                    jsonObject.put("latest_ts",lastLocation.getTimestamp());
                }else{
                    // Android's JSONObject.put with a null value removes the key, so a first fix
                    // sends no latest_lbsinfo field at all and a latest_ts of 0.
                    jsonObject.put("latest_lbsinfo",null);
                    jsonObject.put("latest_ts",0);
                }

                JSONObject curJson = new JSONObject();
                curJson.put("buildid",nowLocation.getBuildID());
                curJson.put("build_name","");
                curJson.put("floor",nowLocation.getFloor());
                curJson.put("floor_desc","");
                curJson.put("x",nowLocation.getX());
                curJson.put("y",nowLocation.getY());
                jsonObject.put("cur_lbsinfo",curJson);
                jsonObject.put("cur_ts",nowLocation.getTimestamp());
                Log.e("lopq",jsonObject.toString());
                String response = RMHttpUtil.postConnection(RMHttpUrl.CONSTRAINT_URL,jsonObject.toString(),1000);

                // A null reply or the literal net_error string counts as failure and leaves the
                // error code and message unset.
                if(response != null && !"net_error".equals(response)){

                    JSONObject jo = new JSONObject(response);
                    JSONObject result = jo.getJSONObject("result");

                    // error_code arrives as a string and is parsed to int. The lbsinfo block is
                    // read only when that code is 0, so a non-zero code yields just the code and
                    // message.
                    constraint.setError_code(Integer.parseInt(result.getString("error_code")));
                    constraint.setError_msg(result.getString("error_msg"));

                    if(constraint.getError_code() == 0 && jo.has("lbsinfo")){

                        JSONObject lbsinfo = jo.getJSONObject("lbsinfo");
                        constraint.setBuildid(lbsinfo.getString("buildid"));
                        constraint.setBuildName(lbsinfo.getString("build_name"));
                        constraint.setFloor(lbsinfo.getString("floor"));
                        constraint.setFloorDesc(lbsinfo.getString("floor_desc"));
                        // Coordinates also arrive as strings, so "12.5" becomes 12.5f.
                        constraint.setX(Float.parseFloat(lbsinfo.getString("x")));
                        constraint.setY(Float.parseFloat(lbsinfo.getString("y")));


                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return constraint;
        }

        @Override
        public void onCallBackFinish(Object o) {
            // The callback is optional; when it is null the result is dropped.
            if(callback != null){
                callback.onConstraintCallBack((RMLocationConstraint)o);
            }
        }
    }

    public static void getConstraintLocation(Context context,String key,String uuid,RMLocation lastLocation,RMLocation curLocation,OnConstraintCallBack callback){

        new RMAsyncTask(new LocationConstraintTask(context,key,uuid,callback)).run(lastLocation,curLocation);

    }

}
