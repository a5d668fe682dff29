/*
 * Drives the channel's WeChat, location and map calls through AppDriver against a booted app.
 * WeChat requests are captured by wrapping the plugin's static wxApi in a recording proxy after
 * registration. Scripted steps such as "wechat", "places" and "gps" feed the app's responses and
 * fixes. The Android LocationManager shadow toggles providers and exposes listeners. The route map
 * tests draw the platform view into a bitmap and find the line and markers by pixel colour.
 */
package com.example.sz_airport;

import static com.example.sz_airport.AppDriver.CHANNEL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.view.View;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

/** WeChat calls, Tencent location and the route map view, driven as the start drives them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatLocationMapTest {
    /**
     * Every line the driver prints collects here; the location test counts reply lines in it.
     */
    private final List<String> out = new ArrayList<>();
    private final AppDriver app = new AppDriver(out::add);

    @Before
    public void boot() {
        app.boot();
    }

    private AppDriver.Reply call(String method, String json) throws Exception {
        // A null json sends the call with no arguments at all, not an empty map.
        return app.call(CHANNEL, method, json == null ? null : AppDriver.parse(json));
    }

    /** Registers with WeChat and notes every request the API is given. */
    private List<BaseReq> sent() throws Exception {
        // Registration runs first, so the wxApi read next is the instance it set up.
        call("wxRegister", "{\"appId\":\"wx1\"}");
        IWXAPI api = AirportPlugin.wxApi;
        List<BaseReq> sent = new ArrayList<>();
        // The proxy replaces the static field for the rest of the test. Each sendReq argument is
        // recorded before the call is forwarded to the real API, so the SDK still behaves
        // normally.
        AirportPlugin.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (p, m, a) -> {
                    if (m.getName().equals("sendReq")) sent.add((BaseReq) a[0]);
                    return m.invoke(api, a);
                });
        return sent;
    }

    @Test
    public void wxInstallAndWxRegisterReplyTheSdksAnswers() throws Exception {
        // WeChat is not on this device.
        assertEquals(false, call("wxInstall", "{\"appId\":\"wx1\"}").value);
        AppDriver.Reply r = call("wxRegister", "{\"appId\":\"wx1\"}");
        assertTrue(r.answered);
        // Registration is answered at once, with false on this device.
        assertEquals(false, r.value);
    }

    @Test
    public void shareWebIsSentAndAnsweredOnceByWeChatsResponse() throws Exception {
        List<BaseReq> sent = sent();
        AppDriver.Reply r = call("shareWeb", "{\"url\":\"http://127.0.0.1/a\",\"title\":\"T\",\"scene\":1}");
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(1, req.scene);
        assertEquals("T", req.message.title);
        assertEquals("http://127.0.0.1/a", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // shareWeb does not answer until WeChat's response arrives, which the "wechat" step
        // supplies.
        assertFalse(r.answered);
        app.step("wechat -2");
        assertEquals(-2, r.value);
        app.step("wechat 0");
        // A second response leaves the first value in place, so the reply is answered only once.
        assertEquals(-2, r.value);
    }

    @Test
    public void shareMinIsSentAndAnsweredByWeChatsResponse() throws Exception {
        List<BaseReq> sent = sent();
        AppDriver.Reply r = call("shareMin", "{\"url\":\"http://127.0.0.1/a\",\"userName\":\"gh_1\",\"path\":\"p/a\"}");
        WXMiniProgramObject o = (WXMiniProgramObject) ((SendMessageToWX.Req) sent.get(0)).message.mediaObject;
        assertEquals("gh_1", o.userName);
        assertEquals("p/a", o.path);
        app.step("wechat 0");
        assertEquals(0, r.value);
    }

    @Test
    public void openMinSendsItsRequest() throws Exception {
        List<BaseReq> sent = sent();
        call("openMin", "{\"appId\":\"gh_1\",\"path\":\"p/b\"}");
        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) sent.get(0);
        assertEquals("gh_1", req.userName);
        assertEquals("p/b", req.path);
    }

    @Test
    public void startLocationRepliesTheFirstFixOnce() throws Exception {
        // The step registers a place at these coordinates. Its city and address are what the
        // location reply reports for a fix there.
        app.step("places 22.64 113.81 Shenzhen T3");
        AppDriver.Reply r = call("startLocation", null);
        // startLocation stays unanswered until the first fix arrives.
        assertFalse(r.answered);
        app.step("gps 22.64 113.81");
        Map<?, ?> m = (Map<?, ?>) r.value;
        assertEquals("0", m.get("code"));
        assertEquals("22.64", m.get("latitude"));
        assertEquals("113.81", m.get("longitude"));
        assertEquals("Shenzhen", m.get("city"));
        assertEquals("T3", m.get("address"));
        assertNotNull(m.get("poiId"));
        app.step("gps 22.65 113.82");
        // The second fix produces no second reply: exactly one printed line starts with "reply
        // startLocation".
        assertEquals(1, out.stream().filter(l -> l.startsWith("reply startLocation")).count());
    }

    @Test
    public void stopLocationEndsTheUpdates() throws Exception {
        ShadowLocationManager lm = shadowOf((LocationManager) app.app().getSystemService(Context.LOCATION_SERVICE));
        call("startLocation", null);
        // Starting location registers at least one update listener with the platform manager;
        // stopping must remove them all.
        assertFalse(lm.getLocationUpdateListeners().isEmpty());
        call("stopLocation", null);
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void isOpenGpsFollowsTheProvidersAndStartLocationRepliesTheManagersError() throws Exception {
        ShadowLocationManager lm = shadowOf((LocationManager) app.app().getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(false, call("isOpenGps", null).value);
        // With both providers off, the reply is a map holding only the manager's no-provider code,
        // as a string.
        assertEquals(Map.of("code", String.valueOf(TencentLocationManager.ERROR_NO_PROVIDER)), call("startLocation", null).value);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertEquals(true, call("isOpenGps", null).value);
    }

    /** The centre of the pixels of that colour the view shows, or null when none shows. */
    private static float[] where(View view, int colour) {
        // The view is drawn at its current size into an ARGB bitmap, so the comparison below sees
        // the rendered colours.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // Long sums keep large views from overflowing. For example, matches at (1,0) and (3,2)
        // give the centre (2,1).
        long x = 0, y = 0, n = 0;
        for (int i = 0; i < px.length; i++) {
            if (px[i] == colour) {
                // Pixels are stored row by row, so index i sits at column i % width and row i /
                // width; with width 10, index 23 is (3,2).
                x += i % b.getWidth();
                y += i / b.getWidth();
                n++;
            }
        }
        return n == 0 ? null : new float[]{x / (float) n, y / (float) n};
    }

    private int iconColour(int id) {
        Bitmap icon = BitmapFactory.decodeResource(app.app().getResources(), id);
        // The icon's centre pixel serves as its signature on the map. This only works if that
        // colour is drawn where the marker stands.
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    private View route(String polyline) throws Exception {
        // The polyline is a flat list of latitude, longitude pairs, and from and to give the two
        // marker positions.
        return app.view("plugins.airport.com/tencentMap", AppDriver.parse("{\"polyline\":" + polyline
                + ",\"fromLat\":22.5,\"fromLng\":113.9,\"toLat\":22.6,\"toLng\":114.0}")).getView();
    }

    @Test
    public void routeMapShowsTheLineWithOriginAtFromAndDestinationAtToUntilMainActivityEnds() throws Exception {
        View map = route("[22.5,113.9,22.6,114.0]");
        float[] origin = where(map, iconColour(com.szairport.oneid.R.mipmap.point_origin));
        float[] destination = where(map, iconColour(com.szairport.oneid.R.mipmap.point_destination));
        assertNotNull(where(map, 0xFF006EFF));
        // from lies south-west of to; fitted, the two stand well apart on the view.
        assertTrue(origin[0] < destination[0] && origin[1] > destination[1]);
        // After fitting, the markers are more than a quarter of the view's width apart
        // horizontally.
        assertTrue(destination[0] - origin[0] > map.getWidth() / 4f);
        // The map follows MainActivity's lifecycle, not that of another activity.
        app.step("wechat 0");
        // The line is still drawn after that step, so the step's activity did not stop the map.
        assertNotNull(where(map, 0xFF006EFF));
        app.main().finish();
        // Idling lets MainActivity's finish reach the map before the view is drawn again.
        app.idle();
        assertNull(where(map, 0xFF006EFF));
    }

    @Test
    public void routeMapWithAnEmptyPolylineShowsNoLineOrMarkers() throws Exception {
        // An empty list leaves nothing in the line colour and neither marker icon on the view.
        View map = route("[]");
        assertNull(where(map, 0xFF006EFF));
        assertNull(where(map, iconColour(com.szairport.oneid.R.mipmap.point_origin)));
        assertNull(where(map, iconColour(com.szairport.oneid.R.mipmap.point_destination)));
    }
}
