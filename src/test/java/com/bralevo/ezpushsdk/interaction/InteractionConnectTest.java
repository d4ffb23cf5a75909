/*
 * Drives InteractionConnect against a bare loopback ServerSocket that plays the server by hand,
 * with the framing EzPushServer uses: a 4-byte big-endian length from writeInt/readInt, then UTF-8
 * JSON. useServer repoints the process-wide ServerInfo before each connect. interaction() returns
 * while the client keeps running on tcpChannel, which each test ends with kill or waits on with
 * join.
 */
package com.bralevo.ezpushsdk.interaction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.bralevo.ezpushsdk.sdk.serverinfo.ServerInfo;
import com.bralevo.ezpushsdk.util.DataObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InteractionConnectTest {

    private static String readFrame(DataInputStream in) throws Exception {
        // readInt blocks for the 4 length bytes and readFully for exactly that many more, so a
        // frame split across reads still comes back whole.
        byte[] frame = new byte[in.readInt()];
        in.readFully(frame);
        return new String(frame, StandardCharsets.UTF_8);
    }

    private static void writeFrame(DataOutputStream out, String json) throws Exception {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    private static void useServer(int port) {
        ServerInfo.getInstance().setEZPUSH_SERVER_IP("127.0.0.1");
        ServerInfo.getInstance().setEZPUSH_SERVER_PORT(port);
        ServerInfo.getInstance().setEZPUSH_SSL(false);
    }

    @Test
    public void framesBothWaysAndAnswersHeartbeat() throws Exception {
        // Port 0 lets the system choose a free port; a backlog of 1 fits the single client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            useServer(server.getLocalPort());
            InteractionConnect connect = new InteractionConnect(null, null, null);
            connect.interaction();

            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                assertEquals("pt.openapi.context/createContextRequest",
                        new JSONObject(readFrame(in)).getString("qualifier"));

                // A heartbeatNotification from the server must be answered with exactly this
                // heartbeatRequest text.
                writeFrame(out, "{\"qualifier\":\"pt.openapi.context/heartbeatNotification\"}");
                assertEquals("{\"qualifier\":\"pt.openapi.context/heartbeatRequest\"}", readFrame(in));

                // A frame that arrives in two segments is read whole.
                socket.setSoTimeout(5000);
                byte[] heartbeat = "{\"qualifier\":\"pt.openapi.context/heartbeatNotification\"}".getBytes(StandardCharsets.UTF_8);
                out.writeInt(heartbeat.length);
                // Sends 10 bytes, pauses 200 ms, then sends the rest, so the client sees the frame
                // in two pieces.
                out.write(heartbeat, 0, 10);
                out.flush();
                Thread.sleep(200);
                out.write(heartbeat, 10, heartbeat.length - 10);
                out.flush();
                assertEquals("{\"qualifier\":\"pt.openapi.context/heartbeatRequest\"}", readFrame(in));
                connect.tcpChannel.kill();
            }
        }
    }

    @Test
    public void retriesTheConnectionUntilTheServerListens() throws Exception {
        int port;
        // Bound only to learn a free port and closed at once, so the client's first attempts are
        // refused until the server below binds that port again.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        useServer(port);
        InteractionConnect connect = new InteractionConnect(null, null, null);
        connect.interaction();

        try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            // Waits up to 10 seconds for a retry to arrive; otherwise accept throws and the test
            // fails.
            server.setSoTimeout(10000);
            try (Socket socket = server.accept()) {
                assertEquals("pt.openapi.context/createContextRequest",
                        new JSONObject(readFrame(new DataInputStream(socket.getInputStream()))).getString("qualifier"));
                connect.tcpChannel.kill();
            }
        }
    }

    @Test
    public void endsTheNextStepWhenTheConnectionIsReset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            useServer(server.getLocalPort());
            // A real next step with an empty DataObject, whose end shows up as a broadcast.
            InteractionConnect connect = new InteractionConnect(app, null,
                    new InteractionUserIdentity(app, new DataObject()));
            connect.interaction();

            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                readFrame(in);
                writeFrame(new DataOutputStream(socket.getOutputStream()),
                        "{\"qualifier\":\"pt.openapi.context/createContextResponse\",\"data\":{\"contextId\":\"c1\"}}");
                assertEquals("pt.openapi.push.devreg/updateUserId", new JSONObject(readFrame(in)).getString("qualifier"));
                // Linger on with a timeout of 0 makes close send a TCP reset instead of a normal
                // close.
                socket.setSoLinger(true, 0);
            }
            // Waits up to 5 seconds for tcpChannel to finish after the reset.
            connect.tcpChannel.join(5000);
            assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        }
    }
}
