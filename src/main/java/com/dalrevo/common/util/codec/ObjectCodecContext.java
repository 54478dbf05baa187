/*
 * Looks up codecs either by their one-byte type or by object class.
 */
package com.dalrevo.common.util.codec;

public interface ObjectCodecContext {

	ObjectCodec byType(byte type);

	ObjectCodec byObjectType(Class<?> objectType);
}
