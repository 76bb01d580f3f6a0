/*
 * Keeps distinct ints in ascending order in the first size slots of an array that starts with 8
 * slots and doubles when full; add and contains use binary search over only the filled part.
 */
package app.layout;

import java.util.Arrays;

class SortedIntSet 
{
    private int values[];
    private int size;

    public SortedIntSet()
    {
        values = new int[8];
    }

    public boolean add(int value)
    {
        int slot = Arrays.binarySearch(values, 0, size + 0, value);

        if(slot > -1)
            return false;       // already present

        // Adding 6 to [2, 5, 9] gets -3 from the search, so slot 2, and 9 moves right by one.
        slot = -slot - 1;
        if(slot == size)
        {
            if(values.length == size)
            {
                int old_values[] = values;
                values = new int[size << 1];
                System.arraycopy(old_values, 0, values, 0, size);
            }
        }else
        if(values.length == size)
        {
            int old_values[] = values;
            values = new int[size << 1];
            if(slot > 0)
                System.arraycopy(old_values, 0, values, 0, slot);
            System.arraycopy(old_values, slot, values, slot + 1, size - slot);
        } else
        {
            System.arraycopy(values, slot, values, slot + 1, size - slot);
        }
        values[slot] = value;
        size++;

        return true;
    }

    public boolean contains(int value)
    {
        if(size < 1)
            return false;
        
        return Arrays.binarySearch(values, 0, size + 0, value) > -1;
    }

    public int getSize()
    {
        return size;
    }

    public int getValue(int index)
    {
        return values[index];
    }

    public int[] toArray(boolean downsize)
    {
        // A full array is returned itself rather than copied, so writes to the result change the
        // set.
        if(downsize && size == values.length)
        {
            return values;
        } else
        {
            int new_values[] = new int[size];
            System.arraycopy(values, 0, new_values, 0, size);
            return new_values;
        }
    }
}
