package com.dalrevo.messaging;

import java.util.EventObject;

/**
 * Event of a future completion; the completed future is its source.
 */
public class CompletionEvent<T> extends EventObject {

	private static final long serialVersionUID = 1L;

	public CompletionEvent(ListenableFuture<T> future) {
		// EventObject rejects a null source with IllegalArgumentException.
		super(future);
	}

	/**
	 * Gets the completed future.
	 */
	@SuppressWarnings("unchecked")
	public ListenableFuture<T> getFuture() {
		// The cast holds because the constructor accepts only a ListenableFuture<T> as the source.
		return (ListenableFuture<T>) getSource();
	}
}
