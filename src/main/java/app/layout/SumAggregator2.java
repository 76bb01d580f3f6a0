package app.layout;

///
/// `SumAggregator2` accumulates numeric values under SUM semantics while
/// tracking how many values were added.
///

class SumAggregator2 implements RowMatcher
{
    /**
     * The same CellValue3 is passed to every getCell call.
     */
    private final CellValue3 cellValue =
        new CellValue3();

    // running total expressed as double for uniform accumulation
    private double total;

    // count of numeric values added
    private int count;

    ///
    /// Adds the value at the given row if it is numeric.
    ///
    /// @param reader The chunk reader used to access cell values.
    /// @param i The row index within the selected column.
    ///
    /// @return `true` if the value was numeric and added, else `false`.
    ///

    @Override
    public boolean matches( ChunkReader reader, int i )
    {
        CellValue3 value = reader
            .getCell( i, cellValue )
            .toNumberValue();

        // only integer and double values are added
        switch ( value.type )
        {
            // Kind 6 holds an Integer and kind 1 a Double. Any other kind returns false without
            // changing the total or the count.
            case 6 :
                this.total += ( (Integer) value.value ).intValue();
                break;
            case 1 :
                this.total += ( (Double) value.value ).doubleValue();
                break;
            default :
                return false;
        }

        // Only added values are counted, e.g. 2, "x" and 3.5 give a total of 5.5 and a count of 2.
        this.count++;
        return true;
    }

    ///
    /// Returns the accumulated numeric total.
    ///
    /// @return The accumulated numeric total.
    ///

    public double getTotal()
    {
        return total;
    }

    ///
    /// Returns how many values contributed to the total.
    ///
    /// @return How many values contributed to the total.
    ///

    public int getCount()
    {
        return count;
    }
}
