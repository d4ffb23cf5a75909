/*
 * Sends the device's last known location for the current context. The step ends through lastStep
 * when there is no location, when the server answers with code 0, on an inactivity disconnect, or
 * when the channel closes or fails. Heartbeats are answered while a reply is awaited.
 */
package com.bralevo.ezpushsdk.interaction;

import android.content.Context;
import android.location.Location;

import com.bralevo.ezpushsdk.location.UserLocation;
import com.bralevo.ezpushsdk.net.TCPChannel;
import com.bralevo.ezpushsdk.util.DLog;
import com.bralevo.ezpushsdk.util.DataObject;
import com.bralevo.ezpushsdk.util.SessionData;
import com.bralevo.ezpushsdk.util.StaticFields;
import com.bralevo.ezpushsdk.util.Utils;

import org.json.JSONObject;

// updating user location
public class InteractionLocation extends AbstractInteraction {


    public InteractionLocation(Context context, DataObject object) {
        super(context, object);

    }

    public InteractionLocation(Context context, DataObject object, AbstractInteraction nextChain) {
        super(context, object, nextChain);
    }

    @Override
    public void interaction() {

        // A null last location means there is nothing to send, so the channel handed over by the
        // previous step is released at once.
        UserLocation userLocation = new UserLocation(context, null);
        Location location = userLocation.getLastLocation(context);

        if (location == null) {
            lastStep();
        } else {
            // MSG_UPDATE_DEVICE_LOCATION
            String msgUpdateLocation = String.format(MSG_UPDATE_DEVICE_LOCATION,
                    SessionData.getInstance().getCid(),
                    Utils.getHWID(context), location.getLongitude(), location.getLatitude());
            // Without a channel nothing is sent and no channel callback will end the step.
            if (tcpChannel != null) {
                tcpChannel.write(msgUpdateLocation);
            }
        }

    }

    @Override
    protected void onMessageReceived(String message, TCPChannel originator) {

        try {

            JSONObject object = new JSONObject(message);
            String qualifier = object.getString("qualifier");
            // Compared case-insensitively, unlike the heartbeat qualifier below.
            if (qualifier.equalsIgnoreCase("pt.openapi.context/disconnectDueInActivity")) {
                lastStep();
            } else {

                if (qualifier.equals("pt.openapi.context/heartbeatNotification")) {
                    tcpChannel.write("{\"qualifier\":\"pt.openapi.context/heartbeatRequest\"}");

                }
                // update location
                else {
                    // Any other qualifier is read as the location reply; a missing data or code
                    // throws and is only printed, and a nonzero code leaves the channel open.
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
        DLog.d("####", "Location onSocketConnected");
    }

    @Override
    protected void onSocketDisconnected() {
        DLog.d("####", "Location onSocketDisconnected");
        // Ends the step here as well, since no reply can arrive on a closed channel.
        lastStep();
    }

    @Override
    protected void onConnectionError() {
        DLog.d("####", "Location onConnectionError");
        lastStep();
    }

    @Override
    public int operationStatus() {
        // No retry timer is used, so the status is always STATUS_ERROR.
        return StaticFields.STATUS_ERROR;
    }

    @Override
    public void operationSuccess(Object merges) {

    }

    @Override
    public void operationError(Object errMessage) {

    }
}
