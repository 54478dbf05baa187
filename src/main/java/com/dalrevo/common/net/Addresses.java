/*
 * Static helpers that classify addresses as loopback, local or remote and read addresses from
 * network interfaces. Local checks are cached per address, and the String overloads resolve the
 * host first, wrapping UnknownHostException in RuntimeException. The locality comparator builds on
 * isLocal and isLoopback to rank addresses, and HostAndPort uses it to choose among resolved
 * addresses.
 */
package com.dalrevo.common.net;

import com.dalrevo.common.util.Preconditions;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import net.jodah.expiringmap.ExpirationPolicy;
import net.jodah.expiringmap.ExpiringMap;

public final class Addresses {
	
	private Addresses() {}
	
	private static final Comparator<InetAddress> LOCALITY_COMPARATOR =
			new LocalityComparator();
	
	/**
	 * An entry expires 600 seconds after it is stored, however often it is read, so changes to the
	 * interfaces show up within ten minutes.
	 */
	private static final ConcurrentMap<InetAddress, Boolean> LOCAL_ADDRESS_CACHE =
			ExpiringMap.builder()
					.expiration(600L, TimeUnit.SECONDS)
					.expirationPolicy(ExpirationPolicy.CREATED)
					.build();
	
	public static Comparator<InetAddress> localityComparator() {
		return LOCALITY_COMPARATOR;
	}
	
	public static boolean isLoopback(InetAddress address) {
		Preconditions.checkNotNull(address);
		return address.isLoopbackAddress();
	}
	
	public static boolean isLoopback(String host) {
		Preconditions.checkNotNull(host);
		try {
			return isLoopback(InetAddress.getByName(host));
		} catch (UnknownHostException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static boolean isLocal(InetAddress address) {
		Preconditions.checkNotNull(address);
		Boolean isLocal = LOCAL_ADDRESS_CACHE.get(address);
		if (isLocal != null) {
			return isLocal;
		}
		try {
			// Local means the wildcard address or an address bound to some interface of this host;
			// getByInetAddress returns null when no interface has it.
			isLocal = address.isAnyLocalAddress()
					|| NetworkInterface.getByInetAddress(address) != null;
			LOCAL_ADDRESS_CACHE.put(address, isLocal);
			return isLocal;
		} catch (SocketException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static boolean isLocal(String host) {
		Preconditions.checkNotNull(host);
		try {
			return isLocal(InetAddress.getByName(host));
		} catch (UnknownHostException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static boolean isRemote(InetAddress address) {
		Preconditions.checkNotNull(address);
		return !isLocal(address);
	}
	
	public static boolean isRemote(String host) {
		Preconditions.checkNotNull(host);
		try {
			return isRemote(InetAddress.getByName(host));
		} catch (UnknownHostException e) {
			throw new RuntimeException(e);
		}		
	}
	
	/**
	 * Only an InetSocketAddress carries an InetAddress, so any other type yields null; an
	 * unresolved InetSocketAddress also yields null from getAddress.
	 */
	public static InetAddress toInetAddress(SocketAddress address) {
		if (address == null) {
			return null;
		}
		if (address instanceof InetSocketAddress) {
			InetSocketAddress inetAddress = (InetSocketAddress) address;
			return inetAddress.getAddress();
		}
		return null;
	}

	/**
	 * Returns the first non-null address in the interface's enumeration order, or null if there is
	 * none.
	 */
	public static InetAddress getInetAddress(NetworkInterface networkInterface) {
		Preconditions.checkNotNull(networkInterface);
		Enumeration<InetAddress> enumeration = networkInterface.getInetAddresses();
		while (enumeration.hasMoreElements()) {
			InetAddress inetAddress = enumeration.nextElement();
			if (inetAddress != null) {
				return inetAddress;
			}
		}
		return null;
	}
	
	public static InetAddress getInet4Address(NetworkInterface networkInterface) {
		Preconditions.checkNotNull(networkInterface);
		Enumeration<InetAddress> enumeration = networkInterface.getInetAddresses();
		while (enumeration.hasMoreElements()) {
			InetAddress inetAddress = enumeration.nextElement(); 
			if (inetAddress instanceof Inet4Address) {
				return inetAddress;
			}
		}
		return null;
	}
	
	public static InetAddress getInet4BroadcastAddress(NetworkInterface networkInterface) {
		Preconditions.checkNotNull(networkInterface);
		// Only the first IPv4 address is used. Its broadcast address is returned even when it is
		// null, for example on a point-to-point link, and no later address is tried.
		for (InterfaceAddress address: networkInterface.getInterfaceAddresses()) {
			InetAddress inetAddress = address.getAddress();
			if (inetAddress instanceof Inet4Address) {
				return address.getBroadcast();
			}
		}
		return null;
	}
	
	public static Set<NetworkInterface> availableInterfaces()
			throws SocketException {		
		Set<NetworkInterface> networkInterfaces = new HashSet<>();
		Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
		while (enumeration.hasMoreElements()) {
			NetworkInterface networkInterface = enumeration.nextElement();
			// Interfaces that are down are skipped; isUp itself may throw SocketException.
			if (networkInterface != null && networkInterface.isUp()) {
				networkInterfaces.add(networkInterface);
			}
		}
		return networkInterfaces;
	}
		
	static class LocalityComparator implements Comparator<InetAddress> {
		@Override
		public int compare(InetAddress x, InetAddress y) {
			return Integer.compare(localityOrder(x), localityOrder(y));
		}
		private static int localityOrder(InetAddress address) {
			return address != null
					? isLocal(address)
							? isLoopback(address)
							? 3
									: 2
									: 1
									: 0;
		}
	}
	
}
