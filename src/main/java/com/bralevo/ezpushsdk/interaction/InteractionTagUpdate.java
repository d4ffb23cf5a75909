/*
 * Sends the device's tags to the server over the channel inherited from the chain, then waits for
 * a reply. interaction formats the update message and writes it. onMessageReceived answers
 * heartbeats and ends the step on an inactivity disconnect. A reply with code 0 marks the app
 * registered before the step ends. A lost socket or a connection error also ends the step.
 */
package com.bralevo.ezpushsdk.interaction;

import android.content.Context;

import com.bralevo.ezpushsdk.net.TCPChannel;
import com.bralevo.ezpushsdk.util.DataObject;
import com.bralevo.ezpushsdk.util.FileUtil;
import com.bralevo.ezpushsdk.util.SessionData;
import com.bralevo.ezpushsdk.util.StaticFields;
import com.bralevo.ezpushsdk.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractionTagUpdate extends AbstractInteraction {
		    
    public InteractionTagUpdate(Context context, DataObject dataObject) {
        super(context, dataObject);
    }

    public InteractionTagUpdate(Context context, DataObject dataObject, AbstractInteraction nextChain) {
        super(context, dataObject, nextChain);
    }
    
    @Override
    public void interaction() {
        try {
        	// The tag value must be JSON array text; otherwise the JSONException is logged and
        	// nothing is sent.
        	JSONArray ja = new JSONArray(dataObject.getTag());
            
            String msg = String.format(MSG_UPDATE_TAG, SessionData.getInstance().getCid(), Utils.getHWID(context), FileUtil.getApplicationCode(context));
            // The appended text closes two braces, so the formatted prefix leaves the data object
            // and the outer message open; for example, tags ["a","b"] end the message with
            // "tags":["a","b"]}}.
            msg += "\"tags\":" + ja.toString() + "}}";
            
            tcpChannel.write(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	@Override
	protected void onMessageReceived(String msg, TCPChannel originator) {
        try {
            JSONObject jObj = new JSONObject(msg);                     
            String qualifier = jObj.getString("qualifier");

        	// Compared ignoring case, unlike the heartbeat check below.
        	if (qualifier.equalsIgnoreCase("pt.openapi.context/disconnectDueInActivity")) {
        		lastStep();
        	} else if (qualifier.equals("pt.openapi.context/heartbeatNotification")) {            
            	tcpChannel.write("{\"qualifier\":\"pt.openapi.context/heartbeatRequest\"}");
            } else {
                // A reply without data or code throws and is only logged; a nonzero code leaves
                // the step waiting.
                JSONObject jObjData = jObj.getJSONObject("data");
                int code = jObjData.getInt("code");
                
                if (code == 0) {
                	FileUtil.setRegistered(context);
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
		// Always returns an error status; this step does not report readiness through it.
		return StaticFields.STATUS_ERROR;
	}

	@Override
	public void operationSuccess(Object arguments) {}

	@Override
	public void operationError(Object reason) {}
	
}
