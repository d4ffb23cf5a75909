/*
 * Opens the channel and creates a server context as the first step of a chain. interaction
 * connects once and, if that yields no channel, schedules an MJobSheduler built on this step on a
 * daemon timer, while operationStatus performs the retries. A createContextResponse carrying a
 * contextId stores it in SessionData and hands the open channel to nextChain, which then runs its
 * own interaction.
 */
package com.bralevo.ezpushsdk.interaction;

import android.content.Context;

import com.bralevo.ezpushsdk.net.TCPChannel;
import com.bralevo.ezpushsdk.util.DLog;
import com.bralevo.ezpushsdk.util.DataObject;
import com.bralevo.ezpushsdk.util.MJobSheduler;
import com.bralevo.ezpushsdk.util.SessionData;
import com.bralevo.ezpushsdk.util.StaticFields;

import java.util.Timer;

import org.json.JSONObject;

public class InteractionConnect extends AbstractInteraction {

    public InteractionConnect(Context context, DataObject object) {
        super(context, object);
    }

    public InteractionConnect(Context context, DataObject object, AbstractInteraction nextChain) {
        super(context, object, nextChain);
    }

    @Override
    public void interaction() {
        try {

            connect();
            if (tcpChannel != null) {
                createContext();
            } else {
                // retry connecting periodically
                mJobSheduler = new MJobSheduler(this);
                // Daemon timer, so it does not keep the process alive; the task first runs after 2
                // s and then every 3 s.
                timer = new Timer(true);
                timer.schedule(mJobSheduler, 2 * 1000L, 3 * 1000L);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each call makes one more connection attempt until countIteration reaches threshold, and the
     * call after that cancels the timer; with threshold 10, calls 1 to 10 try to connect and call
     * 11 cancels. Every path returns STATUS_ERROR.
     */
    @Override
    public int operationStatus() {
        try {
            if (countIteration < threshold) {
                countIteration++;
                connect();
                if (tcpChannel != null) {
                    // Stops retrying before sending, so one successful attempt yields one context
                    // request.
                    timer.cancel();
                    createContext();
                }
            } else {
                try {
                    timer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            timer.cancel();
            return StaticFields.STATUS_ERROR;
        }
        return StaticFields.STATUS_ERROR;
    }

    @Override
    public void operationSuccess(Object merges) {

    }

    @Override
    public void operationError(Object errMessage) {

    }

    private void createContext() {

        // Requests a new server context; later steps read the contextId from the reply through
        // SessionData.
        String toSend = "{\"qualifier\":\"pt.openapi.context/createContextRequest\",\"data\":{\"properties\":null}}";
        if (tcpChannel != null) {
            tcpChannel.write(toSend);
        }
    }

    @Override
    protected void onMessageReceived(String message, TCPChannel originator) {
        try {
            JSONObject obj = new JSONObject(message);
            String q = obj.optString("qualifier");

            // The server's heartbeat is answered with a heartbeat request on the same channel.
            if (q.equals("pt.openapi.context/heartbeatNotification")) {
                tcpChannel.write("{\"qualifier\":\"pt.openapi.context/heartbeatRequest\"}");

            } else if (q.equals("pt.openapi.context/createContextResponse")) {
                // getJSONObject throws when data is missing and optString gives an empty string
                // for a missing contextId, so neither case continues the chain.
                JSONObject data = obj.getJSONObject("data");
                if (data != null) {
                    String contextId = data.optString("contextId");

                    if (contextId != null && !contextId.isEmpty()) {
                        SessionData.getInstance().setCid(contextId);
                        // Requires nextChain; the next step takes over this channel with its own
                        // handler, so further server messages go to it rather than here.
                        nextChain.setSocket(tcpChannel, nextChain.msgHandler);
                        nextChain.interaction();
                    }
                }

            } else {
                // UNKNOWN RESPONSE
                DLog.d("#####", " UNKNOWN MESSAGE: " + message);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onSocketConnected() {
        DLog.d("#####", " onSocketConnected ");
    }

    @Override
    protected void onSocketDisconnected() {
        DLog.d("#####", " onSocketDisconnected ");
    }

    @Override
    protected void onConnectionError() {
        DLog.d("#####", " onConnectionError ");
    }
}
