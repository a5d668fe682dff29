/*
 * Exercises RTMapView's scene loading, coordinate conversions, picking and text moulds on a 400 by
 * 300 view. loadFloor measures and lays out the view before loading so it has a size. It registers
 * a callback that records events as strings and loads a floor with a 200 by 120 background and a
 * shop square from 10 to 50. It then idles the main looper so the load's callbacks have run before
 * any test reads them.
 */
package com.solrotro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.solrotro.core.bridge.OnBrigdeCallBack;
import com.solrotro.core.define.RTMapModel;
import com.solrotro.core.define.RTMapPointF;
import com.solrotro.core.define.RTMapState;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RTMapViewTest {
    private final List<String> events = new ArrayList<>();
    private RTMapView map;

    @Before
    public void loadFloor() throws Exception {
        map = new RTMapView(RuntimeEnvironment.getApplication(), false);
        map.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 400, 300);
        map.setOnMapStatusChange(new OnBrigdeCallBack() {
            public void onMapStatusChanged(RTMapState state) {
                events.add("status");
            }

            public void onMapLoaded(float progress) {
                // Progress is recorded as its integer part, so a finished load adds "100".
                events.add("" + (int) progress);
            }

            public void onPickUp(RTMapModel model) {
                events.add("pick " + model.mName);
            }
        });
        map.loadScene("B1", "F1", new JSONObject("{\"version\":3,\"angle\":30,\"bound\":[0,0,200,120],\"models\":["
                + "{\"poi_no\":0,\"name\":\"\",\"style\":8,\"coords\":[[0,0],[200,0],[200,120],[0,120]]},"
                + "{\"poi_no\":7,\"name\":\"Shop\",\"category\":\"1003\",\"style\":2,\"center\":[30,30],"
                + "\"coords\":[[10,10],[50,10],[50,50],[10,50]]}]}"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadReportsProgressThenStatus() {
        // "100" must come immediately before the last status event.
        assertEquals("100", events.get(events.lastIndexOf("status") - 1));
        assertEquals(2, map.getModels().length);
        assertEquals(3, map.getSceneDataVersion("B1"));
        // The middle of the 200 by 120 bound, (100, 60), lands at the view's middle, (200, 150),
        // when nothing is rotated or zoomed.
        RTMapPointF centre = map.convertMapToScreen(new RTMapPointF(100, 60));
        assertEquals(200, centre.x, 0.5);
        assertEquals(150, centre.y, 0.5);
    }

    @Test
    public void conversionsRoundTrip() {
        // After a rotation, pitch and zoom, screen to map to screen must return the same point
        // within 0.01 px.
        map.rotate(35);
        map.pitch(20);
        map.zoom(0.5f);
        RTMapPointF m = map.convertScreenToMap(57, 211);
        RTMapPointF s = map.convertMapToScreen(m);
        assertEquals(57, s.x, 0.01);
        assertEquals(211, s.y, 0.01);
    }

    @Test
    public void tapPicksTheModelUnderIt() {
        // (20, 40) lies inside the shop's square from 10 to 50.
        RTMapPointF s = map.convertMapToScreen(new RTMapPointF(20, 40));
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, s.x, s.y, 0));
        // A down and an up at the same point 50 ms apart count as a tap and produce onPickUp.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, s.x, s.y, 0));
        assertEquals("pick Shop", events.get(events.size() - 1));
        // Index 0 is the background model, so the shop is models[1].
        assertSame(map.getModels()[1], map.pickup(s.x, s.y));
        assertEquals(40, map.getModels()[1].getInterSection().y, 0.01);
    }

    @Test
    public void textMouldsTakeTheAskedSize() {
        // scaled density 1 here: size 34 is drawn 30 px high, the size the font creator starts from
        for (float size : new float[]{34, 20}) {
            // The mould's first two ints, read in native byte order, must equal the two values
            // getTextPixelLength gives, both at 34 and at the smaller 20.
            ByteBuffer mould = ByteBuffer.wrap(map.mFontCreator.getTextMouldPixels("Shop", size)).order(ByteOrder.nativeOrder());
            int[] measured = map.mFontCreator.getTextPixelLength("Shop", size);
            assertEquals(measured[0], mould.getInt());
            assertEquals(measured[1], mould.getInt());
        }
    }
}
