package app.layout;

import java.util.ArrayList;

/**
 * One data-validation entry of a sheet as the evaluation sees it: the cell ranges it applies to
 * (its formulas are relative to the first one), the cells of its sheet (cells; columnTree is the
 * same object under the name ValueState reads), and the dirty flag an evaluation in mode 9 sets
 * when a value it reads is closed (the entry must be checked again).
 */
class FileEntry {
    /** The cells of the sheet the entry belongs to. */
    final CellFactory cells;
    final CellFactory columnTree;
    /** The ranges the entry applies to. */
    final ArrayList<CellRange> ranges = new ArrayList<CellRange>();
    /** Set when the entry's result may have changed. */
    boolean dirty;

    FileEntry(CellFactory cells) {
        this.cells = cells;
        this.columnTree = cells;
    }

    /*
     * The validation settings (as a data-validation record carries them): the type (0 any value,
     * 1 whole number, 2 decimal, 3 list, 4 date, 5 time, 6 text length, 7 custom formula), the
     * operator, the error style, the two formulas, and the input prompt; listSource keeps the cells
     * of a list given as a range, sheetName the sheet the rule was read for.
     */
    private int type;
    private int operator;
    private int errorStyle;
    private String firstFormula;
    private String secondFormula;
    private boolean hasSecondFormula;
    private boolean ignoreBlank = true;
    private boolean showPrompt;
    private String promptTitle;
    private String promptText;
    IntSegmentList listSource;
    String sheetName;

    void setType(int type) {
        this.type = type;
    }

    void setOperator(int operator) {
        this.operator = operator;
    }

    void setErrorStyle(int errorStyle) {
        this.errorStyle = errorStyle;
    }

    void setFirstFormula(String formula) {
        this.firstFormula = formula;
    }

    void setSecondFormula(String formula) {
        this.secondFormula = formula;
    }

    void setHasSecondFormula(boolean hasSecondFormula) {
        this.hasSecondFormula = hasSecondFormula;
    }

    /**
     * Sets the condition's formulas as texts (an OpenDocument reader's, already in the workbook's
     * formula syntax): formula2 null for a condition with one formula. The entry keeps texts; the
     * parse context they are written for (their workbook's) is not kept.
     */
    void setFormulas(String formula1, String formula2, ParseContext context) {
        setFirstFormula(formula1);
        setSecondFormula(formula2);
        setHasSecondFormula(formula2 != null);
    }

    void setIgnoreBlank(boolean ignoreBlank) {
        this.ignoreBlank = ignoreBlank;
    }

    void setShowPrompt(boolean showPrompt) {
        this.showPrompt = showPrompt;
    }

    void setPromptTitle(String title) {
        this.promptTitle = title;
    }

    void setPromptText(String text) {
        this.promptText = text;
    }
}
