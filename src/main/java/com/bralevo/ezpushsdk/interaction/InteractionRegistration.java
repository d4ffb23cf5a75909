/*
 * Obtains a GCM registration id, stores it as the push token, then hands the open socket and that
 * token to the next interaction in the chain. interaction makes one attempt through
 * operationStatus. On failure it schedules an MJobSheduler built from this interaction on a timer.
 * operationStatus counts attempts against threshold and cancels that timer once registration
 * succeeds or the count is reached. The socket callbacks here only log.
 */
package com.bralevo.ezpushsdk.interaction;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.bralevo.ezpushsdk.net.TCPChannel;
import com.bralevo.ezpushsdk.util.DLog;
import com.bralevo.ezpushsdk.util.DataObject;
import com.bralevo.ezpushsdk.util.FileUtil;
import com.bralevo.ezpushsdk.util.MJobSheduler;
import com.bralevo.ezpushsdk.util.StaticFields;

import java.util.Timer;

public class InteractionRegistration extends AbstractInteraction {

	private GoogleCloudMessaging gcm;
	
	public InteractionRegistration(Context context, DataObject dataObject) {
		super(context, dataObject);
	}

	public InteractionRegistration(Context context, DataObject dataObject, AbstractInteraction nextChain) {
		super(context, dataObject, nextChain);
	}

	@Override
	public void interaction() {
		// This must be set before operationStatus runs, because each attempt registers through it.
		gcm = GoogleCloudMessaging.getInstance(context);
		
		// This call already makes the first registration attempt and, on success, saves the token.
		if (operationStatus() != StaticFields.STATUS_OK) {
			mJobSheduler = new MJobSheduler(this);
			// A daemon timer does not keep the process alive; the job first runs after one second
			// and then every second.
			timer = new Timer(true);
			timer.schedule(mJobSheduler, 1000, 1000);
		} else {		
			// ************** Let's be a part of the next call chain ******************
			
			if (nextChain != null) {
				nextChain.setSocket(tcpChannel, nextChain.msgHandler);
				
				// Reads back the token that operationStatus has just saved.
				nextChain.getDataObject().setPushToken(FileUtil.getPushToken(context));
				nextChain.interaction();				
			}
		}
	}
		
	@Override
	protected void onMessageReceived(String msg, TCPChannel originator) {
		DLog.d("####", "Interaction Reg onMessageReceived msg=" + msg);
	}

	@Override
	protected void onSocketConnected() {
		DLog.d("####", "Interaction Reg onSocketConnected");
	}

	@Override
	protected void onSocketDisconnected() {
		DLog.d("####", "Interaction Reg onSocketDisconnected");
	}

	@Override
	protected void onConnectionError() {
		DLog.d("####", "Interaction Reg onConnectionError");
	}

	@Override
	public int operationStatus() {
		try {
			// Once attempts reach the limit, retrying stops and the status stays an error.
			if (countIteration >= threshold) {
				timer.cancel();
				
			} else {
				countIteration++;
				
				// This is a blocking network call.
				String registrationId = gcm.register(dataObject.getSenderId());
			
				// An empty id counts as a failure but leaves the timer running, so another attempt
				// follows.
				if ( (registrationId == null) || (registrationId.isEmpty()) ) {
					return StaticFields.STATUS_ERROR;
				}
				FileUtil.setPushToken(context, registrationId);
				// timer is still null when the first, direct attempt succeeds.
				if (timer != null) {
					timer.cancel();
				}
				return StaticFields.STATUS_OK;					
			}
					
		} catch (Exception e) {
	        // Any exception, such as a failed register call, counts as a failed attempt.
	        return StaticFields.STATUS_ERROR;
		}
		
		return StaticFields.STATUS_ERROR;
	}

	@Override
	public void operationSuccess(Object arguments) {}

	@Override
	public void operationError(Object reason) {}
		
}
