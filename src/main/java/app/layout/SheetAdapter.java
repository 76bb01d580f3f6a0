/*
 * Adapts a Workbook2 as a ValueState. The root context and items come from the wrapped workbook.
 * It counts as resolved while that context is not closed, and it reports no children.
 */
package app.layout;

class SheetAdapter extends ValueState {
    final Workbook2 workbook;

    public SheetAdapter(Workbook2 workbook) {
        this.workbook = workbook;
    }

    @Override
    public Context2 createRoot() {
        return workbook.getContext();
    }

    @Override
    public Workbook2 getItems() {
        return workbook;
    }

    @Override
    public boolean isResolved() {
        return !workbook.getContext().isClosed();
    }

    @Override
    public int countChildren() {
        return 0;
    }
}
