package com.bralevo.ezpushsdk.interaction;

import static org.junit.Assert.assertEquals;

import com.bralevo.ezpushsdk.sdk.serverinfo.ServerInfo;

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

@RunWith(RobolectricTestRunner.class)
public class InteractionConnectTest {

    private static String readFrame(DataInputStream in) throws Exception {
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

    @Test
    public void framesBothWaysAndAnswersHeartbeat() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ServerInfo.getInstance().setEZPUSH_SERVER_IP("127.0.0.1");
            ServerInfo.getInstance().setEZPUSH_SERVER_PORT(server.getLocalPort());
            ServerInfo.getInstance().setEZPUSH_SSL(false);
            InteractionConnect connect = new InteractionConnect(null, null, null);
            connect.interaction();

            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                assertEquals("pt.openapi.context/createContextRequest",
                        new JSONObject(readFrame(in)).getString("qualifier"));

                writeFrame(out, "{\"qualifier\":\"pt.openapi.context/heartbeatNotification\"}");
                assertEquals("{\"qualifier\":\"pt.openapi.context/heartbeatRequest\"}", readFrame(in));
                connect.tcpChannel.kill();
            }
        }
    }
}
