/*
 * Robolectric tests for the plugin's simple method-channel calls, driven through AppDriver with
 * the same text steps the start command uses. Each test runs steps such as "wifi Lab" or "call
 * isWifiOpen" and searches the collected output lines for the expected reply. Some tests instead
 * read AppDriver's external intent or the latest toast.
 */
package com.example.sz_airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The plugin's simple calls, driven as the start command drives them. */
@RunWith(RobolectricTestRunner.class)
public class AirportPluginTest {
    /**
     * Every line AppDriver prints is collected here; run clears the list first, so each call sees
     * only the output of its own steps.
     */
    private final List<String> lines = new ArrayList<>();
    private AppDriver app;

    @Before
    public void boot() {
        app = new AppDriver(lines::add);
        app.boot();
    }

    /**
     * Runs the steps in order and returns their output joined by newlines, ready for contains
     * checks.
     */
    private String run(String... steps) throws Exception {
        lines.clear();
        for (String s : steps) app.step(s);
        return String.join("\n", lines);
    }

    @Test
    public void wifiCalls() throws Exception {
        assertTrue(run("wifi off", "call isWifiOpen").contains("reply isWifiOpen false"));
        assertTrue(run("wifi Lab", "call isWifiOpen").contains("reply isWifiOpen true"));
        assertTrue(run("call connectWifi {\"ssId\":\"Gate\"}").contains("reply connectWifi true"));
        // Lab matches while "wifi Lab" is in effect, Gate never matches, and after "wifi on" Lab
        // no longer matches.
        assertTrue(run("call isAlreadyConnect {\"ssId\":\"Lab\"}").contains("reply isAlreadyConnect true"));
        assertTrue(run("call isAlreadyConnect {\"ssId\":\"Gate\"}").contains("reply isAlreadyConnect false"));
        assertTrue(run("wifi on", "call isAlreadyConnect {\"ssId\":\"Lab\"}").contains("reply isAlreadyConnect false"));
    }

    @Test
    public void gpsCalls() throws Exception {
        // isOpenGps is false with no location provider and true with only the network provider.
        assertTrue(run("providers none", "call isOpenGps").contains("reply isOpenGps false"));
        assertTrue(run("providers network", "call isOpenGps").contains("reply isOpenGps true"));
        // startGps sends no reply; the location-source settings screen ends up on top instead.
        String out = run("call startGps");
        assertTrue(out.contains("no reply startGps"));
        assertTrue(out.contains("top " + Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Test
    public void downPathRepliesAnExistingDownloadFolder() throws Exception {
        // Calls the channel directly to get the reply's value rather than a printed line.
        AppDriver.Reply r = app.call(AppDriver.CHANNEL, "downPath", null);
        assertTrue(((String) r.value).endsWith("/Download"));
        assertTrue(new File((String) r.value).isDirectory());
    }

    @Test
    public void installAppAsksForUnknownSourcesThenInstalls() throws Exception {
        run("call installApp");
        // installApp without a path shows a failure toast and goes no further.
        assertEquals("安装失败，请确认存储卡是否有剩余空间", ShadowToast.getTextOfLatestToast());

        String apk = app.call(AppDriver.CHANNEL, "downPath", null).value + "/app.apk";
        run("call installApp {\"path\":\"" + apk + "\"}");
        // With a path, installApp first sends the user to the unknown-app-sources settings; once
        // installs are allowed and the result comes back OK, it opens the package installer on a
        // content URI from the app's file provider.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, app.external.getAction());
        run("allow-installs", "result OK");
        Intent installer = app.external;
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content", installer.getData().getScheme());
        assertEquals("com.szairport.oneid.fileprovider", installer.getData().getAuthority());
    }

    @Test
    public void pushLinkBeforeAndAfterInitPush() throws Exception {
        // A push link that arrives before initPush is answered as soon as initPush is called.
        assertTrue(run("link szairport://push?push=hello", "call initPush").contains("reply initPush \"hello\""));
        MainActivity.setPushFlag(null);
        String out = run("call initPush");
        // With the push flag cleared, initPush has nothing to return and waits without replying.
        assertTrue(out.contains("no reply initPush"));
        assertTrue(run("link szairport://push?push=again").contains("reply initPush \"again\""));
        // The later link answers the waiting initPush call and leaves no pending result behind.
        assertNull(AirportPlugin.Companion.getPendingPushResult());
    }
}
