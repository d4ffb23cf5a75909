/*
 * Last link of the handler chain: for the user-identity action it gathers the user id, application
 * code, push token and hardware id, and starts a worker thread on a connect interaction that wraps
 * the identity interaction.
 */
package com.bralevo.ezpushsdk.sdk.services.handlers;

import android.content.Context;

import com.bralevo.ezpushsdk.WorkerThread;
import com.bralevo.ezpushsdk.interaction.InteractionConnect;
import com.bralevo.ezpushsdk.interaction.InteractionUserIdentity;
import com.bralevo.ezpushsdk.sdk.services.WorkerService;
import com.bralevo.ezpushsdk.util.DataObject;
import com.bralevo.ezpushsdk.util.FileUtil;
import com.bralevo.ezpushsdk.util.Utils;

/**
 * User identity request handler for the chain of responsibility pattern.
 */
public class UserIdentityHandler extends AbstractHandler {

    public UserIdentityHandler(Context context, Object action) {
        // No next handler is set, so an action not matched here ends the chain unhandled.
        super(context, action);
    }

    @Override
    public void handle(Object data) {
        this.data = data;
        // The constant is the receiver, so a null action gives false rather than throwing.
        if(WorkerService.ACTION_USER_IDENTITY.equalsIgnoreCase((String) action)) {
            DataObject dataObject = new DataObject();
            dataObject.setUserId((String) data);
            dataObject.setApplicationCode(FileUtil.getApplicationCode(context));
            dataObject.setPushToken(FileUtil.getPushToken(context));
            dataObject.setHwid(Utils.getHWID(context));

            InteractionUserIdentity interactionUserIdentity =
                    new InteractionUserIdentity(context, dataObject);
            InteractionConnect interactionConnect =
                    new InteractionConnect(null, null, interactionUserIdentity);

            WorkerThread workerThread = new WorkerThread(interactionConnect);
            workerThread.start();
        } else {
            next();
        }
    }
}
