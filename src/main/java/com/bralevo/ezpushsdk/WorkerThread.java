/*
 * Runs one interaction step on its own thread; run calls the wrapped step's interaction method
 * after Thread's default run.
 */
package com.bralevo.ezpushsdk;

import com.bralevo.ezpushsdk.interaction.AbstractInteraction;

public class WorkerThread extends Thread {
    private AbstractInteraction interaction;

    public WorkerThread(AbstractInteraction interaction) {
        this.interaction = interaction;
    }

    @Override
    public void run() {
        super.run();
        interaction.interaction();
    }
}
