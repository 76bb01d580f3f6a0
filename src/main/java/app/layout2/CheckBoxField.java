/*
 * Lays out a form field as one span whose shown text is value. onLayoutDone fills value from the
 * field definition by field type. The text-dependent getters (getFontAlign, getTagCode,
 * getDisplayType, isHidden) change once value is non-empty. For type 71 the span also takes its
 * size from updateCheckedState and reports a square width. updateCheckedState and findSiblingRadio
 * both walk backward from this span through a copy of the parent handler's cache cursor.
 */
package app.layout2;

import app.core.Casts;
import app.core.SequenceConstants;
import app.core.CoordinateCodec;
import app.core.StringUtils2;
import app.core.StringUtils3;

class CheckBoxField extends BaseLayout {
    private String value = "";
    private FormTextField fieldDef;
    private int cachedWidth2;

    CheckBoxField(FormTextField fieldDef) {
        super();
        this.fieldDef = fieldDef;
    }

    /**
     * A disabled field borrows size and height from the nearest earlier FORMCHECKBOX code run or
     * from its own field start. An enabled one uses the field's scale converted to half points.
     */
    private void updateCheckedState() {
        this.fieldDef.getFieldType();
        RunStyle style = RunStyle.copyOf(this.getDocument());
        if (!this.fieldDef.isEnabled()) {
            OrderedListCursor cursor = this.getParentHandler().getCache().copyCursor();
            cursor.seekRequired(this);
            Span span = (Span) cursor.getCurrent();
            // walk back to the FORMCHECKBOX field code or this field's start
            while (cursor.movePrevious()) {
                span = (Span) cursor.getCurrent();
                boolean isCheckBoxCode = span instanceof TextRun4 && StringUtils2.equalsMode(span.getText(), "FORMCHECKBOX", SequenceConstants.IGNORE_CASE);
                boolean isOwnFieldStart = span instanceof FieldNode && ((FieldNode) span).getBeginNode().getSource() == this.fieldDef.getFieldBase().getStartNode();
                if (isCheckBoxCode || isOwnFieldStart) {
                    break;
                }
            }

            style.setSize(span.getDocument().getSize());
            style.setHeight(span.getDocument().getHeight());
        } else {
            style.setSize(CoordinateCodec.toHalfPoints(this.fieldDef.getScale()));
            style.setHeight(CoordinateCodec.toHalfPoints(this.fieldDef.getScale()));
        }

        this.setDocument(RunStyle.resolveOwner(style));
    }

    @Override
    final int getFontAlign() {
        return "".equals(this.value) ? 0 : 1024;
    }

    @Override
    final int getTagCode() {
        return StringUtils3.isNotEmpty(this.value) ? 9217 : 0;
    }

    @Override
    final int getDisplayType() {
        // The classification is computed lazily from the first character; a result of 0 is not
        // cached, so it is recomputed on each call.
        if (this.cachedWidth2 == 0 && StringUtils3.isNotEmpty(this.value)) {
            this.cachedWidth2 = CharWidthClassifier.classifyChar(this.value.charAt(0));
        }

        return this.cachedWidth2;
    }

    @Override
    final int getChildCount() {
        return 1;
    }

    @Override
    final boolean computeMetric() {
        return this.fieldDef.getFieldTypeCode() == 1 && this.fieldDef.isToggled();
    }

    final int getWidgetFlags() {
        return this.fieldDef.getFieldTypeCode();
    }

    final FieldNode findSiblingRadio() {
        GroupNode2 startNode = this.fieldDef.getFieldBase().getStartNode();
        OrderedListCursor cursor = this.getParentHandler().getCache().copyCursor();
        cursor.seekRequired(this);
        while (cursor.movePrevious()) {
            FieldNode node = Casts.tryCast(cursor.getCurrent(), FieldNode.class);
            // Only a field node with extra spacing 2 that starts at the same source node as this
            // field counts, and the nearest such node before this span wins.
            if (node != null && node.getExtraSpacing() == 2 && node.getBeginNode().getSource() == startNode) {
                return node;
            }
        }

        return null;
    }

    final FormTextField getFieldDef() {
        return this.fieldDef;
    }

    @Override
    final String getText() {
        return this.value;
    }

    @Override
    final Span getParentSpanCopy() {
        CheckBoxField copy = new CheckBoxField(this.fieldDef);
        this.copyLayoutTo(copy);
        return copy;
    }

    @Override
    final int getCachedWidth() {
        // Type 71 (a check box) is a square as wide as the run's font size.
        if (this.fieldDef.getFieldType() == 71) {
            return this.getDocument().getEffectiveHeight();
        }

        return super.getCachedWidth();
    }

    @Override
    final boolean isGridAligned() {
        if (super.isGridAligned()) {
            return true;
        }

        // When this span is not aligned itself, alignment is taken from the matching earlier field
        // node.
        FieldNode sibling = this.findSiblingRadio();
        return sibling != null && sibling.isGridAligned();
    }

    @Override
    final boolean isHidden() {
        return !StringUtils3.isNotEmpty(this.value);
    }

    @Override
    final int getExtraSpacing() {
        return 1;
    }

    @Override
    final void onLayoutDone() {
        FormTextField def = this.fieldDef;
        int fieldType = def.getFieldType();
        // Type 71 always shows U+2610 and restyles. Type 83 shows its display value (the layout
        // options have no switch that hides it). Other types keep the current value.
        if (fieldType == 71) {
            this.value = "\u2610";
            this.updateCheckedState();
            return;
        }

        if (fieldType == 83) {
            // A null or empty display value becomes an empty string, which leaves the span hidden.
            String text = StringUtils3.isNotEmpty(def.getDisplayValue()) ? def.getDisplayValue() : "";
            this.value = text;
        }
    }
}
