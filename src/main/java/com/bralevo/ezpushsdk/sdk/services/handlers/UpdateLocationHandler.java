package com.bralevo.ezpushsdk.sdk.services.handlers;

import android.content.Context;

import com.bralevo.ezpushsdk.WorkerThread;
import com.bralevo.ezpushsdk.interaction.InteractionConnect;
import com.bralevo.ezpushsdk.interaction.InteractionLocation;
import com.bralevo.ezpushsdk.sdk.services.WorkerService;

/**
 * Location update request handler for the chain of responsibility pattern.
 */
public class UpdateLocationHandler extends AbstractHandler {
    /**
     * Successor is UpdateTagHandler.
     */
    public UpdateLocationHandler(Context context, Object action) {
        super(context, action);
        this.next = new UpdateTagHandler(context, action);
    }

    @Override
    public void handle(Object data) {
        // The location helper sends no extra, so the payload is null here and is only stored to be
        // forwarded.
        this.data = data;

        //Checking if the incoming request is for location update.
        if(WorkerService.ACTION_UPDATE_LOCATION.equalsIgnoreCase((String) action)) {
            //If yes, then proceed to call the interaction classes and sending out the request.

            //Setting up the interactions.
            InteractionLocation interactionLocation =
                    new InteractionLocation(context, null);
            // The location step receives a null data object instead of a payload built here.
            InteractionConnect interactionConnect =
                    new InteractionConnect(null, null, interactionLocation);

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
