// Stand-in for Google Play services' InstanceIDListenerService, which no registry reached here
// serves: the Service whose onTokenRefresh() Play services call when the token changes.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
