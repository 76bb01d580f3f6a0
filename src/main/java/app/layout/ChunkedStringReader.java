/*
 * Decodes a table of length-prefixed strings that may be split across several byte chunks, using a
 * shared cursor of chunk index, current chunk bytes and offset that every read moves forward.
 * readAll starts at chunk 0, takes the string count from bytes 4 to 7, and calls readNext that
 * many times, storing each result in the owner's sharedStrings table. seekAndRead instead places
 * the cursor and reads a single string. readNext parses one header, copies the characters, then
 * any format runs and extended block, and moves into the next chunk whenever the current one ends.
 * Running out of chunks in the middle of a string returns null, which stops readAll.
 */
package app.layout;

import java.util.ArrayList;

import app.text.codec.ByteEncoder;

class ChunkedStringReader
{

    /**
     * Chunk payloads in order; each element is cast to byte[] when it is reached.
     */
    private ArrayList chunks = null;
    byte[] currentBytes = null;

    /**
     * index and offset form the read cursor; they are package-visible and every read changes them.
     */
    int index = 0;
    /**
     * Starts at 8 so the first string read from chunk 0 begins just after the count held at
     * offsets 4 to 7.
     */
    int offset = 8;

    private Workbook2 owner;

    
    ChunkedStringReader(ArrayList list, Workbook2 model)
    {
        this.chunks = list;
        this.owner = model;
    }


    /**
     * Places the cursor at the given chunk and offset and reads one string; the bytes passed must
     * belong to chunkIndex, because later chunk switches count on from that index.
     */
    FormulaToken2 seekAndRead(int chunkIndex, byte[] chunk,
                                   int segIndex)
    {
        this.index = chunkIndex;
        this.currentBytes = chunk;
        this.offset = segIndex;
        return readNext();
    }

    /**
     * Reading stops early when the chunks run out. Any exception, including an index past the end,
     * becomes a FormatException. Each string gets its position as its slot (offset).
     */
    void readAll()
    {
        // currentBytes is reset to chunk 0 here but index and offset are not, so readAll relies on
        // them still holding 0 and 8 from construction.
        try
        {
            currentBytes = (byte[])chunks.get(0);
            int totalStrings = ByteEncoder.readInt(currentBytes, 4);
            // The owner's table is created on first use and reused afterwards, so strings from a
            // second call go into the same table.
            CacheTable stringTable = owner.sharedStrings != null ? owner.sharedStrings : (owner.sharedStrings = new NodeList());
            for (int i = 0; i < totalStrings; i++)
            {
                FormulaToken2 cs = readNext();
                if (cs == null)
                {
                    break;
                }
                cs.offset = i;
                stringTable.retain(cs);
            }
        } catch (Exception ce)
        {
            throw new FormatException(0x12, "Corrupted file.");
        }
    }


    // a string may continue in the next chunk, which starts with its own compression flag
    FormulaToken2 readNext()
    {
        // Between strings a new chunk is read from byte 0; only a string that continues into a new
        // chunk has a leading flag byte to skip.
        if (offset >= currentBytes.length)
        {
            index++;
            offset = 0;
            if (index >= chunks.size())
            {
                return null;
            }
            currentBytes = (byte[])chunks.get(index);
        }
        String csString = null;
        // Header: a 16-bit character count, then a flag byte of which only bits 0, 2 and 3 are
        // kept.
        int cch = ByteEncoder.readShort(currentBytes, offset) & 0xFFFF;
        int grbit = (currentBytes[offset + 2] & 0xFF) & 0x0D;
        offset += 3;
        // When bit 0 is clear each character takes one byte; when it is set each takes two.
        boolean compressed = (grbit & 0x01) != 0x01;
        int cRun = 0;
        // Bit 3 means a run count follows and each run is 4 bytes, so 3 runs mean 12 bytes to read
        // after the text.
        if ((grbit & 0x08) != 0)
        {
            cRun = (ByteEncoder.readShort(currentBytes, offset) & 0xFFFF) * 4;
            offset += 2;
        }
        int cbExtRst = 0;
        // Bit 2 means a 4-byte length of an extended block follows; it is checked against all
        // bytes left in this and later chunks before anything is copied.
        if ((grbit & 0x04) != 0)
        {
            cbExtRst = ByteEncoder.readInt(currentBytes, offset);
            offset += 4;
            if (cbExtRst < 0 || cbExtRst > remainingBytes())
            {
                throw new FormatException(0x12, "Corrupted file.");
            }
        }
        // An empty string still skips its runs and extended block so the cursor lands on the next
        // header.
        if (cch == 0)
        {

            FormulaToken2 emptyString = new FormulaToken2("", 0);
            offset += cbExtRst + cRun;
            return emptyString;
        }
        byte[] cstBytes = null;
        FormulaToken2 result = null;
        int ncopied = 0;
        int nremaining = cch;
        // The buffer always holds two bytes per character, whatever the source width, so the
        // decoder sees one layout.
        int modifiedLen = nremaining * 2;
        cstBytes = new byte[modifiedLen];
        int currentIndex = 0;
        while (nremaining > 0)
        {
            int ntocopy = 0;
            int ncanread = currentBytes.length - offset;
            // One-byte characters go to the even slots and the odd slots stay zero, so the bytes
            // for A and B become 41 00 42 00.
            if (compressed)
            {
                if (ncanread >= nremaining)
                {

                    for (int i = 0; i < nremaining; i++)
                    {
                        cstBytes[currentIndex + (i * 2)] = currentBytes[offset + i];

                    }
                    offset += nremaining;
                    nremaining = 0;
                }
                else
                {

                    for (int i = 0; i < ncanread; i++)
                    {
                        cstBytes[currentIndex + (i * 2)] = currentBytes[offset + i];

                    }
                    nremaining -= ncanread;
                    currentIndex += (2 * ncanread);
                    index++;
                    if (index >= chunks.size())
                    {
                        return null;
                    }
                    currentBytes = (byte[])chunks.get(index);

                    // A string that continues into the next chunk may change width: that chunk's
                    // first byte carries a fresh bit 0 flag, so reading resumes at offset 1.
                    compressed = (currentBytes[0] & 0xFF & 0x01) != 0x01;
                    offset = 1;
                }
            }
            else
            {
                if (ncanread >= (nremaining * 2))
                {

                    ntocopy = nremaining * 2;
                    System.arraycopy(currentBytes, offset, cstBytes, currentIndex, ntocopy);
                    offset += ntocopy;
                    nremaining = 0;
                }
                else
                {

                    ntocopy = ncanread;
                    System.arraycopy(currentBytes, offset, cstBytes, currentIndex, ntocopy);
                    // nremaining counts characters, so the bytes copied are halved: with 10
                    // characters left and 6 bytes readable, 7 remain.
                    nremaining -= (ncanread / 2);
                    currentIndex += ntocopy;
                    index++;
                    if (index >= chunks.size())
                    {
                        return null;
                    }
                    currentBytes = (byte[])chunks.get(index);
                    compressed = (currentBytes[0] & 0xFF & 0x01) != 0x01;
                    offset = 1;
                }
            }
        }
        // A single code unit whose second byte is 0xDB is turned into a char directly rather than
        // passed to the decoder.
        if (cstBytes.length == 2)
        {
            int first = cstBytes[1] & 0xFF;
            if (first == 0xDB)
            {
                int high = ByteEncoder.readShort(cstBytes, 0) & 0xFFFF;
                csString = ((char)(high)) + "";
            }
        }
        if (csString == null)
        {
            csString = TextDecoder.unicode().decode(cstBytes);
        }
        // Runs and extended data are copied after the text; their continuation chunks have no flag
        // byte and are read from offset 0.
        if (cRun != 0 || cbExtRst != 0)
        {
            byte[] formatRuns = null;
            if (cRun > 0)
            {
                formatRuns = new byte[cRun];
                ncopied = 0;
                nremaining = cRun;
                while (nremaining > 0)
                {
                    int cltToCopy = 0;
                    int available = currentBytes.length - offset;
                    if (available >= nremaining)
                    {

                        cltToCopy = nremaining;
                        System.arraycopy(currentBytes, offset, formatRuns, ncopied, cltToCopy);
                        offset += cltToCopy;
                        nremaining = 0;
                    }
                    else
                    {

                        cltToCopy = available;
                        System.arraycopy(currentBytes, offset, formatRuns, ncopied, cltToCopy);
                        nremaining -= available;
                        ncopied += cltToCopy;
                        index++;
                        if (index >= chunks.size())
                        {
                            return null;
                        }
                        currentBytes = (byte[])chunks.get(index);
                        offset = 0;
                    }
                }
            }
            byte[] phoneticInfo = null;
            if (cbExtRst > 0)
            {
                phoneticInfo = new byte[cbExtRst];
                ncopied = 0;
                nremaining = cbExtRst;
                while (nremaining > 0)
                {
                    int ltCopy = 0;
                    int canRead = currentBytes.length - offset;
                    if (canRead >= nremaining)
                    {

                        ltCopy = nremaining;
                        System.arraycopy(currentBytes, offset, phoneticInfo, ncopied, ltCopy);
                        offset += ltCopy;
                        nremaining = 0;
                    }
                    else
                    {

                        ltCopy = canRead;
                        System.arraycopy(currentBytes, offset, phoneticInfo, ncopied, ltCopy);
                        nremaining -= canRead;
                        ncopied += ltCopy;
                        index++;
                        if (index >= chunks.size())
                        {
                            return null;
                        }
                        currentBytes = (byte[])chunks.get(index);
                        offset = 0;
                    }
                }
            }
            // The result type depends on the data present: phonetic data gives a BinaryRecord,
            // runs alone give a TextPiece, and plain text gives an FormulaToken2.
            if (phoneticInfo != null)
            {
                result = new BinaryRecord(csString, formatRuns, phoneticInfo);
            }
            else if (formatRuns != null)
            {
                result = new TextPiece(csString, formatRuns, 0);
            }
            else
            {
                result = new FormulaToken2(csString, 0);
            }
        }
        else
        {
            result = new FormulaToken2(csString, 0);
        }
        return result;
    }

    /**
     * Adds what is left of the current chunk to the full length of every later chunk, as a long so
     * the sum cannot overflow; offset 90 in a 100-byte chunk followed by a 50-byte chunk gives 60.
     */
    private long remainingBytes()
    {
        long total = Math.max(0, currentBytes.length - offset);
        for (int i = index + 1; i < chunks.size(); i++)
        {
            total += ((byte[])chunks.get(i)).length;
        }
        return total;
    }
}
