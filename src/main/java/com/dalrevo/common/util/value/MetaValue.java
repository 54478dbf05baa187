/*
 * Enum with a single constant, UNAVAILABLE.
 */
package com.dalrevo.common.util.value;

public enum MetaValue {

	UNAVAILABLE;
}
