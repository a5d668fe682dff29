/*
 * Runs the app's auth channel call under Robolectric and asserts its replies and the AppHandler
 * log lines. Every auth reply first comes back with the licence refusal. verify then drives the
 * flow that follows it: it can swap the SDK singleton's colorConfig and invokes the stored login
 * listener's success callback itself. It then waits on the same Reply object for the flow's own
 * answer. The compare URL system property decides which server the flow talks to, and one test
 * points it at a dead address and restores it afterwards.
 */
package com.example.sz_airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.fragment.ReflectVerifyFragment;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The auth call: refused at the licence; behind it (the test plays login's success) the reflection flow. */
@RunWith(RobolectricTestRunner.class)
public class FaceVerifyTest {
    private static final String ALL = "{\"faceId\":\"f1\",\"order\":\"o1\",\"nonce\":\"n1\",\"sign\":\"s1\","
            + "\"userId\":\"u1\",\"appId\":\"a1\",\"licence\":\"l1\"}";
    /**
     * Output lines from the driver are dropped; these tests read only replies and the log.
     */
    private final AppDriver app = new AppDriver(line -> { });

    @Before
    public void boot() {
        app.boot();
    }

    private AppDriver.Reply auth(String json) throws Exception {
        return app.call(AppDriver.CHANNEL, "auth", AppDriver.parse(json));
    }

    @Test
    public void authIsRefusedAtTheLicenceAndChecksItsParameters() throws Exception {
        // With every parameter present, the call gets as far as the licence check and stops there.
        assertEquals("licence校验失败，请检查licence是否有效", auth(ALL).value);
        // Emptying only the sign value gives a different message than the licence one, so the
        // parameter check runs before the licence check.
        assertEquals("sign为空", auth(ALL.replace("\"s1\"", "\"\"")).value);
    }

    /** Logs in past the refusal with colors as the flash sequence (null: the session's), returns the reply. */
    private Object verify(String colors) throws Exception {
        // This reply has already been answered with the licence refusal; the flow below answers
        // the same Reply object again.
        AppDriver.Reply reply = auth(ALL);
        WbCloudFaceVerifySdk sdk = WbCloudFaceVerifySdk.getInstance();
        // A null colors keeps the flash sequence the session already holds; otherwise the SDK's
        // private field is overwritten before login succeeds.
        if (colors != null) ReflectionHelpers.setField(sdk, "colorConfig", new JSONArray(colors));
        // Clearing the flag lets the loop below tell the flow's answer apart from the earlier
        // refusal.
        reply.answered = false;
        ((WbCloudFaceVeirfyLoginListner) ReflectionHelpers.getField(sdk, "loginListener")).onLoginSuccess();
        // The loop makes at most 300 waitFor(0.1) calls and ends early once the reply is answered.
        // If it runs out, the value returned is whatever the reply last held.
        for (int i = 0; i < 300 && !reply.answered; i++) app.waitFor(0.1);
        return reply.value;
    }

    @Test
    public void goodSequencePasses() throws Exception {
        // An empty string is the reply for a passed verification, and the log confirms the success
        // message.
        assertEquals("", verify(null));
        assertTrue(logged("刷脸成功"));
    }

    @Test
    public void flatSequenceFailsAtTheCompareServer() throws Exception {
        // Four identical mid-grey colours make a sequence with no change between flashes, and the
        // compare server rejects it.
        String grey = "{\"R\":128,\"G\":128,\"B\":128,\"A\":1}";
        assertEquals("活体检测未通过", verify("[" + grey + "," + grey + "," + grey + "," + grey + "]"));
        assertTrue(logged("domain=WBFaceErrorDomainCompareServer"));
    }

    @Test
    public void unreachableServerIsANetworkFailure() throws Exception {
        String url = System.getProperty(ReflectVerifyFragment.COMPARE_URL);
        // Nothing is expected to listen on loopback port 1, so the compare request fails at the
        // network level.
        System.setProperty(ReflectVerifyFragment.COMPARE_URL, "http://127.0.0.1:1/compare");
        try {
            assertTrue(((String) verify(null)).startsWith("code=-1msg="));
            assertTrue(logged("code= 51100"));
        } finally {
            // The saved URL is put back so later tests again reach the compare server set up at
            // startup.
            System.setProperty(ReflectVerifyFragment.COMPARE_URL, url);
        }
    }

    private static boolean logged(String text) {
        // Only lines logged under the AppHandler tag are searched, by substring.
        return ShadowLog.getLogsForTag("AppHandler").stream().anyMatch(l -> l.msg.contains(text));
    }
}
