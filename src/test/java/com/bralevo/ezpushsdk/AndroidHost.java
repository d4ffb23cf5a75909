/*
 * Under Robolectric, startService only queues an intent, so run plays the system's part. It hands
 * each queued intent to one lazily built WorkerService, then drains the main looper and polls
 * until the service has stopped itself. Finally it destroys the service so the next run starts
 * afresh.
 */
package com.bralevo.ezpushsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.bralevo.ezpushsdk.sdk.services.WorkerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Does the Android host's part for the SDK: a device with an ANDROID_ID and, if given, a last known
 * location; and the system's part of WorkerService, one service instance for the intents that
 * startService recorded, destroyed when it stops itself.
 */
public class AndroidHost {
    public final Application context = RuntimeEnvironment.getApplication();
    private ServiceController<WorkerService> service;
    private int startId;

    public AndroidHost(String hwid) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, hwid);
        // Fine location alone is enough for UserLocation, which returns null only when both fine
        // and coarse are denied.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void setLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current time so this fix is the newest when providers are compared.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Hands each recorded start intent to the service; returns how many there were. */
    public int startRecordedServices() {
        int started = 0;
        Intent intent;
        while ((intent = shadowOf(context).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(WorkerService.class).create();
            }
            // startId keeps rising across runs, so each start gets a new, larger id.
            service.withIntent(intent).startCommand(0, ++startId);
            started++;
        }
        return started;
    }

    public boolean isServiceStopped() {
        shadowOf(Looper.getMainLooper()).idle();
        // No instance means nothing was started, which counts as stopped.
        return service == null || shadowOf(service.get()).isStoppedBySelf();
    }

    /** Runs the recorded intents and waits until the service has stopped itself. */
    public void run() throws InterruptedException {
        startRecordedServices();
        // Allows 10 seconds, polling every 20 ms; fail throws, which ends the loop.
        long deadline = System.currentTimeMillis() + 10000;
        while (!isServiceStopped()) {
            if (System.currentTimeMillis() > deadline) {
                fail("WorkerService did not stop itself");
            }
            Thread.sleep(20);
        }
        if (service != null) {
            // Dropping the controller means the next run builds a new instance from onCreate.
            service.destroy();
            service = null;
        }
    }
}
