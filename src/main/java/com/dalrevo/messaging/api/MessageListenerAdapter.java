package com.dalrevo.messaging.api;

/**
 * Adapter for {@link MessageListener} interface.
 */
public class MessageListenerAdapter implements MessageListener {

	/**
	 * Ignores received messages; override to handle them.
	 */
	@Override
	public void messageReceived(MessageEvent messageEvent) {
	}

	/**
	 * Ignores cancellation; override to react to it.
	 */
	@Override
	public void cancelled() {
	}
}
