/*
 * Builds a two-byte record of type 0x1063 whose first byte starts with its four low bits set;
 * applyFlags clears one bit for each option that is off.
 */
package app.layout;

class FlagsRecord6 extends BiffRecord
{
    FlagsRecord6()
    {
        setType(0x1063);
        setLength(2);
        a_init();
    }

    private void a_init()
    {
        data = new byte[2];
        data[0] = 0x0F;
    }

    /**
     * Bit 0 is the horizontal border, bit 1 vertical, bit 2 outline and bit 3 legend keys; with
     * only the vertical border off the byte becomes 0x0D.
     */
    void applyFlags(DataTableOptions options)
    {
        if (!options.hasHorizontalBorder())
        {
            data[0] = (byte)(data[0] & 0xFE);
        }
        if (!options.hasVerticalBorder())
        {
            data[0] = (byte)(data[0] & 0xFD);
        }
        if (!options.hasOutlineBorder())
        {
            data[0] = (byte)(data[0] & 0xFB);
        }
        if (!options.showsLegendKeys())
        {
            data[0] = (byte)(data[0] & 0x07);
        }
    }

}
