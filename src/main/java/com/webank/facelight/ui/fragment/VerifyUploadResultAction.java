/*
 * VerifyUploadCallback.handleResponse creates this action with the response, and DynamicWave calls
 * onWaveEnd once the wave ends. onWaveEnd copies the server's code and message, retry, scores and
 * sign into the fragment. It then calls either handleVerifyResult with the callback's domain or
 * reportFailure with a network or server error domain. A missing response, result or code becomes
 * code 51200 with a matching message under the network domain; a non-zero code keeps the server's
 * code and message under the server domain.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.Request.GetFaceCompareResultReflectMode;
import com.webank.facelight.ui.component.DynamicWave;
import com.webank.normal.tools.WLogger;

/**
 * Runs once the wave ends after a response arrives; only a non-null result with code "0" reaches
 * handleVerifyResult, and every other path reports a failure.
 */
class VerifyUploadResultAction implements DynamicWave.WaveListener {

    final VerifyUploadCallback callback;
    /**
     * May be null, because VerifyUploadCallback passes a null payload through.
     */
    final GetFaceCompareResultReflectMode.GetResultReflectModeResponse response;

    VerifyUploadResultAction(VerifyUploadCallback callback, GetFaceCompareResultReflectMode.GetResultReflectModeResponse response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void onWaveEnd() {
        // Stays the network domain unless the server returned a result with a non-zero code.
        String errorDomain = "WBFaceErrorDomainCompareNetwork";
        if (null != response) {
            // Throws ClassCastException if result holds another type.
            GetFaceCompareResultReflectMode.Result faceResult = (GetFaceCompareResultReflectMode.Result) response.result;
            // The server code and message are stored first so the log and the server-failure path
            // keep them; the null-result path overwrites them with 51200.
            callback.fragment.resultCode = response.code;
            callback.fragment.resultMsg = response.msg;
            // The server's code and message survive only inside the new resultMsg built below.
            if (faceResult == null) {
                WLogger.i(ReflectVerifyFragment.TAG,
                        "Reflect Mode upload failed,result is null！ baseResponse.code:"
                                + response.code + "; baseResponse.msg:" + response.msg);
                callback.fragment.resultCode = "51200";
                callback.fragment.resultMsg = "Reflect Mode upload failed，result is null! baseResponse.code="
                        + response.code + "; baseResponse.msg=" + response.msg;
            } else {
                // Logs the code and message just copied from the response, not values the fragment
                // held before.
                WLogger.i(ReflectVerifyFragment.TAG, "Reflect Mode upload success! faceCode:" + callback.fragment.resultCode
                        + "; faceMsg:" + callback.fragment.resultMsg + "; retry=" + faceResult.retry);
                // A null retry keeps whatever value the fragment already had.
                if (null != faceResult.retry) {
                    callback.fragment.retry = faceResult.retry;
                }

                // The scores are copied before the code is checked, so a failed verification still
                // leaves them set.
                callback.fragment.liveRate = faceResult.liveRate;
                callback.fragment.similarity = faceResult.similarity;
                // Missing scores become a placeholder string, so these fields are never null after
                // this point.
                if (callback.fragment.liveRate == null) {
                    callback.fragment.liveRate = "分数为空";
                }

                if (callback.fragment.similarity == null) {
                    callback.fragment.similarity = "分数为空";
                }

                if (null != callback.fragment.resultCode) {
                    // Only the exact string "0" counts as success; the return skips reportFailure.
                    if (callback.fragment.resultCode.equals("0")) {
                        WLogger.i(ReflectVerifyFragment.TAG, "Reflect Mode verify success! sign=" + faceResult.sign);
                        // sign is written only on success; the failure paths leave any earlier
                        // value in place.
                        callback.fragment.sign = faceResult.sign;
                        ReflectVerifyFragment.handleVerifyResult(callback.fragment, callback.domain);
                        return;
                    } else {
                        WLogger.i(ReflectVerifyFragment.TAG, "Reflect Mode verify failed!");
                        // resultCode and resultMsg keep the server's values here. For example,
                        // code "1" is reported as "1" under the server domain.
                        errorDomain = "WBFaceErrorDomainCompareServer";
                    }
                } else {
                    WLogger.e(ReflectVerifyFragment.TAG, "Reflect Mode upload failed! faceCode is null!");
                    // A result without a code keeps the network domain and drops the server's
                    // message.
                    callback.fragment.resultCode = "51200";
                    callback.fragment.resultMsg = "Reflect Mode upload failed! faceCode is null!";
                }
            }
        } else {
            WLogger.i(ReflectVerifyFragment.TAG, "Reflect Mode upload failed! baseResponse is null！");
            // With no response, nothing is copied, so retry, the scores and sign keep their
            // earlier values.
            callback.fragment.resultCode = "51200";
            callback.fragment.resultMsg = "Reflect Mode upload failed! baseResponse is null！";
        }

        // Reached by every branch except success.
        ReflectVerifyFragment.reportFailure(callback.fragment, errorDomain);
    }

}
