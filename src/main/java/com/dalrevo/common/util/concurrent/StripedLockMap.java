package com.dalrevo.common.util.concurrent;

import com.dalrevo.common.util.Preconditions;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Map of {@linkplain Lock lock} objects. The object passed as the key to {@code
 * get(Object)} is used to determine which lock will be returned. All equal
 * keys will result in the same lock being returned, and all unequal keys
 * <em>may</em> result in the same lock being returned (this is an unlikely
 * situation). We use weak references to the lock objects. If none of the client
 * code holds a reference to a lock, it will not be kept. This allows
 * unreferenced locks to be collected normally.
 */
public class StripedLockMap {

	/**
	 * Keyed by stripe index, so at most stripes entries exist; values are weak so unused locks can
	 * be collected.
	 */
	private final ConcurrentMap<Integer, Reference<Lock>> locks;
	private final ReferenceQueue<Lock> referenceQueue;
	private final int stripes;

	public StripedLockMap() {
		this(8);
	}

	public StripedLockMap(int stripes) {
		Preconditions.checkArgument(stripes > 0);
		this.locks = new ConcurrentHashMap<Integer, Reference<Lock>>();
		this.referenceQueue = new ReferenceQueue<Lock>();
		this.stripes = stripes;
	}

	/**
	 * Equal keys always map to the same stripe. A negative hashCode gives a negative remainder, so
	 * keys for -3 and 3 differ and up to 2*stripes-1 stripe keys can occur.
	 */
	private Integer stripeKeyOf(Object key) {
		Preconditions.checkNotNull(key);
		return key.hashCode() % stripes;
	}

	/**
	 * Get the lock based on the hashCode of the key. If the underlying lock
	 * object has been reclaimed, a new one is created
	 * 
	 * @param key A key to hold the lock on
	 * @return a new or existing lock.
	 */
	public Lock get(Object key) {
		Preconditions.checkNotNull(key);
		Integer stripeKey = stripeKeyOf(key);
		Reference<Lock> ref = locks.get(stripeKey);
		// No known lock for the key - just create one.
		if (ref == null) {
			// Lost races are settled by putIfAbsent; only the winning lock is handed out, so all
			// callers for a stripe share one lock.
			Lock lockUpdate = new ReentrantLock();
			Reference<Lock> refUpdate =
					new LockReference<Lock>(lockUpdate, referenceQueue, stripeKey);
			// Try to stick the new lock in the map.
			ref = locks.putIfAbsent(stripeKey, refUpdate);
			if (ref == null) {
				emptyReferenceQueue();
				// We've just put the new lock in the map - no need to worry about
				// whether another thread created one.
				return lockUpdate;
			}
			// fall through.
		}
		// At this point, ref cannot be null.
		Lock lock = ref.get();
		if (lock != null) {
			return lock;
		}
		// At this point, there is no existing lock for the key, and this thread
		// needs to create a new one.
		Lock lockUpdate = new ReentrantLock();
		// The collected reference is swapped out with replace so a lock another thread installed
		// meanwhile is never overwritten.
		Reference<Lock> refUpdate =
				new LockReference<Lock>(lockUpdate, referenceQueue, stripeKey);
		// ref is the current entry. Make sure it hasn't changed by
		// the time we are ready to pop the new lock in there.
		while (!locks.replace(stripeKey, ref, refUpdate)) {
			// The entry has changed. Get the new value.
			ref = locks.get(stripeKey);
			// If the entry has been removed, just try to put the new lock in.
			if (ref == null) {
				ref = locks.putIfAbsent(stripeKey, refUpdate);
				if (ref == null) {
					emptyReferenceQueue();
					return lockUpdate;
				}
			}
			// After a reinsert race, ref holds the winner's entry; if its lock is still alive it
			// is returned instead of ours.
			lock = ref.get();
			// If there's still a lock there, it'll do.
			if (lock != null) {
				emptyReferenceQueue();
				return lock;
			}
			// Okay, the lock went away again, so try to put the new value in.
		}
		// we've just updated the lock - drop stale entries collected in the
		// reference queue
		emptyReferenceQueue();
		return lockUpdate;
	}

	/**
	 * Each queued reference is removed only if it is still the mapped value, so a fresh lock for
	 * the same stripe survives.
	 */
	@SuppressWarnings("unchecked")
	private void emptyReferenceQueue() {
		Reference<? extends Lock> ref = null;
		while((ref = referenceQueue.poll()) != null) {
			LockReference<Lock> lockRef = (LockReference<Lock>) ref;
            locks.remove(lockRef.getStripeKey(), lockRef);
		}
	}

	private static class LockReference<T> extends WeakReference<T> {

        private final Integer stripeKey;

        public LockReference(T referent, Integer stripeKey) {
            super(referent);
            this.stripeKey = stripeKey;
        }

        public LockReference(T referent, ReferenceQueue<T> q, Integer stripeKey) {
            super(referent, q);
            this.stripeKey = stripeKey;
        }

        public int getStripeKey() {
            return stripeKey;
        }
    }
}
