package app.layout2;

import app.core.ReverseStack;
import app.core.UriUtils;

/**
 * Tracks the state of fields using a stack of field characters and a stack of nesting depths.
 * Simple fields are emitted directly through {@link #emitField}; all other field characters are
 * passed to {@link #emitFieldChar}.
 */
abstract class FieldStateTracker {

    // Stack of the currently open field characters.
    private ReverseStack<FieldNode2> fields;
    // Stack for tracking the depth of fields.
    private ReverseStack<Integer> depths;

    protected FieldStateTracker() {
        this.fields = new ReverseStack<FieldNode2>();
        this.depths = new ReverseStack<Integer>();
    }

    private static boolean isFieldCode(FieldNode2 f) {
        return f.getKind() == 88;
    }

    /**
     * For a simple field, begin emits the parsed field and end flushes it. Both are skipped when
     * the paragraph belongs to a shape, and separate does nothing.
     */
    private void handleFieldChar(FieldNode2 child) {
        switch (child.getNodeType()) {
            case 22: // begin
                HyperlinkInfo hri = HyperlinkInfo.parseFieldCode(child.toRange().getText());

                // fields inside shapes are not emitted
                if (!(child.toRange().getParagraph().getAncestorOfType(18) instanceof ShapeBase)) {
                    emitField(hri.getAddress(), hri.getAnchor(), hri.getTarget(), hri.getTooltip(),
                            hri.getSourceText(), !hri.isStyled());
                }
                return;
            case 23: // separate
                break;
            case 24: // end
                if (!(child.toRange().getParagraph().getAncestorOfType(18) instanceof ShapeBase)) {
                    flush();
                    break;
                }
                return;
            default:
                throw new IllegalStateException("Unknown field char occurred.");
        }
    }

    private int currentDepth() {
        if (depths.size() > 0) {
            return depths.peek().intValue();
        }
        return 0;
    }

    /**
     * Replaces the top depth, pushing one when the stack is empty.
     */
    private void setDepth(int aNewDepth) {
        if (depths.size() > 0) {
            depths.pop();
        }
        depths.push(aNewDepth);
    }

    final void onFieldChar(FieldNode2 child) {
        // While a simple field's begin is open, characters belonging to other fields inside it are
        // ignored.
        if (isInFieldBegin() && peekField() != child.toRange().getStartNode()) {
            return;
        }
        String present = null;
        switch (child.getNodeType()) {
            case 22: // begin
                fields.push(child);
                setDepth(currentDepth() + 1);
                present = "begin";
                break;
            case 23: // separate
                fields.pop();
                fields.push(child);
                // Depth rises at begin and falls at separate. For example, begin, separate, end
                // goes 1, 0, 0.
                setDepth(currentDepth() - 1);
                present = "separate";
                break;
            case 24: // end
                boolean openField = (fields.pop().getNodeType() == 22);
                // End lowers the depth only when no separate was seen, because separate has
                // already lowered it. For example, begin, end goes 1, 0.
                if (openField) {
                    setDepth(currentDepth() - 1);
                }
                present = "end";
                break;
            default:
                throw new IllegalStateException("Field delimiter expected.");
        }

        // a simple field is emitted directly
        if (isFieldCode(child) && isSimpleField(child)) {
            handleFieldChar(child);
            return;
        }
        emitFieldChar(child, present);
    }

    /**
     * True while the innermost open field is past its separator, so the runs written belong to its
     * result.
     */
    final boolean isFieldResultActive() {
        return peekField() != null && peekField().getNodeType() == 23;
    }

    final FieldNode2 peekField() {
        return fields.size() == 0 ? null : fields.peek();
    }

    /**
     * True only between the begin and separate of a simple field-code field while the depth is
     * non-zero.
     */
    final boolean isInFieldBegin() {
        return (hasDepth() && isFieldCode(peekField()) && isSimpleField(peekField())
                && peekField().getNodeType() == 22);
    }

    final void popDepth() {
        depths.pop();
    }

    /**
     * Opens a new depth level at 0. popDepth drops it again.
     */
    final void pushDepth() {
        depths.push(0);
    }

    // called for a field character that is not handled as a simple field
    protected abstract void emitFieldChar(FieldNode2 aFieldChar, String aFieldCharStrForm);

    // called for a simple field or a hyperlink
    protected abstract void emitField(String aFieldUri, String anAnchor, String aFieldCode,
            String aFieldTitle, String aFieldText, boolean aHasLinkStyle);

    // called at the end of a simple field
    abstract void flush();

    /**
     * A field is simple only if its start, separator and paragraph share one parent, its start is
     * not hidden, and its address has no fragment.
     */
    protected boolean isSimpleField(FieldNode2 f) {
        f.getKind();
        FieldBase tr = f.toRange();
        // all field characters must share the same parent
        boolean possibleSimple = tr.getStartNode().getParentNode() == tr.getSeparator().getParentNode()
                && tr.getStartNode().getParentNode() == tr.getParagraph().getParentNode();
        if (!possibleSimple) {
            return false;
        }
        // Hidden text (vanish, run attribute 130) at the field start.
        if (MergeUtil.hasFlag(tr.getStartNode(), 130)) {
            return false;
        }
        // a field whose address has a fragment is not simple
        String uri = HyperlinkInfo.parseFieldCode(tr.getText()).getAddress();
        if (UriUtils.hasFragment(uri)) {
            return false;
        }
        return true;
    }

    final boolean hasFieldStack() {
        return (fields.size() > 0);
    }

    final boolean hasDepth() {
        return (currentDepth() != 0);
    }

    // emits a hyperlink split into address and fragment
    final void emitHyperlink(ChartPart hp) {
        String address = UriUtils.stripFragment(hp.getUrl());
        String anchor = UriUtils.getFragment(hp.getUrl());
        emitField(address, anchor, hp.getTarget(), hp.getTooltip(), null, true);
    }
}
