package com.dalrevo.common.math;

/**
 * Thread-safe moving average.
 */
public interface MovingAverage {
	/**
	 * Returns moving average.
	 */
	public double get();

	/**
	 * Updates moving aveage using the provided value.
	 */
	public double update(double v);
}
