package com.bralevo.ezpushsdk.sdk.services.handlers;

import android.content.Context;

import com.bralevo.ezpushsdk.WorkerThread;
import com.bralevo.ezpushsdk.interaction.InteractionConnect;
import com.bralevo.ezpushsdk.interaction.InteractionTagUpdate;
import com.bralevo.ezpushsdk.sdk.services.WorkerService;
import com.bralevo.ezpushsdk.util.DataObject;

/**
 * Tag update request handler for the chain of responsibility pattern.
 */
public class UpdateTagHandler extends AbstractHandler {
    /**
     * Successor is UserIdentityHandler.
     */
    public UpdateTagHandler(Context context, Object action) {
        super(context, action);
        this.next = new UserIdentityHandler(context, action);
    }

    @Override
    public void handle(Object data) {
        this.data = data;

        //Checking if the incoming request is for tag update.
        if(WorkerService.ACTION_UPDATE_TAG.equalsIgnoreCase((String) action)) {
            //If yes, then proceed to call the interaction classes and sending out the request.
            DataObject dataObject = new DataObject();
            // The payload is the tag taken from EXTRA_PAYLOAD. It is cast to String and is null
            // when the extra is absent.
            dataObject.setTag((String) data);

            //Setting up the interactions.
            InteractionTagUpdate interactionTagUpdate =
                    new InteractionTagUpdate(context, dataObject);
            InteractionConnect interactionConnect =
                    new InteractionConnect(null, null, interactionTagUpdate);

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
