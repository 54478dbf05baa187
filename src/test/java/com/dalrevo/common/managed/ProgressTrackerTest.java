/*
 * Tests that progress events from a subprogress reach the root's rate-limited listener with the
 * child as source. They also test that a CancellationToken passes from cancelled to terminated and
 * wakes a thread waiting for termination.
 */
package com.dalrevo.common.managed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

import com.dalrevo.common.managed.ProgressTracker.ProgressEvent;
import com.dalrevo.common.managed.ProgressTracker.RateLimitedProgressListener;

class ProgressTrackerTest {

	@Test
	void subprogressEventsReachRootAndRateLimiterKeepsCompletion() {
		ProgressTracker root = new ProgressTracker();
		List<ProgressEvent> events = new CopyOnWriteArrayList<>();
		// The interval of 60,000 is long enough that no two ordinary events both pass during this
		// test.
		root.addListener(new RateLimitedProgressListener(events::add, 60_000));

		// The child's maximum is 10, so setProgress(10) completes it.
		ProgressTracker child = root.subprogress("child", 10);
		assertSame(root, child.root());

		child.setProgress(3);
		child.setProgress(5);
		child.setProgress(10);

		// the first event passes, the next ones fall inside the interval, completion always passes
		assertEquals(2, events.size());
		// The second delivered event is the completion at 10 of 10, not the dropped update at 5.
		assertEquals(10, events.get(1).getProgress());
		assertEquals(10, events.get(1).getMaxProgress());
		assertSame(child, events.get(1).getSource());
		assertTrue(child.toString().startsWith("H [##########] child (10/10)"));
	}

	@Test
	void cancellationTokenTerminatesWaiters() throws Exception {
		CancellationToken token = new CancellationToken();
		// Before terminate is called, the wait runs out and throws a TimeoutException.
		assertThrows(TimeoutException.class, () -> token.awaitTermination(20));

		token.cancel();
		assertTrue(token.isCancelled());
		// Cancelling alone does not terminate the token.
		assertFalse(token.isTerminated());

		Thread worker = new Thread(() -> {
			try {
				// The delay means the main thread is already waiting when terminate is called.
				Thread.sleep(50);
				token.terminate();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		worker.start();
		token.awaitTermination(5_000);
		assertTrue(token.isTerminated());
		// toString reports both the terminated and the cancelled state.
		assertEquals("Terminated (cancelled)", token.toString());
		worker.join();
	}
}
