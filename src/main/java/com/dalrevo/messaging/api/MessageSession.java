package com.dalrevo.messaging.api;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.concurrent.Future;
import java.util.function.Supplier;

/**
 * A communication channel between two end points taking part in
 * a message-based conversation.
 */
public interface MessageSession {

	/**
	 * Gets the local address of the session.
	 */
	SocketAddress getLocalAddress();

	/**
	 * Gets the remote address of the session.
	 */
	SocketAddress getRemoteAddress();

	/**
	 * Adds the given {@code listener} which will listen to message
	 * delivery to the session.
	 */
	void addListener(MessageListener listener);

	/**
	 * Adds the given {@code listener} which will listen for messages
	 * having been tested by the given {@code selector}.
	 */
	void addListener(MessageListener listener, MessageSelector selector);

	/**
	 * Removes the given {@code listener} from the set of session listeners.
	 */
	void removeListener(MessageListener listener);

	/**
	 * Adds an attribute with the given {@code key} and {@code value}.
	 */
	<T> void setAttribute(Object key, T value);

	/**
	 * Gets an attribute with the given {@code key}
	 * if present in the session.
	 */
	<T> T getAttribute(Object key);

	/**
	 * Gets an attribute with the given {@code key}
	 * if present in the session, otherwise returns the
	 * specified {@code defaultValue}.
	 */
	<T> T getAttribute(Object key, T defaultValue);

	/**
	 * Gets an attribute with the given {@code key},
	 * or, if absent, calculates it using the given {@code valueProvider}.
	 */
	<T> T getAttribute(Object key, Supplier<T> valueProvider);

	/**
	 * Checks whether the session is opened or not.
	 */
	boolean isOpened();

	/**
	 * A safe way to {@link #close()} a session.
	 */
	void closeNonBlocking(CloseListener closeListener);

	/**
	 * Closes the session. Does nothing if the session has been closed previously.
	 */
	void close() throws IOException;

	/**
	 * Sends the given {@code message} to the remote end.
	 *
	 * @param message a message to send.
	 */
	Future<Void> send(Object message);
}
