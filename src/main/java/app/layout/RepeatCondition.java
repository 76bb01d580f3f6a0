package app.layout;

import java.util.Locale;

/**
 * The test of the duplicate-values and unique-values conditional-format rules (kinds 7 and 6): is
 * the value of the cell being evaluated found more than once (duplicate) or exactly once (unique)
 * among the values of the rule's ranges? Blank cells never match; text is compared without regard
 * to case, and numbers and text never equal each other.
 */
final class RepeatCondition {

    private final ParentEntry rule;

    RepeatCondition(ParentEntry rule) {
        this.rule = rule;
    }

    /**
     * Whether the value of the cell at the context's row and column occurs more than once
     * (duplicates) or exactly once (not duplicates) in the rule's ranges on its sheet.
     */
    boolean evaluateWith(EvalContext context, boolean duplicates) {
        ConditionalFormat format = this.rule.owner;
        if (format == null || format.sheet == null) {
            return false;
        }
        CellFactory cells = format.sheet.getCells();
        Object key = keyOf(cells.getCell(context.row, context.column, false));
        if (key == null) {
            return false;
        }
        int firstRow = cells.getFirstRow();
        int lastRow = cells.getLastRow();
        int firstColumn = cells.getFirstColumn();
        int lastColumn = cells.getLastColumn();
        int count = 0;
        for (CellRange range : format.ranges) {
            for (int r = Math.max(range.firstRow, firstRow); r <= Math.min(range.lastRow, lastRow); r++) {
                for (int c = Math.max(range.firstColumn, firstColumn); c <= Math.min(range.lastColumn, lastColumn); c++) {
                    if (key.equals(keyOf(cells.getCell(r, c, false)))) {
                        count++;
                        if (duplicates && count > 1) {
                            return true;
                        }
                    }
                }
            }
        }
        return duplicates ? count > 1 : count == 1;
    }

    /** The value a cell is compared by: its number, or its text in lower case; null when blank. */
    private static Object keyOf(Cell cell) {
        if (cell == null || cell.value == null || cell.value.isBlank()) {
            return null;
        }
        if (cell.value.isNumeric()) {
            return cell.value.toDouble();
        }
        String text = cell.getText();
        return text == null || text.isEmpty() ? null : text.toLowerCase(Locale.ROOT);
    }
}
