/*
 * Receives the outcome of the face-compare upload request. On success the response, and on failure
 * the error code and message, are wrapped in a WaveListener that endWave runs later. That listener
 * writes the result into the fragment and reports it.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.Request.GetFaceCompareResultReflectMode;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.IOException;

/**
 * Both outcomes wait for the wave to end, with 1000 passed to endWave, before they touch the
 * fragment.
 */
class VerifyUploadCallback implements WeReq.WeCallback {

    public void handleResponse(WeReq req, GetFaceCompareResultReflectMode.GetResultReflectModeResponse response) {
        WLogger.d(ReflectVerifyFragment.TAG, "upload onSuccess");
        this.fragment.helper.getWave().endWave(1000, new VerifyUploadResultAction(this, response));
    }

    /**
     * Target of every result write made by the two wave actions.
     */
    final ReflectVerifyFragment fragment;
    /**
     * Passed unchanged to handleVerifyResult when verification succeeds.
     */
    final String domain;

    VerifyUploadCallback(ReflectVerifyFragment fragment, String domain) {
        this.fragment = fragment;
        this.domain = domain;
    }

    /**
     * Nothing happens at start or finish; only the success and failure paths do any work.
     */
    @Override
    public void onStart(WeReq req) {
    }

    @Override
    public void onSuccess(WeReq req, Object o) {
        // A payload of another type throws ClassCastException here; a null payload passes through
        // and ends as a 51200 failure.
        this.handleResponse(req, (GetFaceCompareResultReflectMode.GetResultReflectModeResponse) o);
    }

    @Override
    public void onFailed(WeReq req, int fail, int error, String msg, IOException throwable) {
        WLogger.e(ReflectVerifyFragment.TAG, "upload onFailed！" + msg);
        // Only the error code and message are passed on; fail and throwable are dropped.
        this.fragment.helper.getWave().endWave(1000, new VerifyUploadErrorAction(this, error, msg));
    }

    @Override
    public void onFinish() {
    }

}
