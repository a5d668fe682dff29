/*
 * WaveListener created by VerifyUploadCallback.onFailed. It holds the request's error code and
 * message until the wave ends, then writes them into the fragment's result and reports a failure.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.ui.component.DynamicWave;

class VerifyUploadErrorAction implements DynamicWave.WaveListener {

    final VerifyUploadCallback callback;
    /**
     * The error code from onFailed. It ends up only inside resultMsg, because resultCode is always
     * set to 51100.
     */
    final int code;
    final String msg;

    VerifyUploadErrorAction(VerifyUploadCallback callback, int code, String msg) {
        this.callback = callback;
        this.code = code;
        this.msg = msg;
    }

    /**
     * Runs once the wave ends after a failed request; it stores code 51100 and reports under the
     * network domain.
     */
    @Override
    public void onWaveEnd() {
        this.callback.fragment.resultCode = "51100";
        // No separator sits between the parts, so code 5 and msg "timeout" give
        // "code=5msg=timeout".
        this.callback.fragment.resultMsg = "code=" + code + "msg=" + msg;
        ReflectVerifyFragment.reportFailure(this.callback.fragment, "WBFaceErrorDomainCompareNetwork");
    }

}
