/*
 * Handles RTF table row and cell control words that other filters leave unclaimed. Each word is
 * looked up by its position in one of two fixed word lists. Row words change the row properties of
 * the current table level at once. Cell words collect into one pending cell until \cellx closes it
 * with its right boundary and appends it to the row's cell list under key 5100. The order of words
 * matters: \trowd resets the row and the boundary tracking. A \trftsWidth, \trftsWidthB,
 * \trftsWidthA or \clftsWidth word sets the unit for the width value that follows it, and a
 * \trleft sets where the first cell starts.
 */
package app.layout2;

import app.core.StringIndexMap2;

/**
 * The table row and cell words of RTF. The row words (\trowd, \trleft, \trrh, \trql ...) write
 * into the row properties of the table level being read (TableState.getRowProperties); the cell
 * words (\clvmgf, \clbrdrt, \clpadl ...) collect the formatting of the next cell, which \cellx
 * closes with its right boundary and adds to the row's cell list (5100).
 */
final class TableCellPropertyHandler extends TextRuleFilter {
    /**
     * The case numbers below are positions in these lists.
     */
    private static final StringIndexMap2 ROW_WORDS = new StringIndexMap2(
            "\\trowd", "\\trleft", "\\trrh", "\\trql", "\\trqc", "\\trqr", "\\trhdr", "\\trkeep",
            "\\rtlrow", "\\ltrrow", "\\trautofit", "\\trftsWidth", "\\trwWidth", "\\trftsWidthB",
            "\\trwWidthB", "\\trftsWidthA", "\\trwWidthA", "\\trpaddl", "\\trpaddt", "\\trpaddr",
            "\\trpaddb", "\\trbrdrt", "\\trbrdrl", "\\trbrdrb", "\\trbrdrr", "\\trbrdrh", "\\trbrdrv",
            "\\ts", "\\trspdl", "\\trspdr", "\\trgaph");
    /**
     * Case 0 of applyCellWord is \cellx; the other entries keep the same order as the switch cases
     * below, so inserting a word shifts every later case number.
     */
    private static final StringIndexMap2 CELL_WORDS = new StringIndexMap2(
            "\\cellx", "\\clvmgf", "\\clvmrg", "\\clmgf", "\\clmrg", "\\clvertalt", "\\clvertalc",
            "\\clvertalb", "\\clbrdrt", "\\clbrdrl", "\\clbrdrb", "\\clbrdrr", "\\cldglu", "\\cldgll",
            "\\clpadl", "\\clpadt", "\\clpadr", "\\clpadb", "\\clftsWidth", "\\clwWidth", "\\clshdng",
            "\\clcbpat", "\\clcfpat", "\\clFitText", "\\clNoWrap", "\\cltxlrtb", "\\cltxtbrl",
            "\\cltxbtlr", "\\cltxlrtbv", "\\cltxtbrlv", "\\clhidemark");

    /**
     * The formatting of the cell whose words are being read; \cellx adds it to the row.
     */
    private ShapeProps pendingCell;
    /**
     * The right boundary of the last cell of the row (twips), where the next cell starts.
     */
    private int lastBoundary;
    /**
     * The type of the next \trwWidth, \trwWidthB, \trwWidthA and \clwWidth value (\trftsWidth ...:
     * 0 none, 1 auto, 2 fiftieths of a percent, 3 twips, the PreferredWidth types).
     */
    private int rowWidthType = 1;
    /**
     * Widths before and after the row default to twips (3), so a \trwWidthB or \trwWidthA with no
     * type word before it is still stored.
     */
    private int beforeWidthType = 3;
    private int afterWidthType = 3;
    private int cellWidthType = 1;

    TableCellPropertyHandler(DocumentModel document) {
        super(document);
    }

    /**
     * Looked up through the document's table state on every call, so words always reach the row of
     * the table level that is open at that moment.
     */
    private ParseContext getRow() {
        return getDocument().getTableState().getRowProperties();
    }

    /**
     * Created lazily: \cellx and \trowd set the pending cell back to null, so the first cell word
     * after either of them starts a fresh cell.
     */
    private ShapeProps getCell() {
        if (this.pendingCell == null) {
            this.pendingCell = new ShapeProps();
        }
        return this.pendingCell;
    }

    /**
     * When no \trowd has put a list under 5100, the first \cellx creates the list and stores it in
     * the row.
     */
    private NodeList4 getCellList() {
        NodeList4 cells = getRow().getCellList();
        if (cells == null) {
            cells = new NodeList4();
            getRow().setValue2(5100, cells);
        }
        return cells;
    }

    /**
     * Nothing is matched in the primary pass; row and cell words are only recognised in
     * matchesSecondary.
     */
    @Override
    protected final boolean matchesPrimary(CssTokenBuffer token) {
        return false;
    }

    @Override
    protected final boolean matchesSecondary(CssTokenBuffer token) {
        String word = token.getStringValue();
        // Row words are looked up first; a word in neither list returns false and stays unhandled
        // here.
        int row = ROW_WORDS.indexOf(word);
        if (row >= 0) {
            applyRowWord(row, token);
            return true;
        }
        int cell = CELL_WORDS.indexOf(word);
        if (cell >= 0) {
            applyCellWord(cell, token);
            return true;
        }
        return false;
    }

    private void applyRowWord(int index, CssTokenBuffer token) {
        ParseContext row = getRow();
        switch (index) {
            case 0:
                // \trowd: a new row definition; its cells start at the left edge again.
                row.clear();
                row.setValue2(5100, new NodeList4());
                this.pendingCell = null;
                this.lastBoundary = 0;
                // cellWidthType is not reset here because every \cellx already sets it back to
                // auto.
                this.rowWidthType = 1;
                this.beforeWidthType = 3;
                this.afterWidthType = 3;
                break;
            case 1:
                row.setIndent(token.parseNumber());
                // The first cell starts at the row's left edge.
                this.lastBoundary = token.parseNumber();
                row.setValue2(5102, token.parseNumber());
                break;
            case 2: {
                // Positive: at least the height; negative: exactly its absolute value; 0: automatic.
                int height = token.parseNumber();
                // For example, \trrh-400 gives rule 1 and height 400, \trrh300 gives rule 0 and
                // height 300, and \trrh0 gives rule 2 and height 0.
                row.setHeightRule(height == 0 ? 2 : (height > 0 ? 0 : 1));
                row.setHeight(Math.abs(height));
                break;
            }
            case 3:
                row.setTableAlignment(0);
                break;
            case 4:
                row.setTableAlignment(1);
                break;
            case 5:
                row.setTableAlignment(2);
                break;
            case 6:
                row.setValue2(4040, true);
                break;
            case 7:
                // \trkeep: the row may not break across pages.
                row.setValue2(4360, false);
                break;
            case 8:
                row.setValue2(4380, true);
                break;
            case 9:
                row.setValue2(4380, false);
                break;
            case 10:
                row.setValue2(4240, token.parseNumber() != 0);
                break;
            case 11:
                // Only the type is remembered; it applies to the next \trwWidth, so the type word
                // has to come before the width word.
                this.rowWidthType = token.parseNumber();
                break;
            case 12:
                row.setValue2(4230, PreferredWidth.create(this.rowWidthType, token.parseNumber()));
                break;
            case 13:
                this.beforeWidthType = token.parseNumber();
                break;
            case 14:
                // The width before the row is stored only when its type is twips; with another
                // type, such as 2 for fiftieths of a percent, the value is read but not kept.
                if (this.beforeWidthType == 3) {
                    row.setWidthBefore(token.parseNumber());
                }
                break;
            case 15:
                this.afterWidthType = token.parseNumber();
                break;
            case 16:
                if (this.afterWidthType == 3) {
                    row.setWidthAfter(token.parseNumber());
                }
                break;
            case 17:
                row.setCellMarginLeft(token.parseNumber());
                break;
            case 18:
                row.setCellMarginTop(token.parseNumber());
                break;
            case 19:
                row.setCellMarginRight(token.parseNumber());
                break;
            case 20:
                row.setCellMarginBottom(token.parseNumber());
                break;
            case 21:
                getDocument().applyBorder(row, 4050);
                break;
            case 22:
                getDocument().applyBorder(row, 4060);
                break;
            case 23:
                getDocument().applyBorder(row, 4070);
                break;
            case 24:
                getDocument().applyBorder(row, 4080);
                break;
            case 25:
                getDocument().applyBorder(row, 4090);
                break;
            case 26:
                getDocument().applyBorder(row, 4100);
                break;
            case 27:
                // The \ts number is the RTF style number; the row stores whatever index the
                // document maps it to.
                row.setStyleIndex(getDocument().mapStyle(token.parseNumber(), 0));
                break;
            case 28:
                row.setValue2(4150, token.parseNumber());
                break;
            case 29:
                row.setValue2(4160, token.parseNumber());
                break;
            case 30:
                // \trgaph: half the space between cells, the default left and right cell margin
                // unless \trpaddl/\trpaddr give one.
                if (!row.containsKey(4020)) {
                    row.setCellMarginLeft(token.parseNumber());
                }
                if (!row.containsKey(4320)) {
                    row.setCellMarginRight(token.parseNumber());
                }
                break;
            default:
                break;
        }
    }

    private void applyCellWord(int index, CssTokenBuffer token) {
        ShapeProps cell = getCell();
        switch (index) {
            case 0: {
                // \cellx: the right boundary closes the cell; its width is the distance from the
                // previous boundary.
                int boundary = token.parseNumber();
                // For example, after \trleft-108, \cellx1500 gives a width of 1608 and \cellx4000
                // then gives 2500. A boundary left of the previous one gives width 0 instead of a
                // negative value.
                cell.setWidth(Math.max(0, boundary - this.lastBoundary));
                this.lastBoundary = boundary;
                // The cell is added and the pending cell is dropped in this order so that the next
                // cell word creates a new cell rather than changing the cell already in the list.
                getCellList().add(cell);
                this.pendingCell = null;
                // Resetting to auto means that a \clwWidth for the next cell with no \clftsWidth
                // before it is taken as an auto width.
                this.cellWidthType = 1;
                break;
            }
            case 1:
                // Vertical merge: 1 marks the first cell (\clvmgf) and 2 a continuing cell
                // (\clvmrg); the horizontal pair below uses the same values through setStyleE.
                cell.setStyleG(1);
                break;
            case 2:
                cell.setStyleG(2);
                break;
            case 3:
                cell.setStyleE(1);
                break;
            case 4:
                cell.setStyleE(2);
                break;
            case 5:
                cell.setValue2(3060, 0);
                break;
            case 6:
                cell.setValue2(3060, 1);
                break;
            case 7:
                cell.setValue2(3060, 2);
                break;
            case 8:
                getDocument().applyBorder(cell, 3110);
                break;
            case 9:
                getDocument().applyBorder(cell, 3120);
                break;
            case 10:
                getDocument().applyBorder(cell, 3130);
                break;
            case 11:
                getDocument().applyBorder(cell, 3140);
                break;
            case 12:
                getDocument().applyBorder(cell, 3150);
                break;
            case 13:
                getDocument().applyBorder(cell, 3160);
                break;
            case 14:
                cell.setValue2(3090, token.parseNumber());
                break;
            case 15:
                cell.setValue2(3070, token.parseNumber());
                break;
            case 16:
                cell.setValue2(3100, token.parseNumber());
                break;
            case 17:
                cell.setValue2(3080, token.parseNumber());
                break;
            case 18:
                this.cellWidthType = token.parseNumber();
                break;
            case 19:
                cell.setValue2(3020, PreferredWidth.create(this.cellWidthType, token.parseNumber()));
                break;
            case 20:
                // The shading, background and foreground words all work on the single descriptor
                // the cell keeps under 3170. They can therefore come in any order and still build
                // one shading.
                BorderControlHelper.applyShading(BorderControlHelper.getDescriptor(cell, 3170), token);
                break;
            case 21:
                BorderControlHelper.applyBackgroundColor(getDocument(), BorderControlHelper.getDescriptor(cell, 3170), token);
                break;
            case 22:
                BorderControlHelper.applyForegroundColor(getDocument(), BorderControlHelper.getDescriptor(cell, 3170), token);
                break;
            case 23:
                cell.setValue2(3190, true);
                break;
            case 24:
                // Kept inverted, as the DOCX writer reads 3180 (true = the text wraps).
                cell.setValue2(3180, false);
                break;
            case 25:
                // The text flow words store 0, 1, 3, 4 and 5 under 3050; none of them stores 2.
                cell.setValue2(3050, 0);
                break;
            case 26:
                cell.setValue2(3050, 1);
                break;
            case 27:
                cell.setValue2(3050, 3);
                break;
            case 28:
                cell.setValue2(3050, 4);
                break;
            case 29:
                cell.setValue2(3050, 5);
                break;
            case 30:
                // \clhidemark takes no number; its presence alone sets 3220 to true.
                cell.setValue2(3220, true);
                break;
            default:
                break;
        }
    }
}
