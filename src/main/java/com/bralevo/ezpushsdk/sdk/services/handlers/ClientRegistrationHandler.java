package com.bralevo.ezpushsdk.sdk.services.handlers;

import android.content.Context;

import com.bralevo.ezpushsdk.WorkerThread;
import com.bralevo.ezpushsdk.interaction.InteractionConnect;
import com.bralevo.ezpushsdk.interaction.InteractionRegDevice;
import com.bralevo.ezpushsdk.interaction.InteractionRegistration;
import com.bralevo.ezpushsdk.sdk.services.WorkerService;
import com.bralevo.ezpushsdk.util.DataObject;
import com.bralevo.ezpushsdk.util.FileUtil;
import com.bralevo.ezpushsdk.util.Utils;

/**
 * Client registration request handler for the chain of responsibility pattern.
 */
public class ClientRegistrationHandler extends AbstractHandler {

    /**
     * Each constructor builds its successor, which fixes the order: client registration,
     * notification opened, location update, tag update, user identity.
     */
    public ClientRegistrationHandler(Context context, Object action) {
        super(context, action);
        this.next = new NotificationOpenedHandler(context, action);
    }

    @Override
    public void handle(Object data) {
        // Stored so that next() forwards the same payload when the action does not match.
        this.data = data;

        //Checking if the incoming request is for client registration.
        if(WorkerService.ACTION_CLIENT_REGISTRATION.equalsIgnoreCase((String) action)) {
            //If yes, then proceed to call the interaction classes and sending out the request.
            DataObject dataObject = new DataObject();
            dataObject.setSenderId(FileUtil.getSenderId(context));

            String hwid = Utils.getHWID(context);

            dataObject.setApplicationCode(FileUtil.getApplicationCode(context));
            dataObject.setHwid(hwid);
            // The payload is cast to String, so a non-String value throws ClassCastException; a
            // missing extra arrives as null.
            dataObject.setUserId((String) data);

            //Setting up the interactions.
            InteractionRegDevice interactionRegDevice =
                    new InteractionRegDevice(context, dataObject);
            InteractionRegistration interactionRegistration =
                    new InteractionRegistration(context, dataObject, interactionRegDevice);
            // The connect step wraps the registration step, which in turn wraps the device
            // registration built above.
            InteractionConnect interactionConnect =
                    new InteractionConnect(null, null, interactionRegistration);

            //Worker thread for processing the interactions.
            WorkerThread workerThread = new WorkerThread(interactionConnect);
            // The request runs on its own thread, so handle() and the queued task return before
            // the request completes.
            workerThread.start();
        } else {
            //Move on to the next action handler.
            next();
        }
    }
}
