package app.layout;


/// `EntryList4` is a cell table of `LongBuffer` entries.

public class EntryList4 extends AbstractItemList
{
    ///
    /// Adds a new entry to this collection and returns its index.
    ///
    /// @param text The text of the entry.
    /// @param bnf The second text of the entry.
    ///
    /// @return The index of the new entry.
    ///

    int addEntry( String text, String bnf )
    {
        LongBuffer entry = new LongBuffer( text, bnf );
        // The new entry's index is the count minus one after the add, e.g. 0 for the first entry
        // in an empty table.
        ListUtil.add( items, entry );

        // return the final index for the new entry
        return getCount() - 1;
    }

    ///
    /// Returns the entry at the given index.
    ///
    /// @param i The index of the entry.
    ///
    /// @return The entry at the given index.
    ///

    @Override
    public LongBuffer get( int i )
    {
        return (LongBuffer) items.get( i );
    }
}
