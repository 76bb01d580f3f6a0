package app.layout;

/**
 * Which date and time parts a converted date cell shows (DateConverters.applyFormat): the
 * selection StyleMerger.merge turns into the cell's built-in number format.
 */
class StyleDateParts {
    private boolean showYear;
    private boolean showMonth;
    private boolean showDay;
    private boolean showHour;
    private boolean showMinute;

    void setShowYear(boolean showYear) {
        this.showYear = showYear;
    }

    void setShowMonth(boolean showMonth) {
        this.showMonth = showMonth;
    }

    void setShowDay(boolean showDay) {
        this.showDay = showDay;
    }

    void setShowHour(boolean showHour) {
        this.showHour = showHour;
    }

    void setShowMinute(boolean showMinute) {
        this.showMinute = showMinute;
    }

    /**
     * The built-in number format (ECMA-376 numFmtId) that shows the selected parts: 22 (m/d/yy h:mm)
     * for date and time, 14 (mm-dd-yy) for a date, 20 (h:mm) for a time, -1 when no part is selected.
     */
    int getBuiltinFormat() {
        boolean date = showYear || showMonth || showDay;
        boolean time = showHour || showMinute;
        if (date && time) {
            return 22;
        }
        if (date) {
            return 14;
        }
        return time ? 20 : -1;
    }
}
