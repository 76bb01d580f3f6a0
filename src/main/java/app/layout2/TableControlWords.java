package app.layout2;

/**
 * The RTF control words of a table row's alignment and of a floating table's position, from the
 * codes the row properties keep (as TablePropertiesReader stores w:jc and w:tblpPr).
 */
final class TableControlWords {
    private TableControlWords() {
    }

    /** Row alignment (4010): 0 left, 1 center, 2 right. */
    static String rowAlignWord(int align) {
        switch (align) {
            case 1:
                return "\\trqc";
            case 2:
                return "\\trqr";
            default:
                return "\\trql";
        }
    }

    /** Horizontal alignment of a floating table (4180, w:tblpXSpec): 1 left to 5 outside. */
    static String horizontalAlignWord(int align) {
        switch (align) {
            case 1:
                return "\\tposxl";
            case 2:
                return "\\tposxc";
            case 3:
                return "\\tposxr";
            case 4:
                return "\\tposxi";
            case 5:
                return "\\tposxo";
            default:
                return "";
        }
    }

    /** Vertical alignment of a floating table (4200, w:tblpYSpec): 1 top to 5 outside. */
    static String verticalAlignWord(int align) {
        switch (align) {
            case 1:
                return "\\tposyt";
            case 2:
                return "\\tposyc";
            case 3:
                return "\\tposyb";
            case 4:
                return "\\tposyin";
            case 5:
                return "\\tposyout";
            default:
                return "";
        }
    }

    /** What a floating table is placed against horizontally (4150): 0 margin, 1 page, 2 column. */
    static String cellSpacingLeftWord(int anchor) {
        switch (anchor) {
            case 0:
                return "\\tphmrg";
            case 1:
                return "\\tphpg";
            default:
                return "\\tphcol";
        }
    }

    /** What a floating table is placed against vertically (4160): 0 margin, 1 page, 2 paragraph. */
    static String cellSpacingRightWord(int anchor) {
        switch (anchor) {
            case 0:
                return "\\tpvmrg";
            case 1:
                return "\\tpvpg";
            default:
                return "\\tpvpara";
        }
    }
}
