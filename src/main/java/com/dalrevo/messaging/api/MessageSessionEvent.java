package com.dalrevo.messaging.api;

import java.util.EventObject;

/**
 * Event of a messaging session; the session is its source.
 */
public class MessageSessionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public MessageSessionEvent(MessageSession session) {
		// A null session throws IllegalArgumentException from EventObject.
		super(session);
	}

	/**
	 * Gets the session of the event.
	 */
	public MessageSession getSession() {
		// The cast holds because the constructor accepts only a MessageSession as the source.
		return (MessageSession) getSource();
	}
}
