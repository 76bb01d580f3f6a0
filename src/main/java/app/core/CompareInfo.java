package app.core;

import java.text.DateFormatSymbols;
import java.time.chrono.JapaneseEra;
import java.time.chrono.MinguoEra;
import java.time.chrono.ThaiBuddhistEra;
import java.time.format.TextStyle;
import java.util.Locale;

/**
 * Date and time formatting data of one culture: the standard patterns, separators, AM/PM
 * designators, month, day and era names, and the calendar the dates are counted in. Patterns come
 * from the culture's DateFormats record; names come from the culture's locale.
 */
public final class CompareInfo implements Cloneable, PdfMarker {
    private final DateFormats formats;
    private final Locale locale;
    private AbstractCalendar calendar;
    private final String cultureName;

    public CompareInfo(CultureData cultureData, AbstractCalendar calendar) {
        this.formats = cultureData.getDefaultCalendar();
        this.locale = cultureData.getLocale();
        this.calendar = calendar;
        this.cultureName = cultureData.getCultureName();
    }

    /** The name of the culture the data belongs to ("ka-GE"; "" for the invariant culture). */
    public final String getCultureName() {
        return cultureName;
    }

    /**
     * The formatting data of the invariant culture.
     */
    public static CompareInfo getInvariant() {
        return CultureInfo.getInvariantCulture().getCompareInfo();
    }

    /**
     * The formatting data of the current thread's culture.
     */
    public static CompareInfo getCurrent() {
        return CultureInfo.getCurrentCulture().getCompareInfo();
    }

    /**
     * A copy with its own calendar, so setCalendar on it leaves this one alone.
     */
    public final CompareInfo copy() {
        try {
            CompareInfo copy = (CompareInfo) super.clone();
            copy.calendar = (AbstractCalendar) this.calendar.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public final AbstractCalendar getCalendar() {
        return this.calendar;
    }

    public final void setCalendar(AbstractCalendar calendar) {
        if (calendar == null) {
            throw new IllegalArgumentException("calendar");
        }
        this.calendar = calendar;
    }

    public final String getShortDatePattern() {
        return this.formats.getShortDateFormat();
    }

    public final String getLongDatePattern() {
        return this.formats.getLongDateFormat();
    }

    public final String getShortTimePattern() {
        return this.formats.getShortTimeFormat();
    }

    public final String getLongTimePattern() {
        return this.formats.getTimeFormat();
    }

    public final String getFullDateTimePattern() {
        return this.formats.getLongDateTimeFormat();
    }

    /**
     * Short date and short time ("g").
     */
    public final String getGeneralShortPattern() {
        return getShortDatePattern() + " " + getShortTimePattern();
    }

    /**
     * Short date and long time ("G").
     */
    public final String getGeneralLongPattern() {
        return getShortDatePattern() + " " + getLongTimePattern();
    }

    /**
     * Short date, long time and the UTC offset, the default for dates that carry an offset.
     */
    public final String getDateTimeOffsetPattern() {
        return getShortDatePattern() + " " + getLongTimePattern() + " zzz";
    }

    public final String getMonthDayPattern() {
        return this.formats.getMonthDayFormat();
    }

    public final String getYearMonthPattern() {
        return this.formats.getYearMonthFormat();
    }

    public final String getRfc1123Pattern() {
        return this.formats.getRfc1123Format();
    }

    public final String getSortablePattern() {
        return this.formats.getIsoDateTimeFormat();
    }

    public final String getUniversalSortablePattern() {
        return this.formats.getIsoZoneFormat();
    }

    public final String getAmDesignator() {
        return this.formats.getAmLabel();
    }

    public final String getPmDesignator() {
        return this.formats.getPmLabel();
    }

    public final String getDateSeparator() {
        return this.formats.getDateSeparator();
    }

    public final String getTimeSeparator() {
        return this.formats.getTimeSeparator();
    }

    /**
     * Every pattern of one standard format letter: 'd' short dates, 'D' long dates, 'y' or 'Y'
     * year and month, 'm' or 'M' month and day, 't' short time, 'T' long time. Any other letter
     * throws.
     */
    public final String[] getTokens(char format) {
        switch (format) {
            case 'd':
                return this.formats.getShortDateFormats().clone();
            case 'D':
                return this.formats.getLongDateFormats().clone();
            case 'y':
            case 'Y':
                return this.formats.getYearMonthFormats().clone();
            case 'm':
            case 'M':
                return new String[]{getMonthDayPattern()};
            case 't':
                return new String[]{getShortTimePattern()};
            case 'T':
                return new String[]{getLongTimePattern()};
            default:
                throw new IllegalArgumentException("Format_BadFormatSpecifier: " + format);
        }
    }

    /**
     * Month 1 to 12; month 13 (of thirteen-month calendars) has no name here and gives "".
     */
    public final String getMonthName(int month) {
        checkMonth(month);
        return month == 13 ? "" : DateFormatSymbols.getInstance(this.locale).getMonths()[month - 1];
    }

    /**
     * The month's name as it stands alone, for a pattern without a day: "март" where getMonthName
     * gives the form used with a day ("марта"). The same as getMonthName where the locale has no
     * separate form.
     */
    public final String getStandaloneMonthName(int month) {
        checkMonth(month);
        if (month == 13) {
            return "";
        }
        java.util.GregorianCalendar first = new java.util.GregorianCalendar(2000, month - 1, 1);
        java.text.SimpleDateFormat standalone = new java.text.SimpleDateFormat("LLLL", this.locale);
        standalone.setCalendar(first);
        String name = standalone.format(first.getTime());
        // A locale without stand-alone names may give the month number instead.
        return name.isEmpty() || Character.isDigit(name.charAt(0)) ? getMonthName(month) : name;
    }

    public final String getAbbreviatedMonthName(int month) {
        checkMonth(month);
        return month == 13 ? "" : DateFormatSymbols.getInstance(this.locale).getShortMonths()[month - 1];
    }

    /**
     * Day 0 is Sunday, 6 Saturday.
     */
    public final String getDayName(int dayOfWeek) {
        checkDay(dayOfWeek);
        return DateFormatSymbols.getInstance(this.locale).getWeekdays()[dayOfWeek + 1];
    }

    public final String getAbbreviatedDayName(int dayOfWeek) {
        checkDay(dayOfWeek);
        return DateFormatSymbols.getInstance(this.locale).getShortWeekdays()[dayOfWeek + 1];
    }

    /**
     * The name of an era of this calendar: the Japanese era names for the Japanese calendars,
     * the Minguo and Buddhist eras for the Taiwan and Thai calendars, and "A.D." otherwise.
     */
    public final String getEraName(int era) {
        switch (this.calendar.getBaseCalendarId()) {
            case 3:
            case 14:
                // Meiji is era 1 here and JapaneseEra -1.
                return JapaneseEra.of(era - 2).getDisplayName(TextStyle.FULL, this.locale);
            case 4:
                return MinguoEra.ROC.getDisplayName(TextStyle.FULL, this.locale);
            case 7:
                return ThaiBuddhistEra.BE.getDisplayName(TextStyle.FULL, this.locale);
            default:
                return "A.D.";
        }
    }

    /**
     * The Japanese and Taiwan calendars always write years with at least two digits.
     */
    public final boolean forceTwoDigitYears() {
        int id = this.calendar.getBaseCalendarId();
        return id == 3 || id == 4;
    }

    /**
     * Bit 1: months take their genitive names (no culture here has them); bit 8: Hebrew
     * calendar rules apply.
     */
    public final int getFormatFlags() {
        return this.calendar.getBaseCalendarId() == 8 ? 8 : 0;
    }

    private static void checkMonth(int month) {
        if (month < 1 || month > 13) {
            throw new IllegalArgumentException("Parameter name: month, ArgumentOutOfRange_Range");
        }
    }

    private static void checkDay(int dayOfWeek) {
        if (dayOfWeek < 0 || dayOfWeek > 6) {
            throw new IllegalArgumentException("Parameter name: dayofweek, ArgumentOutOfRange_Range");
        }
    }
}
