package app.layout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

class LocaleDatePattern {
    public final char dateSeparator;
    private final boolean decimalIsComma;
    public final char decimalSeparator;
    public final String dateFormat;
    public final String dayPattern;
    public final char groupSeparator;
    public final int orderCode;
    public final String monthPattern;
    public final char timeSeparator;
    public final CodecRegistry info;
    public final String minutePattern;
    public final String secondPattern;
    public final String hourPattern;
    private final boolean hasAmPm;
    private final boolean useNegative;
    private final boolean useThousands;
    public final String shortDatePattern;

    // Takes the separators from the registry's symbols.
    public LocaleDatePattern(CodecRegistry registry) {
        this(registry, extractDecimalSeparator(registry), extractGroupSeparator(registry), false, false);
    }

    // Derives the date and time patterns from the registry's locale.
    public LocaleDatePattern(CodecRegistry registry, char decSep, char grpSep, boolean useThou,
            boolean useNeg) {
        int orderIndex;
        char dateSep;
        String dateFmt;
        String monthPat;
        String dayPat;
        String shortDateFmt;
        String timeSepCode, hourPat, minPat, secPat;
        this.info = registry;
        Locale locale = registry.getLocale();

        // --- Date part ---
        if (registry.getCode() == 0x4009) {
            dateSep = '-';
            monthPat = "MM";
            dayPat = "dd";
            orderIndex = 3;
            dateFmt = "dd-MM-yyyy";
            shortDateFmt = "dd/MM/yyyy";
        } else {
            DateFormat dateFmtObj = DateFormat.getDateInstance(DateFormat.SHORT, locale);
            if (!(dateFmtObj instanceof SimpleDateFormat)) {
                dateSep = '/'; monthPat = "M"; dayPat = "d"; orderIndex = 2;
                dateFmt = "M/d/yyyy"; shortDateFmt = "M/d/yyyy";
            } else {
                String pattern = ((SimpleDateFormat) dateFmtObj).toPattern();
                // Chinese locales: use '/' instead of '-'
                if (isEastAsiaLocale(locale)) {
                    pattern = pattern.replace('-', '/');
                }
                char sep = findSeparator(pattern, true);
                if (sep == '\u0000') {
                    dateSep = '/'; monthPat = "M"; dayPat = "d"; orderIndex = 2;
                    dateFmt = "M/d/yyyy"; shortDateFmt = "M/d/yyyy";
                } else {
                    dateSep = sep;
                    // Append a year field when the pattern has none
                    int yIdx = pattern.indexOf('y');
                    if (yIdx < 0) {
                        if (pattern.charAt(pattern.length() - 1) != sep) pattern += sep;
                        pattern += "yyyy";
                    } else {
                        int k = yIdx; int len = 1; k++;
                        while (k < pattern.length() && pattern.charAt(k) == 'y') { len++; k++; }
                        pattern.substring(k - len, k);
                    }
                    // Month
                    String mp = extractField('M', pattern);
                    monthPat = mp != null ? mp : "M";
                    dayPat = extractField('d', pattern);
                    if (dayPat == null) dayPat = "d";
                    // Determine order
                    int y = pattern.indexOf('y'), m = pattern.indexOf('M'), d = pattern.indexOf('d');
                    if (y > m) {
                        if (m > d) { orderIndex = 3; dateFmt = dayPat + sep + monthPat + sep + "yyyy"; shortDateFmt = dayPat + '/' + monthPat + "/yyyy"; }
                        else if (y > d) { orderIndex = 2; dateFmt = monthPat + sep + dayPat + sep + "yyyy"; shortDateFmt = monthPat + '/' + dayPat + "/yyyy"; }
                        else { orderIndex = 6; dateFmt = monthPat + sep + "yyyy" + sep + dayPat; shortDateFmt = monthPat + "/yyyy" + '/' + dayPat; }
                    } else {
                        if (m < d) { orderIndex = 4; dateFmt = "yyyy" + sep + monthPat + sep + dayPat; shortDateFmt = "yyyy" + '/' + monthPat + '/' + dayPat; }
                        else if (y > d) { orderIndex = 7; dateFmt = dayPat + sep + "yyyy" + sep + monthPat; shortDateFmt = dayPat + "/yyyy" + '/' + monthPat; }
                        else { orderIndex = 5; dateFmt = "yyyy" + sep + dayPat + sep + monthPat; shortDateFmt = "yyyy" + '/' + dayPat + '/' + monthPat; }
                    }
                }
            }
        }

        // --- Time part ---
        DateFormat timeFmtObj = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
        boolean ampm = false;
        if (!(timeFmtObj instanceof SimpleDateFormat)) {
            timeSepCode = ":"; hourPat = "H"; minPat = "mm"; secPat = "ss";
        } else {
            String tPattern = ((SimpleDateFormat) timeFmtObj).toPattern();
            ampm = (tPattern.indexOf(" a") > -1 || tPattern.indexOf("a ") > -1);
            char sep = findSeparator(tPattern, false);
            if (sep == '\u0000') {
                timeSepCode = ":"; hourPat = "H"; minPat = "mm"; secPat = "ss";
            } else {
                timeSepCode = String.valueOf(sep);
                int end = tPattern.lastIndexOf(sep) + 1;
                while (end < tPattern.length() && isTimeLetter(tPattern.charAt(end))) end++;
                String tp = tPattern.substring(0, end);
                String hp = extractField('H', tp); hourPat = hp != null ? hp : "H";
                String mp = extractField('m', tp); minPat = mp != null ? mp : "mm";
                String sp = extractField('s', tp); secPat = sp != null ? sp : "ss";
            }
        }

        this.dateSeparator = dateSep;
        this.monthPattern = monthPat;
        this.dayPattern = dayPat;
        this.orderCode = orderIndex;
        this.dateFormat = dateFmt;
        this.shortDatePattern = shortDateFmt;
        this.timeSeparator = timeSepCode.charAt(0);
        this.hourPattern = hourPat;
        this.minutePattern = minPat;
        this.secondPattern = secPat;
        this.hasAmPm = ampm;
        this.decimalSeparator = decSep;
        this.groupSeparator = grpSep;
        this.useThousands = useThou;
        this.useNegative = useNeg;
        this.decimalIsComma = (decSep == '.' && grpSep == ',');
    }

    public static char extractDecimalSeparator(CodecRegistry registry) {
        return registry.getSymbols().getDecimalSymbol().charAt(0);
    }

    public static char extractGroupSeparator(CodecRegistry registry) {
        return registry.getSymbols().getGroupSymbol().charAt(0);
    }

    private static boolean isDateLetter(char c) {
        return c == 'M' || c == 'd' || c == 'y' || c == 'D';
    }

    private static boolean isTimeLetter(char c) {
        return c == 'h' || c == 'H' || c == 'm' || c == 's' || c == 'S' || c == 'k' || c == 'K';
    }

    private static char findSeparator(String fmt, boolean isDate) {
        char sep = '\u0000';
        if (!(fmt == null || fmt.equals(""))) {
            boolean isLetter = isPatternLetter(fmt.charAt(0), isDate);
            int i = 1;
            while (i < fmt.length()) {
                boolean curIsLetter = isPatternLetter(fmt.charAt(i), isDate);
                if (!isLetter) {
                    if (curIsLetter) {
                        isLetter = true;
                    }
                    i++;
                } else if (curIsLetter) {
                    i++;
                } else {
                    isLetter = false;
                    i++;
                    if (i < fmt.length() && isPatternLetter(fmt.charAt(i), isDate)) {
                        return fmt.charAt(i - 1);
                    }
                }
            }
        }
        return sep;
    }

    private static boolean isPatternLetter(char c, boolean isDate) {
        return isDate ? isDateLetter(c) : isTimeLetter(c);
    }

    private static String extractField(char letter, String subPattern) {
        int idx = subPattern.indexOf(letter);
        if (idx < 0) return null;
        int end = idx + 1;
        while (end < subPattern.length() && subPattern.charAt(end) == letter) end++;
        return subPattern.substring(idx, end);
    }

    private static boolean isEastAsiaLocale(Locale loc) {
        if ("zh".equals(loc.getLanguage())) {
            return true;
        }
        String country = loc.getCountry();
        if (country != null && !country.equals("")) {
            country = country.toUpperCase();
            if (country.equals("CN") || country.equals("TW") || country.equals("HK") || country
                    .equals("MO") || country.equals("SG") || country.equals("CHS") || country.equals(
                    "CHT")) {
                return true;
            }
        }
        return false;
    }

    public CodecRegistry getInfo() {
        return this.info;
    }

    public boolean isAmPm() {
        return this.hasAmPm;
    }

    public boolean isDecimalComma() {
        return this.decimalIsComma;
    }

    public boolean usesThousands() {
        return this.useThousands;
    }

    public boolean usesNegative() {
        return this.useNegative;
    }

    public char getDecimalSeparator() {
        return this.decimalSeparator;
    }

    public char getGroupSeparator() {
        return this.groupSeparator;
    }

    public int getOrderCode() {
        return this.orderCode;
    }

    public char getDateSeparator() {
        return this.dateSeparator;
    }

    public char getTimeSeparator() {
        return this.timeSeparator;
    }

    public String getMonthPattern() {
        return this.monthPattern;
    }

    public String getDayPattern() {
        return this.dayPattern;
    }

    public String getShortDatePattern() {
        return this.shortDatePattern;
    }

    public String getHourPattern() {
        return this.hourPattern;
    }

    public String getMinutePattern() {
        return this.minutePattern;
    }

    public String getSecondPattern() {
        return this.secondPattern;
    }
}
