/*
 * Holds a bounded byte queue between writers and readers, stored as a list of fixed-length arrays.
 * Writes fill the last array and add a new one when it is full, and reads drain the first array
 * and drop it once it is consumed. Both sides share the chunk list, the two positions and the
 * end-of-stream flag under one lock, and wake each other through two conditions, waiting up to
 * five seconds per call. The stream adapters wrap these calls, and capacity listeners receive the
 * change in free space after each step.
 */
package com.dalrevo.common.io;

import com.dalrevo.common.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EventListener;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ChunkedBuffer implements PipedBuffer {

	/**
	 * Queued data; every array is chunkLength long, the first is read from readPosition on, and
	 * the last holds valid bytes up to writePosition.
	 */
	private final LinkedList<byte[]> chunks = new LinkedList<byte[]>();
	private final int chunkLength;
	private final int capacity;

	/**
	 * Index of the next unread byte in the first chunk; it is reset to 0 whenever that chunk is
	 * dropped.
	 */
	private int readPosition;
	/**
	 * Count of bytes filled in the last chunk; it equals chunkLength when that chunk is full and
	 * is reset to 0 when the list empties.
	 */
	private int writePosition;

	/**
	 * Set by endOfStream; after that, writes fail and reads return what is left, then -1.
	 */
	private boolean eos;

	private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

	private final Lock lock = new ReentrantLock();
	/**
	 * Signalled after a read or skip frees space, waking writers that are blocked on a full
	 * buffer.
	 */
	private final Condition readOccurred = lock.newCondition();
	/**
	 * Signalled after a write or end of stream, waking readers that are blocked on an empty
	 * buffer.
	 */
	private final Condition writeOccurred = lock.newCondition();

	private final InputStream in;
	private final OutputStream out;

	private static final long WRITE_TIMEOUT_MILLIS = 5000;
	private static final long READ_TIMEOUT_MILLIS = 5000;

	public ChunkedBuffer() {
		// 64 KiB chunks and 1 MiB of buffered data, so a full buffer holds sixteen chunks' worth
		// of bytes.
		this(65536, 1 * 1024 * 1024);
	}
	
	public ChunkedBuffer(int chunkLength, int capacity) {
		Preconditions.checkArgument(chunkLength > 0);
		// Capacity counts buffered bytes, not allocated arrays, and must fit at least one chunk.
		Preconditions.checkArgument(capacity >= chunkLength);

		this.chunkLength = chunkLength;
		this.capacity = capacity;

		this.in = new InputStreamAdapter();
		this.out = new OutputStreamAdapter();
	}

	public int length() {
		// Full chunks between the two ends count chunkLength each; e.g. chunkLength 4, two chunks,
		// readPosition 1 and writePosition 2 give 4 - 1 + 2 = 5 bytes.
		return chunks.size() > 0 ? (chunks.size() - 1) * chunkLength - readPosition + writePosition
				: 0;
	}

	public int capacity() {
		return capacity;
	}

	public int numChunks() {
		return chunks.size();
	}

	/**
	 * Discards up to len bytes the same way read does, but without copying, and returns how many
	 * were dropped. It stops early at end of stream, or at the deadline once something was
	 * skipped, and throws TimeoutException if nothing was.
	 */
	private long offset(long len) throws TimeoutException, InterruptedException {
		if (len == 0)
			return 0;

		long t = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(READ_TIMEOUT_MILLIS);

		long n = len;
		long p = 0;

		int l;
		while (p < n) {
			// fires CapacityEvent to listeners, not in critical section
			l = 0;

			lock.lock();
			try {
				if (length() == 0) {
					// chunks are empty, wait for data
					if (eos)
						return p; // end-of-stream reached

					// Waits against the deadline when t is positive, otherwise waits without a
					// limit.
					if (t > 0) {
						long nanosTimeout = t - System.nanoTime();
						if (nanosTimeout <= 0) {
							if (p > 0)
								return p;
							throw new TimeoutException("Read timeout");
						}

						writeOccurred.awaitNanos(nanosTimeout);
					} else {
						writeOccurred.await();
					}

					continue;
				}
				// Clamps the long request to an int because chunk positions are ints; the chunk's
				// remaining bytes then limit it further.
				l = (int) Math.min(n - p, Integer.MAX_VALUE);

				// get buffer for read
				byte[] first = chunks.getFirst();
				// Only the last chunk is partly filled, so a lone chunk ends at writePosition and
				// any earlier one ends at its full length.
				int chunkLimit = chunks.size() == 1 ? writePosition : first.length;
				int chunkAvailable = chunkLimit - readPosition;

				if (chunkAvailable == 0) {
					// this chunk is empty and allocated, remove and continue
					chunks.removeFirst();
					readPosition = 0;

					if (chunks.isEmpty())
						writePosition = 0;

					continue;
				}
				l = Math.min(l, chunkAvailable);

				readPosition += l;

				// Dropping a consumed chunk keeps readPosition inside the first chunk; if it was
				// the only chunk, writePosition resets so the next write allocates a fresh array.
				if (readPosition == chunkLimit) {
					// no more data in chunk, remove and reset pointer
					chunks.removeFirst();
					readPosition = 0;

					if (chunks.isEmpty())
						writePosition = 0;
				}

				p += l;

				readOccurred.signalAll();
			} finally {
				lock.unlock();

				// Listeners run after the lock is released, so a slow listener does not hold up
				// the other side; a positive delta means space was freed.
				if (l != 0)
					fireCapacityChanged(l);
			}
		}
		return p;
	}

	public void endOfStream() {
		lock.lock();
		try {
			// Wakes blocked readers so they can drain what remains and then see end of stream
			// instead of timing out.
			eos = true;
			writeOccurred.signalAll();
		} finally {
			lock.unlock();
		}
	}

	public void write(int b) throws TimeoutException, InterruptedException {
		write(new byte[] { (byte) b });
	}

	public void write(byte b[]) throws TimeoutException, InterruptedException {
		if (b == null)
			throw new NullPointerException();
		write(b, 0, b.length);
	}

	public void write(byte b[], int off, int len) throws TimeoutException, InterruptedException {
		if (b == null)
			throw new NullPointerException();
		if ((off < 0) || (len < 0) || (off + len > b.length))
			throw new IndexOutOfBoundsException();
		if (len == 0)
			return;

		// The deadline covers the whole call; if it passes while the buffer stays full,
		// TimeoutException is thrown and any bytes already copied stay queued.
		long t = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(WRITE_TIMEOUT_MILLIS);

		int n = len;
		int p = 0;

		int l;
		while (p < n) {
			// fires CapacityEvent to listeners, not in critical section
			l = 0;
			
			lock.lock();
			try {
				if (eos)
					throw new IllegalStateException("Attempt to write to a closed stream");

				// Free space in bytes; writing blocks once length reaches capacity.
				int maxl = capacity - length();
				if (maxl <= 0) {
					if (t > 0) {
						long nanosTimeout = t - System.nanoTime(); 
						if (nanosTimeout <= 0)
							throw new TimeoutException("Write timeout");
						
						readOccurred.awaitNanos(nanosTimeout);
					} else {
						readOccurred.await();
					}
					continue;
				}
				l = Math.min(maxl, n - p);

				// get last chunk or allocate new
				byte[] last = null;

				// A new array is added when none exists or the last one is full. Example with
				// chunkLength 4, capacity 8 and an empty buffer: writing 6 bytes fills one new
				// chunk with 4, then adds a second chunk and copies 2 into it, leaving length 6.
				if (chunks.isEmpty() || writePosition == chunkLength) {
					last = new byte[chunkLength];

					writePosition = 0;
					chunks.add(last);
				} else {
					last = chunks.getLast();
				}

				int chunkCapacity = last.length - writePosition;
				assert chunkCapacity > 0;

				l = Math.min(l, chunkCapacity);

				System.arraycopy(b, off + p, last, writePosition, l);

				writePosition += l;
				assert writePosition <= chunkLength;

				p += l;
				writeOccurred.signalAll();
			} finally {
				lock.unlock();
				
				// A negative delta tells listeners the free space shrank by the bytes just
				// written.
				if (l != 0)
					fireCapacityChanged(-l);
			}
		}
	}

	public int read() throws TimeoutException, InterruptedException {
		byte[] b = new byte[1];
		int bytesRead = read(b, 0, b.length);
		// Masking returns the byte as 0..255 so that it cannot collide with the -1 end-of-stream
		// result.
		return bytesRead != -1 ? b[0] & 0xFF : -1; 
	}

	public int read(byte b[]) throws TimeoutException, InterruptedException {
		if (b == null)
			throw new NullPointerException();
		return read(b, 0, b.length);
	}

	public int read(byte b[], int off, int len) throws TimeoutException, InterruptedException {
		if (b == null)
			throw new NullPointerException();
		if ((off < 0) || (len < 0) || (off + len > b.length))
			throw new IndexOutOfBoundsException();
		// A zero-length read returns 0 at once, even at end of stream.
		if (len == 0)
			return 0;

		long t = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(READ_TIMEOUT_MILLIS);

		int n = len;
		int p = 0;
		int l;
		while (p < n) {
			// fires CapacityEvent to listeners, not in critical section
			l = 0;
			
			lock.lock();
			try {
				if (length() == 0) {
					// chunks are empty, wait for data
					if (eos)
						break; // end-of-stream reached

					if (t > 0) {
						long nanosTimeout = t - System.nanoTime();
						if (nanosTimeout <= 0) {
							// A timeout after partial progress returns the bytes gathered so far
							// instead of throwing.
							if (p > 0)
								break;
							throw new TimeoutException("Read timeout");
						}

						writeOccurred.awaitNanos(nanosTimeout);
					} else {
						writeOccurred.await();
					}

					continue;
				}
				l = n - p;

				// get buffer for read
				byte[] first = chunks.getFirst();
				int chunkLimit = chunks.size() == 1 ? writePosition : first.length;
				int chunkAvailable = chunkLimit - readPosition;

				if (chunkAvailable == 0) {
					// this chunk is empty and allocated, remove and continue
					chunks.removeFirst();
					readPosition = 0;

					if (chunks.isEmpty())
						writePosition = 0;

					continue;
				}
				l = Math.min(l, chunkAvailable);

				System.arraycopy(first, readPosition, b, off + p, l);

				readPosition += l;

				if (readPosition == chunkLimit) {
					// no more data in chunk, remove and reset pointer
					chunks.removeFirst();
					readPosition = 0;

					if (chunks.isEmpty())
						writePosition = 0;
				}

				p += l;
				readOccurred.signalAll();
			} finally {
				lock.unlock();
				
				if (l != 0)
					fireCapacityChanged(l);
			}
		}
		// Returns -1 only when nothing was read and the stream has ended; a partial read that
		// reaches end of stream returns its count first.
		return (p == 0 && eos) ? -1 : p;
	}

	@Override
	public InputStream getInputStream() {
		return in;
	}

	@Override
	public OutputStream getOutputStream() {
		return out;
	}
	

	public interface CapacityListener extends EventListener {
		void capacityChanged(CapacityEvent event);
	}

	public static class CapacityEvent extends EventObject {

		private final int capacityDelta;

		public CapacityEvent(Object source, int capacityDelta) {
			super(source);
			this.capacityDelta = capacityDelta;
		}

		public int getCapacityDelta() {
			return capacityDelta;
		}
	}

	public void addListener(EventListener listener) {
		Preconditions.checkNotNull(listener);
		
		if (listener instanceof CapacityListener) {
		    lock.lock();
            try {
                // A capacity listener is first told the current free space while the lock is still
                // held, so it starts from an absolute value that later deltas adjust; e.g. an
                // empty default buffer reports 1048576, then -100 after a 100-byte write.
                listeners.add(listener);
                
                // notify the listener immediately
                CapacityEvent event = new CapacityEvent(this, capacity() - length());
                ((CapacityListener)listener).capacityChanged(event);
            } finally {
                lock.unlock();
            }
		} else {
		    listeners.add(listener);
		}
	}

	public void removeListener(EventListener listener) {
		Preconditions.checkNotNull(listener);
		
		listeners.remove(listener);
	}
	
	/**
	 * Iterates a copy-on-write snapshot, so listeners may be added or removed while events are
	 * being delivered; only CapacityListener instances receive events.
	 */
	protected void fireCapacityChanged(int capacityDelta) {
		CapacityEvent event = new CapacityEvent(this, capacityDelta);
		for (EventListener listener : listeners) {
			if (listener instanceof CapacityListener)
				((CapacityListener) listener).capacityChanged(event);
		}
	}

	/**
	 * Exposes the buffer's reads as a standard InputStream, turning timeouts and interrupts into
	 * IOException.
	 */
	private class InputStreamAdapter extends InputStream {
		@Override
		public int read() throws IOException {
			try {
				return ChunkedBuffer.this.read();
			} catch (TimeoutException | InterruptedException e) {
				throw new IOException(e);
			}
		}

		@Override
		public int read(byte[] b) throws IOException {
			try {
				return ChunkedBuffer.this.read(b);
			} catch (TimeoutException | InterruptedException e) {
				throw new IOException(e);
			}
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			try {
				return ChunkedBuffer.this.read(b, off, len);
			} catch (TimeoutException | InterruptedException e) {
				throw new IOException(e);
			}
		}

		@Override
		public long skip(long n) throws IOException {
			try {
				// Returns the count actually discarded, which is smaller than n when the stream
				// ends or the deadline passes after some progress.
				return ChunkedBuffer.this.offset(n);
			} catch (TimeoutException | InterruptedException e) {
				throw new IOException(e);
			}
		}

		@Override
		public int available() {
			// Takes the lock because length combines several fields that writers and readers
			// change together.
			lock.lock();
			try {
				return ChunkedBuffer.this.length();
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Exposes the buffer's writes as an OutputStream; a write to a full buffer blocks for up to
	 * the write timeout.
	 */
	private class OutputStreamAdapter extends OutputStream {
		@Override
		public void write(int b) throws IOException {
			try {
				ChunkedBuffer.this.write(b);
			} catch (TimeoutException | InterruptedException e) {
				throw new IOException(e);
			}
		}

		@Override
		public void write(byte[] b) throws IOException {
			try {
				ChunkedBuffer.this.write(b);
			} catch (TimeoutException | InterruptedException e) {
				throw new IOException(e);
			}
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			try {
				ChunkedBuffer.this.write(b, off, len);
			} catch (TimeoutException | InterruptedException e) {
				throw new IOException(e);
			}
		}

		@Override
		public void close() throws IOException {
			// Closing marks end of stream rather than discarding data, so readers still drain the
			// queued bytes before they get -1.
			ChunkedBuffer.this.endOfStream();
		}
	}
}
