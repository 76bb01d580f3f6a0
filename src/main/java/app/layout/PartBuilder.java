package app.layout;

import java.util.ArrayList;
import java.util.Iterator;

class PartBuilder {

    /** The length of this part */
    private int length;

    /** String table for this part. */
    EntryList stringTable;

    /** record encoder for this part. */
    private HandleTable encoder = new HandleTable(this);

    /** This list holds all chunks of bytes that we have collected so far */
    private ArrayList chunks;

    /**
     * sheetModel is not kept; only the length is stored.
     */
    PartBuilder(Workbook2 sheetModel, int length) {
        this.length = length;
    }

    /**
     * Returns the length of this part.
     */
    int getLength() {
        return length;
    }

    /**
     * Adds a string to the string table of this part.
     */
    int addString(byte[] buf, String string)
    {
        return getStringTable().appendString(buf, string);
    }


    /**
     * Creates an entry through the encoder of this part.
     */
    RowReader createEntry(Container master, PartBuilder part)
    {
        return getEncoder().allocate(master, part);
    }

    /**
     * Return the string table of this part
     */
    EntryList getStringTable() {
        if (stringTable == null)
            stringTable = new EntryList();
        return stringTable;
    }

    /**
     * Return property encoder for this part
     */
    HandleTable getEncoder() {
        return encoder;
    }

    /**
     * Returns chunks of bytes
     */
    ArrayList getChunks() {
        if (chunks == null)
            chunks = new ArrayList();
        return chunks;
    }

    /**
     * Peek at the chunks of bytes without creating them
     */
    ArrayList peekChunks()
    {
        return chunks;
    }

    /**
     * Computes the total size in bytes
     */
    int computeSize()
    {
        // Adds 8 to the encoder size, then the chunk lengths, or 50 when there are no chunks. For
        // example, encoder 100 with chunks of 10 and 20 gives 138. Every chunk must be a byte[].
        int count = 0;

        count += getEncoder().getSize() + 8;


        if ((chunks == null) || (chunks.size() == 0))
        {
            // No chunks collected: assume 50 bytes
            count += 50;
        }
        else
        {
            Iterator iter = chunks.iterator();
            while(iter.hasNext())
            {
                count += ((byte[])iter.next()).length;
            }
        }

        return count;
    }
}
