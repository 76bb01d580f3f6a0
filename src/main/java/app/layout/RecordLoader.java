/*
 * Fills a chart document's lookups from a record stream: kind 3 becomes a CharsetMapping stored in
 * indexEntries under its index, and kind 4 becomes a DrawContext stored in lookupTable under its
 * id.
 */
package app.layout;


class RecordLoader {
    // Reads records until one of kind 0; unknown kinds are skipped.
    static void readRecords(TokenReader reader, ChartDocument document) {
        while (true) {
            RecordHeader2 header = reader.nextHeader();
            switch (header.id) {
                case 0:
                    return;
                case 3:
                    CharsetMapping mapping = CharsetMapping.parse(reader);
                    document.indexEntries.put(mapping.index, mapping);
                    break;
                case 4:
                    DrawContext drawContext = DrawContext.read(reader);
                    document.lookupTable.put(drawContext.id, drawContext);
                    break;
                default:
                    // Skipping header.length keeps the reader aligned on the next header.
                    reader.skip(header.length);
                    break;
            }
        }
    }
}
