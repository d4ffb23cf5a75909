package com.bralevo.ezpushsdk.sdk.services.handlers;

import android.content.Context;

import com.bralevo.ezpushsdk.WorkerThread;
import com.bralevo.ezpushsdk.interaction.InteractionConnect;
import com.bralevo.ezpushsdk.interaction.InteractionNotificationOpened;
import com.bralevo.ezpushsdk.sdk.services.WorkerService;
import com.bralevo.ezpushsdk.util.DataObject;

/**
 * Notification opened request handler for the chain of responsibility pattern.
 */
public class NotificationOpenedHandler extends AbstractHandler {
    /**
     * Successor is UpdateLocationHandler.
     */
    public NotificationOpenedHandler(Context context, Object action) {
        super(context, action);
        this.next = new UpdateLocationHandler(context, action);
    }

    @Override
    public void handle(Object data) {
        this.data = data;

        //Checking if the incoming request is for notification opened.
        if(WorkerService.ACTION_NOTIFICATION_OPENED.equalsIgnoreCase((String) action)) {
            //IF yes, then proceed to call the interaction classes and sending out the request.
            DataObject dataObject = new DataObject();
            // The payload is the notification id taken from EXTRA_PAYLOAD. It is null when the
            // extra was not supplied.
            dataObject.setNotificationId((String) data);

            //Setting up the interactions.
            InteractionNotificationOpened interactionOpen =
                    new InteractionNotificationOpened(context, dataObject);
            InteractionConnect interactionConnect =
                    new InteractionConnect(null, null, interactionOpen);

            //Worker thread for processing the interactions.
            WorkerThread workerThread = new WorkerThread(interactionConnect);
            // The request runs on its own thread, so handle() returns before the request
            // completes.
            workerThread.start();
        } else {
            //Move on to the next action handler.
            next();
        }
    }
}
