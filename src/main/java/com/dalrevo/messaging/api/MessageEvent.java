package com.dalrevo.messaging.api;

/**
 * Event of a message received by a session; the session is its source.
 */
public class MessageEvent extends MessageSessionEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is transient, so after deserialization getMessage returns null.
	 */
	private final transient Object message;

	public MessageEvent(MessageSession session, Object message) {
		super(session);
		this.message = message;
	}

	/**
	 * Gets the received message.
	 */
	public Object getMessage() {
		return message;
	}
}
