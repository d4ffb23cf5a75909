/*
 * Sends the user identity bound to this device's registration over the inherited channel, then
 * ends the step on the server's answer. interaction writes a single updateUserId message.
 * onMessageReceived replies to heartbeat notifications. It finishes through lastStep on an
 * inactivity disconnect or on a reply whose data code is 0. Socket disconnection and connection
 * errors also finish the step, while replies with any other code are ignored.
 */
package com.bralevo.ezpushsdk.interaction;

import android.content.Context;

import com.bralevo.ezpushsdk.net.TCPChannel;
import com.bralevo.ezpushsdk.util.DataObject;
import com.bralevo.ezpushsdk.util.SessionData;
import com.bralevo.ezpushsdk.util.StaticFields;

import org.json.JSONObject;

public class InteractionUserIdentity extends AbstractInteraction {
            
    public InteractionUserIdentity(Context context, DataObject dataObject) {
        super(context, dataObject);
    }

    public InteractionUserIdentity(Context context, DataObject dataObject, AbstractInteraction nextChain) {
        super(context, dataObject, nextChain);
    }
            
    @Override
    public void interaction() {
        try {        	
            // Unlike the tag update, hwid and application id come from the data object, not from
            // device or file lookups. The user id is quoted as a JSON string; the other values are
            // inserted without JSON escaping.
            String msg = String.format("{\"qualifier\":\"pt.openapi.push.devreg/updateUserId\",\"contextId\":\"%s\",\"data\":{\"deviceRegistrationId\":{\"hwid\":\"%s\",\"applicationId\":\"%s\"},\"userIdentity\":%s}}", 
            														SessionData.getInstance().getCid(), 
            														dataObject.getHwid(),
            														dataObject.getApplicationCode(),
            														JSONObject.quote(dataObject.getUserId()));
            // A failure while formatting or writing is caught and logged, so the step then waits
            // for a reply or a socket event.
            tcpChannel.write(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	protected void onMessageReceived(String msg, TCPChannel originator) {
		try {
            JSONObject jObj = new JSONObject(msg);                     
            String qualifier = jObj.getString("qualifier");

        	// Matched ignoring case; the heartbeat qualifier below must match exactly.
        	if (qualifier.equalsIgnoreCase("pt.openapi.context/disconnectDueInActivity")) {
        		lastStep();
        	} else if (qualifier.equals("pt.openapi.context/heartbeatNotification")) {            
            	// A heartbeat gets a reply and does not end the step.
            	tcpChannel.write("{\"qualifier\":\"pt.openapi.context/heartbeatRequest\"}");
            } else {
                JSONObject jObjData = jObj.getJSONObject("data");
                int code = jObjData.getInt("code");
                
                // Unlike the tag update, success here stores nothing locally before ending the
                // step.
                if (code == 0) {
                	lastStep();
                } 
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	protected void onSocketConnected() {}

	@Override
	protected void onSocketDisconnected() {
		lastStep();
	}

	@Override
	protected void onConnectionError() {
		lastStep();
	}

	@Override
	public int operationStatus() {
		// Always returns an error status.
		return StaticFields.STATUS_ERROR;
	}

	@Override
	public void operationSuccess(Object arguments) {}

	@Override
	public void operationError(Object reason) {}
	
}
