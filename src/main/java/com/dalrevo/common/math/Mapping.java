package com.dalrevo.common.math;

/**
 * Represents a function that accepts one argument
 * and produces a result.
 */
public interface Mapping<D, C> {
	/**
	 * Applies the mapping.
	 */
	public C apply(D argument);
}
