/*
 * A process-wide singleton that accumulates a pending count and a decimal amount, each under its
 * own lock. Adds do nothing while the reporter mode is the evaluation marker. After an add that is
 * asked to check, a PromptThread is started when the last prompt is over twelve hours old, or over
 * five seconds old with a total above its threshold. takeCount and takeAmount return the
 * accumulated value and reset it to zero under the same lock.
 */
package app.layout2;

import java.math.BigDecimal;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

final class UsageCounter {
	private static UsageCounter instance = new UsageCounter();
	private BigDecimal amount;
	private long pendingCount;
	private Lock countLock;
	private Lock amountLock;
	private long lastPromptTime;
	private Lock timeLock;
	/**
	 * The amount must be strictly greater than 100 to trigger a prompt early. The count path uses
	 * its own threshold of 30.
	 */
	private final BigDecimal amountThreshold;
	long startTime;
	int counter;
	Lock flushLock;
	long sessionId;
	Lock stateLock;

	private UsageCounter() {
		amount = BigDecimal.ZERO;
		pendingCount = 0L;
		countLock = new ReentrantLock();
		amountLock = new ReentrantLock();
		lastPromptTime = 0L;
		timeLock = new ReentrantLock();
		amountThreshold = new BigDecimal(100);
		startTime = -1L;
		counter = 0;
		flushLock = new ReentrantLock();
		sessionId = -1L;
		stateLock = new ReentrantLock();
	}

	private void setLastPromptTime(long time) {
		timeLock.lock();

		try {
			lastPromptTime = time;
		} finally {
			timeLock.unlock();
		}
	}

	private long getLastPromptTime() {
		timeLock.lock();

		try {
			return lastPromptTime;
		} finally {
			timeLock.unlock();
		}
	}

	public static UsageCounter getInstance() {
		return instance;
	}

	final void addCount(long count, boolean check) {
		if (UsageReporter.getMode() == Markers.evaluationMarker) {
			return;
		}
		countLock.lock();
		long total;
		try {
			// The total is captured inside the lock, so the check below sees this call's sum and
			// not one changed later by another thread.
			total = pendingCount += count;
		} finally {
			countLock.unlock();
		}
		if (check) {
			// Report after twelve hours, or after five seconds once enough has piled up.
			long elapsed = System.currentTimeMillis() - getLastPromptTime();
			// The last prompt time starts at 0, so the first checked add always prompts. Later, a
			// count total of 31 prompts after 6 seconds but not after 3.
			if (elapsed > 43200000L || elapsed > 5000L && total > 30L) {
				new PromptThread((byte) 0).start();
				setLastPromptTime(System.currentTimeMillis());
			}
		}
	}

	final void addAmount(double value) {
		// new BigDecimal(double) keeps the double's exact binary value, so 0.1 is added as
		// 0.1000000000000000055511151231257827021181583404541015625.
		addAmountChecked(new BigDecimal(value), true);
	}

	final long takeCount() {
		countLock.lock();
		long count;
		try {
			count = this.pendingCount;
			// The read and the reset happen under one lock, so a concurrent addCount is counted
			// either in this batch or in the next one.
			this.pendingCount = 0L;
		} finally {
			countLock.unlock();
		}
		return count;
	}

	final BigDecimal takeAmount() {
		amountLock.lock();
		BigDecimal result;
		try {
			result = amount;
			amount = BigDecimal.ZERO;
		} finally {
			amountLock.unlock();
		}

		return result;
	}

	final void addAmountChecked(BigDecimal value, boolean check) {
		if (UsageReporter.getMode() == Markers.evaluationMarker) {
			return;
		}
		BigDecimal zero = BigDecimal.ZERO;
		amountLock.lock();
		BigDecimal total;

		try {
			total = amount = amount.add(value);
		} finally {
			amountLock.unlock();
		}
		if (check) {
			long elapsed = System.currentTimeMillis() - getLastPromptTime();
			// A total of exactly 100 does not trigger a prompt, while 100.01 does once more than
			// five seconds have passed.
			if (elapsed > 43200000L || elapsed > 5000L && total.compareTo(amountThreshold) > 0) {
				new PromptThread((byte) 0).start();
				setLastPromptTime(System.currentTimeMillis());
			}
		}
	}

	private final class PromptThread extends Thread {
		private PromptThread() {
		}

		PromptThread(byte b) {
			this();
		}

		@Override
		public final void run() {
			// When no reporter instance is available, the thread ends without reporting.
			UsageReporter reporter = UsageReporter.getInstance();
			if (reporter != null) {
				reporter.report();
			}
		}
	}
}
