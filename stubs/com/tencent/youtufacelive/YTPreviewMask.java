// Stand-in for the Youtu liveness library (part of the face-verify SDK, which can't be had here): the
// mask over the camera preview that flashes the reflection colours. It paints its area through
// colorFilter, which ColorChangeTimer sets for each flash.
package com.tencent.youtufacelive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import com.tencent.youtuface.YoutuFaceReflect;
import org.json.JSONArray;

public class YTPreviewMask extends View {
    static ColorMatrixColorFilter originalFilter = new ColorMatrixColorFilter(new ColorMatrix());

    public interface TickListener {
        void onTick(int index, int tickStart, int tickEnd);
    }

    /** State 1: the last flash is over; state 2: the sequence is done. */
    public interface StateListener {
        void onStateChanged(int state);
    }

    ColorFilter colorFilter = originalFilter;
    TickListener tickListener;
    StateListener stateListener;
    private final Paint paint = new Paint();

    public YTPreviewMask(Context context) {
        super(context);
    }

    /** Flashes the {R,G,B,A} colours of configs, one every interval ms, recording them in YoutuFaceReflect. */
    public void startChangeColor(JSONArray configs, long interval, TickListener tickListener, StateListener stateListener) {
        this.tickListener = tickListener;
        this.stateListener = stateListener;
        YoutuFaceReflect reflect = YoutuFaceReflect.getInstance();
        reflect.FRInit(configs.length());
        new ColorChangeTimer(this, configs.length() * interval, interval, reflect.FRGetConfigBegin(),
                reflect.FRGetConfigEnd(), configs).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setColorFilter(colorFilter);
        canvas.drawPaint(paint);
    }
}
