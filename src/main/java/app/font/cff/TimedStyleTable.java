/*
 * Holds an offset entry of kind 10 whose offset is the long read first. read then skips a short,
 * takes an unsigned 16-bit count and fills that many ByteSinkAdapter entries with four bytes each.
 */
package app.font.cff;

public class TimedStyleTable implements OffsetEntry {
    private ByteSinkAdapter[] entries;
    private long timestamp = 0;

    @Override
    public int getKind() {return 10;}
    @Override
    public long getOffset() {return timestamp;}

    public void read(MapDataReader rd) {
        timestamp = rd.readLong();
        rd.readShort();
        // Masking reads the count as unsigned, so a stored -1 gives 65535 entries.
        int count = rd.readShort() & 0xFFFF;
        entries = new ByteSinkAdapter[count];
        int i = 0;
        while (i < count) {
            entries[i] = new ByteSinkAdapter();
            entries[i].writeMarker(rd.readByte());
            entries[i].writeData(rd.readByte());
            entries[i].writeEscape(rd.readByte());
            entries[i].writeLength(rd.readByte() & 0xFF);
            i++;
        }
    }

    @Override
    public void setOffset(long offset) {timestamp = offset;}
}
