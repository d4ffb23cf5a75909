package com.bralevo.ezpushsdk.net;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bralevo.ezpushsdk.util.DLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * This class is responsible for the tcp connection between Client and Server.
 * An object of this class is a running listener in a separate thread for Server data.
 */
public class TCPChannel extends Thread {

    private static final String TAG = "ezPush";
    
    /**
     * Port of the remote server
     */
    private final int port;
    /**
     * Address of the remote server
     */
    private final String address;
    /**
     * Flag that indicate the state of the listener
     */
    private volatile boolean isRunning = false;
    /**
     * Message handler callback
     */
    private MessageHandler listener;
    /**
     * Socket given to this thread to listen and use for sending messages.
     */
    private Socket socket;
    
    private final boolean useSSL;

    /**
     * TCPChannel constructor
     *
     * @param address  - data source ip address
     * @param port     - data source port
     * @param useSSL   - whether an SSL socket is used
     * @param listener - data source listener
     * @throws Exception
     */
    public TCPChannel(String address, int port, boolean useSSL, MessageHandler listener) throws Exception {
        this.address  = address;
        this.port     = port;
        this.useSSL   = useSSL;
        
        this.listener = listener;

        // The connection is opened synchronously before the reader thread starts. Listener
        // callbacks fire on the constructing thread. On failure the constructor throws and no thread
        // starts. The flag is set here, so a kill before run() starts is not undone.
        this.socket = createConnection(address, port);
        
        isRunning = true;
        this.start();
    }
    
    private Socket createConnection(String ip, int port) throws IOException {
        try {
        	if (useSSL) {
	            // Create SSL socket
	        	SSLSocketFactory socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
	        	SSLSocket sslSocket = (SSLSocket) socketFactory.createSocket(ip, port);
	        	// The server's certificate must name the host connected to.
	        	SSLParameters sslParameters = sslSocket.getSSLParameters();
	        	sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
	        	sslSocket.setSSLParameters(sslParameters);
	        	socket = sslSocket;
        	} else {
        		// address and ip hold the same value, since the constructor passes its own
        		// address.
        		socket = new Socket(address, port);
        	}
        	
        	// Notify the listener about the established connection
            listener.onSocketConnected();

            return socket;
        } catch (Exception e) {
        	listener.onConnectionError();
        	
            DLog.e(this.getClass().toString(), "Exception while creating context: " + e);
            
            throw e;
        }
     }

    public boolean isRunning() {
        return isRunning;
    }
    
    /**
     * Kills the Data source running thread
     */
    public void kill() {
    	// The flag is cleared before closing. The blocked read then fails, and the loop exits
    	// instead of reporting the message.
    	isRunning = false;
        
        try {
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Main method of this class - reads incoming data from data source.
     * Each message is preceded by a 4-byte big-endian length.
     */
    @Override
    public void run() {
        while (isRunning && socket.isConnected()) {
            try {
                // readFully waits for the rest of a header or payload split across segments.
                DataInputStream input = new DataInputStream(socket.getInputStream());
                byte[] lengthBytes = new byte[4];
                // End of stream: the server closed the connection
                if (input.read(lengthBytes, 0, 1) < 0) {
                    break;
                }
                input.readFully(lengthBytes, 1, 3);

                // Big-endian frame length, e.g. bytes 00 00 01 2C give 300.
                int dataLength = ByteBuffer.wrap(lengthBytes).getInt();

                int maxBuf = 12 * 1024;
                // Only lengths from 1 to 12287 are read. Other lengths cause a 10 ms pause before
                // the next header is read.
                if (dataLength > 0 && dataLength < maxBuf) {
                    byte[] buffer = new byte[dataLength];
                    input.readFully(buffer);
                    // The payload is decoded with the platform default charset, matching getBytes
                    // in write.
                    String dataIn = new String(buffer);
                    
                    DLog.d("#####", address + " Reading: " + dataIn);

                    if (!TextUtils.isEmpty(dataIn)) {
                        // Rechecked so no message reaches the listener after kill.
                        if (isRunning) {
                            listener.onMessageReceived(dataIn, this);
                        }
                    } else {
                        SystemClock.sleep(10);
                    }
                } else {
                    SystemClock.sleep(10);
                }
            } catch (IOException ex) {
                // A failed read, such as a reset connection, ends the loop like end of stream.
                DLog.e(TAG, ex.getMessage());
                break;
            }
        }
        
		try {
			socket.close();
			
			// This fires when the loop ends by end of stream or disconnect, not after kill: a step
			// that ends itself with lastStep has reported already.
			if (isRunning) {
				listener.onSocketDisconnected();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public void write(String msg) {
		DLog.d("#####", address + " Sending: " + msg);
		
		try {
	        if (socket.isConnected() ) {
	        	byte[] data = msg.getBytes();
		        // The prefix counts encoded bytes, not characters, e.g. "abc" gives 00 00 00 03.
		        byte[] length = ByteBuffer.allocate(4).putInt(data.length).array();

	            socket.getOutputStream().write(length);
	        	socket.getOutputStream().write(data);
	            socket.getOutputStream().flush();
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}    

    public MessageHandler getListener() {
		return listener;
	}

	public void setListener(MessageHandler listener) {
		this.listener = listener;
	}

	public Socket getSocket() {
		return socket;
	}

	public void setSocket(Socket socket) {
		this.socket = socket;
	}

	public interface MessageHandler {
        void onMessageReceived(String line, TCPChannel originator);
        
        void onSocketConnected();
        
        void onSocketDisconnected();
        
        void onConnectionError();
        
    }
}
