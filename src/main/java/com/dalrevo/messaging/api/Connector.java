package com.dalrevo.messaging.api;

import java.io.IOException;
import java.net.SocketAddress;

/**
 * Interface of messaging connectors.
 */
public interface Connector {

	/**
	 * Adds the given {@code listener} which will listen to the lifecycle
	 * of client sessions created by the connector.
	 */
	void addSessionListener(MessageSessionListener listener);

	/**
	 * Removes the given {@code listener} from the set of
	 * session listeners.
	 */
	void removeSessionListener(MessageSessionListener listener);

	/**
	 * Creates and connects a new session to the given {@code socketAddress},
	 * blocks until a session is connected, and returns it.
	 *
	 * @throws IOException if there was an error creating and connecting a session.
	 */
	MessageSession connect(SocketAddress socketAddress) throws IOException;

	/**
	 * Creates a new session and starts its connecting
	 * to the given {@code socketAddress}.
	 *
	 * <p>This method is non-blocking, i.e. it may return before
	 * the session is connected and instantiated. Notifications about
	 * the connecting result (success or error) are delivered to
	 * the specified listener {@code connectListener}.
	 */
	void connectNonBlocking(SocketAddress socketAddress, ConnectListener connectListener);

	/**
	 * Closes this connector and all sessions created by it.
	 *
	 * <p>This method is blocking, i.e. returns only
	 * after all the related sessions are closed.
	 */
	void close() throws IOException;
}
