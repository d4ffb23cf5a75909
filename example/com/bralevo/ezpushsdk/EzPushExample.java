/*
 * Calls each public EzCloudServer method in turn against the EzPushServer running in this process.
 * A call only asks Android to start WorkerService, so host.run() must follow it to deliver that
 * start and wait until the service stops itself; only then is the server's record complete for
 * print. The location is set before the first initApplication so the registration carries it. It
 * is moved before the second call so the registered device reports the new fix.
 */
package com.bralevo.ezpushsdk;

import com.bralevo.ezpushsdk.gcm.RefreshIntentService;
import com.bralevo.ezpushsdk.sdk.EzPushTag;

import ezpush.server.EzPushServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every public call once, as an app makes them, with Robolectric as the Android host and the
 * server stand-in as the ezPush server. Run it with: mvn -q test -Dtest=EzPushExample
 */
@RunWith(RobolectricTestRunner.class)
public class EzPushExample {
    /**
     * AndroidHost makes this the ANDROID_ID; with APPLICATION_CODE it keys the record that print
     * reads.
     */
    private static final String HWID = "device-42";
    private static final String APPLICATION_CODE = "demo-app";

    private static void print(String call) {
        System.out.println("after " + call + ", the server holds: "
                + EzPushServer.device(HWID, APPLICATION_CODE));
    }

    @Test
    public void run() throws Exception {
        AndroidHost host = new AndroidHost(HWID);
        host.setLocation(38.72, -9.14);
        // Must come before the first call so that something is listening where the SDK connects.
        EzPushServer.start(host.context);

        EzCloudServer.initApplication(host.context, APPLICATION_CODE, "123456789", "alice");
        host.run();
        print("initApplication");

        EzCloudServer.setUserIdentity(host.context, "alice@example.com");
        host.run();
        print("setUserIdentity");

        EzCloudServer.tagUpdate(host.context, Arrays.asList(
                new EzPushTag("age", "integer", "31"), new EzPushTag("plan", "string", "gold")));
        host.run();
        print("tagUpdate");

        EzCloudServer.notificationOpened(host.context, "notification-1");
        host.run();
        print("notificationOpened");

        host.setLocation(41.15, -8.61);
        EzCloudServer.initApplication(host.context, APPLICATION_CODE, "123456789", "alice");
        host.run();
        print("initApplication on the registered device");

        // Play services call this when the push token changes.
        Robolectric.buildService(RefreshIntentService.class).create().get().onTokenRefresh();
        host.run();
        print("a token refresh");
    }
}
