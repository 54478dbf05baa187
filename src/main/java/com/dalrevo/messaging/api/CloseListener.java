package com.dalrevo.messaging.api;

import java.util.EventListener;

/**
 * Callback to invoke at the close of a messaging resource.
 */
public interface CloseListener extends EventListener {

	/**
	 * Called after a messaging resource is closed.
	 */
	void closed(MessageSessionEvent sessionEvent);

	/**
	 * Called if an exception occurs on a messaging resource closing.
	 */
	void closeError(MessageSessionErrorEvent sessionErrorEvent);

}
