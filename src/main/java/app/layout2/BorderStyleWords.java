package app.layout2;

/**
 * The RTF control words of the border line styles, indexed by the border style code that
 * LineFormat keeps (the Word border types: 0 none, 1 single, 2 thick, 3 double, 5 hairline,
 * 6 dotted, 7 dashed, 8 dot-dash, 9 dot-dot-dash, 10 triple, 11 to 19 the thin/thick
 * combinations, 20 wave, 21 double wave, 22 small-gap dash, 23 dash-dot stroked, 24 emboss,
 * 25 engrave, 26 outset, 27 inset).
 */
final class BorderStyleWords {
    private static final String[] WORDS = {
        "\\brdrnone", "\\brdrs", "\\brdrth", "\\brdrdb", "\\brdrs", "\\brdrhair", "\\brdrdot",
        "\\brdrdash", "\\brdrdashd", "\\brdrdashdd", "\\brdrtriple", "\\brdrtnthsg", "\\brdrthtnsg",
        "\\brdrtnthtnsg", "\\brdrtnthmg", "\\brdrthtnmg", "\\brdrtnthtnmg", "\\brdrtnthlg",
        "\\brdrthtnlg", "\\brdrtnthtnlg", "\\brdrwavy", "\\brdrwavydb", "\\brdrdashsm",
        "\\brdrdashdotstr", "\\brdremboss", "\\brdrengrave", "\\brdroutset", "\\brdrinset"
    };

    private BorderStyleWords() {
    }

    /**
     * The control word of a border style; a style without a word of its own (code 4 or a code
     * beyond the table) is written as a single line.
     */
    static String getControlWord(int style) {
        return style >= 0 && style < WORDS.length ? WORDS[style] : "\\brdrs";
    }
}
