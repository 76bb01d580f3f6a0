/*
 * First-in first-out queue of key and holder pairs; runAll removes each pair in insertion order
 * and calls deliver on its holder, ignoring the key, until empty, so pairs enqueued during
 * delivery also run.
 */
package app.layout2;

import java.util.LinkedList;

final class TaskQueue {
	private LinkedList<Object[]> queue = new LinkedList<>();

	private void dequeueInto(Object[] target) {
		Object[] entry = queue.removeFirst();
		System.arraycopy(entry, 0, target, 0, 2);
	}

	final void runAll() {
		Object[] pair = new Object[2];

		while (!isEmpty()) {
			dequeueInto(pair);
			SpanHolder holder = (SpanHolder) pair[1];
			holder.deliver();
		}

	}

	final boolean isEmpty() {
		return queue.size() <= 0;
	}

	final void enqueue(Object key, SpanHolder holder) {
		queue.addLast(new Object[] { key, holder });
	}
}
