/*
 * Serial-number date arithmetic for the worksheet date functions, each entry point returning an
 * Operand that is either a number or an ErrorValue. Every function first reads its arguments
 * through ArgumentHelper, range-checks date serials with EvalContext.isValidIndex, then converts
 * them to java.time LocalDate through the workbook's CalendarDate so that month, week and
 * leap-year rules come from the library. Results that are dates go back through dateResult, which
 * checks the year and the serial range once more. The working-day functions share readWeekend and
 * readHolidays, which fill a weekend table and a holiday set before the day-by-day walk.
 */
package app.layout;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.util.HashSet;

/**
 * The date worksheet functions ArrayReference dispatches by function id: the parts of a date or
 * time (DAY, MONTH, YEAR, HOUR, MINUTE, SECOND), WEEKDAY/WEEKNUM/ISOWEEKNUM, EDATE/EOMONTH,
 * DAYS360, DATEDIF, YEARFRAC, DAYS and the working-day functions WORKDAY/NETWORKDAYS and their
 * .INTL forms. Dates are serial numbers in the workbook's date system (EvalContext.toDate /
 * toSerial); a date argument outside 0 .. 9999-12-31 is #NUM!.
 */
final class DateFunctions {

    /**
     * Holds only static functions, so it is never instantiated.
     */
    private DateFunctions() {
    }

    // ------------------------------------------------------------------ helpers

    private static LocalDate toLocal(EvalContext cmp, double serial) {
        // Flooring drops the time of day, so 45000.75 and 45000 give the same calendar date.
        CalendarDate d = cmp.toDate(Double.valueOf(Math.floor(serial)));
        return LocalDate.of(d.getYear(), d.getMonth(), d.getDay());
    }

    private static double toSerial(EvalContext cmp, LocalDate date) {
        return cmp.toSerial(new CalendarDate(date.getYear(), date.getMonthValue(), date.getDayOfMonth()));
    }

    /**
     * Year arithmetic such as plusMonths can leave the 1 to 9999 range or the workbook's serial
     * range; both cases give #NUM! instead of an out-of-range serial.
     */
    private static Operand dateResult(EvalContext cmp, LocalDate date) {
        if (date.getYear() < 1 || date.getYear() > 9999) {
            return ErrorValue.NUM;
        }
        double serial = toSerial(cmp, date);
        if (!cmp.isValidIndex(serial)) {
            return ErrorValue.NUM;
        }
        return ArgumentHelper.numberOf(serial);
    }

    private static boolean has(Operand[] args, int i) {
        // An argument counts only when the slot exists, is non-null and is not a left-out
        // argument, so WEEKDAY(x,) uses the default type.
        return args != null && args.length > i && args[i] != null && !args[i].isMissing();
    }

    /** Reads count date serials from args[offset..]; a serial outside the workbook's range is #NUM!. */
    private static ErrorValue readDates(Operand[] args, EvalContext cmp, int offset, double[] out, int mode) {
        ErrorValue e = ArgumentHelper.collectNumbers(args, cmp, offset, out, mode);
        if (e != null) {
            return e;
        }
        // Each slot of out is checked after all have been read, so a conversion error from
        // collectNumbers wins over a range error.
        for (double d : out) {
            if (!cmp.isValidIndex(d)) {
                return ErrorValue.NUM;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ date parts

    /**
     * DAY (67), MONTH (68), YEAR (69), HOUR (71), MINUTE (72), SECOND (73) of a serial (the time
     * of day rounded to the nearest second).
     */
    static Operand datePart(int id, Operand[] args, EvalContext cmp) {
        double[] n = new double[1];
        ErrorValue e = ArgumentHelper.collectNumbers(args, cmp, 0, n, 7);
        if (e != null) {
            return e;
        }
        double serial = n[0];
        if (!cmp.isValidIndex(serial)) {
            return ErrorValue.NUM;
        }
        // The fraction of the day is turned into whole seconds by rounding, e.g. 0.75 gives 64800
        // seconds, which is hour 18.
        long seconds = Math.round((serial - Math.floor(serial)) * 86400.0);
        double day = Math.floor(serial);
        // Rounding can reach a full day: a fraction of 0.999995 gives 86399.568, rounded to 86400,
        // so the time becomes 0 and the date moves to the next day.
        if (seconds >= 86400) {
            seconds -= 86400;
            day += 1;
        }
        // Time parts need no calendar date, so they return before the LocalDate conversion; e.g.
        // 3725 seconds give minute 3725/60%60 = 2 and second 3725%60 = 5.
        switch (id) {
            case 71:
                return ArgumentHelper.numberOfInt((int) (seconds / 3600));
            case 72:
                return ArgumentHelper.numberOfInt((int) (seconds / 60 % 60));
            case 73:
                return ArgumentHelper.numberOfInt((int) (seconds % 60));
            default:
                break;
        }
        // The possibly incremented day is used, so the day, month or year follows the rounded
        // time.
        LocalDate d = toLocal(cmp, day);
        switch (id) {
            case 67:
                return ArgumentHelper.numberOfInt(d.getDayOfMonth());
            case 68:
                return ArgumentHelper.numberOfInt(d.getMonthValue());
            default:
                return ArgumentHelper.numberOfInt(d.getYear());
        }
    }

    /**
     * The functions of dates date arguments (1) and optional numbers: WEEKDAY (70: serial,
     * [return_type]), EDATE (449: start, months), EOMONTH (450: start, months), WEEKNUM (465:
     * serial, [return_type]), ISOWEEKNUM (545: serial).
     */
    static Operand dateFunction(int id, Operand[] args, EvalContext cmp, int dates, int mode) {
        // Fewer arguments than the function's required dates is #VALUE!; other optional arguments
        // are read per function below.
        if (args == null || args.length < dates) {
            return ErrorValue.VALUE;
        }
        double[] d = new double[dates];
        ErrorValue e = readDates(args, cmp, 0, d, mode);
        if (e != null) {
            return e;
        }
        // Only the first date is used as the base; the second argument of EDATE and EOMONTH is a
        // month count, read separately.
        LocalDate date = toLocal(cmp, d[0]);
        switch (id) {
            case 70: {
                int type = 1;
                if (has(args, 1)) {
                    double[] t = new double[1];
                    e = ArgumentHelper.collectNumbers(args, cmp, 1, t, mode);
                    if (e != null) {
                        return e;
                    }
                    type = (int) t[0];
                }
                // ISO numbering runs from 1 for Monday to 7 for Sunday; each return type maps that
                // value.
                int iso = date.getDayOfWeek().getValue();
                switch (type) {
                    case 1:
                    case 17:
                        // Sunday-first numbering: Sunday 7%7+1 = 1, Monday 2, Saturday 7.
                        return ArgumentHelper.numberOfInt(iso % 7 + 1);
                    case 2:
                    case 11:
                        return ArgumentHelper.numberOfInt(iso);
                    case 3:
                        // Monday 0 through Sunday 6.
                        return ArgumentHelper.numberOfInt(iso - 1);
                    default:
                        if (type >= 12 && type <= 16) {
                            // week starting Tuesday (12) .. Saturday (16)
                            int first = type - 10;
                            // For type 12 the week starts on Tuesday (2), so Tuesday gives
                            // (2-2+7)%7+1 = 1 and Monday gives (1-2+7)%7+1 = 7.
                            return ArgumentHelper.numberOfInt((iso - first + 7) % 7 + 1);
                        }
                        return ErrorValue.NUM;
                }
            }
            case 449:
            case 450: {
                if (args.length < 2) {
                    return ErrorValue.VALUE;
                }
                double[] m = new double[1];
                e = ArgumentHelper.collectNumbers(args, cmp, 1, m, mode);
                if (e != null) {
                    return e;
                }
                // The month count is truncated toward zero: 1.9 becomes 1 and -1.9 becomes -1.
                long months = (long) (m[0] < 0 ? Math.ceil(m[0]) : Math.floor(m[0]));
                LocalDate r = date.plusMonths(months);
                if (id == 450) {
                    // plusMonths already clamps the day to the target month (January 31 plus one
                    // month is the last day of February); EOMONTH then moves to that month's last
                    // day.
                    r = r.withDayOfMonth(r.lengthOfMonth());
                }
                return dateResult(cmp, r);
            }
            case 465: {
                int type = 1;
                if (has(args, 1)) {
                    double[] t = new double[1];
                    e = ArgumentHelper.collectNumbers(args, cmp, 1, t, mode);
                    if (e != null) {
                        return e;
                    }
                    type = (int) t[0];
                }
                // Type 21 uses ISO week numbering, where week 1 can begin in the previous year.
                if (type == 21) {
                    return ArgumentHelper.numberOfInt(date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
                }
                DayOfWeek first;
                switch (type) {
                    case 1:
                    case 17:
                        first = DayOfWeek.SUNDAY;
                        break;
                    case 2:
                    case 11:
                        first = DayOfWeek.MONDAY;
                        break;
                    default:
                        if (type >= 12 && type <= 16) {
                            first = DayOfWeek.of(type - 10);
                            break;
                        }
                        return ErrorValue.NUM;
                }
                // week 1 is the week holding January 1st
                LocalDate jan1 = LocalDate.of(date.getYear(), 1, 1);
                // offset is how many days January 1st lies after the week's first day; with
                // January 1st a Wednesday (3) and Sunday-first weeks (7), offset is (3-7+7)%7 = 3.
                int offset = (jan1.getDayOfWeek().getValue() - first.getValue() + 7) % 7;
                // Continuing that example, January 5th (day 5, a Sunday) gives (5-1+3)/7+1 = 2,
                // the first day of week 2.
                return ArgumentHelper.numberOfInt((date.getDayOfYear() - 1 + offset) / 7 + 1);
            }
            case 545:
                return ArgumentHelper.numberOfInt(date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
            default:
                // Ids other than the five handled here give #VALUE!.
                return ErrorValue.VALUE;
        }
    }

    // ------------------------------------------------------------------ day counts

    /**
     * DAYS360(start, end, [method]): days between two dates in a 360-day year. The US method (FALSE,
     * the default): a start on the last day of a month counts as the 30th; an end on the 31st
     * counts as the 1st of the next month when the start falls before the 30th, else as
     * the 30th. The European method (TRUE): a 31st counts as the 30th.
     */
    static Operand days360(Operand[] args, EvalContext cmp) {
        if (args == null || args.length < 2) {
            return ErrorValue.VALUE;
        }
        double[] d = new double[2];
        ErrorValue e = readDates(args, cmp, 0, d, 7);
        if (e != null) {
            return e;
        }
        boolean european = false;
        if (has(args, 2)) {
            double[] m = new double[1];
            e = ArgumentHelper.collectNumbers(args, cmp, 2, m, 7);
            if (e != null) {
                return e;
            }
            european = m[0] != 0;
        }
        // A method argument is TRUE for any non-zero number.
        return ArgumentHelper.numberOfInt(days360(toLocal(cmp, d[0]), toLocal(cmp, d[1]), european));
    }

    static int days360(LocalDate start, LocalDate end, boolean european) {
        int sd = start.getDayOfMonth();
        int ed = end.getDayOfMonth();
        int sm = start.getMonthValue();
        int em = end.getMonthValue();
        int sy = start.getYear();
        int ey = end.getYear();
        if (european) {
            if (sd == 31) {
                sd = 30;
            }
            if (ed == 31) {
                ed = 30;
            }
        } else {
            // A start on its month's last day, including February 28th in a common year, counts as
            // the 30th.
            if (sd == start.lengthOfMonth()) {
                sd = 30;
            }
            // With start January 15th and end March 31st, sd 15 is below 30, so the end becomes
            // April 1st: (4-1)*30 + (1-15) = 76.
            if (ed == 31) {
                if (sd < 30) {
                    ed = 1;
                    em += 1;
                    // An end of December 31st rolls into January 1st of the next year.
                    if (em > 12) {
                        em = 1;
                        ey += 1;
                    }
                } else {
                    ed = 30;
                }
            }
        }
        // With start January 31st (sd 30) and end March 31st (ed 30), the count is (3-1)*30 + 0 =
        // 60.
        return (ey - sy) * 360 + (em - sm) * 30 + (ed - sd);
    }

    /**
     * DATEDIF(start, end, unit): whole years "Y", months "M", days "D"; the days "MD" and months
     * "YM" ignoring months and years, the days "YD" ignoring years.
     */
    static Operand evaluate351(Operand[] args, EvalContext cmp) {
        if (args == null || args.length < 3) {
            return ErrorValue.VALUE;
        }
        double[] d = new double[2];
        ErrorValue e = readDates(args, cmp, 0, d, 7);
        if (e != null) {
            return e;
        }
        String[] unit = new String[1];
        e = ArgumentHelper.collectStrings(args, cmp, 2, unit);
        if (e != null) {
            return e;
        }
        // Dates in reverse order are #NUM! rather than a negative count.
        if (d[0] > d[1]) {
            return ErrorValue.NUM;
        }
        LocalDate s = toLocal(cmp, d[0]);
        LocalDate t = toLocal(cmp, d[1]);
        // The unit is trimmed and upper-cased, so " y" works like "Y"; an unknown unit is #NUM!.
        switch (unit[0].trim().toUpperCase()) {
            case "Y":
                return ArgumentHelper.numberOfLong(ChronoUnit.YEARS.between(s, t));
            case "M":
                return ArgumentHelper.numberOfLong(ChronoUnit.MONTHS.between(s, t));
            case "D":
                return ArgumentHelper.numberOfLong(ChronoUnit.DAYS.between(s, t));
            case "MD": {
                // When the end's day is below the start's, the previous month's length is added;
                // start January 25th and end March 10th give 10-25 = -15, plus February's 28, so
                // 13.
                int days = t.getDayOfMonth() - s.getDayOfMonth();
                if (days < 0) {
                    LocalDate prev = t.minusMonths(1);
                    days += prev.lengthOfMonth();
                }
                return ArgumentHelper.numberOfInt(days);
            }
            case "YM":
                // The whole months modulo 12; January 15th of one year to March 10th two years
                // later is 25 months, so 1.
                return ArgumentHelper.numberOfLong(ChronoUnit.MONTHS.between(s, t) % 12);
            case "YD": {
                // withYear keeps the month and day, adjusting February 29th to February 28th in a
                // common year; if that date lies after the end, the year before is used.
                LocalDate shifted = s.withYear(t.getYear());
                if (shifted.isAfter(t)) {
                    shifted = s.withYear(t.getYear() - 1);
                }
                return ArgumentHelper.numberOfLong(ChronoUnit.DAYS.between(shifted, t));
            }
            default:
                return ErrorValue.NUM;
        }
    }

    /**
     * YEARFRAC(start, end, [basis]): the fraction of a year between two dates; basis 0 US 30/360,
     * 1 actual/actual, 2 actual/360, 3 actual/365, 4 European 30/360.
     */
    static Operand evaluate451(Operand[] args, EvalContext cmp) {
        if (args == null || args.length < 2) {
            return ErrorValue.VALUE;
        }
        double[] d = new double[2];
        ErrorValue e = readDates(args, cmp, 0, d, 5);
        if (e != null) {
            return e;
        }
        int basis = 0;
        if (has(args, 2)) {
            double[] b = new double[1];
            e = ArgumentHelper.collectNumbers(args, cmp, 2, b, 5);
            if (e != null) {
                return e;
            }
            // The basis is floored, so 4.7 is basis 4; after that anything outside 0 to 4 is
            // #NUM!.
            basis = (int) Math.floor(b[0]);
        }
        if (basis < 0 || basis > 4) {
            return ErrorValue.NUM;
        }
        // Taking the smaller and larger serial makes the fraction the same whichever order the
        // dates are given in.
        LocalDate s = toLocal(cmp, Math.min(d[0], d[1]));
        LocalDate t = toLocal(cmp, Math.max(d[0], d[1]));
        double days = ChronoUnit.DAYS.between(s, t);
        switch (basis) {
            case 0:
                return ArgumentHelper.numberOf(days360Nasd(s, t) / 360.0);
            case 2:
                return ArgumentHelper.numberOf(days / 360.0);
            case 3:
                return ArgumentHelper.numberOf(days / 365.0);
            case 4:
                return ArgumentHelper.numberOf(days360(s, t, true) / 360.0);
            default:
                // Basis 1 divides the actual day count by the length actualYearLength derives for
                // the period.
                return ArgumentHelper.numberOf(days / actualYearLength(s, t));
        }
    }

    /** The 30/360 day count YEARFRAC's basis 0 uses (NASD: a 31st after a 30th or 31st is the 30th; February's end is the 30th). */
    private static int days360Nasd(LocalDate start, LocalDate end) {
        int sd = start.getDayOfMonth();
        int ed = end.getDayOfMonth();
        // Both flags must be computed before sd and ed are changed below, since each test reads
        // the unchanged day.
        boolean startLastFeb = start.getMonthValue() == 2 && sd == start.lengthOfMonth();
        boolean endLastFeb = end.getMonthValue() == 2 && ed == end.lengthOfMonth();
        // With start February 28th 2021 and end March 31st 2021, sd becomes 30 and, since sd is
        // 30, ed 31 becomes 30: (3-2)*30 + 0 = 30.
        if (startLastFeb && endLastFeb) {
            ed = 30;
        }
        if (startLastFeb) {
            sd = 30;
        }
        if (ed == 31 && sd >= 30) {
            ed = 30;
        }
        if (sd == 31) {
            sd = 30;
        }
        return (end.getYear() - start.getYear()) * 360 + (end.getMonthValue() - start.getMonthValue()) * 30 + (ed - sd);
    }

    /**
     * The year length actual/actual divides by: within one year 366 when a February 29th lies in
     * the period, else 365; over several years the mean length of the years spanned.
     */
    private static double actualYearLength(LocalDate s, LocalDate t) {
        // A period of up to one year, measured from start to start plus one year, uses the
        // single-year rule.
        if (!t.isAfter(s.plusYears(1))) {
            boolean leapDay = false;
            // For start March 1st 2023 and end March 1st 2024, February 29th 2024 lies in the
            // period, so the length is 366.
            for (int y = s.getYear(); y <= t.getYear(); y++) {
                if (LocalDate.of(y, 1, 1).isLeapYear()) {
                    LocalDate feb29 = LocalDate.of(y, 2, 29);
                    if (!feb29.isBefore(s) && !feb29.isAfter(t)) {
                        leapDay = true;
                    }
                }
            }
            // Both dates in one leap year also gives 366, even when February 29th lies outside the
            // period.
            if (s.getYear() == t.getYear() && s.isLeapYear()) {
                leapDay = true;
            }
            return leapDay ? 366.0 : 365.0;
        }
        double total = 0;
        // Longer periods average every calendar year touched: 2020 to 2022 gives (366+365+365)/3 =
        // 365.33.
        int years = t.getYear() - s.getYear() + 1;
        for (int y = s.getYear(); y <= t.getYear(); y++) {
            total += LocalDate.of(y, 1, 1).lengthOfYear();
        }
        return total / years;
    }

    /** DAYS (487)(end, start): the days from start to end. */
    static Operand evaluate487(Operand[] args, EvalContext cmp) {
        if (args == null || args.length < 2) {
            return ErrorValue.VALUE;
        }
        double[] d = new double[2];
        ErrorValue e = readDates(args, cmp, 0, d, 7);
        if (e != null) {
            return e;
        }
        // Both serials are floored before subtracting, so DAYS(10.9, 3.2) is 10 - 3 = 7; an end
        // before the start gives a negative count.
        return ArgumentHelper.numberOf(Math.floor(d[0]) - Math.floor(d[1]));
    }

    // ------------------------------------------------------------------ working days

    /** WORKDAY(start, days, [holidays]). */
    static Operand evaluate471(Operand[] args, EvalContext cmp) {
        return workday(args, cmp, false);
    }

    /** NETWORKDAYS(start, end, [holidays]). */
    static Operand evaluate472(Operand[] args, EvalContext cmp) {
        return networkdays(args, cmp, false);
    }

    /** NETWORKDAYS.INTL (485)(start, end, [weekend], [holidays]). */
    static Operand evaluate485(Operand[] args, EvalContext cmp) {
        return networkdays(args, cmp, true);
    }

    /** WORKDAY.INTL (486)(start, days, [weekend], [holidays]). */
    static Operand evaluate486(Operand[] args, EvalContext cmp) {
        return workday(args, cmp, true);
    }

    private static Operand workday(Operand[] args, EvalContext cmp, boolean intl) {
        if (args == null || args.length < 2) {
            return ErrorValue.VALUE;
        }
        double[] start = new double[1];
        ErrorValue e = readDates(args, cmp, 0, start, 5);
        if (e != null) {
            return e;
        }
        double[] n = new double[1];
        e = ArgumentHelper.collectNumbers(args, cmp, 1, n, 5);
        if (e != null) {
            return e;
        }
        boolean[] weekend = new boolean[8];
        Operand w = readWeekend(args, cmp, intl ? 2 : -1, weekend);
        if (w != null) {
            return w;
        }
        HashSet<LocalDate> holidays = new HashSet<LocalDate>();
        w = readHolidays(args, cmp, intl ? 3 : 2, holidays);
        if (w != null) {
            return w;
        }
        // The day count is truncated toward zero like EDATE's months.
        long days = (long) (n[0] < 0 ? Math.ceil(n[0]) : Math.floor(n[0]));
        LocalDate d = toLocal(cmp, start[0]);
        int step = days < 0 ? -1 : 1;
        long left = Math.abs(days);
        // The walk moves one day at a time and never counts the start day itself: from a Friday
        // with one day and the default weekend, Saturday and Sunday are skipped and Monday is
        // returned. With zero days the start date is returned unchanged, even on a weekend.
        while (left > 0) {
            d = d.plusDays(step);
            if (d.getYear() < 1 || d.getYear() > 9999) {
                return ErrorValue.NUM;
            }
            // A day counts only when it is neither a weekend day nor in the holiday set.
            if (!weekend[d.getDayOfWeek().getValue()] && !holidays.contains(d)) {
                left--;
            }
        }
        return dateResult(cmp, d);
    }

    private static Operand networkdays(Operand[] args, EvalContext cmp, boolean intl) {
        if (args == null || args.length < 2) {
            return ErrorValue.VALUE;
        }
        double[] d = new double[2];
        ErrorValue e = readDates(args, cmp, 0, d, 5);
        if (e != null) {
            return e;
        }
        boolean[] weekend = new boolean[8];
        Operand w = readWeekend(args, cmp, intl ? 2 : -1, weekend);
        if (w != null) {
            return w;
        }
        HashSet<LocalDate> holidays = new HashSet<LocalDate>();
        w = readHolidays(args, cmp, intl ? 3 : 2, holidays);
        if (w != null) {
            return w;
        }
        LocalDate s = toLocal(cmp, d[0]);
        LocalDate t = toLocal(cmp, d[1]);
        // Reversed dates are swapped and the count negated, so Friday back to the Monday of the
        // same week gives -5.
        int sign = 1;
        if (s.isAfter(t)) {
            LocalDate x = s;
            s = t;
            t = x;
            sign = -1;
        }
        long count = 0;
        // Both ends are included: Monday to Friday of one week gives 5 with the default weekend.
        for (LocalDate x = s; !x.isAfter(t); x = x.plusDays(1)) {
            if (!weekend[x.getDayOfWeek().getValue()] && !holidays.contains(x)) {
                count++;
            }
        }
        return ArgumentHelper.numberOfLong(sign * count);
    }

    /**
     * The weekend days (indexed by ISO day of week, 1 Monday .. 7 Sunday) of argument i: a number 1
     * Saturday+Sunday, 2 Sunday+Monday .. 7 Friday+Saturday, 11 Sunday only .. 17 Saturday only, or
     * seven 0/1 characters Monday to Sunday (1 = weekend; all seven is #VALUE!). Without the argument
     * (i < 0 or left out) Saturday and Sunday.
     */
    private static Operand readWeekend(Operand[] args, EvalContext cmp, int i, boolean[] weekend) {
        if (i < 0 || !has(args, i)) {
            weekend[6] = true;
            weekend[7] = true;
            return null;
        }
        // The argument is first reduced to a single value, and an error there is returned as is.
        Operand v = args[i].inverse(cmp);
        if (v.isError()) {
            return v;
        }
        if (v.isText()) {
            String s = ((EmptyValue) v).getValue();
            if (s.length() != 7) {
                return ErrorValue.VALUE;
            }
            int set = 0;
            for (int k = 0; k < 7; k++) {
                char c = s.charAt(k);
                if (c != '0' && c != '1') {
                    return ErrorValue.VALUE;
                }
                // Index k+1 maps the string's first character to Monday (1), so "0000011" makes
                // Saturday and Sunday the weekend.
                weekend[k + 1] = c == '1';
                if (c == '1') {
                    set++;
                }
            }
            // A string that marks every day would leave no working day, so it is #VALUE!.
            return set == 7 ? ErrorValue.VALUE : null;
        }
        NumberValue2 n = v.toNumber(cmp, 5);
        if (n == null) {
            return ErrorValue.VALUE;
        }
        // A fractional code is truncated, so 1.5 acts as 1.
        int code = (int) n.doubleValue();
        if (code >= 1 && code <= 7) {
            // 1: Saturday (6) and Sunday (7); each next code moves both a day on
            int first = (code + 4) % 7 + 1;
            int second = first % 7 + 1;
            weekend[first] = true;
            weekend[second] = true;
            return null;
        }
        if (code >= 11 && code <= 17) {
            // 11 Sunday, 12 Monday .. 17 Saturday
            int day = code == 11 ? 7 : code - 11;
            weekend[day] = true;
            return null;
        }
        return ErrorValue.NUM;
    }

    /** The dates of argument i (a date, or a range or array of them; blanks skipped). */
    private static Operand readHolidays(Operand[] args, EvalContext cmp, int i, HashSet<LocalDate> out) {
        if (!has(args, i)) {
            return null;
        }
        Operand ref = ArgumentHelper.resolveRefChain(args[i], cmp);
        if (ref.isError()) {
            return ref;
        }
        // Every cell of the resolved reference or array is visited row by row.
        Grid grid = ref.evaluateCursor(cmp, 64);
        try {
            for (int r = 0; r < grid.height(); r++) {
                for (int c = 0; c < grid.width(); c++) {
                    Operand v = grid.valueAt(r, c);
                    // Blank, missing and null cells, and values of type 5, are skipped rather than
                    // rejected.
                    if (v == null || v.isBlank() || v.isMissing() || v.getType() == 5) {
                        continue;
                    }
                    // The first error among the holidays is returned for the whole function.
                    if (v.isError()) {
                        return v;
                    }
                    NumberValue2 n = v.toNumber(cmp, 5);
                    if (n == null) {
                        return ErrorValue.VALUE;
                    }
                    if (!cmp.isValidIndex(n.doubleValue())) {
                        return ErrorValue.NUM;
                    }
                    out.add(toLocal(cmp, n.doubleValue()));
                }
            }
        } finally {
            // This runs on every exit from the loop, including the early error returns above.
            grid.setFlag(true);
        }
        return null;
    }
}
