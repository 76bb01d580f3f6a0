/*
 * Holds shared constants and two process-wide switches. The boxed values, the two limits (60000
 * and 100000), the two-char arrays and the five CalendarDate epochs are all fixed in the static
 * block. memoryPreference and multiThreadReading are set once, at class load, from a
 * comma-separated options system property.
 */
package app.layout;

import app.text.codec.SystemInfo;

class FlagValue {
    static final char[] eraNames;
    static final char[] amMarker;
    static final char[] pmMarker;
    static final double[] zeroDoubles;
    static Object trueValue;
    static Object falseValue;
    static Object zeroValue;
    static Object oneValue;
    static Object minusOneValue;
    static int smallLimit;
    static int largeLimit;
    static final CalendarDate date1900Epoch;
    static final CalendarDate date1904Epoch;
    static final CalendarDate date1899Epoch;
    static final CalendarDate date1899LeapEpoch;
    static final CalendarDate date1980Epoch;
    public static final int memoryPreference;
    public static final boolean multiThreadReading;

    // Checks whether a comma-separated option list contains the given token
    private static boolean containsToken(String options, String token) {
        if (options == null) return false;
        // Padding both strings with commas makes only whole tokens match: "X,MemoryPreference"
        // matches, but "MemoryPreferenceX" does not.
        final String padded = "," + options + ",";
        final String target = "," + token + ",";
        return padded.indexOf(target) > -1;
    }

    static {
        eraNames = new char[]{'\u5e73', '\u6210'};
        amMarker = new char[]{'\u4e0a', '\u5348'};
        pmMarker = new char[]{'\u4e0b', '\u5348'};
        zeroDoubles = new double[]{0.0, 0.0};
        FlagValue.trueValue = true;
        FlagValue.falseValue = false;
        FlagValue.zeroValue = 0.0;
        FlagValue.oneValue = 1.0;
        // Boxed as an Integer, while zeroValue and oneValue are Doubles.
        FlagValue.minusOneValue = -1;
        FlagValue.smallLimit = 60000;
        FlagValue.largeLimit = 100000;
        // This epoch is March 1, not January 1.
        date1900Epoch = new CalendarDate(1900, 3, 1);
        date1904Epoch = new CalendarDate(1904, 1, 1);
        date1899Epoch = new CalendarDate(1899, 12, 30);
        date1899LeapEpoch = new CalendarDate(1899, 12, 31);
        date1980Epoch = new CalendarDate(1980, 1, 1);
        // 1 when the options list holds the MemoryPreference token, else 0.
        memoryPreference = containsToken(SystemInfo.getProperty("Aspose.Cells.Options"), "MemoryPreference") ? 1 : 0;
        multiThreadReading = containsToken(SystemInfo.getProperty("Aspose.Cells.Options"), "MultiThreadReading");
    }
}
