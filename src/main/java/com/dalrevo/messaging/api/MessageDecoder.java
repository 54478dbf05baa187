package com.dalrevo.messaging.api;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Turns raw bytes from a buffer into zero or more message objects.
 */
public interface MessageDecoder {

	/**
	 * Decode the given {@code source} into a list of deserialized objects.
	 */
	List<Object> decode(ByteBuffer source) throws Exception;

	/**
	 * Releases any resources held by the decoder.
	 */
	void close() throws Exception;
}
