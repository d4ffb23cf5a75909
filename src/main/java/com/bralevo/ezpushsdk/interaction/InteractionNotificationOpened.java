/*
 * Reports an opened notification for the current context: interaction sends the notification id
 * from DataObject with the device hwid and the stored application code. Replies are handled as in
 * the location step, and a reply with code 0, an inactivity disconnect, a closed channel or a
 * connection error ends the chain through lastStep.
 */
package com.bralevo.ezpushsdk.interaction;

import android.content.Context;

import com.bralevo.ezpushsdk.net.TCPChannel;
import com.bralevo.ezpushsdk.util.DataObject;
import com.bralevo.ezpushsdk.util.FileUtil;
import com.bralevo.ezpushsdk.util.SessionData;
import com.bralevo.ezpushsdk.util.StaticFields;
import com.bralevo.ezpushsdk.util.Utils;

import org.json.JSONObject;

/**
 * Notification opened operation. Reports to the server that a notification was opened.
 */
public class InteractionNotificationOpened extends AbstractInteraction {

    public InteractionNotificationOpened(Context context, DataObject object) {
        super(context, object);
    }

    public InteractionNotificationOpened(Context context, DataObject object, AbstractInteraction nextChain) {
        super(context, object, nextChain);
    }

    @Override
    public void interaction() {

        // Placeholders are filled in template order: context id, hwid, application code,
        // notification id.
        String msgNotificationOpened = String.format(MSG_NOTIFICATION_OPENED,
                SessionData.getInstance().getCid(),
                Utils.getHWID(context),
                FileUtil.getApplicationCode(context),
                dataObject.getNotificationId());
        if (tcpChannel != null) {
            tcpChannel.write(msgNotificationOpened);
        }
    }

    @Override
    protected void onMessageReceived(String message, TCPChannel originator) {
        try {

            JSONObject object = new JSONObject(message);
            String qualifier = object.getString("qualifier");

            if (qualifier.equalsIgnoreCase("pt.openapi.context/disconnectDueInActivity")) {
                lastStep();
            } else {

                if (qualifier.equals("pt.openapi.context/heartbeatNotification")) {
                    tcpChannel.write("{\"qualifier\":\"pt.openapi.context/heartbeatRequest\"}");

                }
                else {
                    // Any qualifier other than the inactivity disconnect and the heartbeat is
                    // taken as the reply; a missing data or code is only printed, and a nonzero
                    // code keeps the channel open.
                    JSONObject jsonObject = object.getJSONObject("data");
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // OK
                        lastStep();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onSocketConnected() {
    }

    @Override
    protected void onSocketDisconnected() {
        // Runs lastStep even when no reply came, so the channel is released on every disconnect.
        lastStep();
    }

    @Override
    protected void onConnectionError() {
        lastStep();
    }

    @Override
    public int operationStatus() {
        return StaticFields.STATUS_ERROR;
    }

    @Override
    public void operationSuccess(Object merges) {

    }

    @Override
    public void operationError(Object errMessage) {

    }


}
