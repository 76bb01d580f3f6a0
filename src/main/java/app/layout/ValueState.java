/*
 * Tracks where evaluation currently is, as a kind code, an object matching that kind, an owner
 * sheet and a line and column, and turns that position into text for error messages. setState
 * dispatches on the kind to a setter. Each setter calls an enterState method, which resets kind,
 * value and complete and sets the new kind, and the setter then stores the value. appendState
 * casts value according to kind and writes the description. The validate and check methods append
 * that description and either throw a FormatException when strict or log the message when
 * debugging.
 */
package app.layout;

import app.text.codec.DigestEngine;
import app.text.codec.ExceptionFormatter;

abstract class ValueState implements ImageAccess {
    
    /**
     * Selects how appendState casts and prints value. Kinds with no case there, such as 0, 4, 5,
     * 13 and 14, fall into its default branch.
     */
    int kind = 0;
    Object value;
    Sheet owner;
    
    /**
     * Row and column handed to CellReferences.appendCell by the default branch and kind 1.
     * setVdValue fills them from its value, and most enterState methods zero them.
     */
    int line = 0;
    short column = 0;

    /**
     * Set to true only by enterStateTwo, enterStateEight and enterStateNine; reset clears it.
     */
    boolean complete = false;
    
    /**
     * Decides whether validateBuilder and checkWithParens throw or only log.
     */
    boolean strict = true;
    
    public void setOwner(Sheet sheet) {
        owner = sheet;
    }

    /** The style run a filter was given first while this state was its stream (RecordBase.applyBlocks). */
    StyleRun currentRun;

    /** The message of the last error met at this position (a function that cannot be built ...); null for none. */
    String error;

    void setError(String message) {
        this.error = message;
    }

    String getError() {
        return this.error;
    }

    public abstract int countChildren();

    public void enterStateEleven() {
        // reset must come first because it sets kind back to 0; the kind assignment after it is
        // what sticks.
        reset();
        this.kind = 11;
        this.line = 0;
        this.column = 0;
    }

    public void enterStateFourteen() {
        reset();
        this.kind = 14;
        this.line = 0;
        this.column = 0;
    }

    public abstract Context2 createRoot();
    
    public abstract Workbook2 getItems();

    // Appends a description of the current location, depending on the kind of value held.
    void appendState(StringBuilder sb) {
        // The cast in each case assumes value was stored by the setter for that kind; a value of
        // another type fails with a ClassCastException.
        switch (kind) {
        // Writes the owner name and '!' when there is an owner, then the cell from line and
        // column; with no owner, only the cell.
        default:
        {
            sb.append(DigestEngine.decode(new byte[]{}));
            if (owner != null) {
                sb.append(owner.getName());
                sb.append('!');
            }
            
            CellReferences.appendCell(sb, line, column);
            
            break;
        }
        case 1:
        {
            sb.append(DigestEngine.decode(new byte[]{}));
            
            if (owner == null) {
                CellReferences.appendCell(sb, line, column);
            }
            else {
                sb.append(owner.getName());
                sb.append('!');
                CellReferences.appendCell(sb, line, column);
            }
            
            break;
        }
        case 2:
        {
            sb.append(DigestEngine.decode(new byte[]{}));
            
            PivotFieldState lne = (PivotFieldState)value;
            
            // A positive counter points at workbook item counter - 1. A ready state prints that
            // index in brackets, so counter 3 gives "[2]"; otherwise it prints the name of
            // getItems().get(2). Either way '!' and the label follow.
            if (lne.counter > 0) {
                if (lne.isReady()) {
                    sb.append('[')
                        .append(lne.counter - 1)
                        .append(']');
                }
                else {
                    sb.append(getItems().get(lne.counter - 1).getName());
                }
                
                sb.append('!')
                    .append(lne.label);
            }
            else {
                Sheet s = owner;
                
                sb.append(lne.label);
                if (s == null) {
                    // With no owner the label stands alone and the switch is left here.
                    break;
                }
                
                sb.append(DigestEngine.decode(new byte[]{}))
                    .append(owner.getName());
            }
            
            break;
        }
        case 3:
        {
            sb.append(DigestEngine.decode(new byte[]{}));
            
            TypeValue tv = (TypeValue)value;
            // A missing TypeValue, or one without a context, prints the owner name at most.
            if (tv == null) {
                if (owner != null) {
                    sb.append(DigestEngine.decode(new byte[]{}))
                        .append(owner.getName());
                }
                break;
            }
            
            ChartModel cacheContext = tv.context;
            if (cacheContext == null) {
                if (owner != null) {
                    sb.append(DigestEngine.decode(new byte[]{}))
                        .append(owner.getName());
                }
                break;
            }
            
            // With a context, the sheet and cell come from the chart model's own sheet and view,
            // not from owner, line or column.
            sb.append(DigestEngine.decode(new byte[]{}))
                .append(cacheContext.getSheet().getName())
                .append('!');
            CellReferences.appendCell(sb, cacheContext.getView().getRowIndex(), cacheContext.getView().getColumnIndex());
            
            break;
        }
        case 6:
        {
            sb.append(DigestEngine.decode(new byte[]{}));
            
            // The SheetContext supplies the sheet, row and column, so line and column are not used
            // for this kind.
            SheetContext c = (SheetContext)value;
            sb.append(c.getSheet().getName())
                .append('!');
            CellReferences.appendCell(sb, c.getRowIndex(), c.getColumnIndex());
            
            break;
        }
        case 8:
        {
            sb.append(DigestEngine.decode(new byte[]{}));
            
            ParentEntry entry = (ParentEntry)value;
            if (entry == null) {
                if (owner != null) {
                    sb.append(DigestEngine.decode(new byte[]{}))
                        .append(owner.getName());
                }
                break;
            }
            
            sb.append(DigestEngine.decode(new byte[]{}))
                .append(entry.owner.sheet.getName());
            // Only the first range is written: its first cell, and then ':' and its last cell only
            // when it covers more than one cell. With no ranges only the sheet name appears.
            if (entry.owner.ranges.size() > 0) {
                sb.append('!');
                CellRange r = entry.owner.ranges.get(0);
                CellReferences.appendCell(sb, r.firstRow, r.firstColumn);
                if (r.isSingleCell()) {
                    break;
                }
                
                sb.append(':');
                CellReferences.appendCell(sb, r.lastRow, r.lastColumn);
            }
            
            break;
        }
        case 9:
        {
            sb.append(DigestEngine.decode(new byte[]{}));
            
            FileEntry cd = (FileEntry)value;
            if (cd == null) {
                if (owner != null) {
                    sb.append(DigestEngine.decode(new byte[]{}))
                        .append(owner.getName());
                }
                break;
            }
            
            sb.append(DigestEngine.decode(new byte[]{}))
                .append(cd.columnTree.getSheet().getName());
            // Same layout as kind 8, with the sheet taken from the column tree and the ranges from
            // the entry itself.
            if (cd.ranges.size() > 0) {
                CellRange r = cd.ranges.get(0);
                sb.append('!');
                CellReferences.appendCell(sb, r.firstRow, r.firstColumn);
                if (r.isSingleCell()) {
                    break;
                }
                
                sb.append(':');
                CellReferences.appendCell(sb, r.lastRow, r.lastColumn);
            }
            
            break;
        }
        case 11:
        {
            sb.append(DigestEngine.decode(new byte[]{}));
            // The resolver's label is written and closed with ']', followed by the owner name when
            // there is one.
            sb.append(((CellReferenceResolver)value).label);
            sb.append(']');
            
            if (owner != null) {
                sb.append(DigestEngine.decode(new byte[]{}));
                sb.append(owner.getName());
            }
            
            break;
        }
        case 12:
        {
            sb.append(DigestEngine.decode(new byte[]{}));
            
            // appendNode writes a text chosen by the codec's own kind inside the brackets.
            appendNode((Codec)value, sb);
            sb.append(']');
            
            if (owner != null) {
                sb.append(DigestEngine.decode(new byte[]{}));
                sb.append(owner.getName());
            }
            
            break;
        }
        case 10:
        {
            sb.append(DigestEngine.decode(new byte[]{}));
            
            // Writes the part's kind, then its name and its source node, each bracketed only when
            // present, then a closing ']' and the owner name if any.
            AbstractPart x11 = (AbstractPart)value;
            sb.append(x11.getKind());
            if (x11.name != null) {
                sb.append(DigestEngine.decode(new byte[]{}))
                    .append(x11.name)
                    .append(']');
            }
            if (x11.getSource() != null) {
                sb.append(DigestEngine.decode(new byte[]{}));
                appendNode(x11.getSource(), sb);
                sb.append(']');
            }
            
            sb.append(']');
            
            if (owner != null) {
                sb.append(DigestEngine.decode(new byte[]{}));
                sb.append(owner.getName());
            }
            
            break;
        }
        }
    }

    private void appendNode(Codec value0, StringBuilder sb) {
        Filter[] filters;
        // Only kinds 1 and 4 add location details; 2, 8 and every other kind add one fixed text.
        switch (value0.getKind()) {
        case 1:
        {
            sb.append(DigestEngine.decode(new byte[]{}));
            CommentNode mn = (CommentNode)value0;
            this.appendLocator(mn, sb);
            
            break;
        }
        case 2:
        {
            sb.append(DigestEngine.decode(new byte[]{}));
            break;
        }
        case 4:
        {
            sb.append(DigestEngine.decode(new byte[]{}));
            
            ExternalBookBlock eb0 = (ExternalBookBlock)value0;
            filters = eb0.filters;
            
            sb.append(DigestEngine.decode(new byte[]{}));
            sb.append(filters.length);
            sb.append(DigestEngine.decode(new byte[]{}));
            // Each filter is written as its index, a separator, the locator of its source node and
            // a closing text, and the list is ended with '}'.
            for (int i = 0; i < filters.length; i++) {
                sb.append(i);
                sb.append(DigestEngine.decode(new byte[]{}));
                
                CommentNode rc = filters[i].source;
                appendLocator(rc, sb);
                
                sb.append(DigestEngine.decode(new byte[]{}));
            }
            
            sb.append('}');
            break;
        }
        case 8:
        {
            sb.append(DigestEngine.decode(new byte[]{}));
            break;
        }
        default:
        {
            sb.append(DigestEngine.decode(new byte[]{}));
            break;
        }
        }
    }

    private void appendLocator(CommentNode cb, StringBuilder sb) {
        // A grid wins over rowTree, so at most one of the two is written. The text is appended on
        // its own whenever it is set.
        if (cb.grid != null) {
            sb.append(DigestEngine.decode(new byte[]{}));
            sb.append(cb.grid.format(1048575, 16383, false));
        }
        else if (cb.rowTree != null) {
            sb.append(DigestEngine.decode(new byte[]{}));
            sb.append(cb.rowTree.getName());
        }
        
        if (cb.text != null) {
            sb.append(DigestEngine.decode(new byte[]{}))
                .append(cb.text);
        }
    }

    public void enterStateFive() {
        reset();
        kind = 5;
        line = 0;
        column = 0;
    }

    public void enterStateFour() {
        reset();
        kind = 4;
        line = 0;
        column = 0;
    }

    public void enterStateNine() {
        // Unlike most enterState methods, line and column are left as they were.
        reset();
        kind = 9;
        complete = true;
    }

    public void setCdValue(FileEntry value2) {
        // When the kind is already 9 there is no reset, so only the value is replaced and complete
        // keeps its current setting.
        if (kind != 9) {
            enterStateNine();
        }
        value = value2;
    }

    @Override
    public void dispose() {
        value = null;
        owner = null;
    }

    public void enterStateEight() {
        reset();
        kind = 8;
        complete = true;
    }

    public void setEbValue(EbValue value3) {
        enterStateFour();
        value = value3;
    }

    /**
     * Kinds 1 to 6 and 8 to 13 go through their typed setters, which cast value0 and throw on a
     * mismatched type. Any other kind is stored as given.
     */
    public void setState(int kind0, Object value0) {
        switch (kind0) {
        case 1:
        {
            setVdValue((ArrayValue2)value0);
            break;
        }
        case 2:
        {
            setLnValue((PivotFieldState)value0);
            break;
        }
        case 8:
        {
            setX3Value((ParentEntry)value0);
            break;
        }
        case 9:
        {
            setCdValue((FileEntry)value0);
            break;
        }
        case 4:
        {
            setEbValue((EbValue)value0);
            break;
        }
        case 6:
        {
            setBaValue((SheetContext)value0);
            break;
        }
        case 3:
        {
            setTypeValue((TypeValue)value0);
            break;
        }
        case 5:
        {
            setGbValue((GbValue)value0);
            // this kind also receives the generic reset
            reset();
            // The reset undoes setGbValue, so the end result is kind 5 with value0 and complete
            // false; line and column stay zeroed from enterStateFive.
            kind = kind0;
            this.value = value0;
            break;
        }
        case 12:
        {
            setNodeValue((Codec)value0);
            break;
        }
        case 10:
        {
            setJValue((AbstractPart)value0);
            break;
        }
        case 11:
        {
            setXtValue((CellReferenceResolver)value0);
            break;
        }
        case 13:
        {
            setWValue((Property)value0);
            break;
        }
        // Unknown kinds, including 0, 7 and 14, keep their line and column, because reset does not
        // touch them.
        default:
        {
            // reset the state
            reset();
            kind = kind0;
            this.value = value0;
        }
        }
    }

    public void enterStateTen() {
        reset();
        kind = 10;
        line = 0;
        column = 0;
    }

    public void enterStateTwelve() {
        reset();
        kind = 12;
        line = 0;
        column = 0;
    }

    public void setVdValue(ArrayValue2 value4) {
        // enterStateOne does not zero line and column, because they are taken from value4 right
        // after. value4 must be non-null, and a column above 32767 wraps when it is narrowed to
        // short.
        this.enterStateOne();
        value = value4;
        this.line = value4.row;
        this.column = (short) value4.column;
    }

    public void setBaValue(SheetContext value5) {
        enterStateSix();
        value = value5;
    }

    public void setX3Value(ParentEntry value6) {
        // As with setCdValue, an existing kind 8 keeps its state and only the value changes.
        if (kind != 8) {
            enterStateEight();
        }
        value = value6;
    }

    public void copyFrom(ValueState state) {
        // Copies the position and the flags; error and currentRun stay as they are on this object.
        this.owner = state.owner;
        this.kind = state.kind;
        this.value = state.value;
        this.line = state.line;
        this.column = state.column;
        this.complete = state.complete;
        this.strict = state.strict;
    }

    void validate(String str) {
        // Wraps the message so validateBuilder can append the position to it.
        StringBuilder sb = new StringBuilder(str);
        validateBuilder(sb);
    }

    // In strict mode the message is thrown, otherwise it is only logged when debugging.
    void validateBuilder(StringBuilder sb) {
        // A strict state always throws FormatException code 5 with the position appended. A
        // lenient one logs only when debugging, and otherwise returns without changing anything.
        if (strict) {
            appendClosed(sb);
            throw new FormatException(5,
                    BuilderResults.asString(sb));
        }
        if (ExceptionFormatter.isDebug()) {
            appendClosed(sb);
            ExceptionFormatter.logMessage(BuilderResults.asString(sb));
        }
    }

    public void setWValue(Property value7) {
        enterStateThirteen();
        value = value7;
    }

    public void enterStateThirteen() {
        reset();
        kind = 13;
    }

    void checkString(String str) {
        StringBuilder sb = new StringBuilder(str);
        checkWithParens(sb);
    }

    void appendClosed(StringBuilder sb) {
        // Opens the position with a decoded text rather than '(', which is what sets this apart
        // from appendParenthesized.
        sb.append(DigestEngine.decode(new byte[]{}));
        appendState(sb);
        sb.append(')');
    }

    public void setLnValue(PivotFieldState value1) {
        enterStateTwo();
        value = value1;
    }

    public void setXtValue(CellReferenceResolver value2) {
        enterStateEleven();
        value = value2;
    }

    void checkWithParens(StringBuilder sb) {
        // Same throw-or-log choice as validateBuilder, but the position is wrapped in plain
        // parentheses.
        if (strict) {
            sb.append('(');
            appendState(sb);
            sb.append(')');
            throw new FormatException(5,
                    BuilderResults.asString(sb));
        }
        
        if (ExceptionFormatter.isDebug()) {
            sb.append('(');
            appendState(sb);
            sb.append(')');
            ExceptionFormatter.logMessage(BuilderResults.asString(sb));
        }
    }

    void checkWith(String msg) {
        // The message gets a decoded prefix before checkWithParens adds the position.
        StringBuilder sb = new StringBuilder()
                .append(DigestEngine.decode(new byte[]{}))
                .append(msg);
        checkWithParens(sb);
    }

    public void setGbValue(GbValue value3) {
        enterStateFive();
        value = value3;
    }

    public void reset() {
        // Owner, line, column, strict, error and currentRun survive a reset; only kind, value and
        // complete are cleared.
        this.kind = 0;
        this.value = null;
        this.complete = false;
    }

    public void enterStateOne() {
        reset();
        kind = 1;
    }

    public void setJValue(AbstractPart value8) {
        enterStateTen();
        value = value8;
    }

    void appendParenthesized(StringBuilder sb) {
        sb.append('(');
        appendState(sb);
        sb.append(')');
    }

    String toClosedString(String str) {
        // Builds the same text validateBuilder would throw, but returns it without throwing or
        // logging.
        StringBuilder sb = new StringBuilder(str);
        appendClosed(sb);
        return BuilderResults.asString(sb);
    }

    String toParenthesizedString(String prefix) {
        // Like toClosedString, but with plain parentheses around the position.
        StringBuilder sb = new StringBuilder(prefix);
        appendParenthesized(sb);
        return BuilderResults.asString(sb);
    }

    public void enterStateTwo() {
        reset();
        kind = 2;
        complete = true;
        line = 0;
        column = 0;
    }

    public void setNodeValue(Codec value2) {
        enterStateTwelve();
        value = value2;
    }

    public void enterStateSix() {
        reset();
        kind = 6;
        line = 0;
        column = 0;
    }

    public abstract boolean isResolved();

    public void setTypeValue(TypeValue value4) {
        enterStateThree();
        value = value4;
    }

    public void enterStateThree() {
        reset();
        kind = 3;
        line = 0;
        column = 0;
    }

    /** Whether the evaluating workbook has the large grid (the wide reference forms). */
    boolean isWideFormat() {
        Workbook2 workbook = this.getItems();
        // Each null check short-circuits, so a missing workbook or context gives false instead of
        // calling through null.
        return workbook != null && workbook.getContext() != null && workbook.getContext().isLargeGrid();
    }
}
