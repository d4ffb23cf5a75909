// Stand-in for the ezPush server, which can't be had here: a small working server on the address
// and port that the asset serverprod names. Frames both ways are a 4-byte big-endian length, then
// the JSON text. It hands out contexts, keeps the devices that register (by hwid and application
// id) with what later requests carry for them, and answers each request with data.code 0, or a
// non-zero code for an unknown context or device.
package ezpush.server;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EzPushServer {
    public static final int OK = 0;
    public static final int UNKNOWN_CONTEXT = 1;
    public static final int UNKNOWN_DEVICE = 2;
    public static final int UNKNOWN_REQUEST = 3;

    private static ServerSocket serverSocket;
    private static final Set<String> contexts = new HashSet<>();
    private static final Map<String, JSONObject> devices = new HashMap<>();

    /** Listens where serverprod points the SDK, once per process. */
    public static synchronized void start(Context context) throws IOException, JSONException {
        if (serverSocket != null) {
            return;
        }
        try (InputStream in = context.getAssets().open("serverprod")) {
            JSONObject conf = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            serverSocket = new ServerSocket(conf.getInt("EZPUSH_SERVER_PORT"), 50,
                    InetAddress.getByName(conf.getString("EZPUSH_SERVER_IP")));
        }
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread connection = new Thread(() -> serve(socket));
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** What the server holds for a device, or null for one never registered. */
    public static synchronized JSONObject device(String hwid, String applicationId) {
        return devices.get(hwid + "/" + applicationId);
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                JSONObject reply = answer(new JSONObject(new String(frame, StandardCharsets.UTF_8)));
                if (reply != null) {
                    byte[] data = reply.toString().getBytes(StandardCharsets.UTF_8);
                    out.writeInt(data.length);
                    out.write(data);
                    out.flush();
                }
            }
        } catch (IOException | JSONException e) {
            // The client closed the connection or sent what is not JSON.
        }
    }

    private static synchronized JSONObject answer(JSONObject request) throws JSONException {
        String qualifier = request.getString("qualifier");
        if (qualifier.equals("pt.openapi.context/createContextRequest")) {
            String contextId = UUID.randomUUID().toString();
            contexts.add(contextId);
            return new JSONObject().put("qualifier", "pt.openapi.context/createContextResponse")
                    .put("data", new JSONObject().put("contextId", contextId));
        }
        if (qualifier.equals("pt.openapi.context/heartbeatRequest")) {
            return null;
        }
        return new JSONObject().put("qualifier", qualifier)
                .put("data", new JSONObject().put("code", store(qualifier, request)));
    }

    private static int store(String qualifier, JSONObject request) throws JSONException {
        if (!contexts.contains(request.optString("contextId"))) {
            return UNKNOWN_CONTEXT;
        }
        JSONObject data = request.getJSONObject("data");
        switch (qualifier) {
            case "pt.openapi.push.devreg/registerDevice/1.0": {
                JSONObject id = data.getJSONObject("_id");
                String key = id.getString("hwid") + "/" + id.getString("applicationId");
                JSONObject device = devices.containsKey(key) ? devices.get(key) : new JSONObject();
                device.put("hwid", id.getString("hwid")).put("applicationId", id.getString("applicationId"));
                for (String field : new String[] {"pushToken", "platform", "userIdentity", "language", "latitude", "longitude"}) {
                    if (data.has(field)) {
                        device.put(field, data.get(field));
                    }
                }
                devices.put(key, device);
                return OK;
            }
            case "pt.openapi.push.devreg/updateUserId":
                return update(data.getJSONObject("deviceRegistrationId"), "userIdentity", data.getString("userIdentity"));
            case "pt.openapi.push.devreg/updateTags":
                return update(data.getJSONObject("deviceRegistrationId"), "tags", data.getJSONArray("tags"));
            case "pt.openapi.push/notificationOpened/1.0": {
                JSONObject device = device(data.getString("hwid"), data.getString("applicationId"));
                if (device == null) {
                    return UNKNOWN_DEVICE;
                }
                if (!device.has("openedNotifications")) {
                    device.put("openedNotifications", new JSONArray());
                }
                device.getJSONArray("openedNotifications").put(data.getString("notificationId"));
                return OK;
            }
            case "pt.openapi.push.devreg/updateLocation": {
                // The request names the hwid alone: every application's registration of it moves.
                int code = UNKNOWN_DEVICE;
                for (JSONObject device : devices.values()) {
                    if (device.getString("hwid").equals(data.getString("hwid"))) {
                        device.put("latitude", data.get("latitude")).put("longitude", data.get("longitude"));
                        code = OK;
                    }
                }
                return code;
            }
            default:
                return UNKNOWN_REQUEST;
        }
    }

    private static int update(JSONObject id, String field, Object value) throws JSONException {
        JSONObject device = device(id.getString("hwid"), id.getString("applicationId"));
        if (device == null) {
            return UNKNOWN_DEVICE;
        }
        device.put(field, value);
        return OK;
    }
}
