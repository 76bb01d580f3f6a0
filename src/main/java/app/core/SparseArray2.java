/*
 * Maps int keys to objects with sorted parallel key and value arrays searched by binary search, so
 * inserts and removals shift the tail. The arrays are created lazily, and a null values array
 * means empty and unallocated. Keys start in a short array. The first key outside -32768..32767
 * widens every stored key into an int array, which stays in use until clear. put refuses duplicate
 * keys while setValue overwrites them, and both route to the short or int helpers for the current
 * mode.
 */
package app.core;

// Keys are stored as shorts until a key outside the short range forces a switch to int keys.
public class SparseArray2 implements Cloneable {
	private int[] intKeys;
	private short[] shortKeys;
	/**
	 * Number of live entries; slots from size upward are spare capacity.
	 */
	private int size;
	/**
	 * Stays null until the first write, and every reader checks it to detect the empty state.
	 */
	private Object[] values;

	public SparseArray2() {
		shortKeys = null;
		intKeys = null;
		values = null;
	}

	/**
	 * Overwrites the value of an existing key; otherwise ~index turns the negative search result
	 * into the insertion point that keeps the keys sorted.
	 */
	private void putShort(final short key, final Object value) {
		ensureAllocated();
		final int index = ArrayOps.binarySearchShorts(shortKeys, size, key);
		if (index >= 0) {
			values[index] = value;
			return;
		}
		insertShort(~index, key, value);
	}

	/**
	 * Grows the arrays when full, then shifts the tail right by one to open the slot. Example: for
	 * keys [2,9], inserting 5 at index 1 moves 9 to slot 2 and stores 5 in slot 1.
	 */
	private void insertShort(int index, final short key, final Object value) {
		ensureAllocated();
		if (size == shortKeys.length)
			growShortArrays(size + 1);
		if (index < size) {
			ArrayUtil.arrayCopyConverting(shortKeys, index, shortKeys,
					index + 1, size - index);
			ArrayUtil.arrayCopyConverting(values, index, values, index + 1,
					size - index);
		}
		shortKeys[index] = key;
		values[index] = value;
		++size;
	}

	/**
	 * Like putShort, but an existing key throws IllegalArgumentException instead of being
	 * replaced.
	 */
	private void addShortUnique(final short key, final Object value) {
		ensureAllocated();
		final int index = ArrayOps.binarySearchShorts(shortKeys, size, key);
		if (index >= 0)
			throw new IllegalArgumentException("duplicate");
		insertShort(~index, key, value);
	}

	/**
	 * Widens every short key, including spare slots, into an int array of the same capacity and
	 * leaves values as it is. Nulling shortKeys makes intKeys != null the int-mode marker.
	 */
	private void convertToIntKeys() {
		ensureAllocated();
		intKeys = new int[shortKeys.length];
		int idx = 0;
		while (idx < shortKeys.length) {
			intKeys[idx] = shortKeys[idx];
			++idx;
		}
		shortKeys = null;
	}

	/**
	 * Acts only while values is null, creating short-mode arrays of defaultCapacity; an allocated
	 * int-mode array is left alone.
	 */
	private void ensureAllocated() {
		if (values != null)
			return;
		shortKeys = new short[defaultCapacity()];
		intKeys = null;
		values = new Object[defaultCapacity()];
	}

	private Object cloneObject() {
		try {
			return clone();
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Returns a clone with size 0 and fresh, empty arrays of the same capacity and key mode, so
	 * the copy shares no array with this one. An unallocated array is simply cloned.
	 */
	protected final SparseArray2 cloneEmpty() {
		if (values == null)
			return (SparseArray2) cloneObject();
		ensureAllocated();
		final SparseArray2 copy = (SparseArray2) cloneObject();
		copy.size = 0;
		if (intKeys != null)
			copy.intKeys = new int[intKeys.length];
		else
			copy.shortKeys = new short[shortKeys.length];
		copy.values = new Object[values.length];
		return copy;
	}

	/**
	 * Doubles the capacity, starting from 16 when the length is 0, but never goes below
	 * minCapacity. Example: length 16 with minCapacity 17 gives 32.
	 */
	private void growShortArrays(final int minCapacity) {
		final int capacity = (shortKeys.length == 0) ? 16 : (shortKeys.length * 2);
		resizeShortArrays((capacity < minCapacity) ? minCapacity : capacity);
	}

	private void growIntArrays(final int minCapacity) {
		final int capacity = (intKeys.length == 0) ? 16 : (intKeys.length * 2);
		resizeIntArrays((capacity < minCapacity) ? minCapacity : capacity);
	}

	/**
	 * Capacity of freshly allocated arrays; subclasses may override it.
	 */
	protected int defaultCapacity() {
		return 16;
	}

	/**
	 * Reallocates to exactly value slots and copies the live entries. A value below size throws. A
	 * value of 0 or less, which can pass only when size is 0, falls back to defaultCapacity slots.
	 */
	private void resizeShortArrays(final int value) {
		if (value != shortKeys.length) {
			if (value < size)
				throw new IllegalArgumentException(
						"Specified argument was out of the range of valid values.\r\nParameter name: value");
			if (value > 0) {
				final short[] newKeys = new short[value];
				final Object[] newValues = new Object[value];
				if (size > 0) {
					ArrayUtil.arrayCopyConverting(shortKeys, 0, newKeys, 0,
							size);
					ArrayUtil.arrayCopyConverting(values, 0, newValues, 0,
							size);
				}
				shortKeys = newKeys;
				values = newValues;
			} else {
				shortKeys = new short[defaultCapacity()];
				values = new Object[defaultCapacity()];
			}
		}
	}

	private void resizeIntArrays(final int value) {
		if (value != intKeys.length) {
			if (value < size)
				throw new IllegalArgumentException(
						"Specified argument was out of the range of valid values.\r\nParameter name: value");
			if (value > 0) {
				final int[] newKeys = new int[value];
				final Object[] newValues = new Object[value];
				if (size > 0) {
					ArrayUtil.arrayCopyConverting(intKeys, 0, newKeys, 0, size);
					ArrayUtil.arrayCopyConverting(values, 0, newValues, 0,
							size);
				}
				intKeys = newKeys;
				values = newValues;
			} else {
				intKeys = new int[defaultCapacity()];
				values = new Object[defaultCapacity()];
			}
		}
	}

	/**
	 * Int-mode version of putShort: overwrites when the key is found, otherwise inserts at the
	 * point the search returns.
	 */
	private void putInt(final int key, final Object value) {
		ensureAllocated();
		final int index = ArrayOps.binarySearchInts(intKeys, 0, size, key);
		if (index >= 0) {
			values[index] = value;
			return;
		}
		insertInt(~index, key, value);
	}

	/**
	 * Int-mode version of addShortUnique, throwing on an existing key.
	 */
	private void addIntUnique(final int key, final Object value) {
		ensureAllocated();
		final int index = ArrayOps.binarySearchInts(intKeys, 0, size, key);
		if (index >= 0)
			throw new IllegalArgumentException("duplicate");
		insertInt(~index, key, value);
	}

	private void insertInt(int index, final int key, final Object value) {
		ensureAllocated();
		if (size == intKeys.length)
			growIntArrays(size + 1);
		if (index < size) {
			ArrayUtil.arrayCopyConverting(intKeys, index, intKeys, index + 1,
					size - index);
			ArrayUtil.arrayCopyConverting(values, index, values, index + 1,
					size - index);
		}
		intKeys[index] = key;
		values[index] = value;
		++size;
	}

	/**
	 * Throws IllegalArgumentException for a key that is already present. In int mode every key
	 * goes to the int arrays. In short mode a key such as 40000 first converts all keys to int.
	 */
	public void put(final int key, final Object value) {
		ensureAllocated();
		if (intKeys != null)
			addIntUnique(key, value);
		else if (key > 32767 || key < -32768) {
			convertToIntKeys();
			addIntUnique(key, value);
		} else
			addShortUnique((short) key, value);
	}

	/**
	 * Drops the arrays so the next write allocates default-sized short-mode arrays again.
	 */
	public void clear() {
		size = 0;
		intKeys = null;
		shortKeys = null;
		values = null;
	}

	public boolean hasKey(final int key) {
		return (values != null) && (indexOfKey(key) >= 0);
	}

	/**
	 * Returns the slot or -1, never an insertion point. In short mode a key outside the short
	 * range cannot be stored, so the search is skipped.
	 */
	public int indexOfKey(final int key) {
		if (values == null)
			return -1;
		int index;
		if (intKeys != null)
			index = ArrayOps.binarySearchInts(intKeys, 0, size, key);
		else if (key > 32767 || key < -32768)
			index = -1;
		else
			index = ArrayOps.binarySearchShorts(shortKeys, size, (short) key);
		return (index >= 0) ? index : -1;
	}

	/**
	 * Returns null both for a missing key and for a key stored with a null value.
	 */
	public Object get(final int key) {
		if (values == null)
			return null;
		final int index = indexOfKey(key);
		return (index >= 0) ? values[index] : null;
	}

	public int getCount() {
		return (values != null) ? size : 0;
	}

	public void delete(final int key) {
		final int index = indexOfKey(key);
		if (index >= 0)
			removeAt(index);
	}

	/**
	 * Shifts later entries one place left and clears the freed last slot so the removed value is
	 * no longer referenced. Example: with size 3, removing index 0 moves slots 1 and 2 to 0 and 1,
	 * then clears slot 2.
	 */
	public void removeAt(final int index) {
		if (values == null || index < 0 || index >= size)
			throw new IllegalArgumentException(
					"Specified argument was out of the range of valid values.\r\nParameter name: index");
		// After the decrement, size points at the old last slot; when that was the removed slot,
		// nothing needs to move.
		if (--size != index) {
			if (intKeys != null)
				ArrayUtil.arrayCopyConverting(intKeys, index + 1, intKeys,
						index, size - index);
			else
				ArrayUtil.arrayCopyConverting(shortKeys, index + 1, shortKeys,
						index, size - index);
			ArrayUtil.arrayCopyConverting(values, index + 1, values, index,
					size - index);
		}
		if (intKeys != null)
			intKeys[size] = 0;
		else
			shortKeys[size] = 0;
		values[size] = null;
	}

	/**
	 * Like put, but replaces the value of an existing key; an out-of-range key switches to int
	 * mode the same way.
	 */
	public void setValue(final int key, final Object value) {
		ensureAllocated();
		if (intKeys != null)
			putInt(key, value);
		else if (key > 32767 || key < -32768) {
			convertToIntKeys();
			putInt(key, value);
		} else
			putShort((short) key, value);
	}

	/**
	 * Stops at the first stored key; an empty key list or an unallocated array gives false.
	 */
	public boolean containsAny(final int... keys) {
		if (values == null)
			return false;
		for (int i = 0; i < keys.length; ++i) {
			final int key = keys[i];
			if (containsKey(key))
				return true;
		}
		return false;
	}

	public boolean containsKey(final int key) {
		return (values != null) && (indexOfKey(key) >= 0);
	}

	/**
	 * Short keys are sign-extended to int, so a stored -1 comes back as -1.
	 */
	public int keyAt(final int index) {
		if (values == null || index < 0 || index >= size)
			throw new IllegalArgumentException(
					"Specified argument was out of the range of valid values.\r\nParameter name: index");
		final int[] intKeys2 = intKeys;
		return (intKeys2 != null) ? intKeys2[index] : shortKeys[index];
	}

	public Object valueAt(final int index) {
		if (values == null || index < 0 || index >= size)
			throw new IllegalArgumentException(
					"Specified argument was out of the range of valid values.\r\nParameter name: index");
		return values[index];
	}
}
