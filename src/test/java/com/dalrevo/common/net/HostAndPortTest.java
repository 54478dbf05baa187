/*
 * Checks parsing, printing and equality of host and port pairs, the errors for malformed input,
 * and the loopback, local and remote checks on addresses.
 */
package com.dalrevo.common.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

class HostAndPortTest {

	@Test
	void parsesPrintsAndComparesHostAndPort() {
		HostAndPort parsed = HostAndPort.parse("127.0.0.1:1900");

		assertEquals(new HostAndPort("127.0.0.1", 1900), parsed);
		assertNotEquals(new HostAndPort("127.0.0.1", 1901), parsed);
		assertEquals("127.0.0.1:1900", parsed.toString());
		// The port is taken after the last colon, so an unbracketed IPv6 host such as ::1 keeps
		// its own colons.
		assertEquals(new HostAndPort("::1", 80), HostAndPort.parse("::1:80"));
		assertEquals(new HostAndPort("localhost", 8080), HostAndPort.parseUri("http://localhost:8080/a"));
		assertEquals("127.0.0.1", new HostAndPort("127.0.0.1", 1).toInetAddress().getHostAddress());
	}

	@Test
	void refusesMalformedValues() {
		// Missing ports and empty input raise IllegalArgumentException, while a non-numeric port
		// raises NumberFormatException.
		assertThrows(IllegalArgumentException.class, () -> HostAndPort.parse("localhost"));
		assertThrows(NumberFormatException.class, () -> HostAndPort.parse("localhost:http"));
		assertThrows(IllegalArgumentException.class, () -> HostAndPort.parse(""));
		// A URI without an explicit port is refused rather than given a default.
		assertThrows(IllegalArgumentException.class, () -> HostAndPort.parseUri("http://localhost/a"));
	}

	@Test
	void tellsLoopbackAndLocalAddresses() throws Exception {
		assertTrue(Addresses.isLoopback("127.0.0.1"));
		assertFalse(Addresses.isLoopback("192.0.2.1"));
		assertTrue(Addresses.isLocal("127.0.0.1"));
		assertTrue(Addresses.isLocal("0.0.0.0"));
		assertTrue(Addresses.isRemote(InetAddress.getByName("192.0.2.1")));
		// The comparator orders loopback after a remote address.
		assertTrue(Addresses.localityComparator().compare(InetAddress.getByName("127.0.0.1"), InetAddress.getByName("192.0.2.1")) > 0);
	}
}
