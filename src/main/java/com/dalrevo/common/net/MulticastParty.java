/*
 * Datagram party on a MulticastSocket that adds joining and leaving multicast groups. Creation
 * sets address reuse and loopback mode before binding and closes the socket if setup fails.
 * Receiving, sending, listeners and closing come unchanged from DatagramParty.
 */
package com.dalrevo.common.net;

import com.dalrevo.common.util.Preconditions;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MulticastParty extends DatagramParty {
	
	private static final Logger log =
			LoggerFactory.getLogger(MulticastParty.class);
	
	private MulticastParty(MulticastSocket multicastSocket) {
		super(multicastSocket);
	}
	
	public static MulticastParty create(SocketAddress bindAddress)
			throws IOException {
		MulticastSocket multicastSocket = new MulticastSocket(null);
		try {
			multicastSocket.setReuseAddress(true);
			// In MulticastSocket, false means loopback is not disabled, so datagrams this host
			// sends to a joined group can be received here.
			multicastSocket.setLoopbackMode(false);
			multicastSocket.bind(bindAddress);
		} catch (IOException e) {
			multicastSocket.close();
			throw e;
		}
		return new MulticastParty(multicastSocket);
	}
	
	public static MulticastParty create(InetAddress bindAddress, int bindPort)
			throws IOException {
		// A null address binds to the wildcard address on the given port.
		InetSocketAddress socketAddress =
				bindAddress != null
					? new InetSocketAddress(bindAddress, bindPort)
					: new InetSocketAddress(bindPort);
		return create(socketAddress);
	}
	
	public static MulticastParty create(int bindPort) throws IOException {
		return create(null, bindPort);
	}
		
	public void joinGroup(
			SocketAddress multicastAddress,
			NetworkInterface networkInterface) throws IOException {
		Preconditions.checkNotNull(multicastAddress);
		// The only constructor takes a MulticastSocket, so this check guards the cast below.
		if (!(socket instanceof MulticastSocket)) {
			throw new IllegalStateException();
		}
		MulticastSocket multicastSocket = (MulticastSocket) socket; 
		// A null interface defers to the interface already configured on the socket.
		multicastSocket.joinGroup(multicastAddress, networkInterface);
	}
	
	public void leaveGroup(
			SocketAddress multicastAddress,
			NetworkInterface networkInterface) throws IOException {
		Preconditions.checkNotNull(multicastAddress);
		if (!(socket instanceof MulticastSocket)) {
			throw new IllegalStateException();
		}
		MulticastSocket multicastSocket = (MulticastSocket) socket; 
		multicastSocket.leaveGroup(multicastAddress, networkInterface);
	}
	
}
