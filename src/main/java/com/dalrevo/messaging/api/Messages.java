package com.dalrevo.messaging.api;

/**
 * Holds shared message constants; not meant to be instantiated.
 */
public final class Messages {

	/**
	 * An empty message which is delivered instead of {@code null}.
	 */
	public static final Object EMPTY_MESSAGE = new Object();

	/**
	 * Private so that the class cannot be instantiated.
	 */
	private Messages() {
	}
}
