/*
 * Keeps a growable list of floats in an array that may be larger than the list. Only the first
 * size slots are part of the list. Capacity grows on demand by doubling, and equality, hashing and
 * printing all read just the used slots.
 */
package app.core;

public class FloatList
{
	/**
	 * Shared by every empty list; no element is ever written to it because capacity grows first.
	 */
	private static float[] EMPTY_ARRAY = new float[0];

	private float[] elements;
	private int size;

	public FloatList()
	{
		this.elements = EMPTY_ARRAY;
	}

	private void ensureCapacity(int minimum)
	{
		if (this.elements.length >= minimum) 
			return;

		// Doubles the capacity, starts at 4 when empty, and jumps to minimum if doubling falls
		// short. For example, length 4 needing 5 grows to 8, and an empty list needing 1 grows to
		// 4.
		var num = this.elements.length == 0 ? 4 : this.elements.length * 2;

        if (num < minimum)
        {
            num = minimum;
        }

        this.setCapacity(num);
	}

	private void setCapacity(int value)
	{
		if (value == this.elements.length)
            return;

		Preconditions.requireNonNegative(value, "value");

        // Shrinking below size would drop elements, so it is refused.
        if (value < this.size)
            throw new IllegalArgumentException(
	        	"The specified capacity is less than the current size.\r\nParameter name: value");

		if (value > 0)
        {
            final var items = new float[value];
            if (this.size > 0)
            {
                ArrayUtils.arrayCopyConverting(this.elements, 0, items, 0, this.size);
            }
            this.elements = items;
        }
        else
        {
            this.elements = EMPTY_ARRAY;
        }
	}

	/**
	 * The byte parameter only tells this constructor apart from the public one; create uses it to
	 * start with 16 slots instead of none.
	 */
	private FloatList(byte dummy)
	{
		final var capacity = 16;
		Preconditions.requireNonNegative(capacity, "capacity");
        this.elements = new float[capacity];
	}

	public static FloatList create()
	{
		return new FloatList((byte)0);
	}

	private boolean contentEquals(FloatList other)
	{
		if (ObjectUtils.isSameObject(null, other))
            return false;

        if (ObjectUtils.isSameObject(this, other)) 
            return true;

		if (this.size != other.size)
		{
			return false;
		}

		for (var i = 0; i < this.size; i++)
		{
			// Elements are compared with !=, as primitive floats.
			if (this.get(i) != other.get(i))
			{
				return false;
			}
		}

		return true;
	}

	private void checkInsertIndex(int index)
	{
		// index may equal size, which appends at the end.
		Preconditions.requireInRange(index, 0, this.size, "index");
	}

	private void checkIndex(int index)
	{
		// On an empty list the range is 0 to -1, so every index is rejected.
		Preconditions.requireInRange(index, 0, this.size - 1, "index");
	}

	public final float get(int index)
	{
		this.checkIndex(index);
		return this.elements[index];
	}

	public final int size()
	{
		return this.size;
	}

	public final float[] toArray()
	{
		var result = new float[this.size];
        ArrayUtils.arrayCopyConverting(this.elements, 0, result, 0, this.size);
        return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (ObjectUtils.isSameObject(null, obj))
            return false;

        if (ObjectUtils.isSameObject(this, obj))
            return true;

	    // The exact class check makes an instance of any subclass unequal to a FloatList.
	    if (obj.getClass() != FloatList.class)
	        return false;

	    return this.contentEquals((FloatList)obj);
	}

	public final void insert(int index, float value)
	{
		this.checkInsertIndex(index);
		this.ensureCapacity(this.size + 1);

		// Moves the elements from index onward one slot right to open a gap.
		if (index < this.size)
        {
            ArrayUtils.arrayCopyConverting(this.elements, index, this.elements, index + 1, this.size - index);
        }

		this.elements[index] = value;
        this.size++;
	}

	@Override
	public int hashCode()
	{
		var result = 0;

		// Only the used part of the buffer, so that equal lists hash alike
		for (var i = 0; i < this.size; i++)
		{
			// The multiplication binds before ^, so each step is (397 * result) XOR the element's
			// bits.
			result = 397 * result ^ java.lang.Float.floatToIntBits(this.elements[i]);
		}

		return result;
	}

	public final void add(float value)
	{
		this.ensureCapacity(this.size + 1);
		this.elements[this.size++] = value;
	}

	@Override
	public String toString()
	{
		var result = new StringBuilder();
		
		for (var i = 0; i < this.size; i++)
        {
            if (i != 0)
            {
                // Elements are joined with single spaces, for example "1.0 2.5", and an empty list
                // prints as "".
                StringBuilders.appendIfNotNull(result, " ");
            }

            result.append(this.elements[i]);
        }

        return result.toString();
	}
}
