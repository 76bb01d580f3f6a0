/*
 * Stores 65536 ints in 64 blocks of 1024. The index's high bits pick the block and its low 10 bits
 * the slot, so index 2050 maps to block 2, slot 2. An index outside 0 to 65535 throws.
 */
package app.core;

public final class SparseIntArray
{

    SparseIntArray()
    {
        blocks = new int[64][];
        for (int i = 0; i < 63; i++)
        {
            blocks[i] = new int[1024];
        }

        blocks[63] = new int[1024];
    }

    final int get(int i)
    {
        return blocks[i >> 10][i & 0x3ff];
    }

    final void put(int i, int j)
    {
        blocks[i >> 10][i & 0x3ff] = j;
    }

    private int blocks[][];
}
