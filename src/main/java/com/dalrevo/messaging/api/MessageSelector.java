package com.dalrevo.messaging.api;

/**
 * Tests if messages should be delivered to the specified
 * message listener.
 */
public interface MessageSelector {

	/**
	 * Tests the given {@code message} for delivery.
	 *
	 * @return {@code true} if the given message should be delivered to
	 * a listener, {@code false} otherwise.
	 */
	boolean select(Object message);
}
