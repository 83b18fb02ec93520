/*
 * Looks up the device's IPv4 address by walking the network interfaces and their addresses in the
 * order the platform lists them. It returns the first non-loopback IPv4 one.
 */
package com.prilavel.app;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetUtil {
    /**
     * The device's own IPv4 address as text, or "" when it has none besides loopback.
     */
    public static String getLocalIpV4Address(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure to list the interfaces is only printed, and the method goes on to return
            // "".
            e.printStackTrace();
        }
        return "";
    }
}
