/*
 * Averages the last n values passed to update, holding them in a queue with a running sum; update
 * works under the queue's lock, while get reads the volatile average without locking.
 */
package com.dalrevo.common.math;

import com.dalrevo.common.util.Preconditions;

import java.util.ArrayDeque;
import java.util.Queue;

public class SimpleMovingAverage implements MovingAverage {
	private final int n;
	private final Queue<Double> queue = new ArrayDeque<>();
	private double sum = 0;
	private volatile double average = 0;

	public SimpleMovingAverage(int n) {
		Preconditions.checkArgument(n > 0);
		this.n = n;
	}

	@Override
	public double get() {
		return average;
	}

	@Override
	public double update(double next) {
		synchronized (queue) {
			queue.offer(next);
			sum += next;

			// Drops the oldest values once more than n are held.
			while (queue.size() > n) {
				Double removed = queue.poll();
				if (removed != null) {
					sum -= removed;
				}
			}
			int k = queue.size();
			average = k > 0 ? sum / k : 0;
		}
		return average;
	}
}
