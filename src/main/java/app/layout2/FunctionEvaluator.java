/*
 * Works with the numeric codes of diagram layout functions. getFunctionValue turns argument text
 * into an int, evaluate builds a function object for a type code and returns its id, and
 * compareByOperator checks two ints under an operator code. Each unknown code or unmatched text
 * throws IllegalStateException.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;

final class FunctionEvaluator {
    /**
     * Tries the value kinds of the "var" arguments in a fixed order: integer, boolean, animLvl
     * (ctr/lvl/none), animOne (branch/none/one), dir (norm/rev), hierBranch (hang/init/l/r/std),
     * resizeHandles (exact/rel). The first match wins. Booleans give 1 or 0. Text that matches none of them throws
     * IllegalStateException.
     */
    public static int getFunctionValue(String text) {
        // A text that passes the integer test is returned as that integer before the boolean and
        // keyword tests are reached.
        if (NumberFormatHelper.isIntegerString(text)) {
            return NumberFormatHelper.parseIntTrim(text);
        }
        if (NumberFormatHelper.isBooleanLenient(text)) {
            boolean flag = NumberFormatHelper.parseBooleanStrict(text);
           return flag ? 1 : 0;
        }
        if (FormatUtil.isNotAlignBase(text)) {
            return FormatUtil.parseAlignBase(text);
        }
        if (FormatUtil.isNotBranchMode(text)) {
            return FormatUtil.parseBranchMode(text);
        }
        if (FormatUtil.isNotFlowDir(text)) {
            return FormatUtil.parseFlowDir(text);
        }
        if (FormatUtil.isNotTreeAlign(text)) {
            return FormatUtil.parseTreeAlign(text);
        }
        if (FormatUtil.isNotRelMode(text)) {
            return FormatUtil.parseRelMode(text);
        }

        throw new IllegalStateException("Unexpected function value.");
    }

    /**
     * Types 0–6 are built from the context's style table, the format and the grid; only type 7
     * uses value and config. Any other type throws.
     */
    private Identifiable createFunction(int type, int value, TableGridData grid, StyleBox format, ChartSettings config) {
        switch (type) {
            case 0:
                return new ListItemList(context.getStyleTable(), format, grid);
            case 1:
                return new ProductFunction(context.getStyleTable(), format, grid);
            case 2:
                return new CountFunction(context.getStyleTable(), format, grid);
            case 3:
                return new CountingSequence(context.getStyleTable(), format, grid);
            case 4:
                return new ParityCounter2(context.getStyleTable(), format, grid);
            case 5:
                return new ParityCounter(context.getStyleTable(), format, grid);
            case 6:
                return new DisplayLayout(context.getStyleTable(), format, grid);
            case 7:
                return new NumericFunction(value, config);
        }

        throw new IllegalStateException("Unexpected function type.");
    }

    public FunctionEvaluator(DocumentContext6 ctx) {
        context = ctx;
    }

    /**
     * Builds a new function object on every call and returns just its id; an unknown type throws
     * from createFunction.
     */
    public final int evaluate(int type, int value, TableGridData grid, StyleBox format, ChartSettings config) {
        return createFunction(type, value, grid, format, config).getId();
    }

    /**
     * Codes: 0 ==, 1 >, 2 >=, 3 <, 4 <=, 5 !=. Example: compareByOperator(3, 2, 5) is true since 2
     * < 5; any other code throws.
     */
    public static boolean compareByOperator(int operator, int left, int right) {
        switch (operator) {
            case 0:
                return (left == right);
            case 1:
                return (left > right);
            case 2:
                return (left >= right);
            case 3:
                return (left < right);
            case 4:
                return (left <= right);
            case 5:
                return (left != right);
        }

        throw new IllegalStateException("Unexpected function operator.");
    }

    /**
     * Supplies the style table for function types 0–6.
     */
    private DocumentContext6 context;
}
