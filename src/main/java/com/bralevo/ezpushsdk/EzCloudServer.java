package com.bralevo.ezpushsdk;

import android.content.Context;

import com.bralevo.ezpushsdk.sdk.EzPushTag;
import com.bralevo.ezpushsdk.sdk.serverinfo.ServerInfo;
import com.bralevo.ezpushsdk.sdk.services.WorkerService;
import com.bralevo.ezpushsdk.util.DLog;
import com.bralevo.ezpushsdk.util.FileUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry point of the SDK. Each public call first checks stored state and the application
 * code. If a precondition fails, the call is only logged and dropped; otherwise the work goes to
 * WorkerService.
 */
public class EzCloudServer {
    private static String TAG = "ezpush";

    /**
     * Registers the client with the stored sender id and application code.
     * If the device is already registered, only its location is updated.
     *
     * @param context - activity object
     */
    private static void clientRegistration(Context context, String userId) {
        // An already registered device is never registered again here; only its location is sent.
        if (FileUtil.isRegistered(context)) {
            updateDeviceLocation(context);
        } else {
            // Both stored values must be non-empty before registration starts; an empty one only
            // logs.
            if (FileUtil.getSenderId(context).isEmpty() ||
                    FileUtil.getApplicationCode(context).isEmpty()) {
                DLog.d(TAG, "Must get sender id from google developer console");
            } else {
                WorkerService.clientRegistration(context, userId);
            }
        }
    }

    /**
     * This method allow you bind current device location to ezPush server
     *
     * @param context - activity object
     */
    private static void updateDeviceLocation(Context context) {
        WorkerService.updateDeviceLocation(context);
    }

    /**
     * Attaches the given user id to the current device on the server side.
     * The device must be registered and the application code defined.
     *
     * @param userId  - unique id for register user
     * @param context - activity object
     */
    public static void setUserIdentity(Context context, String userId) {
        // Nothing is sent for an unregistered device; the user id is simply dropped, not kept for
        // later.
        if (!FileUtil.isRegistered(context)) {
            DLog.d(TAG, "At first need call clientRegistration method");
        } else {
            if (FileUtil.getApplicationCode(context).isEmpty()) {
                DLog.d(TAG, "Must define application code from ezPush console");
            } else {
                WorkerService.userIdentity(context, userId);
            }
        }
    }

    /**
     * Notification opened operation. This operation should be called to track if notification is open.
     * The device must be registered and the application code defined.
     *
     * @param notificationId
     * @param context        - activity object
     */
    public static void notificationOpened(Context context, String notificationId) {
        if (!FileUtil.isRegistered(context)) {
            DLog.d(TAG, "At first need call initApplication method");
        } else {
            if (FileUtil.getApplicationCode(context).isEmpty()) {
                DLog.d(TAG, "Must define application code from ezPush console");
            } else {
                WorkerService.notificationOpened(context, notificationId);
            }
        }
    }

    /**
     * If device token has expired for some reason, need to apply new token.
     * This operation is called from the class
     * which extends InstanceIDListenerService.
     * No need to call in manually.
     *
     * @param context - activity object
     */
    public static void refreshToken(Context context) {
        // Unlike the other calls, this skips the isRegistered check, so a registered device also
        // registers again with the new token.
        if (FileUtil.getSenderId(context).isEmpty() ||
                FileUtil.getApplicationCode(context).isEmpty()) {
            DLog.d(TAG, "Must get sender id from google developer console and applicationCode from EzPush admin console");
        } else {
            // An empty user id is passed here, not the one given to initApplication.
            WorkerService.clientRegistration(context, "");
        }
    }

    /**
     * Joins the asset's lines without line breaks, which JSON parsing tolerates. Read or parse
     * failures are only printed and leave ServerInfo as it was. The asset is closed either way.
     */
    private static void loadConfiguration(Context context, String confFileName) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(confFileName)))) {
            String mLine;
            StringBuilder config = new StringBuilder();
            while ((mLine = reader.readLine()) != null) {
                config.append(mLine);
            }
            JSONObject json = new JSONObject(config.toString());
            init(json);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys are read and applied in order. A missing or mistyped key throws there, so fields set
     * before it keep the new values and later ones keep their old values. EZPUSH_SERVER_PORT may
     * also be a numeric string such as "443", which getInt converts.
     */
    private static void init(JSONObject jsonObject) {
        try {
            ServerInfo serverInfo = ServerInfo.getInstance();
            String serverIp = jsonObject.getString("EZPUSH_SERVER_IP");
            serverInfo.setEZPUSH_SERVER_IP(serverIp);
            int serverPort = jsonObject.getInt("EZPUSH_SERVER_PORT");
            serverInfo.setEZPUSH_SERVER_PORT(serverPort);
            boolean ssl = jsonObject.getBoolean("EZPUSH_SSL");
            serverInfo.setEZPUSH_SSL(ssl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Init application with all of required parameters.
     * Loads the server configuration, stores the application code and sender id
     * and runs clientRegistration. If the device is already registered,
     * only its location is updated.
     *
     * @param context         - activity object
     * @param applicationCode - unique application code should be taken from control panel
     * @param senderId        - Sender ID from google developer console
     * @param userId          - unique id for register user
     */
    public static void initApplication(Context context, String applicationCode, String senderId, String userId) {
        // A null or empty value for either argument is rejected before any configuration is loaded
        // or stored.
        if (applicationCode == null || applicationCode.isEmpty() || senderId == null || senderId.isEmpty()){
            DLog.d(TAG,"Must get sender id from google developer console and applicationCode from EzPush admin console");
        } else {
            // Configuration is reloaded on every init, so even a registered device talks to the
            // server named in the asset.
            loadConfiguration(context, "serverprod");
            // For a registered device the new application code and sender id are not stored; the
            // earlier ones stay in effect.
            if (FileUtil.isRegistered(context)) {
                updateDeviceLocation(context);
            } else {
                FileUtil.setApplicationCode(context, applicationCode);
                FileUtil.setSenderId(context, senderId);
                // Null becomes "" so later isEmpty checks on the user id cannot throw.
                if (userId == null) {
                    userId = "";
                }
                clientRegistration(context, userId);
            }

        }

    }

    /**
     * Update tag on EzPush server.
     * Only tags with key, type and value all set are sent.
     *
     * @param context - activity object
     * @param listTags
     */
    public static void tagUpdate(Context context, List<EzPushTag> listTags) {
        if (!FileUtil.isRegistered(context)) {
            DLog.d(TAG, "At first need call initApplication method");
        } else {
            if (FileUtil.getApplicationCode(context).isEmpty()) {
                DLog.d(TAG, "Must define application code from ezPush console");
            } else {
                // Tags with a null or empty key, type or value are skipped silently. count
                // advances only for accepted tags, so array indexes stay contiguous. For example,
                // three tags where the second has no value give a two-element array.
                int count = 0;
                JSONArray array = new JSONArray();
                for (EzPushTag obj : listTags) {
                    try {
                        JSONObject jo = new JSONObject();
                        if (obj.getKey() != null && !obj.getKey().isEmpty()) {
                            jo.put("key", obj.getKey());
                            if (obj.getType() != null && !obj.getType().isEmpty()) {
                                jo.put("type", obj.getType());
                                if (obj.getValue() != null && !obj.getValue().isEmpty()) {
                                    jo.put("value", obj.getValue());
                                    array.put(count++, jo);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // An empty list, or one where every tag was skipped, sends nothing.
                if (count > 0) {
                    WorkerService.updateTag(context, array.toString());
                } else {
                    DLog.d(TAG, "Operation update tag not executed. All fields of EzPushTag object must be initialized");
                }
            }
        }
    }

}
