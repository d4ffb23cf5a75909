/*
 * On a token refresh, passes the application context to EzCloudServer.refreshToken, which
 * re-registers with an empty user id if sender id and application code are stored.
 */
package com.bralevo.ezpushsdk.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.bralevo.ezpushsdk.EzCloudServer;

public class RefreshIntentService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        refreshAllTokens();
    }

    private void refreshAllTokens() {
        EzCloudServer.refreshToken(getApplicationContext());
    }
}
