/*
 * Static helpers that write values into cell lookups. For formula cells the write goes to the
 * formula's coordinate instead of the lookup itself. releaseAndCount frees the shared strings and
 * sheet chunk entries held by cells in a range before returning that range's cell count.
 */
package app.layout;

class CellValues {
    public static void setValue(final CellValue3 lookup, final int type, final Object value) {
        // Type 5 means the lookup holds a ArrayValue2, so the write goes to that coordinate
        // instead of the lookup.
        if (lookup.type == 5) {
            final ArrayValue2 coordinate = (ArrayValue2)lookup.value;
            coordinate.type = type;
            coordinate.value = value;
        }
        else {
            lookup.type = type;
            lookup.value = value;
        }
    }
    
    /**
     * A formula coordinate stores the raw string, while a plain lookup stores the entry that
     * getOrCreate returns from the shared string table.
     */
    public static void setString(final CellValue3 lookup, final String value, final CacheTable strings) {
        if (lookup.type == 5) {
            final ArrayValue2 coordinate = (ArrayValue2)lookup.value;
            coordinate.type = 4;
            coordinate.value = value;
        }
        else {
            lookup.type = 4;
            lookup.value = strings.getOrCreate(value);
        }
    }
    
    /**
     * Always throws a FormatException with code 10 whose message names the cell.
     */
    public static void throwStringTooLong(final String cellName) {
        throw new FormatException(10, "You want to put a string longer than 32K to Cell " + cellName + ". MS Excel only allows to put a string shorter than 32K to a Cell.");
    }
    
    /**
     * Releases the string entries (kind 4) and removes the formula entries (kind 5) for cells from
     * start to end, then returns reader.count for that range. As soon as both the string table and
     * the chunk are empty, the loop stops and the count is returned. With both already empty on
     * entry, it counts without iterating. A null iterator returns 0.
     */
    public static int releaseAndCount(final CellFactory factory, final ChunkReader reader, final int start, final int end) {
        final CacheTable strings = factory.getWorkbook().sharedStrings;
        final Chunk formats = factory.sheet.getData().chunk;
        boolean stringsDone = strings.getCount() < 1;
        boolean formatsDone = formats.count < 1;
        if (stringsDone && formatsDone) {
            return reader.count(start, end);
        }
        final IndexIterator source = reader.iterate(start, end, false);
        if (source == null) {
            return 0;
        }
        int item;
        while ((item = source.next()) >= 0) {
            switch (reader.getKind(item)) {
                case 4: {
                    strings.release((FormulaToken2) reader.getValue(item));
                    stringsDone = strings.getCount() < 1;
                    if (stringsDone && formatsDone) {
                        return reader.count(start, end);
                    }
                    continue;
                }
                case 5: {
                    formats.removeAt(((ArrayValue2) reader.getValue(item)).index);
                    formatsDone = formats.count < 1;
                    if (stringsDone && formatsDone) {
                        return reader.count(start, end);
                    }
                    continue;
                }
            }
        }
        return reader.count(start, end);
    }
}
