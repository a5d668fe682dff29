// Stand-in for the face-verify SDK (a sign-in service that can't be had here): the reflection-mode
// compare request and its answer.
package com.webank.facelight.Request;

import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.net.BaseResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFaceCompareResultReflectMode {
    public static class Result {
        public String retry;
        public String liveRate;
        public String similarity;
        public String sign;
    }

    public static class GetResultReflectModeResponse extends BaseResponse {
    }

    /** Posts the upload to the compare server at url; the callback gets a GetResultReflectModeResponse. */
    public static void requestExec(String url, JSONObject body, WeReq.WeCallback<GetResultReflectModeResponse> callback) {
        new WeReq(url, body.toString()).execute(GetFaceCompareResultReflectMode::parse, callback);
    }

    static GetResultReflectModeResponse parse(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        GetResultReflectModeResponse response = new GetResultReflectModeResponse();
        response.code = text(o, "code");
        response.msg = text(o, "msg");
        JSONObject r = o.optJSONObject("result");
        if (r != null) {
            Result result = new Result();
            result.retry = text(r, "retry");
            result.liveRate = text(r, "liveRate");
            result.similarity = text(r, "similarity");
            result.sign = text(r, "sign");
            response.result = result;
        }
        return response;
    }

    private static String text(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }
}
