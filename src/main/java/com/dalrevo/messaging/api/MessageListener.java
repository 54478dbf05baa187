package com.dalrevo.messaging.api;

import java.util.EventListener;

/**
 * Receives messages delivered to a session, plus a notice when listening stops.
 */
public interface MessageListener extends EventListener {

	/**
	 * Called when a message has been received.
	 */
	void messageReceived(MessageEvent messageEvent);

	/**
	 * Called when the message listening is cancelled.
	 */
	void cancelled();
}
