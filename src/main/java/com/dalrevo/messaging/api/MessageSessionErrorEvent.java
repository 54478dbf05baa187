package com.dalrevo.messaging.api;

/**
 * Event of an error that occurred on a messaging session.
 */
public class MessageSessionErrorEvent extends MessageSessionEvent {

	private static final long serialVersionUID = 1L;

	private final Throwable error;

	/**
	 * The error is stored without a check, so null is accepted. Unlike MessageEvent's message, it
	 * is serialized.
	 */
	public MessageSessionErrorEvent(MessageSession session, Throwable error) {
		super(session);
		this.error = error;
	}

	/**
	 * Gets the error that occurred.
	 */
	public Throwable getError() {
		return error;
	}
}
