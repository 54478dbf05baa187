package com.dalrevo.messaging.api;

import java.util.EventListener;

/**
 * Interface of session lifecycle listeners.
 */
public interface MessageSessionListener extends EventListener {

	/**
	 * Called when a session has been opened.
	 */
	void sessionOpened(MessageSessionEvent sessionEvent);

	/**
	 * Called when a messaging session has been closed.
	 */
	void sessionClosed(MessageSessionEvent sessionEvent);

	/**
	 * Called when a session has become idle.
	 * Idle means that no messages have been received or sent for a long time.
	 */
	void sessionIdle(MessageSessionEvent sessionEvent);

	/**
	 * Called if an exception occurs during a session operation.
	 */
	void sessionError(MessageSessionEvent sessionErrorEvent);
}
