/*
 * Checks each public EzCloudServer call end to end: the call queues a WorkerService start, and
 * host.run delivers it and waits for the service to stop. Assertions then read what FileUtil saved
 * locally and what EzPushServer stored under this test's hwid and APP. The random hwid keeps tests
 * apart, because the server's device map lives for the whole process and has no way to be cleared.
 * register is the precondition for the calls that need a registered device.
 */
package com.bralevo.ezpushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bralevo.ezpushsdk.gcm.RefreshIntentService;
import com.bralevo.ezpushsdk.sdk.EzPushTag;
import com.bralevo.ezpushsdk.util.FileUtil;

import ezpush.server.EzPushServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EzCloudServerTest {
    private static final String APP = "app-code";
    private final String hwid = UUID.randomUUID().toString();
    private AndroidHost host;

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost(hwid);
        // After the first test, start returns at once, so all tests share one server.
        EzPushServer.start(host.context);
    }

    private JSONObject stored() {
        return EzPushServer.device(hwid, APP);
    }

    private JSONObject register() throws Exception {
        EzCloudServer.initApplication(host.context, APP, "sender", "user-1");
        host.run();
        return stored();
    }

    @Test
    public void initApplicationRegistersNewDevice() throws Exception {
        host.setLocation(38.5, -9.25);
        JSONObject device = register();

        assertTrue(FileUtil.isRegistered(host.context));
        assertEquals(FileUtil.getPushToken(host.context), device.getString("pushToken"));
        // GoogleCloudMessaging here issues tokens as the sender id, a colon and a UUID, so the
        // prefix shows that registration used "sender".
        assertTrue(device.getString("pushToken").startsWith("sender:"));
        assertEquals(2, device.getInt("platform"));
        assertEquals("user-1", device.getString("userIdentity"));
        assertEquals(Locale.getDefault().getLanguage(), device.getString("language"));
        assertEquals("38.5", device.getString("latitude"));
        assertEquals("-9.25", device.getString("longitude"));
    }

    @Test
    public void initApplicationOnRegisteredDeviceSendsLocation() throws Exception {
        // No setLocation yet, so the registration carries no coordinates.
        assertFalse(register().has("latitude"));

        // With no location known the chain ends at once.
        EzCloudServer.initApplication(host.context, APP, "sender", "user-1");
        host.run();
        assertFalse(stored().has("latitude"));

        // With a fix now cached, the call on the registered device updates the location.
        host.setLocation(41.25, 8.5);
        EzCloudServer.initApplication(host.context, APP, "sender", "user-1");
        host.run();
        assertEquals(41.25, stored().getDouble("latitude"), 0);
        assertEquals(8.5, stored().getDouble("longitude"), 0);
    }

    @Test
    public void setUserIdentitySendsUserId() throws Exception {
        register();
        EzCloudServer.setUserIdentity(host.context, "user-2");
        host.run();
        assertEquals("user-2", stored().getString("userIdentity"));
    }

    @Test
    public void notificationOpenedIsReported() throws Exception {
        register();
        EzCloudServer.notificationOpened(host.context, "n-7");
        host.run();
        assertEquals("n-7", stored().getJSONArray("openedNotifications").getString(0));
    }

    @Test
    public void tagUpdateSendsCompleteTagsOnly() throws Exception {
        register();
        // The empty value and the null type make two tags incomplete, so only age and plan are
        // sent, in list order.
        EzCloudServer.tagUpdate(host.context, Arrays.asList(
                new EzPushTag("age", "integer", "30"),
                new EzPushTag("city", "string", ""),
                new EzPushTag("team", null, "red"),
                new EzPushTag("plan", "string", "gold")));
        host.run();
        assertEquals("[{\"key\":\"age\",\"type\":\"integer\",\"value\":\"30\"},"
                + "{\"key\":\"plan\",\"type\":\"string\",\"value\":\"gold\"}]",
                stored().getJSONArray("tags").toString());
    }

    @Test
    public void tokenRefreshRegistersNewToken() throws Exception {
        String first = register().getString("pushToken");

        // Plays Play services reporting a new token; the GCM register here gives a fresh UUID each
        // time, so the token must change.
        Robolectric.buildService(RefreshIntentService.class).create().get().onTokenRefresh();
        host.run();

        String second = stored().getString("pushToken");
        assertNotEquals(first, second);
        assertEquals(FileUtil.getPushToken(host.context), second);
        // The server keeps the fields that a new registerDevice omits, so this only shows the
        // identity was not replaced.
        assertEquals("user-1", stored().getString("userIdentity"));
    }

    @Test
    public void failedPreconditionsStartNothing() throws Exception {
        // Not registered yet: every call that needs a registration is dropped.
        EzCloudServer.setUserIdentity(host.context, "user-2");
        EzCloudServer.notificationOpened(host.context, "n-1");
        EzCloudServer.tagUpdate(host.context, Collections.singletonList(new EzPushTag("a", "b", "c")));
        // An empty application code and a null sender id each stop initApplication before any
        // start.
        EzCloudServer.initApplication(host.context, "", "sender", "user-1");
        EzCloudServer.initApplication(host.context, APP, null, "user-1");
        assertEquals(0, host.startRecordedServices());
        // Nothing was saved either; FileUtil gives an empty string for a code that was never
        // stored.
        assertEquals("", FileUtil.getApplicationCode(host.context));

        // A refresh before initApplication has no sender id to register with.
        EzCloudServer.refreshToken(host.context);
        assertEquals(0, host.startRecordedServices());

        register();
        // No tag is complete: nothing is sent.
        EzCloudServer.tagUpdate(host.context, Arrays.asList(new EzPushTag("a", "", "c"), new EzPushTag(null, "b", "c")));
        assertEquals(0, host.startRecordedServices());
        // opt gives null because no tags field was ever stored.
        assertNull(stored().opt("tags"));
    }
}
