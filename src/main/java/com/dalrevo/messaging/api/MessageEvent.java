package com.dalrevo.messaging.api;

import java.util.EventObject;

/**
 * Event of a message received by a session; the session is its source.
 */
public class MessageEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient Object message;

	public MessageEvent(MessageSession session, Object message) {
		super(session);
		this.message = message;
	}

	/**
	 * Gets the session that received the message.
	 */
	public MessageSession getSession() {
		return (MessageSession) getSource();
	}

	/**
	 * Gets the received message.
	 */
	public Object getMessage() {
		return message;
	}
}
