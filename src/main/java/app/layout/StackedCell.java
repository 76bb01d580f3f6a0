package app.layout;

/**
 * One cell on the evaluation stack of a context, as RenderContext hands it to a LoopFilter when a
 * cell is reached again while it is still being evaluated: the context whose stack holds it, the
 * sheet index and the element number of the cell.
 */
class StackedCell {

    private final EvalContext context;

    private final int sheetIndex;

    private final int elementNumber;

    StackedCell(EvalContext context, int sheetIndex, int elementNumber) {
        this.context = context;
        this.sheetIndex = sheetIndex;
        this.elementNumber = elementNumber;
    }

    EvalContext getContext() {
        return this.context;
    }

    int getSheetIndex() {
        return this.sheetIndex;
    }

    int getElementNumber() {
        return this.elementNumber;
    }
}
