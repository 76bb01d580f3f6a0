package app.layout;

import java.time.LocalDate;

/**
 * Maps a date serial onto the base time unit of a date axis (ScrollBar.getUnit: 0 days, 1 months,
 * 2 years), so points are spaced by the unit the axis counts in.
 */
final class AxisIndexMapper {
    private AxisIndexMapper() {
    }

    /**
     * Returns the position of the serial date in the axis unit: days keep the serial; months and
     * years count whole months / years from the start of the date system (dateSystem 0 = 1900,
     * 1 = 1904, as PageView.getIndexBase gives it). For example serial 45000 (2023-03-15) in
     * months of the 1900 system gives 123 * 12 + 2 = 1478.
     */
    static int mapIndex(int unit, int serial, int dateSystem) {
        if (unit != 1 && unit != 2) {
            return serial;
        }
        LocalDate date = toDate(serial, dateSystem);
        int baseYear = dateSystem == 1 ? 1904 : 1900;
        int years = date.getYear() - baseYear;
        if (unit == 2) {
            return years;
        }
        return years * 12 + date.getMonthValue() - 1;
    }

    /**
     * The calendar date of a serial. The 1900 system counts 1900-01-01 as 1 and keeps the
     * spreadsheet's phantom 1900-02-29 (serial 60), so serials from 61 on are one day ahead of a
     * plain day count; the 1904 system counts 1904-01-01 as 0.
     */
    private static LocalDate toDate(int serial, int dateSystem) {
        if (dateSystem == 1) {
            return LocalDate.of(1904, 1, 1).plusDays(serial);
        }
        if (serial < 61) {
            // Serial 60 (the phantom 29 February) falls on 1 March with the plain count.
            return LocalDate.of(1899, 12, 31).plusDays(serial);
        }
        return LocalDate.of(1899, 12, 30).plusDays(serial);
    }
}
