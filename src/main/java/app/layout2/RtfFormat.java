package app.layout2;

/**
 * The RTF control words of character formatting codes, as RtfRunWriter writes them: the underline
 * kind (key 140), the emphasis mark (770), the East Asian layout (780) and the shading pattern of
 * a run (370). A code with no control word gives "", which the writer skips.
 */
final class RtfFormat {

    private RtfFormat() {
    }

    /**
     * The underline control word of an underline kind (the codes StyleValueNames.underlineName
     * names): 1 ul, 2 ulw, 3 uldb, 4 uld, 6 ulth, 7 uldash ... 0 ulnone.
     */
    static String toAlignName(int underline) {
        switch (underline) {
            case 0:
                return "\\ulnone";
            case 1:
                return "\\ul";
            case 2:
                return "\\ulw";
            case 3:
                return "\\uldb";
            case 4:
                return "\\uld";
            case 6:
                return "\\ulth";
            case 7:
                return "\\uldash";
            case 9:
                return "\\uldashd";
            case 10:
                return "\\uldashdd";
            case 11:
                return "\\ulwave";
            case 20:
                return "\\ulthd";
            case 23:
                return "\\ulthdash";
            case 25:
                return "\\ulthdashd";
            case 26:
                return "\\ulthdashdd";
            case 27:
                return "\\ulhwave";
            case 39:
                return "\\ulldash";
            case 43:
                return "\\ululdbwave";
            case 55:
                return "\\ulthldash";
            default:
                return "";
        }
    }

    /**
     * The emphasis mark control word (the codes StyleValueNames.emphasisName names): 0 accnone,
     * 1 accdot, 2 acccomma, 3 acccircle, 4 accunderdot.
     */
    static String toUnderlineName(int emphasis) {
        switch (emphasis) {
            case 0:
                return "\\accnone";
            case 1:
                return "\\accdot";
            case 2:
                return "\\acccomma";
            case 3:
                return "\\acccircle";
            case 4:
                return "\\accunderdot";
            default:
                return "";
        }
    }

    /**
     * The East Asian layout of a run: horzvert with 1 when the text is compressed to the line
     * (horizontal in vertical text), and twoinone with the bracket kind (0 none, 1 round, 2
     * square, 3 angle, 4 curly) for two lines in one.
     */
    static String toCellName(CellFormat layout) {
        StringBuilder words = new StringBuilder();
        if (layout.isVisible()) {
            words.append("\\horzvert").append(layout.isSelected() ? 1 : 0);
        }
        if (layout.isEnabled()) {
            words.append("\\twoinone").append(layout.getStyle());
        }
        return words.toString();
    }

    /**
     * The character shading pattern control word of a shading texture: 14-19 the dark patterns
     * and 20-25 the light ones (horizontal, vertical, forward and backward diagonal, cross and
     * diagonal cross). Clear, solid and percentage shading have none (the percentage goes to
     * chshdng).
     */
    static String toBorderName(int texture) {
        switch (texture) {
            case 14:
                return "\\chbgdkhoriz";
            case 15:
                return "\\chbgdkvert";
            case 16:
                return "\\chbgdkfdiag";
            case 17:
                return "\\chbgdkbdiag";
            case 18:
                return "\\chbgdkcross";
            case 19:
                return "\\chbgdkdcross";
            case 20:
                return "\\chbghoriz";
            case 21:
                return "\\chbgvert";
            case 22:
                return "\\chbgfdiag";
            case 23:
                return "\\chbgbdiag";
            case 24:
                return "\\chbgcross";
            case 25:
                return "\\chbgdcross";
            default:
                return "";
        }
    }
}
