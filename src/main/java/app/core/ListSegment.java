/*
 * A window of offset and length over a backing ArrayList. The setters clamp the window so it never
 * extends past the list's current size. duplicate uses Object.clone, so the copy has its own
 * offset and length but shares the same list.
 */
package app.core;

import java.util.ArrayList;
import java.util.Objects;

public final class ListSegment<T> implements Cloneable {
	private ArrayList<T> list;
	private int offset;
	private int length;

	public ListSegment(ArrayList<T> array) {
		Objects.requireNonNull(array, "array");
		this.list = array;
		setOffset(0);
		setLength(array.size());
	}

	private int end() {
		return this.offset + this.length;
	}

	private Object copy() {
		try {
			return clone();
		} catch (CloneNotSupportedException exception) {
			throw new IllegalStateException(exception);
		}
	}

	private void setLength(int value) {
		// The length is clamped to the list's end, so with list size 5, offset 3 and value 4 the
		// length becomes 2.
		this.length = this.offset + value > this.list.size() ? this.list.size() - this.offset : value;
	}

	public final int size() {
		return this.length;
	}

	public final T get(int index) {
		if (index < 0 || index >= this.length) {
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: index");
		}
		return list.get(this.offset + index);
	}

	public final void setEnd(int value) {
		var start = this.offset;
		setLength(value < start ? 0 : value - start);
	}

	public final void setOffset(int value) {
		// The end is captured before the offset changes, so the end stays fixed. With offset 1 and
		// length 4, setOffset(3) leaves the length at 2.
		var end = end();
		if (value > end()) {
			value = end();
		}
		this.offset = value;
		setLength(end - value);
	}

	public final ArrayList<T> getList() {
		return this.list;
	}

	public final T last() {
		return get(this.length - 1);
	}

	public final boolean isNotEmpty() {
		return this.length > 0;
	}

	public final ListSegment<T> duplicate() {
		// The class implements Cloneable, so the catch in copy does not trigger here.
		return (ListSegment<T>) copy();
	}

	public final void removeLast() {
		// On an empty segment the new end falls below the offset, and setEnd keeps the length at
		// 0.
		setEnd(end() - 1);
	}
}
