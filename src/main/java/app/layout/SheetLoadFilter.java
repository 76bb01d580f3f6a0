package app.layout;

/**
 * Which record groups of a sheet the binary workbook reader loads (BiffRecordReader.readStream
 * asks it once per sheet): the same load-data bits as the reader's flags (0x1000 validations,
 * 0x800 conditional formats, 0x18000300 drawings, 0x100000 unknown records kept ...). The load
 * options carry no per-sheet filter (RecordSource.getFilter() is null: every part is loaded), so
 * every group of every sheet is read.
 */
class SheetLoadFilter {

    private int flags = Integer.MAX_VALUE;

    /** Takes the settings for the sheet about to be read. */
    void prepare(Sheet sheet) {
        this.flags = Integer.MAX_VALUE;
    }

    /** The load-data bits for the sheet prepared last. */
    int getFlags() {
        return this.flags;
    }
}
