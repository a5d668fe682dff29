/*
 * Static helpers for wall-clock milliseconds, little-endian int to dotted IPv4 text, and finding a
 * non-loopback IPv4 address.
 */
package com.jalbemex.location.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Time and address helpers of the positioning code.
 */
public class UtilLoc {

	public static long getUtcTime() {
		// currentTimeMillis counts from the epoch in UTC, so no time zone conversion is needed.
		return System.currentTimeMillis();
	}

	/**
	 * An IPv4 address as Wi-Fi reports it (least significant byte first) in dotted form: 0x0100A8C0
	 * gives "192.168.0.1".
	 */
	public static String intToIp(int ip) {
		// Each byte is masked with 0xFF because >> keeps the sign; an address ending in .200 is a
		// negative int, and the mask still yields 200.
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	/**
	 * @return the first IPv4 address of a network interface other than loopback, or null
	 */
	public static String getLocalIpAddress() {
		try {
			// A null enumeration of interfaces makes Collections.list throw NullPointerException,
			// which is caught below and gives null.
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException | NullPointerException e) {
			return null;
		}
		return null;
	}
}
