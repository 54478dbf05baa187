package com.dalrevo.messaging.api;

/**
 * Maps a message to any value.
 */
public interface MessageMapper {

	/**
	 * Maps the given {@code message} to a value.
	 */
	Object map(Object message);
}
