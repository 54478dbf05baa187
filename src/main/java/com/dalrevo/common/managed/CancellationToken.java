/*
 * Lets one thread request cancellation through a polled flag and lets another wait until the owner
 * calls terminate; both flags are volatile, and waiting goes through terminationSync.
 */
package com.dalrevo.common.managed;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Used to notify the owner thread about task cancellation.
 */
public class CancellationToken {

	private volatile boolean cancelled;
	private volatile boolean terminated;

	private final Object terminationSync = new Object();

	public boolean isCancelled() {
		return cancelled;
	}

	public void cancel() {
		cancelled = true;
	}
	
	public boolean isTerminated() {
		return terminated;
	}
	
	public void terminate() throws IOException {
		synchronized (terminationSync) {
			terminated = true;
			
			terminationSync.notifyAll();
		}
	}
	
	/**
	 * The timeout is in milliseconds; zero skips waiting and throws unless termination has already
	 * happened, and the loop rechecks the flag after every wakeup.
	 */
	public void awaitTermination(long timeout) throws InterruptedException, TimeoutException {
		synchronized (terminationSync) {
			long t = System.nanoTime();
			while (System.nanoTime() - t < timeout * 1e6) { // convert to nanos
				if (terminated)
					return;
				
				terminationSync.wait(timeout);
			}
			if (!terminated)
				throw new TimeoutException();
		}
	}

	@Override
	public String toString() {
		if (terminated)
			return cancelled ? "Terminated (cancelled)" : "Terminated";
		if (cancelled)
			return "Cancelled";
		return "Active";
	}
}
