package app.layout;

/**
 * The options a workbook is loaded with, as the readers take them (WorkbookReader; MarkedContent
 * extends them): the load limits (the most rows read per sheet; no limit by default), the filter
 * deciding which parts are loaded (null: everything) and whether cell formats are kept. A new set
 * loads everything and keeps the formats.
 */
class RecordSource {

    /** The load limits: the most rows read per sheet. */
    static final class Limits {

        private int maxRows = Integer.MAX_VALUE;

        int getMaxRows() {
            return this.maxRows;
        }
    }

    private final Limits limits = new Limits();

    /** Which parts are loaded; null loads every part. */
    private Object filter;

    private boolean preserveFormats = true;

    Limits getLimits() {
        return this.limits;
    }

    Object getFilter() {
        return this.filter;
    }

    boolean isPreserveFormats() {
        return this.preserveFormats;
    }

    /** Takes over other's limits, filter and format setting (MarkedContent.wrap). */
    void assign(RecordSource other) {
        if (other == null) {
            return;
        }
        this.limits.maxRows = other.limits.maxRows;
        this.filter = other.filter;
        this.preserveFormats = other.preserveFormats;
    }
}
