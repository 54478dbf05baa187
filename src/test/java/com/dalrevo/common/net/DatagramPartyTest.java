/*
 * Sends datagrams over loopback from a MulticastParty to a DatagramParty and checks both ways of
 * receiving. One is a blocking receive with a timeout; the other is a background receiver that
 * hands each datagram to registered listeners. A listener that removes itself during delivery must
 * not disturb the receive.
 */
package com.dalrevo.common.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DatagramPartyTest {

	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	@Test
	void sendsAndReceivesOnLoopbackBlockingAndInBackground() throws Exception {
		// Port 0 lets the system choose a free port, so the target reads the port actually bound.
		try (DatagramParty receiver = DatagramParty.create(LOOPBACK, 0);
				MulticastParty sender = MulticastParty.create(LOOPBACK, 0)) {
			InetSocketAddress target = new InetSocketAddress(LOOPBACK, receiver.socket.getLocalPort());

			// With nothing sent, the 50 ms wait ends with null.
			assertNull(receiver.receive(50));

			// A one-shot listener removes itself while the datagram is handed out.
			receiver.addDatagramListener(new DatagramParty.DatagramListener() {
				@Override
				public void datagramReceived(DatagramParty.DatagramEvent event) {
					receiver.removeDatagramListener(this);
				}
			});
			sender.send("first".getBytes(StandardCharsets.UTF_8), target);
			DatagramPacket datagram = receiver.receive(5000);
			// The returned data must be exactly the five bytes, not a padded buffer.
			assertArrayEquals("first".getBytes(StandardCharsets.UTF_8), datagram.getData());

			BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
			// Listeners run on the background thread, so events reach the test through a blocking
			// queue, and polls time out rather than hang.
			receiver.addDatagramListener(event -> received.add(event.getDatagram().getData()));
			receiver.receiveInBackground();

			sender.send("second".getBytes(StandardCharsets.UTF_8), target);
			sender.send("third".getBytes(StandardCharsets.UTF_8), target);
			assertArrayEquals("second".getBytes(StandardCharsets.UTF_8), received.poll(5, TimeUnit.SECONDS));
			assertArrayEquals("third".getBytes(StandardCharsets.UTF_8), received.poll(5, TimeUnit.SECONDS));
		}
	}
}
