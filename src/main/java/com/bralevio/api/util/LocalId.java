package com.bralevio.api.util;

import com.bralevio.api.system.SystemProperty;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.UUID;

public class LocalId {

	/**
	 * Holds the sorted IPv4 addresses followed by the sorted IPv6 ones, or only the loopback
	 * address when the host reports none, so it is never empty.
	 */
	private static String[] allIpAddrs = null;
	
	private static String[] ip4Addrs = null;
	
	private static String[] ip6Addrs = null;
	
	static {
		TreeSet<String> ip4AddrSet = new TreeSet<String>();
		TreeSet<String> ip6AddrSet = new TreeSet<String>();
		Enumeration<NetworkInterface> enNetInt = null;
		try {
			enNetInt = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException ex) {
			// If the interfaces cannot be listed, the error is printed, both per-family arrays
			// stay empty, and the combined list holds only the loopback fallback.
			ex.printStackTrace();
		}
		if (null != enNetInt) {
			while (enNetInt.hasMoreElements()) {
				NetworkInterface ni = enNetInt.nextElement();
				getIpAddressesFromNetworkInterface(ni, ip4AddrSet, ip6AddrSet);
			}
		}
		ip4Addrs = ip4AddrSet.toArray(new String[0]);
		ip6Addrs = ip6AddrSet.toArray(new String[0]);
		
		ArrayList<String> alIPAddr = new ArrayList<String>();
		alIPAddr.addAll(ip4AddrSet);
		alIPAddr.addAll(ip6AddrSet);
		if (0 >= alIPAddr.size()) {
			alIPAddr.add(Constants.STR_LOOPBACK_ADDRESS);
		}

		allIpAddrs = alIPAddr.toArray(new String[0]);
	}
	
	public static String[] getIpAddresses() {
		return allIpAddrs;
	}

	public static String[] getIp4Addresses() {
		return ip4Addrs;
	}

	public static String[] getIp6Addresses() {
		return ip6Addrs;
	}
	
	/**
	 * The ID is read from SystemProperty on every call rather than cached.
	 */
	public static UUID getNodeId() {
		SystemProperty sp = SystemProperty.getCurrentProperty();
		UUID localId = sp.getNodeId();
		return localId;
	}
	
	public static boolean isLocalIpAddress(String ipAddr) {
		boolean isLocal = false;
		if (null == ipAddr) {
			return isLocal;
		}
		for (String addrWithScopeId : allIpAddrs) {
			String [] tokens = addrWithScopeId.split(Constants.STR_PERCENT);
			String addr = tokens[0];
			if (addr.equals(ipAddr)) {
				isLocal = true;
				break;
			}
		}
		return isLocal;
	}
	
	public static boolean isLocalNodeId(UUID nodeId) {
		boolean isLocal = false;
		if (null == nodeId) {
			return isLocal;
		}
		
		SystemProperty sp = SystemProperty.getCurrentProperty();
		UUID localId = sp.getNodeId();
		isLocal = localId.equals(nodeId);
		return isLocal;
	}

	private static void getIpAddressesFromNetworkInterface(NetworkInterface ni, TreeSet<String> tsIPv4Addr, TreeSet<String> tsIPv6Addr) {
		try {
			// Interfaces that are down are skipped, and so is any interface whose state cannot be
			// read; that error is printed.
			boolean isUp = ni.isUp();
			if (!isUp) {
				return;
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
			return;
		}
		Enumeration<InetAddress> enInetAddr = ni.getInetAddresses();
		while(enInetAddr.hasMoreElements()) {
			InetAddress inetAddr = enInetAddr.nextElement();
			if (inetAddr.isLoopbackAddress()) {
				continue;
			}

			String strAddr = inetAddr.getHostAddress();
			// Only Inet4Address and Inet6Address instances are stored, each in its own set, in the
			// textual form from getHostAddress.
			if (inetAddr instanceof Inet4Address) {
				tsIPv4Addr.add(strAddr);
			}
			else if (inetAddr instanceof Inet6Address) {
				tsIPv6Addr.add(strAddr);
			}
		}
	}
}
