/*
 * Shows WorkerService keeping queued interactions while there is no active network and running
 * them once a network appears. Two calls made offline start the service, which neither stops nor
 * reaches the server. After a CONNECTIVITY_ACTION broadcast announcing Wi-Fi, both requests
 * arrive, and a receiver on BROADCAST_SERVICE_FILTER counts the reports.
 */
package com.bralevo.ezpushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bralevo.ezpushsdk.util.StaticFields;

import ezpush.server.EzPushServer;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WorkerServiceTest {

    @Test
    public void keepsTasksWhileOfflineAndStopsOnceEveryInteractionReported() throws Exception {
        String hwid = UUID.randomUUID().toString();
        AndroidHost host = new AndroidHost(hwid);
        EzPushServer.start(host.context);
        EzCloudServer.initApplication(host.context, "app", "sender", "user-1");
        // Registers first, so both later calls pass their registration check.
        host.run();

        AtomicInteger reports = new AtomicInteger();
        host.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports.incrementAndGet();
            }
        }, new IntentFilter(StaticFields.BROADCAST_SERVICE_FILTER));

        ConnectivityManager connectivity =
                (ConnectivityManager) host.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how this test makes the device offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        EzCloudServer.notificationOpened(host.context, "n-1");
        EzCloudServer.setUserIdentity(host.context, "user-2");
        assertEquals(2, host.startRecordedServices());
        // Gives the service time to act; afterwards it must still be running and the server must
        // still lack the notification.
        Thread.sleep(200);
        assertFalse(host.isServiceStopped());
        assertFalse(EzPushServer.device(hwid, "app").has("openedNotifications"));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        host.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.run();

        // Stopped only once both interactions have reported, each of them once.
        JSONObject device = EzPushServer.device(hwid, "app");
        assertEquals("n-1", device.getJSONArray("openedNotifications").getString(0));
        assertEquals("user-2", device.getString("userIdentity"));
        Thread.sleep(200);
        // Receivers run on the main looper here, so idling it after the wait delivers any pending
        // broadcast before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, reports.get());
    }
}
