/*
 * Base of a handler chain: each subclass tests the action and either acts or forwards to its next
 * handler.
 */
package com.bralevo.ezpushsdk.sdk.services.handlers;

import android.content.Context;

/**
 * Abstract handler class for the chain of responsibility pattern.
 */
public abstract class AbstractHandler {
    protected AbstractHandler next;

    protected Object data;
    protected Object action;

    protected Context context;

    public AbstractHandler(Context context, Object action) {
        this.context = context;
        this.action = action;
    }

    public abstract void handle(Object data);

    /**
     * Forwards the stored data, so handle must set it first; a null next ends the chain.
     */
    public void next() {
        if (next != null) {
            next.handle(data);
        }
    }
}
