package com.evlerix.qtest.automation.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.UUID;

/**
 * Facts about the machine: its addresses, name and operating system.
 */
public final class Systems {

	private Systems() {
	}

	public static boolean isWindows() {
		return OperatingSystem.current() == OperatingSystem.WINDOWS;
	}

	/**
	 * True when the address is one of this machine's (loopback included).
	 */
	public static boolean isLocalIpAddress(String ipAddress) {
		try {
			InetAddress address = InetAddress.getByName(ipAddress);
			return address.isLoopbackAddress() || address.isAnyLocalAddress() || NetworkInterface.getByInetAddress(address) != null;
		} catch (UnknownHostException e) {
			return false;
		} catch (SocketException e) {
			return false;
		}
	}

	/**
	 * The first IPv4 address of an interface that is up and not loopback; the loopback address if
	 * there is none.
	 */
	public static String getFirstLocalNonLoopbackIpAddress() throws SocketException {
		for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (!networkInterface.isUp() || networkInterface.isLoopback()) {
				continue;
			}
			for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
				if (address.getAddress().length == 4 && !address.isLoopbackAddress()) {
					return address.getHostAddress();
				}
			}
		}
		return InetAddress.getLoopbackAddress().getHostAddress();
	}

	public static String getLocalhostNameOrRandomNameIfNotFound() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "host-" + UUID.randomUUID().toString().substring(0, 8);
		}
	}

	/**
	 * The hardware address of the interface holding the given address, as AA-BB-..., or an empty
	 * string when there is none.
	 */
	public static String getMacAddress(String ipAddress) {
		try {
			NetworkInterface networkInterface = NetworkInterface.getByInetAddress(InetAddress.getByName(ipAddress));
			byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
			if (mac == null) {
				return "";
			}
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < mac.length; i++) {
				builder.append(String.format(i == 0 ? "%02X" : "-%02X", mac[i]));
			}
			return builder.toString();
		} catch (UnknownHostException e) {
			return "";
		} catch (SocketException e) {
			return "";
		}
	}
}
