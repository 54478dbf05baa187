/*
 * Codec contract: turns objects into bytes and back, identified by a one-byte type.
 */
package com.dalrevo.common.util.codec;

public interface ObjectCodec {

	byte[] encode(Object object);

	Object decode(byte[] data);

	byte getType();
}
