package app.layout2;

import app.core.FloatPacker;
import app.core.FontMapper;
import java.util.ArrayList;

/**
 * A text, check box or drop-down form field of a laid-out line: its span is the field's
 * {@link CheckBoxField}, whose {@link FormTextField} holds the field's settings. The page renderer
 * draws it as an interactive form control (PageRenderer.drawFormField).
 */
final class PlacedFormField extends TextRunBase {
    PlacedFormField(CheckBoxField field) {
        super(field);
    }

    private FormTextField getField() {
        return ((CheckBoxField) this.node).getFieldDef();
    }

    /**
     * 0 for a text input, 1 for a check box and 2 for a drop-down list.
     */
    final int getFieldType() {
        return getField().getFieldTypeCode();
    }

    final String getFieldName() {
        return getField().getName();
    }

    /**
     * The help text of the field, shown as the control's tool tip.
     */
    final String getDescription() {
        return getField().getHelpText();
    }

    final boolean isChecked() {
        return getField().isChecked();
    }

    /**
     * The index of the selected drop-down entry.
     */
    final int getSelectedIndex() {
        return getField().getListIndex();
    }

    /**
     * The drop-down entries, as a new list the caller may change.
     */
    final ArrayList<String> getItems() {
        ArrayList<String> items = new ArrayList<String>();
        for (String item : getField().getListItems()) {
            items.add(item);
        }
        return items;
    }

    /**
     * The most characters a text input takes; 0 for no limit.
     */
    final int getMaxCharacters() {
        return getField().getMaxCharacters();
    }

    /**
     * The text the field shows: the laid-out text of its run, else the field's result.
     */
    final String getResultText() {
        String text = getNormalizedText();
        return text != null ? text : getField().getResultText();
    }

    /**
     * For a text input in a symbol or dingbat font, the first character of its text (the symbol
     * the control draws with that font); null otherwise.
     */
    final String getSymbol() {
        String text = getResultText();
        if (text == null || text.isEmpty() || !FontMapper.isSymbolOrDingbat(getFontInfo().getAsciiFont())) {
            return null;
        }
        return text.substring(0, 1);
    }

    /** The left edge of the field. */
    final float getX() {
        return getLeft();
    }

    /** The baseline of the field's text. */
    final float getY() {
        return getTop() + getAscent();
    }

    /**
     * The field's size as a packed pair: the width in the low and the height in the high float.
     */
    final long getMetrics() {
        return FloatPacker.pack(getWidth(), getHeight());
    }

    @Override
    final void accept(NodeVisitor6 visitor) {
        visitor.visitFormField(this);
    }
}
