/*
 * Growable array of long values. items is the backing store and count is the number of live slots;
 * capacity is always at least count. Inserts grow the store through ensureCapacity, and removals
 * shift the tail left and zero the freed slots. Every indexed access is checked against count, not
 * against capacity.
 */
package app.core;

/*
 * 크기가 동적으로 늘어나는 long 값 목록을 나타냅니다.
 * */
public class LongList
{
	// region Fields
	private static long defaultValue;
	/**
	 * Shared zero-length store for empty lists. setCapacity(0) returns to it, and growth replaces
	 * it rather than writing into it.
	 */
	private static long[] EMPTY = new long[0];
	private long[] items;
	private int count;
	// endregion

	// region Public Constructors
	public LongList() { 
		items = EMPTY; 
	}

	public LongList(int capacity)
	{
		Preconditions.requireNonNegative(capacity, "capacity");
		items = new long[capacity];
	}

	public LongList(LongList list)
	{
		Preconditions.requireNonNull(list, "list");
		// toArray trims to count, so the new list's capacity equals the source's size.
		items = list.toArray();
		count = list.count;
	}

	public LongList(long[] values) {
		this(values, true);
	}

	public LongList(long[] array, boolean copy) {
		Preconditions.requireNonNull(array, "array");
		count = array.length;
		if (copy) {
			items = new long[array.length];
			System.arraycopy(array, 0, items, 0, array.length);
		} else {
			// Without copying, the list uses the caller's array directly. Writes through either
			// one are seen by the other until an insert reallocates the store.
			items = array;
		}
	}
	// endregion

	// region Public Methods
	final void ensureCapacity(int minCapacity) {
		final int currentLen = this.items.length;
		if (currentLen >= minCapacity)
			return;
		// Capacity doubles: 0 grows to 4 and 4 grows to 8. If doubling still falls short, the
		// requested size wins; for example, length 10 asked for 25 becomes 25.
		int newCapacity = (currentLen == 0) ? 4 : currentLen * 1 << 1;

		setCapacity(newCapacity >= minCapacity ? newCapacity : minCapacity);
	}

	private void checkRange(int index, int n) {
		Preconditions.requireNonNegative(index, "index");
		Preconditions.requireNonNegative(n, "count");
		// The range from index to index + n must lie within the live items. For example, index 3
		// with n 2 on a list of 4 fails, because 5 > 4.
		if (index + n > count)
			throw new IllegalArgumentException("The given index or/and count specify an invalid offset length.");
	}

	private boolean equalsList(LongList other) {
		if (ObjectUtils.isSameObject(null, other)) {
			return false;
		}
		if (ObjectUtils.isSameObject(this, other)) {
			return true;
		}
		if (count != other.count) {
			return false;
		}
		for (int i = 0; i < count; i++) {
			// Items are compared with PackedPoint.equal rather than with ==.
			if (!PackedPoint.equal(get(i), other.get(i))) {
				return false;
			}
		}
		return true;
	}

	private void insertArray(int index, long[] array) {
		Preconditions.requireNonNull(array, "array");
		insertRange(index, array, array.length);
	}

	private void insertRange(int index, long[] array, int n) {
		checkInsertIndex(index);
		if (n == 0) {
			return;
		}
		// Capacity is secured before the tail is shifted, so the move below never runs past the
		// array.
		ensureCapacity(count + n);
		// 삽입 위치 뒤의 요소를 n칸 뒤로 밉니다.
		if (index < count) {
			final int capacity = count - index;
			ArrayUtils.arrayCopyConverting(this.items, index, this.items, index + n, capacity);
		}
		if (this.items == array)
		{
			// 자기 자신을 삽입하는 경우 앞부분과 밀려난 뒷부분을 차례로 복사합니다.
			ArrayUtils.arrayCopyConverting(this.items, 0, this.items, index, index);
			ArrayUtils.arrayCopyConverting(this.items, index + n, this.items, index * 2, count - index);
		} else {
			ArrayUtils.arrayCopyConverting(array, 0, this.items, index, n);
		}
		count += n;
	}
	private void reverseFirst(int n) {
		checkRange(0, n);
		ArrayUtils.reverseLongs(items, 0, n);
	}
	private void checkInsertIndex(int index) {
		// Insertion allows index == count, which appends, while element access below stops at
		// count - 1.
		Preconditions.requireInRange(index, 0, count, "index");
	}
	private void checkIndex(int index) {
		Preconditions.requireInRange(index, 0, count - 1, "index");
	}
	public final void add(long value) {
		ensureCapacity(this.count + 1);
		this.items[this.count++] = value;
	}
	public final void clear() {
		ArrayUtils.clearLongs(items, 0, count);
		count = 0;
	}
	public final long get(int index) {
		checkIndex(index);
		return items[index];
	}
	public final int size() {
		return count;
	}
	/** Same as {@link #size()}. */
	public final int getCount() {
		return count;
	}
	/** Same as {@link #get(int)}: the packed point at index. */
	public final long getPoint(int index) {
		return get(index);
	}
	@Override
	public boolean equals(Object other) {
		if (ObjectUtils.isSameObject(null, other)) {
			return false;
		}
		if (ObjectUtils.isSameObject(this, other)) {
			return true;
		}
		// Only an exact LongList can match, so an instance of any subclass is never equal here.
		if (other.getClass() != LongList.class) {
			return false;
		}
		return equalsList((LongList) other);
	}
	public final void removeAt(int index) {
		checkIndex(index);
		// count drops first, so count - index is the number of items after the removed one.
		// Removing the last item skips the shift.
		if (--count > index) {
			// 제거된 위치 뒤의 요소를 한 칸 앞으로 당깁니다.
			ArrayUtils.arrayCopyConverting(this.items, index + 1, this.items, index, count - index);
		}
		// defaultValue is never assigned, so the freed slot is set to zero.
		items[count] = defaultValue;
	}

	public final void removeRange(int index, int n)
	{
		checkRange(index, n);
		if (n == 0) {
			return;
		}
		// Cut off n elements at index.
		if ((count -= n) > index) {
			ArrayUtils.arrayCopyConverting(this.items, index + n, this.items, index, count - index);
		}
		// Example: with count 5, index 1 and n 2, count becomes 3, items 3 and 4 move to slots 1
		// and 2, and slots 3 and 4 are zeroed here.
		ArrayUtils.clearLongs(this.items, count, n);
	}

	public final void reverse() {
		reverseFirst(count);
	}

	@Override
	public int hashCode() {
		final long[] items = this.items;
		int n = count;
		int hash = 0;
		for (int i = 0; i < n; i++) {
			// Each step multiplies the running hash by 397 and XORs in the next item's hash, so
			// the order of items matters.
			hash = hash * 397 ^ NumberFormatter.hashLong(items[i]);
		}
		return hash;
	}

	/** Same as {@link #get(int)}. */
	public final long pointAt(int index) {
		return get(index);
	}

	/** Same as {@link #set(int, long)}. */
	public final void setPoint(int index, long value) {
		set(index, value);
	}

	/** Same as {@link #set(int, long)}. */
	public final void setAt(int index, long value) {
		set(index, value);
	}

	public final void set(int index, long value) {
		checkIndex(index);
		items[index] = value;
	}

	public final long[] toArray()
	{
		long[] array = new long[count];
		ArrayUtils.arrayCopyConverting(items, 0, array, 0, count);
		
		return array;
	}
	public final int capacity() {
		return items.length;
	}

	public final void setCapacity(int value)
	{
		// Asking for the current length does nothing and skips the checks below.
		if (value == items.length)
		{
			return;
		}
		Preconditions.requireNonNegative(value, "value");
		if (value < count)
		{
			throw new IllegalArgumentException("The specified capacity is less than the current size.\r\nParameter name: value");
		}
		if (value > 0)
		{
			final long[] longs = new long[value];
			if (count > 0) {
				ArrayUtils.arrayCopyConverting(this.items, 0, longs, 0, this.count);
			}
			this.items = longs;
		}
		else
		{
			// A capacity of zero goes back to the shared empty array instead of allocating.
			this.items = LongList.EMPTY;
		}
	}

	public final void copyTo(long[] array) {
		// Copies only the live items, starting at index 0, so the target must hold at least count
		// values.
		ArrayUtils.arrayCopyConverting(items, 0, array, 0, count);
	}
	public final void addAll(LongList list) {
		insertList(count, list);
	}
	/** Replaces the items with those of list. */
	public final void copyFrom(LongList list) {
		clear();
		addAll(list);
	}
	public final void addAll(long[] array) {
		insertArray(count, array);
	}
	public final void insert(int index, long value)
	{
		checkInsertIndex(index);
		ensureCapacity(count + 1);
		if (index < count) {
			ArrayUtils.arrayCopyConverting(this.items, index, this.items, index + 1, count - index);
		}
		this.items[index] = value;
		count++;
	}
	public final void insertList(int index, LongList list) {
		Preconditions.requireNonNull(list, "list");
		// The source's store is read directly up to its count, not up to its capacity.
		insertRange(index, list.items, list.count);
	}
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i != 0) {
				StringAppender.append(builder, " ");
			}
			StringBuilders.appendObject(builder, items[i]);
		}
		return builder.toString();
	}
	public final LongList subList(final int startIndex, final int count)
	{
		checkRange(startIndex, count);
		// The result has exactly count slots and owns its own copy, so later changes to either
		// list do not affect the other.
		final LongList result = new LongList(count);
		ArrayUtils.arrayCopyConverting(this.items, startIndex, result.items, 0, count);
		result.count = count;

		return result;
	}

	/**
	 * Drops the first two points: two crossings so close together that the outline only touches
	 * and leaves again (a spike) rather than crossing.
	 */
	public final void removeSpike() {
		// Math.min keeps a list of zero or one items from failing the range check; such a list is
		// simply emptied.
		removeRange(0, Math.min(2, size()));
	}
}
