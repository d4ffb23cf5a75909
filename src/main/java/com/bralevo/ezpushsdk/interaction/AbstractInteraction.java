/*
 * Base for one step of a request chain over a single TCP channel to the push server. A step either
 * opens its own channel with connect, using the address, port and SSL flag in ServerInfo, or takes
 * over one from the previous step through setSocket. Channel callbacks reach the step through its
 * inner MsgHandler, which calls the four abstract handlers a subclass implements. A step ends with
 * lastStep, which kills the channel and sends a broadcast.
 */
package com.bralevo.ezpushsdk.interaction;

import android.content.Context;
import android.content.Intent;

import com.bralevo.ezpushsdk.net.TCPChannel;
import com.bralevo.ezpushsdk.sdk.serverinfo.ServerInfo;
import com.bralevo.ezpushsdk.util.DataObject;
import com.bralevo.ezpushsdk.util.MJobSheduler;
import com.bralevo.ezpushsdk.util.StaticFields;
import com.bralevo.ezpushsdk.util.interfaces.ITimer;

import java.util.Timer;

/*
 * One step of an interaction chain over a TCP channel;
 * a step may hand its socket over to the next one (nextChain).
 */

public abstract class AbstractInteraction implements ITimer {

    /**
     * Request templates filled in order by String.format; values are inserted without escaping,
     * and the location template leaves longitude and latitude unquoted so they go out as JSON
     * numbers.
     */
    protected static final String MSG_REGISTER_DEVICE_REQUEST = "{\"qualifier\":\"pt.openapi.push.devreg/registerDevice/1.0\",\"contextId\":\"%s\",\"data\":{\"_id\":{\"hwid\":\"%s\",\"applicationId\":\"%s\"},\"pushToken\":\"%s\",\"platform\":2}}";
    protected static final String MSG_UPDATE_USER_ID = "{\"qualifier\":\"pt.openapi.push.devreg/updateUserId\",\"contextId\":\"%s\",\"data\":{\"deviceRegistrationId\":{\"hwid\":\"%s\",\"applicationId\":\"%s\"},\"userIdentity\":\"%s\"}}";
    protected static final String MSG_UPDATE_DEVICE_LOCATION = "{\"qualifier\":\"pt.openapi.push.devreg/updateLocation\",\"contextId\":\"%s\",\"data\":{\"hwid\":\"%s\",\"longitude\":%s,\"latitude\":%s}}";
    protected static final String MSG_NOTIFICATION_OPENED = "{\"qualifier\":\"pt.openapi.push/notificationOpened/1.0\",\"contextId\":\"%s\",\"data\":{\"hwid\":\"%s\",\"applicationId\":\"%s\",\"notificationId\":\"%s\"}}";
    /**
     * Only a prefix: it ends after a comma with the outer and data objects still open, so a caller
     * must append the remaining fields and closing braces.
     */
    protected static final String MSG_UPDATE_TAG = "{\"qualifier\":\"pt.openapi.push.devreg/updateTags\",\"contextId\":\"%s\",\"data\":{\"deviceRegistrationId\":{\"hwid\":\"%s\",\"applicationId\":\"%s\"},";
    protected Context context;

    protected Timer timer;
    /**
     * Retry counter and its limit for subclasses that poll through a timer; they start at 0 and
     * 10.
     */
    protected int countIteration;
    protected int threshold;
    protected DataObject dataObject;
    protected AbstractInteraction nextChain;
    protected MJobSheduler mJobSheduler;
    protected ITimer iTimer;

    protected TCPChannel tcpChannel;
    protected MsgHandler msgHandler;

    public AbstractInteraction(Context context, DataObject dataObject) {
        this.dataObject = dataObject;
        this.context = context;
        countIteration = 0;
        threshold = 10;
        msgHandler = new MsgHandler();
    }

    public AbstractInteraction(Context context, DataObject dataObject, AbstractInteraction nextChain) {
        this.dataObject = dataObject;
        this.context = context;
        countIteration = 0;
        threshold = 10;
        this.nextChain = nextChain;
        msgHandler = new MsgHandler();
    }

    public abstract void interaction();

    protected abstract void onMessageReceived(String message, TCPChannel originator);

    protected abstract void onSocketConnected();

    protected abstract void onSocketDisconnected();

    protected abstract void onConnectionError();

    /**
     * Replaces tcpChannel with a new channel wired to this step's handler; if the constructor
     * throws, the error is printed and tcpChannel keeps its old value, null for a fresh step.
     */
    protected void connect() {
        try {
            ServerInfo serverInfo = ServerInfo.getInstance();
            tcpChannel = new TCPChannel(serverInfo.getEZPUSH_SERVER_IP(),
                    serverInfo.getEZPUSH_SERVER_PORT(),
                    serverInfo.isEZPUSH_SSL(), msgHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adopts a channel opened by an earlier step and rebinds its listener, so later callbacks
     * reach this step instead of the previous one.
     */
    public void setSocket(TCPChannel socket, MsgHandler msgHandler) {
        this.tcpChannel = socket;
        this.msgHandler = msgHandler;
        tcpChannel.setListener(msgHandler);
    }

    /**
     * Requires tcpChannel to be set; the broadcast goes out after the channel is killed.
     */
    protected void lastStep() {
        // clean up
        tcpChannel.kill();
        context.sendBroadcast(new Intent(StaticFields.BROADCAST_SERVICE_FILTER));
    }

    protected DataObject getDataObject() {
        return dataObject;
    }

    public void setDataObject(DataObject dataObject) {
        this.dataObject = dataObject;
    }


    public boolean isNeedContext() {
        return true;
    }

    /**
     * Each step creates its own handler in its constructor; the handler forwards every channel
     * callback to the enclosing step's method of the same name.
     */
    class MsgHandler implements TCPChannel.MessageHandler {
        @Override
        public void onMessageReceived(String message, TCPChannel originator) {
            AbstractInteraction.this.onMessageReceived(message, originator);
        }

        @Override
        public void onSocketConnected() {
            AbstractInteraction.this.onSocketConnected();
        }

        @Override
        public void onSocketDisconnected() {
            AbstractInteraction.this.onSocketDisconnected();
        }

        @Override
        public void onConnectionError() {
            AbstractInteraction.this.onConnectionError();
        }
    }
}
