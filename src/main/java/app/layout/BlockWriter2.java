/*
 * Writes this sector table's entries to the stream. After them it writes one marker entry for each
 * sector the table itself fills and, beyond 109 table sectors, two runs of marker entries for
 * extra index sectors. It then stores the table sector count in the shared OleHeader and writes
 * the header. processBlocks reads back up to that count of 512-byte sectors, listed by
 * Blocks.readTable, and adds 128 four-byte entries from each.
 */
package app.layout;

import app.core.DataReader;
import app.layout.OutputSink;

/**
 * Writes down the OLE file to output stream.
 */
class BlockWriter2 extends SectorTable {

    /** a / b rounded up, for non-negative a and positive b (whole sectors needed for a entries of b each). */
    private static int ceilDiv(int a, int b) {
        return (a + b - 1) / b;
    }

    private final ByteStream stream;
    private final OleHeader state;

    BlockWriter2(final ByteStream stream, final OleHeader state)
    {
        this.stream = stream;
        this.state  = state;
    }

    void writeBlocks()
    {
        final ByteBuffer2 data = getBuffer();
        final OutputSink writer = new OutputSink(stream);
        final long startPos = Counter.fromOffset(stream.getPosition(), true);

        // Each 512-byte sector holds 128 entries, and the table must also cover its own sectors.
        // For example, 1000 blocks need 8 sectors, and the resulting 1008 entries still fit in 8.
        final int numOfBlocks = size(), numOfBats = ceilDiv(ceilDiv(numOfBlocks, 128) + numOfBlocks, 128);

        stream.write(data.getBuffer(), 0, (int) data.getLength());

        for(int t = 0 ;t < numOfBats; ++t)
            writer.writeLongAsInt(0xFFFFFFFDL);

        final int totalBlocksNeeded = numOfBlocks + numOfBats;
        int blocksNeeded = ceilDiv(totalBlocksNeeded, 128);

        if(blocksNeeded > 109)
        {
            blocksNeeded -= 109;
            final int numberOfDifatSectors = ceilDiv(blocksNeeded, 127);

            for(int t = 0; t < numberOfDifatSectors; ++t)
                writer.writeLongAsInt(0xFFFFFFFDL);

            for(int t = 0; t < numberOfDifatSectors; ++t)
                writer.writeLongAsInt(0xFFFFFFFCL);

            // Recounted so that the extra index sectors are covered too. For example, 20000
            // entries need 157 sectors, which is 48 past 109, so one extra sector is added; 20001
            // entries still need 157.
            blocksNeeded = ceilDiv(totalBlocksNeeded + numberOfDifatSectors, 128);
        }

        // processBlocks uses this field as its loop bound.
        this.state.firstDirSector = blocksNeeded;
        Counter.finish(writer);
        Blocks.writeHeader(stream, startPos, blocksNeeded, this.state);
    }

    void processBlocks(LoadResult doc)
    {
        final SectorTable ls = Blocks.readTable(stream, state.firstDirSector, state.firstDifatSector, state.difatSectorCount, doc);
        final byte[] ib = new byte[512];
        final DataReader reader = new DataReader(new app.core.Buffer2(ib));

        for(long totalBlocks = 0; ; ++totalBlocks)
        {
            final long index = 0xFFFFFFFFL & totalBlocks;

            // Reaching the stored count is the normal exit; each break below marks the document
            // incomplete instead.
            if(index >= state.firstDirSector)
                return;

            if(index >= ls.size())
                break;

            long startOfBlock = Counter.toOffset(ls.get(totalBlocks), true);
            if(startOfBlock > 0x7FFFFFFF && startOfBlock > stream.getLength())
                break;

            stream.seek(startOfBlock);
            if(stream.read(ib, 0, 512) <= 0) break;

            // The reader wraps the same ib array, so it is rewound before each sector's 128
            // entries are read.
            reader.getStream().seek(0L);

            for(int t = 0; t < 128; ++t)
                add(reader.readInt());
        }

        // The table ended before all sectors were read.
        doc.incomplete = true;
    }
}
