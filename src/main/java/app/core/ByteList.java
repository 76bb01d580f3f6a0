package app.core;

/**
 * Represents a list of bytes.
 */
public class ByteList {
    /**
     * Empty array
     */
    private static byte[] emptyArray = new byte[0];

    /**
     * Array of bytes
     */
    private byte[] data;

    /**
     * Number of elements in the list
     */
    private int count;

    /**
     * Initialize a new instance of the {@code ByteList} class that
     * is empty and backed by an empty array.
     */
    public ByteList() {
        // All empty lists share one zero-length array; the first add then grows it to 4.
        this.data = emptyArray;
    }

    /**
     * Initialize a new instance of the {@code ByteList} class that
     * is empty and has the specified initial capacity.
     *
     * @param capacity the initial number of elements that the {@code ByteList} can contain.
     */
    public ByteList(int capacity) {
        // A negative capacity is rejected before any array is allocated.
        Preconditions.requireNonNegative(capacity, "capacity");
        this.data = new byte[capacity];
    }

    /**
     * Initialize a new instance of the {@code ByteList} class that
     * contains elements copied from the specified array.
     *
     * @param value The array to copy elements from.
     */
    public ByteList(byte[] value) {
        // The unused byte argument only selects the private copying constructor.
        this(value, (byte) 0);
    }

    private ByteList(byte[] value, byte unused) {
        Preconditions.requireNonNull(value, "array");
        this.count = value.length;
        this.data = new byte[value.length];
        // The contents are copied, so later writes to the caller's array do not reach this list.
        System.arraycopy(value, 0, this.data, 0, value.length);
    }

    /**
     * Ensures that the capacity of the list is at least {@code capacity}.
     * <p>
     * The capacity is doubled unless it is smaller than {@code capacity}.
     * </p>
     * <p>
     * If the current capacity of the list is sufficiently large, no action
     * is taken.
     * </p>
     *
     * @param capacity the minimum capacity to ensure
     */
    private void ensureCapacity(int capacity) {
        if (this.data.length < capacity) {
            // Growth doubles, but never below the request: length 0 becomes 4, length 4 becomes 8,
            // and length 4 with 11 needed becomes 11.
            int n = this.data.length == 0 ? 4 : this.data.length * 2;
            this.setCapacity(n >= capacity ? n : capacity);
        }
    }

    private void setCapacity(int array) {
        // Asking for the current length is a no-op, even when it is below the size.
        if (array != this.data.length) {
            Preconditions.requireNonNegative(array, "value");
            // Shrinking below the element count is refused, so no stored element is ever dropped.
            if (array < this.count) {
                throw new IllegalArgumentException("The specified capacity is less than the current size.\r\nParameter name: value");
            }
            if (array > 0) {
                byte[] bytes = new byte[array];
                if (this.count > 0) {
                    ArrayUtils.arrayCopyConverting(this.data, 0, bytes, 0, this.count);
                }
                this.data = bytes;
                return;
            }
            // A capacity of 0 goes back to the shared empty array instead of allocating.
            this.data = emptyArray;
        }
    }

    private void checkRange(int index, int length) {
        Preconditions.requireNonNegative(index, "index");
        Preconditions.requireNonNegative(length, "count");
        // The range index to index + length must lie within the stored elements; a range ending
        // exactly at the size is allowed.
        if (index + length > this.count) {
            throw new IllegalArgumentException("The given index or/and count specify an invalid offset length.");
        }
    }

    private void insertRange(int index, byte[] array, int count) {
        this.checkInsertIndex(index);
        if (count != 0) {
            // Capacity is secured before the shift, because the shift writes past the old end.
            this.ensureCapacity(this.count + count);
            if (index < this.count) {
                // The tail moves right by count to open a gap at index; appending at the end needs
                // no shift.
                ArrayUtils.arrayCopyConverting(this.data, index, this.data, index + count, this.count - index);
            }
            if (this.data == array) {
                ArrayUtils.arrayCopyConverting(this.data, 0, this.data, index, index);
                ArrayUtils.arrayCopyConverting(this.data, index + count, this.data, index * 2, this.count - index);
            } else {
                ArrayUtils.arrayCopyConverting(array, 0, this.data, index, count);
            }
            // The size grows only after the copy, so a failed copy leaves the old size in place.
            this.count += count;
        }
    }

    private int indexOfRange(byte value, int index, int count) {
        this.checkRange(index, count);
        return ArrayUtils.indexOfByte(this.data, value, index, count);
    }

    private boolean contentEquals(ByteList other) {
        // Comparing with null always gives false.
        if (ObjectUtils.isSameObject((ByteList) null, other)) {
            return false;
        }
        if (ObjectUtils.isSameObject(this, other)) {
            return true;
        }
        if (this.count != other.count) {
            return false;
        }
        // Elements are read through get, so only the first size bytes are compared and spare
        // capacity is ignored.
        for (int i = 0; i < this.count; i++) {
            if (this.get(i) != other.get(i)) {
                return false;
            }
        }
        return true;
    }

    private void clearPrefix(int size) {
        this.checkRange(0, size);
        int rest = this.count - size;
        if (rest > 0) {
            ArrayUtils.arrayCopyConverting(this.data, size, this.data, 0, rest);
        }
        for (int i = rest; i < this.count; i++) {
            this.data[i] = 0;
        }
        this.count = rest;
    }

    /**
     * Checks the index for insert operations.
     *
     * @param index index to check
     */
    private void checkInsertIndex(int index) {
        Preconditions.requireInRange(index, 0, this.count, "index");
    }

    /**
     * Checks that the index refers to an existing element.
     *
     * @param index index to check
     */
    private void checkIndex(int index) {
        Preconditions.requireInRange(index, 0, this.count - 1, "index");
    }

    /**
     * Gets the element at the specified index.
     *
     * @param index index of an element to get
     * @return Element at the index
     */
    public final byte get(int index) {
        this.checkIndex(index);
        return this.data[index];
    }

    /**
     * Returns a value indicating the actual number of elements in this list.
     *
     * @return Actual number of elements in this list.
     */
    public final int size() {
        return this.count;
    }

    /**
     * Removes the element at the specified index of the list.
     *
     * @param index index to remove elements
     */
    public final void removeAt(int index) {
        this.checkIndex(index);
        // The size drops first, so it then indexes the last old element. Example: size 5, remove 1
        // gives size 4, moves 3 bytes from 2..4 to 1..3, then zeroes slot 4.
        this.count--;
        if (index < this.count) {
            ArrayUtils.arrayCopyConverting(this.data, index + 1, this.data, index, this.count - index);
        }
        // Zeroing the freed slot keeps stale data out of spare capacity.
        this.data[this.count] = 0;
    }

    /**
     * Runs {@link #clearPrefix(int)} over the whole list, leaving it empty.
     */
    public final void clear() {
        this.clearPrefix(this.count);
    }

    @Override
    public boolean equals(Object obj) {
        if (ObjectUtils.isSameObject((ByteList) null, obj)) {
            return false;
        }
        if (ObjectUtils.isSameObject((ByteList) this, obj)) {
            return true;
        }
        // Only an exact ByteList matches; a subclass instance never equals one.
        if (obj.getClass() != ByteList.class) {
            return false;
        }
        return this.contentEquals((ByteList) obj);
    }

    /**
     * Adds the elements of the specified array to the end of this list.
     *
     * @param array the collection whose elements should be added to the end of the list.
     */
    public final void append(byte[] array) {
        this.insert(this.count, array);
    }

    @Override
    public int hashCode() {
        byte[] values = this.data;
        int result = 0;
        for (int i = 0, len = this.count; i < len; i++) {
            // Only the first size bytes are hashed, and they are signed, so lists that are equal
            // but differ in capacity still hash alike.
            result = (result * 397) ^ values[i];
        }
        return result;
    }

    /**
     * Copies {@code length} elements, starting at index 2, to the start of an array of bytes.
     *
     * @param array an array of bytes
     * @param length number of elements to copy
     */
    public final void copyTo(byte[] array, int length) {
        // This requires at least length + 2 elements; the destination must hold length bytes.
        this.checkRange(2, length);
        ArrayUtils.arrayCopyConverting(this.data, 2, array, 0, length);
    }

    /**
     * Sets the first element value.
     *
     * @param value first element value.
     */
    public final void setFirst(byte value) {
        // An empty list throws here rather than growing.
        this.checkIndex(0);
        this.data[0] = value;
    }

    /**
     * Copies the elements of the {@code ByteList} to a new array.
     *
     * @return An array containing copies of the elements of the {@code ByteList}.
     */
    public final byte[] toArray() {
        byte[] array = new byte[this.count];
        ArrayUtils.arrayCopyConverting(this.data, 0, array, 0, this.count);
        return array;
    }

    /**
     * Adds an element to the end of this list
     *
     * @param value element value.
     */
    public final void add(byte value) {
        this.ensureCapacity(this.count + 1);
        this.data[this.count++] = value;
    }

    /**
     * Searches for a value from the given index to the end of the list.
     *
     * @param value value to search for.
     * @param index index to start the search.
     * @return the result of the search over that range.
     */
    public final int indexOf(byte value, int index) {
        // Starting at the size searches a zero-length range instead of throwing.
        return this.indexOfRange(value, index, this.count - index);
    }

    /**
     * Inserts the elements of an array into this list at the specified index.
     *
     * @param index index to insert array.
     * @param array array of bytes to insert
     */
    public final void insert(int index, byte[] array) {
        Preconditions.requireNonNull(array, "array");
        this.insertRange(index, array, array.length);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < this.count; i++) {
            if (i != 0) {
                // Elements are separated by one space, with none before the first.
                StringBuilders.appendIfNotNull(builder, " ");
            }
            builder.append(this.data[i]);
        }
        return builder.toString();
    }
}
