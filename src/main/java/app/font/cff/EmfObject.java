package app.font.cff;

/**
 * An object an enhanced metafile creates (pen, brush, font or palette), kept in the object table
 * under the index its creating record gives until a record deletes it.
 */
public abstract class EmfObject {
    private long index;

    /**
     * The slot of the object table, read first by every creating record.
     */
    public long getIndex() {
        return this.index;
    }

    protected void readIndex(MapDataReader reader) {
        this.index = reader.readUInt();
    }
}
