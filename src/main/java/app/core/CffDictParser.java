/*
 * Builds a DICT as a map from operator to operands. Operands collect in a list until storeOperator
 * files them under the operator's key and starts an empty list for the next entry. readByte walks
 * a cursor through the data and throws once past its end.
 */
package app.core;

import java.util.ArrayList;
import java.util.HashMap;

final class CffDictParser
{
    private ArrayList<Object> operands = new ArrayList();
    private HashMap<Integer, Object[]> dictionary = new HashMap();
    private byte[] data;
    private int offset;

    public CffDictParser(byte[] data)
    {
        this.data = data;
    }

    public final byte readByte()
    {
        if (this.offset >= this.data.length)
        {
            throw new IllegalStateException("Invalid CFF DICT data.");
        }
        else
        {
            // Returns the byte at the cursor, then advances.
            return this.data[this.offset++];
        }
    }

    public final void addOperand(double index)
    {
        Lists.addAndGetIndex(this.operands, index);
    }

    public final boolean isAtEnd()
    {
        return this.offset >= this.data.length;
    }

    public final HashMap<Integer, Object[]> getDictionary()
    {
        return this.dictionary;
    }

    public final void storeOperator(int index)
    {
        // The list is copied to an array before being replaced, so stored entries do not change
        // when later operands are added.
        MapUtil.add(this.dictionary, index, this.operands.toArray(new Object[0]));
        this.operands = new ArrayList();
    }

    public final void addOperand(int index)
    {
        Lists.addAndGetIndex(this.operands, index);
    }
}
