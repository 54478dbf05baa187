package com.dalrevo.messaging;

/**
 * Maps the given task to the new one.
 */
public interface TaskMapper {

	/**
	 * Returns whatever the implementation wraps the task into; the result type is not fixed by
	 * this interface.
	 */
	Object map(Runnable task);
}
