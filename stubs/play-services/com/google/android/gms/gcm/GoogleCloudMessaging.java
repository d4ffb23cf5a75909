// Stand-in for Google Play services' GoogleCloudMessaging, which no registry reached here serves:
// only the members that the SDK calls. It hands out registration tokens itself, with no Google
// server behind it.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * Issues a new registration token for the sender each time it is asked.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        // Made locally from the sender id and a UUID; real GCM fetches the token from Google's
        // servers.
        return senderIds[0] + ":" + UUID.randomUUID();
    }
}
