package com.dalrevo.messaging;

/**
 * Maps the result of a {@link ListenableFuture} to some value.
 */
public interface Mapper<T, R> {

	/**
	 * Maps the given {@code input} value to the new one.
	 */
	R map(T input) throws Exception;
}
