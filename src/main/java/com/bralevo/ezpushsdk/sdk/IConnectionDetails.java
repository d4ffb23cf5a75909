/*
 * Supplies the server host, the port and whether the connection uses SSL.
 */
package com.bralevo.ezpushsdk.sdk;

public interface IConnectionDetails {
    String getServerIp();
    
    int getServerPort();
    
    boolean useSSL();
}
