package app.layout;

/**
 * An image object of a chart document (ChartDocument.loadChartImage): the identifier of the data
 * entry holding the picture (field 11 of the image message, a data reference whose field 1 is the
 * identifier) and the picture's bytes, read from the document's "Data/" folder.
 */
class ChartImage {

    /** The identifier of the data entry. */
    final int dataId;

    /** The picture file's bytes. */
    final byte[] data;

    private ChartImage(int dataId, byte[] data) {
        this.dataId = dataId;
        this.data = data;
    }

    /**
     * The image the reader's message describes. dataId, when not negative, names the data entry
     * and the message is not read; -1 takes it from the message. null when the message refers to
     * no data entry or the entry's file is missing.
     */
    static ChartImage create(ChartDocument document, TokenReader reader, int dataId) {
        int id = dataId;
        if (id < 0) {
            while (true) {
                RecordHeader2 header = reader.nextHeader();
                if (header.id == 0) {
                    break;
                }
                if (header.id == 11 && header.length == 2 && id < 0) {
                    id = FormulaRecord.read(reader).id;
                } else {
                    reader.skip(header.length);
                }
            }
        }
        if (id < 0) {
            return null;
        }
        DrawContext entry = (DrawContext) document.lookupTable.get(id);
        if (entry == null) {
            return null;
        }
        byte[] bytes = document.readDataBytes(entry);
        return bytes == null ? null : new ChartImage(id, bytes);
    }
}
