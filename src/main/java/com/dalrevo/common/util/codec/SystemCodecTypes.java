/*
 * Holds one-byte codec type identifiers for built-in value kinds; the six ids 1 to 6 lie between
 * the reserved bounds 0 and 20.
 */
package com.dalrevo.common.util.codec;

public final class SystemCodecTypes {

	public static final byte RESERVED_RANGE_FROM = 0;

	public static final byte RESERVED_RANGE_TO = 20;

	public static final byte INTEGER_TYPE = 1;

	public static final byte LONG_TYPE = 2;

	public static final byte DOUBLE_TYPE = 3;

	public static final byte FLOAT_TYPE = 4;

	public static final byte BOOLEAN_TYPE = 5;

	public static final byte STRING_TYPE = 6;

	/**
	 * Holds constants only, so it is never instantiated.
	 */
	private SystemCodecTypes() {}
}
