/*
 * Immutable host and port pair, parsed from "host:port" or from a URI, or taken from an
 * InetSocketAddress. toInetAddress resolves the host and, when the host is not itself a matching
 * address literal, picks the most local address by the Addresses locality comparator, caching that
 * choice per host for 600 seconds. Equality compares the host string and the port, so a name and
 * its numeric address are unequal.
 */
package com.dalrevo.common.net;

import com.dalrevo.common.util.Equals;
import com.dalrevo.common.util.Preconditions;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import net.jodah.expiringmap.ExpirationPolicy;
import net.jodah.expiringmap.ExpiringMap;

public class HostAndPort {
	
	private final String host;
	
	private final int port;

	private static final ConcurrentMap<String, InetAddress> RESOLVE_CACHE =
			ExpiringMap.builder()
					.expiration(600L, TimeUnit.SECONDS)
					.expirationPolicy(ExpirationPolicy.CREATED)
					.build();
	
	public HostAndPort(String host, int port) {
		Preconditions.checkNotEmpty(host);
		// Only negative ports are rejected here; the upper bound is enforced only when an
		// InetSocketAddress is built.
		Preconditions.checkArgument(port >= 0);
		this.host = host;
		this.port = port; 
	}

	
	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public HostAndPort resolveName() {
		InetAddress address = toInetAddress();
		// Gives a new pair whose host is the chosen address in text form, keeping the port.
		return new HostAndPort(address.getHostAddress(), port);
	}
	
	public static HostAndPort parse(String value) {
		Preconditions.checkNotEmpty(value);
		// Splitting at the last colon lets "::1:80" parse as host "::1" and port 80. A missing or
		// non-numeric port, as in "host:", makes parseInt throw NumberFormatException.
		int k = value.lastIndexOf(':');
		if (k == -1) {
			throw new IllegalArgumentException("Malformed host:port pair: " + value);
		}
		return new HostAndPort(value.substring(0, k), Integer.parseInt(value.substring(k + 1)));
	}
	
	public static HostAndPort parseUri(String uriString) {
		Preconditions.checkNotEmpty(uriString);
		URI uri = null;
		try {
			uri = new URI(uriString);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(
					"Malformed URI: " + uriString, e);
		}
		// A URI with no port gives -1, and one with no host gives null; the constructor's checks
		// reject both.
		return new HostAndPort(uri.getHost(), uri.getPort());
	}
	
	public static HostAndPort of(InetSocketAddress address) {
		Preconditions.checkNotNull(address);
		// getHostString returns the name or literal as given, without a reverse lookup.
		return new HostAndPort(address.getHostString(), address.getPort());
	}
	
	public SocketAddress toSocketAddress() {
		return new InetSocketAddress(host, port);
	}
	
	public InetAddress toInetAddress() {
		InetAddress cachedAddress = RESOLVE_CACHE.get(host);
		if (cachedAddress != null) {
			return cachedAddress;
		}
		InetAddress[] addresses;
		try {
			addresses = InetAddress.getAllByName(host);
		} catch (UnknownHostException e) {
			throw new RuntimeException(e);
		}
		InetAddress mostLocal = null;
		for (InetAddress address: addresses) {
			// When host is already this address literal, the match is returned at once and not
			// cached.
			if (address.getHostAddress().equals(host)) {
				// Trivial case, do not cache.
				return address;
			}
			// The first address always outranks the initial null (rank 0). Because the comparison
			// is strict, ties keep the earlier address.
			if (Addresses.localityComparator().compare(address, mostLocal) > 0) {
				mostLocal = address;
			}
		}
		if (mostLocal != null) {
			RESOLVE_CACHE.put(host, mostLocal);
		}
		return mostLocal;
	}
	
	public static int compareLocality(HostAndPort x, HostAndPort y) {
		// Null sorts before any pair. Otherwise both hosts are resolved and compared by locality
		// rank, which may throw RuntimeException for an unknown host.
		if (x == null) {
			return y == null ? 0 : -1;
		}
		if (y == null) {
			return 1;
		}
		return Addresses.localityComparator().compare(
				x.toInetAddress(), y.toInetAddress());
	}

	@Override
	public String toString() {
		return new StringBuilder(host)
				.append(":")
				.append(Integer.toString(port))
				.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((host == null) ? 0 : host.hashCode());
		result = prime * result + port;
		return result;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof HostAndPort)) {
			return false;
		}
		HostAndPort hostAndPort = (HostAndPort) other;
		return Equals.equals(host, hostAndPort.host)
				&& Equals.equals(port, hostAndPort.port);
	}

}
