/*
 * Evaluates a sequence-numbering field. createFieldHandle returns fixed error text for the first
 * failing check: no main-document ancestor and no \c, then an empty sequence name, then a bookmark
 * name unknown to the listener. It then handles \h, and otherwise registers a DataLabelHandler
 * with the converters and renders the value they resolve. The sequence name is argument 0 and the
 * bookmark is argument 1 of the result object.
 */
package app.layout2;

import app.core.NullableInt32;
import app.core.StringIndexMap2;
import app.core.StringUtils3;

public class SequenceField extends FieldBase implements NameResolver2 {
    private static final StringIndexMap2 escapes = new StringIndexMap2(new String[]{"\\c", "\\h", "\\n", "\\r", "\\s"});

    private boolean isMissingBookmark(TrackingListener handler) {
        // An empty or absent bookmark name never counts as missing; only a named bookmark without
        // an entry does.
        return StringUtils3.isNotEmpty(this.getBookmark()) && handler.getEntry(this.getBookmark()) == null;
    }

    private boolean isMissingSequence() {
        return !StringUtils3.isNotEmpty(this.getSequence());
    }

    private boolean isMissingMainDoc() {
        // The \c switch exempts a field whose start node has no ancestor of type 3.
        return this.getStartNode().getAncestorOfType(3) == null && !this.hasCount();
    }

    @Override
    @Deprecated
    public int lookupIndex(String nameRef) {
        // Switch names map by index: \c, \h and \n give 1, \r and \s give 2, and any name outside
        // the map gives 0.
        int index = SequenceField.escapes.indexOf(nameRef);
        switch (index) {
            case 0:
            case 1:
            case 2: {
                return 1;
            }
            case 3:
            case 4: {
                return 2;
            }
        }

        return 0;
    }

    @Override
    final Evaluator createFieldHandle() {
        if (this.isMissingMainDoc()) {
            return new TextUpdateCommand(this, "Error! Main Document Only.");
        }

        if (this.isMissingSequence()) {
            return new TextUpdateCommand(this, "Error! No sequence specified.");
        }

        if (this.isMissingBookmark(this.getFieldState().getListener())) {
            return new TextUpdateCommand(this, "Error! Bookmark not defined.");
        }

        // \h in mode 0 (no \* number format switch) yields empty text and returns before any resolver is registered.
        if (this.hasHidden() && this.getSettings().getSwitches().findFirstValue() == 0) {
            return new TextRunBuilder(this, "");
        }

        // The handler is registered through getOrAdd before resolveStyle asks the converters for
        // this field's value.
        this.getFieldState().getConverters().getOrAdd(new DataLabelHandler(this.getFieldState()));
        AbstractEncoding value = this.getFieldState().getConverters().resolveStyle(this);
        return new TextRunBuilder(this, value);
    }

    public String getSequence() {
        return this.getResultObject().nameAt(0);
    }

    final boolean isMissingAny(TrackingListener handler) {
        // Runs the same three checks as createFieldHandle, but against a listener the caller
        // supplies.
        return this.isMissingMainDoc() || this.isMissingSequence() || this.isMissingBookmark(handler);
    }

    final NullableInt32 getSpaceValue() {
        return this.getResultObject().getDecimal("\\s");
    }

    final boolean hasSpace() {
        return this.getResultObject().contains("\\s");
    }

    final NullableInt32 getRowValue() {
        return this.getResultObject().getDecimal("\\r");
    }

    final boolean hasRow() {
        return this.getResultObject().contains("\\r");
    }

    final boolean hasHidden() {
        return this.getResultObject().contains("\\h");
    }

    final boolean hasCount() {
        return this.getResultObject().contains("\\c");
    }

    public String getBookmark() {
        return this.getResultObject().nameAt(1);
    }
}
