package com.dalrevo.common.managed;

import com.dalrevo.common.util.Preconditions;
import com.dalrevo.common.util.RateLimiter;
import com.dalrevo.common.util.Strings;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Represents progress of some activity. The title usually indicates which task is in progress,
 * and the progress value/max values indicate how much is done yet.
 * <p>
 * @see ProgressListener
 */
public class ProgressTracker {

	private String title = DEFAULT_TITLE;
	private volatile int progress = DEFAULT_PROGRESS;
	private volatile int maxProgress = DEFAULT_MAX_PROGRESS;

	private final ProgressTracker parent;
	private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

	private static final String DEFAULT_TITLE = "";
	private static final int DEFAULT_PROGRESS = 0;
	private static final int DEFAULT_MAX_PROGRESS = 100;

	public ProgressTracker() {
		this(null);
	}
	
	private ProgressTracker(ProgressTracker parent) {
		this.parent = parent;
	}

	/**
	 * Synchronously notifies the tracker about task starting.
	 */
	public void init(String title, int maxProgress) {
		this.setTitle(title);
		this.setProgress(DEFAULT_PROGRESS);
		this.setMaxProgress(maxProgress);
	}

	public ProgressTracker root() {
		ProgressTracker root = this;
		while (root.parent != null)
			root = root.parent;
		
		return root;
	}
	
	public ProgressTracker subprogress() {
		ProgressTracker child = new ProgressTracker(this);
		child.setTitle(title);
		return child;
	}
	
	public ProgressTracker subprogress(String title) {
		ProgressTracker child = new ProgressTracker(this);
		child.init(title, DEFAULT_MAX_PROGRESS);
		return child;
	}

	public ProgressTracker subprogress(String title, int maxProgress) {
		ProgressTracker child = new ProgressTracker(this);
		child.init(title, maxProgress);
		return child;
	}
	
	public ProgressTracker parent() {
		return parent;
	}
	
	public Iterator<ProgressTracker> stackIterator() {
		return new StackIterator(this);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Sets progress value.
	 *
	 * A negative value sets the progress value to 0. A value greater than
	 * maxProgress raises maxProgress to that value.
	 *
	 * Setting the same value for progress will not trigger any listener notification.
	 *
	 * @return new progress value
	 */
	public int setProgress(int progress) {
		// The comparison is against the raw argument, so a repeated negative value is not caught
		// here and fires again with progress 0.
		if (progress == this.progress)
			return progress;

		// maxProgress is raised before clamping, so the event invariant maxProgress >= progress
		// holds when the listeners run.
		if (progress > maxProgress)
			maxProgress = progress;

		int newValue = progress < 0 ? 0 : progress;

		this.progress = newValue; 

		fireProgressChanged(title, this.progress, maxProgress);

		return newValue;
	}

	/**
	 * Increments progress by 1. Equivalent to increase(1).
	 * @see #increase(int)
	 */
	public int increment() {
		return increase(1);
	}

	/**
	 * Increments progress by value.
	 * @see #setProgress(int)
	 */
	public int increase(int n) {
		return setProgress(progress + n);
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	/**
	 * Sets maximum progress value. If the value is less than the current
	 * progress value, the max value is set to the current progress value
	 * (or to 1 if the progress is 0).
	 *
	 * Setting the same value for maxProgress will not trigger any listener notification.
	 *
	 * @return new max progress value
	 */
	public int setMaxProgress(int maxProgress) {
		if (maxProgress == this.maxProgress)
			return maxProgress;

		// Example: progress 5 and request 3 gives 5; progress 0 and request -1 gives 1, which
		// keeps the bar's divisor non-zero.
		int newValue = maxProgress < progress ? (progress > 0 ? progress : 1) : maxProgress;
		this.maxProgress = newValue; 

		fireProgressChanged(title, progress, this.maxProgress);

		return newValue;
	}


	/**
	 * Listeners are being notified from the same thread that changes
	 * the progress state, so modifications are synchronous.
	 */
	public void addListener(EventListener listener) {
		Preconditions.checkNotNull(listener);
		listeners.add(listener);
	}

	public void removeListener(EventListener listener) {
		Preconditions.checkNotNull(listener);
		listeners.remove(listener);
	}

	/**
	 * The event bubbles from this tracker up through every ancestor, so a root listener sees
	 * progress from all nested subtasks. The event source stays the tracker that changed.
	 */
	protected void fireProgressChanged(String title, int progress, int maxProgress) {
		ProgressEvent event = new ProgressEvent(this, title, progress, maxProgress);
		ProgressTracker tracker = this;
		while (tracker != null) {
			for (EventListener listener : tracker.listeners) {
				if (listener instanceof ProgressListener)
					((ProgressListener) listener).progressChanged(event);
			}
			tracker = tracker.parent;
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		Iterator<ProgressTracker> iterator = stackIterator();
		boolean head = true;
		while (iterator.hasNext()) {
			ProgressTracker progress = iterator.next();
			if (head) {
				builder.append("H ");
				head = false;
			} else {
				builder.append(Strings.NL).append("> ");
			}
			builder.append(toProgressBar(progress))
				.append(" ")
				.append(progress.getTitle())
				.append(" (")
				.append(progress.getProgress())
				.append("/")
				.append(progress.getMaxProgress())
				.append(")");
		}
		return builder.toString();
	}

	private String toProgressBar(ProgressTracker tracker) {
		Preconditions.checkNotNull(tracker);
		final int total = 10;
		// Integer arithmetic; example: progress 37 of 100 gives 10*37/100 = 3 filled cells.
		int complete = tracker.maxProgress != 0 ? total * tracker.progress / tracker.maxProgress : 0;
		StringBuilder b = new StringBuilder();
		b.append("[");
		for (int i = 0; i < total; ++i) {
			b.append(i < complete ? "#" : ".");
		}
		b.append("]");
		return b.toString();
	}

	public static class ProgressEvent extends EventObject {
		private final String title;
		private final int progress;
		private final int maxProgress;

		public ProgressEvent(Object source, String title, int progress, int maxProgress) {
            super(source);
            Preconditions.checkArgument(progress >= 0);
            Preconditions.checkArgument(maxProgress >= progress);

			this.title = title;
			this.progress = progress;
			this.maxProgress = maxProgress;
		}

		public String getTitle() {
			return title;
		}

		public int getProgress() {
			return progress;
		}

		public int getMaxProgress() {
			return maxProgress;
		}
	}

	public static class RateLimitedProgressListener implements ProgressListener {
		private final ProgressListener listener;
		private final RateLimiter limiter;
		
		public RateLimitedProgressListener(ProgressListener listener, long minInterval) {
			Preconditions.checkNotNull(listener);
			this.listener = listener; 
			limiter = new RateLimiter(minInterval);
		}
		
		public ProgressListener getListener() {
			return listener;
		}

		@Override
		public void progressChanged(ProgressEvent event) {
			// Events that the limiter drops are lost, except for completion events, which are
			// always passed through so the final state is never skipped.
			if (limiter.tryAcquire()) {
				listener.progressChanged(event);
			} else if (event != null && event.getProgress() == event.getMaxProgress()) {
				// ensure that the last event will be processed by listener
				// so it will not be missed by rate limiting
				listener.progressChanged(event);
			}
		}
	}
	
	public interface ProgressListener extends EventListener {
		void progressChanged(ProgressEvent event);
	}
	
	/**
	 * Walks from a tracker up through its parents to the root, so the head is the innermost task.
	 */
	static class StackIterator implements Iterator<ProgressTracker> {
		 
	    private ProgressTracker next;
	 
	    public StackIterator(ProgressTracker head) {
	        this.next = head;
	    }
	 
	    public boolean hasNext() {
	        return next != null;
	    }
	 
	    public ProgressTracker next() {
	    	ProgressTracker e = next;
	        if (e == null)
	            throw new NoSuchElementException();
	        next = e.parent;
	        return e;
	    }
	 
	    public void remove() {
	        throw new UnsupportedOperationException();
	    }
	}
}
