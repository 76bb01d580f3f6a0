package app.layout;

/**
 * One data entry of a chart document's package metadata (kind 4 records read by RecordLoader):
 * the identifier the archived objects refer to it by, and the names of the file under "Data/"
 * holding its bytes. ChartDocument.readDataBytes prefers the stored file name over the
 * preferred one.
 */
class DrawContext {

    /** The identifier of the data entry (field 1). */
    int id;

    /** The preferred file name (field 3). */
    String name;

    /** The file name the data is stored under (field 4); null when only the preferred one is given. */
    String value;

    /**
     * Reads one length-prefixed data entry. Unknown fields (the digest and the other locators)
     * are skipped by their wire type.
     */
    static DrawContext read(TokenReader in) {
        DrawContext context = new DrawContext();
        in.begin();

        while (true) {
            RecordHeader2 header = in.nextHeader();
            switch (header.id) {
                case 0:
                    return context;
                case 1:
                    context.id = (int) in.readLong();
                    break;
                case 3:
                    context.name = in.readString();
                    break;
                case 4:
                    context.value = in.readString();
                    break;
                default:
                    in.skip(header.length);
                    break;
            }
        }
    }
}
