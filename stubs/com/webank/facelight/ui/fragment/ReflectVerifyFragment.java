// Stand-in for the face-verify SDK (a sign-in service that can't be had here): the reflection-mode
// verification screen. YTPreviewMask flashes the session's colours (ColorChangeTimer records the Lab
// sequence in YoutuFaceReflect); then the sequence goes with the session's parameters through WeReq
// to the compare server, and VerifyUploadCallback with its actions decides. The verdict reaches
// the result listener as a WbFaceVerifyResult and, where the parameters ask for it, stays on screen
// until "complete" is tapped.
package com.webank.facelight.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.tencent.youtuface.YoutuFaceReflect;
import com.tencent.youtufacelive.YTPreviewMask;
import com.webank.facelight.Request.GetFaceCompareResultReflectMode;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.component.DynamicWave;
import com.webank.normal.tools.WLogger;
import face.sdk.refs.ColorRefs;
import face.sdk.refs.DrawableRefs;
import face.sdk.refs.IdRefs;
import face.sdk.refs.ImageRefs;
import face.sdk.refs.StringRefs;
import face.sdk.refs.StyleRefs;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReflectVerifyFragment extends BaseFragment {
    static String TAG = "ReflectVerifyFragment";
    /** The system property that holds the compare server's address. */
    public static final String COMPARE_URL = "wbcf.compare.url";
    private static final long FLASH_MILLIS = 300;

    String resultCode;
    String resultMsg;
    String retry;
    String liveRate;
    String similarity;
    String sign;
    final Helper helper = new Helper();
    private JSONArray colors;
    private WbCloudFaceVeirfyResultListener listener;

    /** The screen's views. */
    static final class Helper {
        FrameLayout stage;
        YTPreviewMask mask;
        TextView tip;
        DynamicWave wave;

        DynamicWave getWave() {
            return wave;
        }
    }

    /** params: the bundle given to initSdk; colors: the flash sequence, {R,G,B,A} each. */
    public static ReflectVerifyFragment newInstance(Bundle params, JSONArray colors, WbCloudFaceVeirfyResultListener listener) {
        ReflectVerifyFragment f = new ReflectVerifyFragment();
        f.setArguments(params);
        f.colors = colors;
        f.listener = listener;
        return f;
    }

    @Override
    public void initViews() {
        LinearLayout contain = findView(IdRefs.wbcf_contain);
        helper.stage = new FrameLayout(getActivity());
        helper.mask = new YTPreviewMask(getActivity());
        helper.stage.addView(helper.mask);
        helper.tip = new TextView(getActivity());
        helper.tip.setTextAppearance(StyleRefs.wbcf_white_text_16sp_style);
        helper.tip.setBackgroundColor(getResources().getColor(ColorRefs.wbcf_translucent_background, null));
        helper.tip.setText(StringRefs.wbcf_light_keep_face_in);
        helper.stage.addView(helper.tip, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        helper.wave = new DynamicWave(getActivity());
        helper.wave.setBackgroundColor(getResources().getColor(ColorRefs.wbcf_sdk_base_blue, null));
        helper.wave.setVisibility(View.INVISIBLE);
        helper.stage.addView(helper.wave, new FrameLayout.LayoutParams(-1, 24, Gravity.BOTTOM));
        contain.addView(helper.stage, new LinearLayout.LayoutParams(-1, 0, 1));
        helper.mask.startChangeColor(colors, FLASH_MILLIS,
                (index, start, end) -> WLogger.d(TAG, "flash " + index + " of " + start + ".." + end),
                this::onFlashState);
    }

    private void onFlashState(int state) {
        if (state == 1) {
            helper.tip.setText(StringRefs.wbcf_in_verify);
            helper.wave.setVisibility(View.VISIBLE);
        } else if (state == 2) {
            upload();
        }
    }

    private void upload() {
        WbCloudFaceVerifySdk.InputData in = (WbCloudFaceVerifySdk.InputData) getArguments().getSerializable(WbCloudFaceVerifySdk.INPUT_DATA);
        YoutuFaceReflect reflect = YoutuFaceReflect.getInstance();
        String url = System.getProperty(COMPARE_URL, "");
        JSONObject body = new JSONObject();
        try {
            body.put("faceId", in.faceId).put("orderNo", in.agreementNo).put("appId", in.openApiAppId)
                    .put("version", in.openApiAppVersion).put("nonce", in.openApiNonce).put("userId", in.openApiUserId)
                    .put("sign", in.openApiSign).put("compareType", getArguments().getString("compareType"))
                    .put("colors", colors).put("channel", reflect.FRGetChannel())
                    .put("labSeq", new JSONArray(reflect.FRGetLabSeq())).put("begin", reflect.FRGetBeginTime())
                    .put("changePoint", reflect.FRGetChangePointTime()).put("end", reflect.FRGetEndTime());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        GetFaceCompareResultReflectMode.requestExec(url, body, new VerifyUploadCallback(this, url));
    }

    /** Success: domain is the compare server the verdict came from. */
    static void handleVerifyResult(ReflectVerifyFragment fragment, String domain) {
        WLogger.i(TAG, "verified by " + domain);
        WbFaceVerifyResult result = fragment.result(true);
        result.setSign(fragment.sign);
        fragment.finish(result, null);
    }

    static void reportFailure(ReflectVerifyFragment fragment, String errorDomain) {
        WbFaceVerifyResult result = fragment.result(false);
        String desc = fragment.getString(WbFaceError.WBFaceErrorDomainCompareServer.equals(errorDomain)
                ? StringRefs.wbcf_verify_failed : StringRefs.wbcf_network_fail);
        result.setError(new WbFaceError(errorDomain, fragment.resultCode, desc, fragment.resultMsg));
        fragment.finish(result, desc + "\n" + fragment.resultMsg);
    }

    private WbFaceVerifyResult result(boolean success) {
        WbFaceVerifyResult result = new WbFaceVerifyResult();
        result.setSuccess(success);
        result.setLiveRate(liveRate);
        result.setSimilarity(similarity);
        return result;
    }

    /** Hands the verdict on, then shows it (failure: the text) or closes, as the parameters ask. */
    private void finish(WbFaceVerifyResult result, String failure) {
        listener.onFinish(result);
        if (!getArguments().getBoolean(failure == null ? "showSuccessPage" : "showFailPage")) {
            close();
            return;
        }
        LinearLayout contain = findView(IdRefs.wbcf_contain);
        contain.removeView(helper.stage);
        LinearLayout page = new LinearLayout(getActivity());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setBackgroundColor(getResources().getColor(ColorRefs.wbcf_white, null));
        ImageView icon = new ImageView(getActivity());
        icon.setImageResource(failure == null ? ImageRefs.wbcf_verify_success : ImageRefs.wbcf_verify_fail);
        page.addView(icon);
        TextView text = new TextView(getActivity());
        text.setGravity(Gravity.CENTER);
        text.setTextColor(getResources().getColor(ColorRefs.wbcf_result_text, null));
        text.setText(failure == null ? getString(StringRefs.wbcf_verify_success) : failure);
        page.addView(text);
        Button complete = new Button(getActivity());
        complete.setText(StringRefs.wbcf_complete_verify);
        complete.setTextColor(getResources().getColor(ColorRefs.wbcf_white, null));
        complete.setBackgroundResource(DrawableRefs.wbcf_button_bg);
        complete.setOnClickListener(this);
        page.addView(complete, new LinearLayout.LayoutParams(-1, -2));
        contain.addView(page, new LinearLayout.LayoutParams(-1, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** "complete" on the result page. */
    @Override
    public void onClick(View v) {
        close();
    }

    private void close() {
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
