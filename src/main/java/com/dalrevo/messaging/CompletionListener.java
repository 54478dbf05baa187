package com.dalrevo.messaging;

import java.util.EventListener;

/**
 * Listener for future completion.
 */
public interface CompletionListener<T> extends EventListener {

	/**
	 * Called when result of the given future is available.
	 */
	void completed(CompletionEvent<T> completionEvent);
}
