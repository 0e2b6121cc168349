/*
 * Scans the device's network interfaces for an address to report.
 */
package com.sunmi.printerhelper.activity.cb;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Utilidades de rede.
 */
public class Utils {

    /**
     * Primeiro endereço não-loopback do aparelho (IPv4 ou IPv6 conforme useIPv4), ou "" se não
     * houver.
     */
    public static String getIPAddress(boolean useIPv4) {
        // Returns the first non-loopback address of the wanted family in interface order; useIPv4
        // false accepts any non-IPv4 address, that is IPv6. Any exception, including a null list
        // from getNetworkInterfaces, ends in "".
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (addr.isLoopbackAddress())
                        continue;
                    if (useIPv4 == (addr instanceof Inet4Address))
                        return addr.getHostAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
