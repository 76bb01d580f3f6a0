package app.layout2;

import java.util.TreeMap;

/**
 * The named and numeric character references of HTML for the tokeniser: the HTML 4 entities
 * (Latin-1, symbols and Greek, special characters) plus apos. Names are matched with their ';';
 * the Latin-1 names and amp, lt, gt and quot (and their upper-case forms AMP, LT, GT, QUOT, COPY,
 * REG) also match without it, as HTML reads them in old documents.
 */
final class CharacterEntities
{
    /** Names of U+00A0 to U+00FF, in code point order. */
    private static final String[] LATIN1 = {
        "nbsp", "iexcl", "cent", "pound", "curren", "yen", "brvbar", "sect", "uml", "copy", "ordf",
        "laquo", "not", "shy", "reg", "macr", "deg", "plusmn", "sup2", "sup3", "acute", "micro",
        "para", "middot", "cedil", "sup1", "ordm", "raquo", "frac14", "frac12", "frac34", "iquest",
        "Agrave", "Aacute", "Acirc", "Atilde", "Auml", "Aring", "AElig", "Ccedil", "Egrave",
        "Eacute", "Ecirc", "Euml", "Igrave", "Iacute", "Icirc", "Iuml", "ETH", "Ntilde", "Ograve",
        "Oacute", "Ocirc", "Otilde", "Ouml", "times", "Oslash", "Ugrave", "Uacute", "Ucirc", "Uuml",
        "Yacute", "THORN", "szlig", "agrave", "aacute", "acirc", "atilde", "auml", "aring", "aelig",
        "ccedil", "egrave", "eacute", "ecirc", "euml", "igrave", "iacute", "icirc", "iuml", "eth",
        "ntilde", "ograve", "oacute", "ocirc", "otilde", "ouml", "divide", "oslash", "ugrave",
        "uacute", "ucirc", "uuml", "yacute", "thorn", "yuml"
    };

    /** Greek capitals from U+0391 (U+03A2 has no letter). */
    private static final String[] GREEK_CAPITALS = {
        "Alpha", "Beta", "Gamma", "Delta", "Epsilon", "Zeta", "Eta", "Theta", "Iota", "Kappa",
        "Lambda", "Mu", "Nu", "Xi", "Omicron", "Pi", "Rho", null, "Sigma", "Tau", "Upsilon", "Phi",
        "Chi", "Psi", "Omega"
    };

    /** Greek small letters from U+03B1. */
    private static final String[] GREEK_SMALL = {
        "alpha", "beta", "gamma", "delta", "epsilon", "zeta", "eta", "theta", "iota", "kappa",
        "lambda", "mu", "nu", "xi", "omicron", "pi", "rho", "sigmaf", "sigma", "tau", "upsilon",
        "phi", "chi", "psi", "omega"
    };

    /** The other names with their code points. */
    private static final Object[] OTHERS = {
        "quot", 34, "amp", 38, "apos", 39, "lt", 60, "gt", 62,
        "OElig", 338, "oelig", 339, "Scaron", 352, "scaron", 353, "Yuml", 376, "fnof", 402,
        "circ", 710, "tilde", 732, "thetasym", 977, "upsih", 978, "piv", 982,
        "ensp", 8194, "emsp", 8195, "thinsp", 8201, "zwnj", 8204, "zwj", 8205, "lrm", 8206,
        "rlm", 8207, "ndash", 8211, "mdash", 8212, "lsquo", 8216, "rsquo", 8217, "sbquo", 8218,
        "ldquo", 8220, "rdquo", 8221, "bdquo", 8222, "dagger", 8224, "Dagger", 8225, "bull", 8226,
        "hellip", 8230, "permil", 8240, "prime", 8242, "Prime", 8243, "lsaquo", 8249,
        "rsaquo", 8250, "oline", 8254, "frasl", 8260, "euro", 8364, "image", 8465,
        "weierp", 8472, "real", 8476, "trade", 8482, "alefsym", 8501, "larr", 8592, "uarr", 8593,
        "rarr", 8594, "darr", 8595, "harr", 8596, "crarr", 8629, "lArr", 8656, "uArr", 8657,
        "rArr", 8658, "dArr", 8659, "hArr", 8660, "forall", 8704, "part", 8706, "exist", 8707,
        "empty", 8709, "nabla", 8711, "isin", 8712, "notin", 8713, "ni", 8715, "prod", 8719,
        "sum", 8721, "minus", 8722, "lowast", 8727, "radic", 8730, "prop", 8733, "infin", 8734,
        "ang", 8736, "and", 8743, "or", 8744, "cap", 8745, "cup", 8746, "int", 8747,
        "there4", 8756, "sim", 8764, "cong", 8773, "asymp", 8776, "ne", 8800, "equiv", 8801,
        "le", 8804, "ge", 8805, "sub", 8834, "sup", 8835, "nsub", 8836, "sube", 8838,
        "supe", 8839, "oplus", 8853, "otimes", 8855, "perp", 8869, "sdot", 8901, "lceil", 8968,
        "rceil", 8969, "lfloor", 8970, "rfloor", 8971, "lang", 9001, "rang", 9002, "loz", 9674,
        "spades", 9824, "clubs", 9827, "hearts", 9829, "diams", 9830
    };

    /** What the C1 code points 0x80 to 0x9F stand for in a numeric reference (windows-1252). */
    private static final char[] C1_REPLACEMENTS = {
        '\u20AC', '\u0081', '\u201A', '\u0192', '\u201E', '\u2026', '\u2020', '\u2021', '\u02C6',
        '\u2030', '\u0160', '\u2039', '\u0152', '\u008D', '\u017D', '\u008F', '\u0090', '\u2018',
        '\u2019', '\u201C', '\u201D', '\u2022', '\u2013', '\u2014', '\u02DC', '\u2122', '\u0161',
        '\u203A', '\u0153', '\u009D', '\u017E', '\u0178'
    };

    /** Every name that may be matched (with ';', and the legacy ones also without) and its text. */
    private static final TreeMap<String, String> NAMES = new TreeMap<>();

    static {
        for (int i = 0; i < LATIN1.length; i++) {
            addLegacy(LATIN1[i], 0xA0 + i);
        }
        for (int i = 0; i < GREEK_CAPITALS.length; i++) {
            if (GREEK_CAPITALS[i] != null) {
                add(GREEK_CAPITALS[i], 0x391 + i);
            }
        }
        for (int i = 0; i < GREEK_SMALL.length; i++) {
            add(GREEK_SMALL[i], 0x3B1 + i);
        }
        for (int i = 0; i < OTHERS.length; i += 2) {
            add((String)OTHERS[i], (Integer)OTHERS[i + 1]);
        }
        addLegacy("amp", '&');
        addLegacy("lt", '<');
        addLegacy("gt", '>');
        addLegacy("quot", '"');
        addLegacy("AMP", '&');
        addLegacy("LT", '<');
        addLegacy("GT", '>');
        addLegacy("QUOT", '"');
        addLegacy("COPY", 0xA9);
        addLegacy("REG", 0xAE);
    }

    private CharacterEntities() {
    }

    private static void add(String name, int codePoint) {
        NAMES.put(name + ";", new String(Character.toChars(codePoint)));
    }

    private static void addLegacy(String name, int codePoint) {
        add(name, codePoint);
        NAMES.put(name, new String(Character.toChars(codePoint)));
    }

    /**
     * Whether some reference name starts with prefix (the empty prefix always does).
     */
    static boolean hasPrefix(String prefix) {
        String key = NAMES.ceilingKey(prefix);
        return key != null && key.startsWith(prefix);
    }

    /**
     * The text of the reference with this exact name (with or without its ';'), or "" when there
     * is none.
     */
    static String lookup(String name) {
        String text = NAMES.get(name);
        return text == null ? "" : text;
    }

    /**
     * The text of a numeric reference: 0, surrogates and values past U+10FFFF give U+FFFD, and
     * 0x80 to 0x9F are read as the windows-1252 characters they stand for.
     */
    static String fromCodePoint(int value) {
        if (value == 0 || value > Character.MAX_CODE_POINT || (value >= 0xD800 && value <= 0xDFFF)) {
            return "\uFFFD";
        }
        if (value >= 0x80 && value <= 0x9F) {
            return String.valueOf(C1_REPLACEMENTS[value - 0x80]);
        }
        return new String(Character.toChars(value));
    }
}
