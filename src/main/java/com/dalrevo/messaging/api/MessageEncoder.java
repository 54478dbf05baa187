package com.dalrevo.messaging.api;

/**
 * Serializes single message objects into byte arrays for sending.
 */
public interface MessageEncoder {

	/**
	 * Serialize the given {@code message} into a byte array.
	 */
	byte[] encode(Object message) throws Exception;

	/**
	 * Releases any resources held by the encoder.
	 */
	void close() throws Exception;
}
