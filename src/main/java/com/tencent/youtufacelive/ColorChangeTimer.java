/*
 * Drives the colour sequence for a face liveness check. On each tick it tints the preview mask
 * with the next R/G/B/A entry from the JSON array and records a timestamp in the face engine at
 * the configured begin, end or change-point index. It also stores one Lab channel of that colour
 * in the engine's sequence at the same index. On finish it restores the original filter, reports
 * state 1, and posts a StateNotifier that reports state 2 after 400 ms.
 */
package com.tencent.youtufacelive;

import android.graphics.ColorMatrixColorFilter;

import com.tencent.youtuface.YoutuFaceReflect;
import com.tencent.youtufacelive.tools.YTCountDownTimer;
import com.tencent.youtufacelive.tools.YTFaceLiveLogger;
import com.tencent.youtufacelive.tools.YTUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ColorChangeTimer extends YTCountDownTimer {

    final YTPreviewMask mask;
    /**
     * Position in colorConfigs, shared across ticks. It advances only after a tick completes
     * without a JSONException, so a bad entry is retried on every later tick.
     */
    private int index = 0;
    final int tickStart;
    final int tickEnd;
    final JSONArray colorConfigs;

    ColorChangeTimer(YTPreviewMask mask, long millisInFuture, long countDownInterval, int tickStart, int tickEnd,JSONArray configs) {
        super(millisInFuture, countDownInterval);
        this.mask = mask;
        this.tickStart = tickStart;
        this.tickEnd = tickEnd;
        this.colorConfigs = configs;
    }

    @Override
    public void onFinish() {
        YTFaceLiveLogger.d("YTPreviewMask", "startChangeColor onFinish");
        final int delayMillis = 400;
        mask.colorFilter = YTPreviewMask.originalFilter;
        mask.invalidate();
        mask.stateListener.onStateChanged(1);

        // State 2 reaches the listener 400 ms after state 1, on the mask's message queue.
        mask.postDelayed(new StateNotifier(this),delayMillis);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        YTFaceLiveLogger.d("YTPreviewMask", "startChangeColor onTick index=" + index + "; " + Thread.currentThread().getName());
        mask.tickListener.onTick(index, this.tickStart, this.tickEnd);
        try {
            // The else-if chain records at most one timestamp per tick; if begin and end are
            // configured to the same index, only the begin time is set.
            if (index == (YoutuFaceReflect.getInstance().FRGetConfigBegin())) {
                YTFaceLiveLogger.i("YTPreviewMask","startChangeColor config begin index=" + index);
                YoutuFaceReflect.getInstance().FRSetBegin(YTUtils.getTimeval());
            } else if (index == (YoutuFaceReflect.getInstance().FRGetConfigEnd())) {
                YTFaceLiveLogger.i("YTPreviewMask","startChangeColor config end index=" + index);
                YoutuFaceReflect.getInstance().FRSetEnd(YTUtils.getTimeval());
            } else if (index == (YoutuFaceReflect.getInstance().FRGetChangePoint())) {
                YTFaceLiveLogger.i("YTPreviewMask","startChangeColor changepoint index=" + index);
                YoutuFaceReflect.getInstance().FRSetChangePointTime(YTUtils.getTimeval());
            }

            // A missing index or key throws JSONException, which skips the filter, the Lab value
            // and the increment for this tick.
            JSONObject colorConfig = this.colorConfigs.getJSONObject(index);
            float r = (float) colorConfig.getDouble("R");
            float g = (float) colorConfig.getDouble("G");
            float b = (float) colorConfig.getDouble("B");
            float alpha = (float) colorConfig.getDouble("A");

            // Replaces RGB with the configured values and scales alpha by A
            float[] colorMatrix = {0, 0, 0, 0, r, 0, 0, 0, 0, g, 0, 0, 0, 0, b, 0, 0, 0, alpha, 0};
            mask.colorFilter = new ColorMatrixColorFilter(colorMatrix);
            // invalidate makes the mask redraw with the new filter on the next frame.
            mask.invalidate();
            // The float components are truncated for the Lab conversion, so an R of 200.9 is
            // passed as 200.
            ArrayList<Integer> rgb = new ArrayList<>();
            rgb.add((int) r);
            rgb.add((int) g);
            rgb.add((int) b);
            ArrayList<Float> labs = new ArrayList<>();
            YoutuFaceReflect.getInstance().FRrgb2labvalue2(rgb, labs);
            // FRGetChannel chooses which of the converted Lab values is kept for this step.
            float labchannel = labs.get(YoutuFaceReflect.getInstance().FRGetChannel());

            // The value is stored at the same index as the colour just shown, keeping the engine's
            // sequence aligned with the ticks.
            YoutuFaceReflect.getInstance().FRSetlabSeq(index, labchannel);

            index++;
            YTFaceLiveLogger.d("YTPreviewMask", "startChangeColor, index=" + index + "," + Thread.currentThread().getName());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }
}
