package app.layout;

/**
 * The load options a chart document is read with (ChartDocument.fontRegistry), taken from the
 * options the workbook is loaded with; a document loaded without options uses a new, default set.
 */
class CharInfo {

    /** The workbook's load options. */
    final RecordSource source;

    private CharInfo(RecordSource source) {
        this.source = source;
    }

    /** The options of source (the defaults when source is null). */
    static CharInfo from(RecordSource source) {
        return new CharInfo(source != null ? source : new RecordSource());
    }
}
