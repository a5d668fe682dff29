// Stand-in for the face-verify SDK (a sign-in service that can't be had here). initSdk checks the
// parameters as the SDK does, then asks the licence server to accept the licence in InputData;
// this stand-in can verify no licence, so, as a licence server that cannot confirm it, it refuses
// every licence and login fails with a licence error. Behind login, startWbFaceVeirifySdk shows the
// reflection-mode verification (ReflectVerifyFragment) over the session's flash colours.
package com.webank.facelight.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.facelight.ui.fragment.ReflectVerifyFragment;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WbCloudFaceVerifySdk {
    public static final String INPUT_DATA = "inputData";

    private static WbCloudFaceVerifySdk instance;

    private Bundle params;
    private InputData inputData;
    private WbCloudFaceVeirfyLoginListner loginListener;
    /** The session's flash sequence, drawn when login starts. */
    private JSONArray colorConfig;

    public static synchronized WbCloudFaceVerifySdk getInstance() {
        if (instance == null) instance = new WbCloudFaceVerifySdk();
        return instance;
    }

    public static class InputData implements Serializable {
        public final String faceId;
        public final String agreementNo;
        public final String clientIp;
        public final String gps;
        public final String openApiAppId;
        public final String openApiAppVersion;
        public final String openApiNonce;
        public final String openApiUserId;
        public final String openApiSign;
        public final FaceVerifyStatus.Mode verifyMode;
        public final String keyLicence;

        public InputData(String faceId, String agreementNo, String clientIp, String gps, String openApiAppId,
                         String openApiAppVersion, String openApiNonce, String openApiUserId, String openApiSign,
                         FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.clientIp = clientIp;
            this.gps = gps;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }
    }

    public void initSdk(Context context, Bundle data, WbCloudFaceVeirfyLoginListner listener) {
        params = data;
        loginListener = listener;
        colorConfig = flashColors();
        inputData = data == null ? null : (InputData) data.getSerializable(INPUT_DATA);
        String missing = missingParam(inputData);
        if (missing != null) {
            listener.onLoginFailed(new WbFaceError(WbFaceError.WBFaceErrorDomainParams, "11000",
                    "传入参数有误", missing + "为空"));
            return;
        }
        // The licence server: it can confirm no licence here, so it refuses this one.
        listener.onLoginFailed(new WbFaceError(WbFaceError.WBFaceErrorDomainLoginServer, "41004",
                "licence校验失败", "licence校验失败，请检查licence是否有效"));
    }

    private static String missingParam(InputData in) {
        if (in == null) return "inputData";
        String[][] fields = {{"faceId", in.faceId}, {"agreementNo", in.agreementNo}, {"appId", in.openApiAppId},
                {"appVersion", in.openApiAppVersion}, {"nonce", in.openApiNonce}, {"userId", in.openApiUserId},
                {"sign", in.openApiSign}, {"keyLicence", in.keyLicence}};
        for (String[] f : fields) {
            if (f[1] == null || f[1].isEmpty()) return f[0];
        }
        if (in.verifyMode == null) return "verifyMode";
        return null;
    }

    /** The primaries, their mixes, black and white, in a new order each session. */
    private static JSONArray flashColors() {
        List<JSONObject> colors = new ArrayList<>();
        try {
            for (int rgb = 0; rgb < 8; rgb++) {
                colors.add(new JSONObject().put("R", (rgb & 4) * 255 / 4).put("G", (rgb & 2) * 255 / 2)
                        .put("B", (rgb & 1) * 255).put("A", 1));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Collections.shuffle(colors);
        return new JSONArray(colors);
    }

    public void startWbFaceVeirifySdk(Context context, WbCloudFaceVeirfyResultListener listener) {
        if (missingParam(inputData) != null) throw new IllegalStateException("initSdk did not get its parameters");
        ((Activity) context).getFragmentManager().beginTransaction()
                .add(android.R.id.content, ReflectVerifyFragment.newInstance(params, colorConfig, listener))
                .commitAllowingStateLoss();
    }
}
