package com.dalrevo.messaging.api;

import java.io.IOException;
import java.net.SocketAddress;

/**
 * Messaging acceptor interface.
 */
public interface Acceptor {

	/**
	 * Adds the given {@code listener} which will be called
	 * when a new incoming connection has been accepted.
	 */
	void addSessionListener(MessageSessionListener listener);

	/**
	 * Removes the given {@code listener} from the set of
	 * session listeners.
	 */
	void removeSessionListener(MessageSessionListener listener);

	/**
	 * Opens a new listening socket with the local address determined by
	 * the given {@code socketAddress}.
	 *
	 * <p>Creates a new thread which listens to the specified local address.
	 */
	void start(SocketAddress socketAddress) throws IOException;

	/**
	 * Closes the listening socket and stops the thread started by {@link #start(SocketAddress)},
	 * but keeps all established sessions running.
	 *
	 * <p>Does nothing if acceptor is not started.
	 */
	void stop() throws IOException;

	/**
	 * Closes the listening socket, stops the thread started by {@link #start(SocketAddress)},
	 * and closes all established sessions.
	 *
	 * <p>Does nothing if acceptor is not started.
	 */
	void close() throws IOException;
}
