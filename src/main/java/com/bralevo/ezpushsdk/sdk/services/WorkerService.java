/*
 * Runs SDK requests in the background: static helpers start this service with an action and a
 * string payload, and each start queues a task that passes both to the handler chain beginning at
 * ClientRegistrationHandler. Queued tasks wait until the network is connected, either at creation
 * or when the connectivity receiver sees a connection. A counter goes up per start and down per
 * broadcast on StaticFields.BROADCAST_SERVICE_FILTER, and the service stops itself when it reaches
 * zero.
 */
package com.bralevo.ezpushsdk.sdk.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import com.bralevo.ezpushsdk.sdk.services.handlers.AbstractHandler;
import com.bralevo.ezpushsdk.sdk.services.handlers.ClientRegistrationHandler;
import com.bralevo.ezpushsdk.util.StaticFields;
import com.bralevo.ezpushsdk.util.TaskQueue;

public class WorkerService extends Service {

    public static final String ACTION_CLIENT_REGISTRATION =
            "com.bralevo.ezpushsdk.sdk.services.action.clientRegistration";
    public static final String ACTION_USER_IDENTITY =
            "com.bralevo.ezpushsdk.sdk.services.action.userIdentity";
    public static final String ACTION_UPDATE_LOCATION =
            "com.bralevo.ezpushsdk.sdk.services.action.updateDeviceLocation";
    public static final String ACTION_NOTIFICATION_OPENED =
            "com.bralevo.ezpushsdk.sdk.services.action.notificationOpened";
    public static final String ACTION_UPDATE_TAG =
            "com.bralevo.ezpushsdk.sdk.services.action.updateTag";

    private static final String EXTRA_PAYLOAD = "com.bralevo.ezpushsdk.sdk.services.extra.userID";

    private EzBroadcastReceiver ezBroadcastReceiver;
    private EzNetBroadcastReceiver ezNetBroadcastReceiver;

    private TaskQueue taskQueue;
    private EzBinder ezBinder;
    /**
     * Counts started requests not yet answered by a broadcast; onStartCommand and the receiver's
     * onReceive both run on the main thread.
     */
    private int interactionCounter;

    //Create the Binder here; it is returned from onBind() below.
    @Override
    public void onCreate() {
        super.onCreate();

        interactionCounter = 0;

        // onBind returns this plain Binder, which exposes no methods.
        ezBinder = new EzBinder();
        ezBroadcastReceiver = new EzBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(StaticFields.BROADCAST_SERVICE_FILTER);
        // Registered before any start is handled, so every completion broadcast decrements the
        // counter.
        registerReceiver(ezBroadcastReceiver, intentFilter);

        taskQueue = new TaskQueue();

        // The connectivity receiver is registered only when offline at creation, and its non-null
        // field later tells onStartCommand not to start the queue itself.
        if(!isConnected()) {
            ezNetBroadcastReceiver = new EzNetBroadcastReceiver();
            IntentFilter netFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(ezNetBroadcastReceiver, netFilter);
        }
    }

    //Create a new Binder object for this Service.
    class EzBinder extends Binder {}

    //Counts finished interactions and stops the Service once none are pending.
    class EzBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Example: after two starts the counter is 2; the first broadcast leaves 1, and the
            // second reaches 0 and stops the service.
            interactionCounter--;
            if(interactionCounter == 0) {
                WorkerService.this.stopSelf();
            }
        }
    }

    //Starts the task queue once the network becomes connected.
    class EzNetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(isConnected()) {
                // Unregistering first means later connectivity changes no longer start the queue
                // again.
                WorkerService.this.unregisterReceiver(this);
                taskQueue.start();
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent, and then
        // nothing is queued or counted.
        if (intent != null) {
            final String action = intent.getAction();
            final String param = intent.getStringExtra(EXTRA_PAYLOAD);
            interactionCounter++;

            // Action and payload are captured as finals, a new handler chain is built per task,
            // and an action that no handler matches passes through the whole chain without effect.
            taskQueue.addTask(
                    new Runnable() {
                        @Override
                        public void run() {
                            AbstractHandler abstractHandler =
                                    new ClientRegistrationHandler(getApplicationContext(), action);
                            abstractHandler.handle(param);
                        }
                    });
        }

        // The service starts the queue here only when it was online at creation; otherwise the
        // connectivity receiver starts it.
        if(ezNetBroadcastReceiver == null) {
            taskQueue.start();
        }

        return Service.START_STICKY;
    }

    /**
     * All helpers send the payload under EXTRA_PAYLOAD, whether it is a user id, a notification id
     * or a tag.
     */
    public static void clientRegistration(Context context, String userId) {
        // Each helper only builds and sends the start intent; the work runs later on the queue, so
        // callers get no result.
        Intent clientReg = new Intent(context, WorkerService.class);
        clientReg.setAction(WorkerService.ACTION_CLIENT_REGISTRATION);
        clientReg.putExtra(WorkerService.EXTRA_PAYLOAD, userId);
        context.startService(clientReg);
    }

    public static void userIdentity(Context context, String userId) {
        Intent userIdentity = new Intent(context, WorkerService.class);
        userIdentity.setAction(ACTION_USER_IDENTITY);
        userIdentity.putExtra(EXTRA_PAYLOAD, userId);
        context.startService(userIdentity);
    }

    public static void updateDeviceLocation(Context context) {
        Intent updateLocation = new Intent(context, WorkerService.class);
        updateLocation.setAction(ACTION_UPDATE_LOCATION);
        context.startService(updateLocation);
    }

    public static void notificationOpened(Context context, String notificationId) {
        Intent openNF = new Intent(context, WorkerService.class);
        openNF.setAction(ACTION_NOTIFICATION_OPENED);
        openNF.putExtra(EXTRA_PAYLOAD, notificationId);
        context.startService(openNF);
    }

    public static void updateTag(Context context, String tag) {
        Intent updateTag = new Intent(context, WorkerService.class);
        updateTag.setAction(ACTION_UPDATE_TAG);
        updateTag.putExtra(EXTRA_PAYLOAD, tag);
        context.startService(updateTag);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return ezBinder;
    }

    // Unregister the broadcast receivers.
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is printed and not rethrown, so destruction continues.
        try {
            unregisterReceiver(ezBroadcastReceiver);

            if (ezNetBroadcastReceiver != null) {
                unregisterReceiver(ezNetBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connected means an active network exists and reports connected; having no active network
     * counts as offline.
     */
    private boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) WorkerService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }

}
