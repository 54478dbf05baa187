/*
 * Wraps a bound DatagramSocket for sending and receiving. Each receive call copies the datagram
 * out of a single shared buffer, which receiveLock guards, and then passes the packet to the
 * registered listeners. receiveInBackground starts at most one thread that calls receive in a
 * loop. close interrupts that thread and closes the socket, which ends the loop through the
 * isClosed check.
 */
package com.dalrevo.common.net;

import com.dalrevo.common.util.Preconditions;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatagramParty implements Closeable {

	private static final Logger log =
			LoggerFactory.getLogger(DatagramParty.class);
	
	protected final DatagramSocket socket;
	
	/**
	 * 65507 bytes is the largest UDP payload over IPv4, so no datagram is cut short. Only the
	 * thread holding receiveLock may use this buffer.
	 */
	private final byte[] receiveBuffer = new byte[65507];
	private final Lock receiveLock = new ReentrantLock();
	
	private Thread receiveThread = null;
	private final Lock receiveThreadLock = new ReentrantLock();
	
	private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
	
	/**
	 * The socket must already be bound; subclasses pass in their own socket type.
	 */
	protected DatagramParty(DatagramSocket socket) {
		Preconditions.checkNotNull(socket);
		Preconditions.checkArgument(socket.isBound());
		this.socket = socket;
	}
	
	public static DatagramParty create(SocketAddress bindAddress)
			throws IOException {
		// The socket is created unbound so that address reuse can be set before bind, which is
		// when it takes effect. On failure the socket is closed before the exception is rethrown.
		DatagramSocket socket = new DatagramSocket(null);
		try {
			socket.setReuseAddress(true);
			socket.bind(bindAddress);
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		return new DatagramParty(socket);
	}
	
	public static DatagramParty create(InetAddress bindAddress, int bindPort)
			throws IOException {
		return create(new InetSocketAddress(bindAddress, bindPort));
	}
	
	@Override
	public void close() {
		// Interrupting does not unblock DatagramSocket.receive; closing the socket makes the
		// pending receive throw, and the loop then stops on isClosed.
		if (receiveThread != null) {
			receiveThread.interrupt();
		}
		if (socket != null && !socket.isClosed()) {
			socket.close();
		}
	}
	
	public void send(DatagramPacket datagram) throws IOException {
		Preconditions.checkNotNull(datagram);
		if (socket.isClosed()) {
			throw new IllegalStateException("Socket closed");
		}
		socket.send(datagram);
	}
	
	public void send(byte[] bytes, SocketAddress destination) throws IOException {
		Preconditions.checkNotNull(bytes);
		Preconditions.checkNotNull(destination);
		DatagramPacket datagram =
				new DatagramPacket(bytes, bytes.length, destination);
		send(datagram);
	}
	
	public DatagramPacket receive() throws IOException {
		// Leaves the socket's timeout as it is, which blocks without limit unless a timeout was
		// set on the socket elsewhere.
		return receive(0);
	}

	public DatagramPacket receive(int timeout) throws IOException {
		if (socket.isClosed()) {
			throw new IllegalStateException("Socket closed");
		}
		// -1 means the socket timeout was not changed and nothing needs restoring.
		int timeoutRestore = -1;
		DatagramPacket datagram = null;
		receiveLock.lock();
		try {			
			if (timeout > 0) {
				timeoutRestore = socket.getSoTimeout();
				socket.setSoTimeout(timeout);
			}
			datagram = new DatagramPacket(receiveBuffer, receiveBuffer.length);
			try {
				socket.receive(datagram);
				// Copies only the received bytes into a new array, so a 12-byte datagram gets a
				// 12-byte array, and the next receive cannot overwrite the returned data.
				byte[] buffer = new byte[datagram.getLength()];
				System.arraycopy(
						datagram.getData(),
						datagram.getOffset(),
						buffer, 0,
						buffer.length);
				datagram.setData(buffer);
			} catch (SocketTimeoutException e) {
				datagram = null;
			}
		} finally {
			// The timeout is restored even when receive fails, and the nested finally releases the
			// lock even when restoring the timeout throws.
			try {
				if (timeoutRestore != -1) {
					socket.setSoTimeout(timeoutRestore);
				}
			} finally {
				receiveLock.unlock();
			}
		}		
		// Listeners run after the lock is released, so a slow listener does not hold up a receive
		// on another thread.
		if (datagram != null) {
			DatagramEvent datagramReceived =
					new DatagramEvent(this, datagram);
			fireDatagramReceived(datagramReceived);
		}
		return datagram;
	}
	
	public void receiveInBackground() {
		// The second null check, made under the lock, ensures that concurrent callers start only
		// one thread; later calls do nothing.
		if (receiveThread == null) {			
			receiveThreadLock.lock();
			try {
				if (receiveThread == null) {
					receiveThread = startReceiveThread();
				}
			} finally {
				receiveThreadLock.unlock();
			}
		}
	}
	
	private Thread startReceiveThread() {
		Thread receiveThread = new Thread(new Runnable() {			
			@Override
			public void run() {
				Thread self = Thread.currentThread();
				// Each failure is logged and the loop tries again, until the thread is interrupted
				// or the socket is closed.
				while (!self.isInterrupted() && !socket.isClosed()) {
					try {
						receive();
					} catch (Throwable e) {
						log.warn("Socket error", e);
					}
				}
			}
		});
		receiveThread.start();
		return receiveThread;
	}
	
	public void addDatagramListener(DatagramListener listener) {
		Preconditions.checkNotNull(listener);
		// The list accepts duplicates, so a listener added twice is called twice, and each remove
		// takes out one occurrence.
		listeners.add(listener);
	}
	
	public void removeDatagramListener(DatagramListener listener) {
		Preconditions.checkNotNull(listener);
		listeners.remove(listener);
	}
	
	protected void fireDatagramReceived(DatagramEvent event) {
		Preconditions.checkNotNull(event);
		// Listeners run on the receiving thread, the background one when receiveInBackground is
		// used. The list is copied on write, so a listener may be added or removed meanwhile.
		for (EventListener listener: listeners) {
			if (listener instanceof DatagramListener) {
				((DatagramListener) listener).datagramReceived(event);
			}
		}
	}
	
	/**
	 * The event's source is the DatagramParty that received the packet.
	 */
	public static class DatagramEvent extends EventObject {
		
		private final DatagramPacket datagram;
		
		public DatagramEvent(Object source, DatagramPacket datagram) {
			super(source);
			Preconditions.checkNotNull(datagram);
			this.datagram = datagram;
		}
		
		public DatagramPacket getDatagram() {
			return datagram;
		}
		
	}
	
	public interface DatagramListener extends EventListener {
		public void datagramReceived(DatagramEvent event);
	}
	
}
