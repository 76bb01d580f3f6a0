/*
 * Runs one field through a match test: the run cache is refreshed, then accept decides, and
 * onMatch runs only for a matching field inside a table.
 */
package app.layout2;

abstract class AbstractRecordHandler {

    protected abstract boolean accept(StyledBox field, DocumentProperties context);

    final void handle(StyledBox field, DocumentProperties context, int paragraphIndex, boolean inTable) {
        FieldRunCache.forRun(field).refresh();
        boolean match = accept(field, context);

        if (match && inTable) {
            onMatch(field, context, paragraphIndex);

        } else {
            // Every other case resets the handler before onMismatch, including a match outside a
            // table.
            reset();
            onMismatch(field, context, paragraphIndex, inTable);
        }
    }

    abstract void reset();

    protected abstract void onMatch(StyledBox field, DocumentProperties context, int paragraphIndex);

    protected abstract void onMismatch(StyledBox field, DocumentProperties context, int paragraphIndex, boolean inTable);
}
