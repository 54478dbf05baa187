/*
 * Tests ChunkedBuffer as a pipe and its skip behaviour. In the first test one thread writes 10,000
 * random bytes in 37-byte pieces while the test thread reads 50 at a time. The reassembled bytes
 * must match, and the capacity events are checked. The second test skips through a buffer that is
 * already marked at end of stream.
 */
package com.dalrevo.common.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class ChunkedBufferTest {

	@Test
	void pipesBytesBetweenThreadsAndReportsCapacity() throws Exception {
		// The assertions below expect the first capacity change reported to equal 64, the second
		// constructor argument.
		ChunkedBuffer buffer = new ChunkedBuffer(16, 64);
		List<Integer> deltas = new CopyOnWriteArrayList<>();
		buffer.addListener((ChunkedBuffer.CapacityListener) event -> deltas.add(event.getCapacityDelta()));
		byte[] data = new byte[10_000];
		// The fixed seed 3 gives the same data on every run.
		new Random(3).nextBytes(data);

		Thread writer = new Thread(() -> {
			// The reader's loop ends only when read returns 0 or less, so it relies on closing
			// this stream to end the data.
			try (OutputStream out = buffer.getOutputStream()) {
				// 10,000 = 270 × 37 + 10, so the last write is 10 bytes.
				for (int i = 0; i < data.length; i += 37)
					out.write(data, i, Math.min(37, data.length - i));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		writer.start();

		ByteArrayOutputStream received = new ByteArrayOutputStream();
		InputStream in = buffer.getInputStream();
		byte[] chunk = new byte[50];
		for (int n; (n = in.read(chunk)) > 0; )
			received.write(chunk, 0, n);
		writer.join();

		assertArrayEquals(data, received.toByteArray());
		assertEquals(64, deltas.get(0));
		// At least one reported change must be positive and smaller than the full 64.
		assertTrue(deltas.stream().anyMatch(delta -> delta > 0 && delta < 64));
	}

	@Test
	void skipsToTheEndOfStream() throws Exception {
		ChunkedBuffer buffer = new ChunkedBuffer(4, 16);
		buffer.write(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
		buffer.endOfStream();
		InputStream in = buffer.getInputStream();

		// Skipping 3 passes over bytes 1 to 3, so the next read gives 4.
		assertEquals(3, in.skip(3));
		assertEquals(4, in.read());
		// Only the 6 bytes 5 to 10 remain, so the skip must return 6 rather than wait for more.
		// The timeout fails the test if it blocks instead.
		long skipped = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> in.skip(Long.MAX_VALUE));
		assertEquals(6, skipped);
		assertEquals(-1, in.read());
	}
}
