package app.layout;

/**
 * Conversions between the locale and code-page numbers a workbook stores: Windows locale ids
 * (LCID: the sublanguage in bits 10 and up, the primary language below), Windows country codes
 * (the telephone country code: 1 United States, 49 Germany, 81 Japan ...) and the BIFF CODEPAGE
 * record's values.
 */
final class LocaleCodes {

    private LocaleCodes() {
    }

    /**
     * The Windows locale id chart strings are picked by: lcid itself, or 0x409 (English, United
     * States) for the invariant culture (0x7F) and for a culture without an id (0x1000).
     */
    static int lookup(int lcid) {
        return lcid == 0x7F || lcid == 0x1000 || lcid <= 0 ? 0x409 : lcid;
    }

    /** Windows country codes of locale ids whose region differs from their language's usual country. */
    private static final int[][] REGION_COUNTRIES = {
        {0x0404, 886}, {0x0416, 55}, {0x080A, 52}, {0x0C01, 20}, {0x0801, 964}, {0x1401, 213}, {0x1C01, 216},
        {0x1001, 218}, {0x2C01, 962}, {0x2801, 963}, {0x3401, 965}, {0x3001, 961}, {0x3801, 971}, {0x4001, 974},
        {0x080C, 32}, {0x0813, 32}, {0x100C, 41}, {0x0807, 41}, {0x0810, 41}, {0x0C07, 43}, {0x0C0C, 2},
        {0x1009, 2}, {0x0809, 44}, {0x4009, 91},
    };

    /** Windows country codes by primary language id (the language's usual country). */
    private static final int[][] LANGUAGE_COUNTRIES = {
        {0x01, 966}, {0x04, 86}, {0x05, 420}, {0x06, 45}, {0x07, 49}, {0x08, 30}, {0x09, 1}, {0x0A, 34},
        {0x0B, 358}, {0x0C, 33}, {0x0D, 972}, {0x0E, 36}, {0x0F, 354}, {0x10, 39}, {0x11, 81}, {0x12, 82},
        {0x13, 31}, {0x14, 47}, {0x15, 48}, {0x16, 351}, {0x19, 7}, {0x1D, 46}, {0x1E, 66}, {0x1F, 90},
        {0x29, 981}, {0x2A, 84}, {0x39, 91},
    };

    /**
     * The Windows country code of a Windows locale id: by the full id where the region decides,
     * else by its language; 1 for a language without one.
     */
    static int toCountryCode(int lcid) {
        for (int[] e : REGION_COUNTRIES) {
            if (e[0] == lcid) {
                return e[1];
            }
        }
        int primary = lcid & 0x3FF;
        for (int[] e : LANGUAGE_COUNTRIES) {
            if (e[0] == primary) {
                return e[1];
            }
        }
        return 1;
    }

    /** Whether locale id lcid is of the same language as locale id language (2052 = any Chinese). */
    static boolean isSupported(short language, int lcid) {
        return (lcid & 0x3FF) == (language & 0x3FF);
    }

    /**
     * The Windows code page of a BIFF CODEPAGE value: 0x8000 is Mac Roman (10000), 0x8001 Windows
     * ANSI (1252) and 367 US-ASCII (20127); the other values are the code page itself.
     */
    static int toCodePage(int value) {
        switch (value & 0xFFFF) {
            case 0x8000:
                return 10000;
            case 0x8001:
                return 1252;
            case 367:
                return 20127;
            default:
                return value & 0xFFFF;
        }
    }
}
