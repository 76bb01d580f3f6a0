package app.layout2;

import app.core.ArrayUtils;
import app.core.CodePageTables2;
import app.core.FlagMerger;

/**
 *  A 24-byte bitmap whose bits, starting at byte 16, mark code pages.
 *  Code pages without a bit are ignored.
 */
final class SectionBitmap
{
    /**
     * Code pages in bit order; the index of a code page is its bit number.
     */
    static int[] codepageTable = {};

    SectionBitmap(byte[] bits)
    {
        this.bits = (bits != null) ? bits : new byte[24];
    }

    final byte[] getBytes()
    {
        return this.bits;
    }

    final void markBit(int codePage)
    {
        if (codePage == -1) return;
        if (codePage == 1) return;
        int bitInMap = codepageIndex(codePage);
        if (bitInMap >= 0)
        {
            setBit(bitInMap);
        }
    }

    /**
     *  @return the bit number corresponding to a code page, or a negative
     *      value if the code page is not part of the bitmap.
     */
    private static int codepageIndex(int codePage)
    {
        if (codePage == 2)
            return 31;

        codePage = CodePageTables2.codePageOrDefault(codePage, 1252);
        return ArrayUtils.indexOfInt(codepageTable, codePage, 0, codepageTable.length);
    }

    private void setBit(int bit)
    {
        int byteInMap = 16 + (bit / 8);
        int bitInByte = bit % 8;
        bits[byteInMap] = (byte)FlagMerger.merge(bits[byteInMap] & 0xff,
            (byte)(1 << bitInByte) & 0xff, true);
    }

    private byte[] bits;
}
