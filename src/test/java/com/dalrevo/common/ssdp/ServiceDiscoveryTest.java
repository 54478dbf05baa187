/*
 * Starts a ServiceDiscovery for one service type on a free port. A peer then sends NOTIFY messages
 * and an M-SEARCH response to it over loopback, and the test checks which listener callbacks fire
 * and in what order. After close, it checks that the port can be bound again.
 */
package com.dalrevo.common.ssdp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.dalrevo.common.http.HttpEncoder;
import com.dalrevo.common.net.Addresses;
import com.dalrevo.common.net.HostAndPort;
import com.dalrevo.common.net.MulticastParty;

/**
 * ServiceDiscovery.run() sends on every interface that is up, so this test runs only where
 * loopback is the only one: the README's test command runs the tests in such a network namespace.
 */
class ServiceDiscoveryTest {

	private static final String TYPE = "urn:test:service:1";

	@Test
	void deliversNotificationsAndSearchResponsesOfItsType() throws Exception {
		// Any interface besides loopback skips the test instead of failing it.
		for (NetworkInterface networkInterface : Addresses.availableInterfaces()) {
			assumeTrue(networkInterface.isLoopback(), "an interface other than loopback is up");
		}

		// Binding to port 0 and closing at once yields a port left free for the discovery socket.
		int port;
		try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			port = probe.getLocalPort();
		}
		HostAndPort group = new HostAndPort("239.255.255.250", port);
		InetSocketAddress target = new InetSocketAddress("127.0.0.1", port);

		BlockingQueue<String> events = new LinkedBlockingQueue<>();
		ServiceDiscovery discovery = new ServiceDiscovery(group, TYPE);
		// Each callback records its kind and the full service description, so the assertions check
		// order as well as content.
		discovery.addListener(new ServiceDiscovery.Listener() {
			@Override
			public void serviceAlive(ServiceDiscovery.Event event) {
				events.add("alive " + describe(event.getService()));
			}

			@Override
			public void serviceUpdate(ServiceDiscovery.Event event) {
				events.add("update " + describe(event.getService()));
			}

			@Override
			public void serviceByebye(ServiceDiscovery.Event event) {
				events.add("byebye " + describe(event.getService()));
			}
		});
		discovery.run();

		SsdpService service = new SsdpService(TYPE, "uuid:1::" + TYPE, "http://127.0.0.1:8080/d.xml", "7");
		// A service of another type is sent first; the empty poll at the end shows it raises no
		// event.
		SsdpService other = new SsdpService("urn:test:other:1", "uuid:2", null, null);
		HttpEncoder encoder = new HttpEncoder();
		try (MulticastParty peer = MulticastParty.create(InetAddress.getLoopbackAddress(), 0)) {
			peer.send(encoder.encodeRequest(SsdpMessages.createNotifyAlive(group, other)), target);
			peer.send(encoder.encodeRequest(SsdpMessages.createNotifyAlive(group, service)), target);
			peer.send(encoder.encodeRequest(SsdpMessages.createNotifyUpdate(group, service)), target);
			peer.send(encoder.encodeRequest(SsdpMessages.createNotifyByebye(group, service)), target);
			// A search response for the service is reported as alive.
			peer.send(encoder.encodeResponse(SsdpMessages.createMSearchResponse(service)), target);

			String described = describe(service);
			assertEquals("alive " + described, events.poll(5, TimeUnit.SECONDS));
			assertEquals("update " + described, events.poll(5, TimeUnit.SECONDS));
			assertEquals("byebye " + described, events.poll(5, TimeUnit.SECONDS));
			assertEquals("alive " + described, events.poll(5, TimeUnit.SECONDS));
			// After the four expected events, nothing more arrives within 200 ms.
			assertNull(events.poll(200, TimeUnit.MILLISECONDS));
		} finally {
			// Runs even when an assertion fails, so the port is released for the check below.
			discovery.close();
		}

		// a socket closed while its thread waits in receive lets go of the port once that thread leaves
		DatagramSocket rebound = null;
		// Up to 100 tries, 20 ms apart, give the receiving thread about two seconds to let go of
		// the port.
		for (int i = 0; rebound == null && i < 100; i++) {
			try {
				rebound = new DatagramSocket(port);
			} catch (BindException e) {
				Thread.sleep(20);
			}
		}
		assertNotNull(rebound, "the port stays taken after close()");
		rebound.close();
	}

	private static String describe(SsdpService service) {
		// Joining all four fields makes events match only when type, name, location and identity
		// all agree.
		return service.type() + " " + service.name() + " " + service.location() + " " + service.identity();
	}
}
