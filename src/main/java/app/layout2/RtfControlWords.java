/*
 * Converts between RTF control words and the integer codes stored in document properties, in both
 * directions. Registries filled once in the static block serve word-to-code lookups (idOf with a
 * fallback) and code-to-word lookups (nameOf), while the positional table controlWords drives the
 * table-style, tab and merge-field lookups. Other helpers convert measurements, pack and unpack
 * dates into an int, and add property keys: getSavedFlags fills in absent keys and returns them,
 * so restoreFlags can delete them again.
 */
package app.layout2;

import app.core.BitUtil;
import app.core.CalendarDate;
import app.core.CoordinateCodec;
import app.core.FontNameRegistry;
import app.core.StringBuilders;
import app.core.StringIndexMap2;

final class RtfControlWords {

    private static FontNameRegistry tabAlignmentCodes = new FontNameRegistry();
    private static FontNameRegistry wrapCodes = new FontNameRegistry();
    private static FontNameRegistry mathCodes = new FontNameRegistry();
    private static FontNameRegistry mailMergeMainTypes = new FontNameRegistry();
    private static FontNameRegistry mailMergeDataTypes = new FontNameRegistry();
    private static FontNameRegistry mailMergeDestinations = new FontNameRegistry();
    private static FontNameRegistry textboxWrapCodes = new FontNameRegistry();
    /**
     * saveFlags uses these values as property keys, and its returned array has one slot per entry.
     */
    private static int[] codePages = { 1240, 1250, 1270 };

    static {
        tabAlignmentCodes.register("\\ptabldot", 0);
        tabAlignmentCodes.register("\\ptablminus", 1);
        tabAlignmentCodes.register("\\ptablmdot", 2);
        tabAlignmentCodes.register("\\ptablnone", 3);
        tabAlignmentCodes.register("\\ptabluscore", 4);
        wrapCodes.register("\\nowrap", 1);
        wrapCodes.register("\\overlay", 3);
        wrapCodes.register("\\wrapdefault", 0);
        wrapCodes.register("\\wraparound", 2);
        wrapCodes.register("\\wraptight", 4);
        wrapCodes.register("\\wrapthrough", 5);
        mathCodes.register("\\mdeg", 7);
        mathCodes.register("\\mden", 11);
        mathCodes.register("\\me", 8);
        mathCodes.register("\\mlim", 16);
        mathCodes.register("\\mfName", 14);
        mathCodes.register("\\mnum", 12);
        mathCodes.register("\\msub", 24);
        mathCodes.register("\\msup", 25);
        mailMergeMainTypes.register("\\mmmaintypecatalog", 8);
        mailMergeMainTypes.register("\\mmmaintypeenvelopes", 4);
        mailMergeMainTypes.register("\\mmmaintypelabels", 2);
        mailMergeMainTypes.register("\\mmmaintypeletters", 1);
        mailMergeMainTypes.register("\\mmmaintypeemail", 16);
        mailMergeMainTypes.register("\\mmmaintypefax", 32);
        mailMergeDataTypes.register("\\mmdatatypeaccess", 1);
        mailMergeDataTypes.register("\\mmdatatypeexcel", 2);
        mailMergeDataTypes.register("\\mmdatatypeqt", 3);
        mailMergeDataTypes.register("\\mmdatatypeodbc", 4);
        mailMergeDataTypes.register("\\mmdatatypeodso", 5);
        mailMergeDataTypes.register("\\mmdatatypefile", 0);
        mailMergeDestinations.register("\\mmdestnewdoc", 0);
        mailMergeDestinations.register("\\mmdestprinter", 1);
        mailMergeDestinations.register("\\mmdestemail", 2);
        mailMergeDestinations.register("\\mmdestfax", 4);
        textboxWrapCodes.register("\\txbxtwno", 0);
        textboxWrapCodes.register("\\txbxtwalways", 1);
        textboxWrapCodes.register("\\txbxtwfirstlast", 2);
        textboxWrapCodes.register("\\txbxtwfirst", 3);
        textboxWrapCodes.register("\\txbxtwlast", 4);
    }

    /**
     * Code 0 gives the database-column word and any other code gives the null type; getDeleteFlag
     * maps these two words back to 0 and 1.
     */
    static String mailMergeFieldType(int i) {
        if (i != 0)
            return "\\mmfttypenull";
        return "\\mmfttypedbcolumn";
    }

    static String mailMergeDestinationName(int i) {
        return mailMergeDestinations.nameOf(i);
    }

    static String mailMergeDataTypeName(int i) {
        return mailMergeDataTypes.nameOf(i);
    }

    static String mailMergeMainTypeName(int i) {
        return mailMergeMainTypes.nameOf(i);
    }

    static String wrapName(int i) {
        return wrapCodes.nameOf(i);
    }

    static boolean isBorderStyle(int i) {
        // Only the low byte is tested, so 286 (256 + 30) counts like 30. The accepted low values
        // are 30, 57, 69-71, 73-75, 78, 79 and 87.
        int low = i & 255;
        if (low != 30 && low != 57 && low != 87 && low != 78 && low != 79) {
            return switch (low) {
                case 69, 70, 71 -> true;
                default -> switch (low) {
                    case 73, 74, 75 -> true;
                    default -> false;
                };
            };
        }
        return true;
    }

    static boolean isShadingCode(int i) {
        return isFrameCode(i) || BitUtil.hasBit(i, 1);
    }

    static boolean isFrameCode(int i) {
        return BitUtil.hasBit(i, 13) || i == 1085;
    }

    /**
     * fromOffset and toOffset undo each other, so toOffset(fromOffset(70)) is 70.
     */
    static int fromOffset(int i) {
        return i - 63;
    }

    static int toOffset(int i) {
        return i + 63;
    }

    /**
     * This undoes toLargeUnit only up to truncation, since toLargeUnit casts to int and a round
     * trip can lose a fraction.
     */
    static double fromMeasure(int i) {
        return i / 2.5483870967741935;
    }

    static String stringFromCode(int i) {
        return tabAlignmentCodes.nameOrDefault(i, "");
    }

    /**
     * The same as dividing by 5, so 100 gives 20.0.
     */
    static double toFontUnits(int i) {
        return i / 20.0 * 4.0;
    }

    static double toPointFraction(int i) {
        return i / 10000.0;
    }

    // Packs the date fields into bit ranges; dates before 1900 give 0
    static int packDate(CalendarDate date) {
        // Bit layout: the minute goes in bits 0-5, the hour in 6-10, the day in 11-15, the month
        // in 16-19, years after 1900 in 20-28 and the weekday from bit 29; unpackDate reads the
        // same ranges.
        int packed = 0;
        if (date.getYear() >= 1900) {
            packed = (packed | date.getMinute()) | date.getHour() << 6;
            packed = packed | date.getDay() << 11;
            packed = packed | date.getMonth() << 16;
            packed = packed | date.getYear() - 1900 << 20;
            packed = packed | date.getWeekday() << 29;
        }
        return packed;
    }

    static int getTabAlignment(String text) {
        // Only table-style condition words (indices 11-22 of controlWords) map to nonzero codes.
        // For example, "\tscfirstrow" is index 16 and gives 1, while unknown words and the tab and
        // merge-field words give 0.
        return switch (controlWords.indexOf(text)) {
            case 11 -> 5;
            case 12 -> 6;
            case 13 -> 7;
            case 14 -> 8;
            case 15 -> 2;
            case 16 -> 1;
            case 17 -> 4;
            case 18 -> 3;
            case 19 -> 10;
            case 20 -> 9;
            case 21 -> 12;
            case 22 -> 11;
            default -> 0;
        };
    }

    static int getWrapCode(String text) {
        return textboxWrapCodes.idOf(text, 0);
    }

    static int getVerticalAlignment(String text) {
        // Any text other than "top", null included, gives 1.
        return !"top".equals(text) ? 1 : 0;
    }

    static int getMathCode(String text) {
        return mathCodes.idOf(text, 0);
    }

    static int getDeleteFlag(String text) {
        // Gives 0 only for "\mmfttypedbcolumn" (index 6) and 1 for every other word, unknown ones
        // included.
        return controlWords.indexOf(text) != 6 ? 1 : 0;
    }

    static int getMailMergeDestination(String text) {
        return mailMergeDestinations.idOf(text, 0);
    }

    static int getMailMergeDataType(String text) {
        // Falls back to -1 rather than 0, so an unknown word can be told apart from
        // "\mmdatatypefile", whose code is 0.
        return mailMergeDataTypes.idOf(text, -1);
    }

    static int getMailMergeMainType(String text) {
        return mailMergeMainTypes.idOf(text, 0);
    }

    static int getTextboxWrap(String text) {
        return wrapCodes.idOfOrUnset(text);
    }

    static int getTabKind(String text) {
        // Tab words built by tabControlWord start with the five characters "\pmar" or "\pind".
        // Only "\pmar" gives 1, and shorter text gives 0.
        if (text.length() < 5) {
            return 0;
        }
        String prefix = text.substring(0, 5);
        return controlWords.indexOf(prefix) != 3 ? 0 : 1;
    }

    static int getTabAnchor(String text) {
        int result;
        if (text.length() < 5) {
            return 0;
        }
        // Takes everything after the first five characters, so "\pmartabqr" yields "tabqr", which
        // gives 2. "tabqc" gives 1 and anything else gives 0, matching the codes that
        // tabControlWord and toTabStyle use.
        String suffix = text.substring(5,text.length()-5+5);
        switch (controlWords.indexOf(suffix)) {
            case 0:
                result = 2;
                break;
            case 1:
                result = 1;
                break;
            default:
                result = 0;
        }
        return result;
    }

    static int getTabLeader(String text) {
        // Unknown leader words fall back to 3, the code registered for "\ptablnone".
        return tabAlignmentCodes.idOf(text, 3);
    }

    static int[] getSavedFlags(DocumentProperties props) {
        return saveFlags(props, true);
    }

    static void resetFlags(DocumentProperties props) {
        // Key 1470 is set to false only if it is absent. Then each absent key from codePages is
        // set to false, but the record of which keys were added is discarded, so restoreFlags
        // cannot undo this call.
        if (!props.containsKey(1470))
            props.setValue2(1470, Boolean.FALSE);

        saveFlags(props, false);
    }

    static CalendarDate unpackDate(int packed) {
        // Zero, which packDate returns for years before 1900, reads as no date.
        if (packed == 0)
            return CalendarDate.EMPTY_DATE;

        // An invalid DTTM (month or day 0, hour above 23, minute above 59, or a day the month does
        // not have, as in "\atndate 123") reads as no date, like an unset one, instead of failing
        // the whole read.
        int month = packed >> 16 & 15;
        int day = packed >> 11 & 31;
        if (month < 1 || month > 12 || day < 1 || (packed >> 6 & 31) > 23 || (packed & 63) > 59)
            return CalendarDate.EMPTY_DATE;
        if (day > java.time.YearMonth.of((packed >> 20 & 511) + 1900, month).lengthOfMonth())
            return CalendarDate.EMPTY_DATE;

        // The fields come from the same bit ranges that packDate writes, and the weekday bits are
        // ignored.
        return new CalendarDate((packed >> 20 & 511) + 1900,
                packed >> 16 & 15,
                packed >> 11 & 31,
                packed >> 6 & 31,
                packed & 63);
    }

    static String tabControlWord(int alignCode, int mode) {
        // Builds "\p", then "ind" (mode 0) or "mar" (any other mode), then "tabqc" (code 1),
        // "tabqr" (code 2) or "tabql" (anything else). For example, code 2 with mode 1 gives
        // "\pmartabqr".
        StringBuilder sb = new StringBuilder();
        StringBuilders.appendIfNotNull(sb, "\\p");
        StringBuilders.appendIfNotNull(sb, mode == 0 ? "ind" : "mar");
        StringBuilders.appendIfNotNull(sb, alignCode != 1 ? (alignCode != 2 ? "tabql" : "tabqr") : "tabqc");
        return sb.toString();
    }

    static int toLargeUnit(double val) {
        return (int) (val * 2.5483870967741935);
    }

    static int toRoundedQuarter(double val) {
        return CoordinateCodec.roundCoordinate(val/4);
    }

    /**
     * The \\brdrart number of an art border style: the art styles start at 64 ("apples"), which is
     * art border 1.
     */
    static int getArtIndex(int lineStyle) {
        return lineStyle - 63;
    }

    /**
     * The \\brdrw value of an art border: art borders keep their width in whole points.
     */
    static int getArtWidth(double points) {
        return (int) Math.round(points);
    }

    static int toTenThousandths(double val) {
        // Truncates toward zero, so 0.00019 gives 1; toPointFraction divides back.
        return (int) (val * 10000.0);
    }

    static void copyRowState(DocumentProperties src, DocumentProperties dst) {
        // The destination spacing and both source borders are zeroed only when the source has
        // positive spacing before and the destination lacks key 1120; otherwise nothing changes.
        if (src.getSpacingBefore() > 0 && !dst.containsKey(1120)) {
            dst.setSpacingA(0);
            src.setBorderA(0);
            src.setBorderB(0);
        }
    }

    static void restoreFlags(DocumentProperties props, int[] flags) {
        // Deletes each entry of flags as a key; the array is meant to come from getSavedFlags.
        for (int i = 0; i < flags.length; ++i) {
            props.delete(flags[i]);
        }
    }

    private static int[] saveFlags(DocumentProperties props, boolean flag) {
        // Slots for keys already present stay 0. Only absent keys are set to flag and recorded, so
        // existing values are never overwritten.
        int[] action = new int[codePages.length];
        for (int i = 0; i < codePages.length; ++i) {
            int code = codePages[i];
            if (!props.containsKey(code)) {
                action[i] = code;
                props.setValue2(code, flag);
            }
        }
        return action;
    }

    static int toTabStyle(int align) {
        return align != 1 ? (align != 2 ? 0 : 2) : 1;
    }

    static IntPair5 toLineSpacing(int lineFromFile) {
        // -240 gives (1, 240), 240 gives (0, 240) and 0 gives (2, 0).
        if (lineFromFile < 0)
            return new IntPair5(1, -lineFromFile);
        if (lineFromFile > 0)
            return new IntPair5(0, lineFromFile);
        return new IntPair5(2, 0);
    }

    static String getPositionName(int prop) {
        return textboxWrapCodes.nameOf(prop);
    }

    static String getTopBottom(int px) {
        // Any nonzero value gives "bot".
        return (px == 0) ? "top" : "bot";
    }

    /**
     * Lookups depend on these positions: getTabAnchor uses 0-1, getTabKind uses 3, getDeleteFlag
     * uses 6 and getTabAlignment uses 11-22, so reordering or inserting entries changes their
     * results. The first three lack a backslash because getTabAnchor matches them against the text
     * after the first five characters.
     */
    private static final StringIndexMap2 controlWords = new StringIndexMap2("tabqr",//0
            "tabqc", //1
            "tabql",//2
            "\\pmar",//3
            "\\pind",//4
            "\\mmfttypenull",//5
            "\\mmfttypedbcolumn",//6
            "\\mmfttypeaddress",//7
            "\\mmfttypesalutation",//8
            "\\mmfttypemapped",//9
            "\\mmfttypebarcode",//10
            "\\tscbandhorzodd",//11
            "\\tscbandvertodd",//12
            "\\tscbandhorzeven",//13
            "\\tscbandverteven",//14
            "\\tscfirstcol",//15
            "\\tscfirstrow",//16
            "\\tsclastcol",//17
            "\\tsclastrow",//18
            "\\tscnecell",//19
            "\\tscnwcell",//20
            "\\tscsecell",//21
            "\\tscswcell");//22

}
