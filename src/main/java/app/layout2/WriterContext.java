package app.layout2;

/**
 * What the binary (.doc) writers share while one document is written: the font table, the string
 * table of the names written, the lookup of font names and the handler that receives warnings.
 */
final class WriterContext {
    final FontTable2 fontTable;
    final StringTable strings;
    final Theme fontNameLookup;
    final EventHandler handler;

    WriterContext(FontTable2 fontTable, StringTable strings, Theme fontNameLookup, EventHandler handler) {
        this.fontTable = fontTable;
        this.strings = strings;
        this.fontNameLookup = fontNameLookup;
        this.handler = handler;
    }
}
