package com.dalrevo.messaging;

import java.util.concurrent.Future;

/**
 * A wrapper of a {@link Future} object which provides
 * a callback for that future completion event.
 */
public interface ListenableFuture<T> extends Future<T> {

	/**
	 * Adds the given {@code listener} to the future completion event.
	 */
	void addCompletionListener(CompletionListener<T> listener);

	/**
	 * Chains the given {@code mapper} to the result mapping.
	 *
	 * <p>The result is returned as a new future which is being completed
	 * after the completion of the original one.
	 *
	 * <p>Exceptions thrown by the mapper are wrapped into
	 * {@link java.util.concurrent.ExecutionException} and
	 * occur on a first call to the {@code get()} method of
	 * the returned future.
	 */
	<R> ListenableFuture<R> map(Mapper<T, R> mapper);
}
