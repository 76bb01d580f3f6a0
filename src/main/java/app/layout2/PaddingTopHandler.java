/*
 * Handles the "padding-top" property for both text settings and sections. Each visit reads only
 * the first token and parses it with NumericProperty.readValue into a holder. The padding is set
 * only when parsing succeeds, so an unparsable value leaves the current padding unchanged.
 */
package app.layout2;


final class PaddingTopHandler extends NumericProperty {
    PaddingTopHandler() {
        super("padding-top");
    }

    @Override
    final void visitText(ValueList tokens, SettingsAccessor margins) {
        tokens.getCount();
        CssValue value = tokens.first();
        MutableDouble holder = new MutableDouble(0.0);
        boolean parsed = NumericProperty.readValue(value, holder);
        double amount = holder.get();
        if (parsed) {
            margins.setTopPadding(amount);
        }
    }

    @Override
    final void visitSection(ValueList tokens, DocumentContext3 paragraph) {
        tokens.getCount();
        CssValue value = tokens.first();
        MutableDouble holder = new MutableDouble(0.0);
        boolean parsed = NumericProperty.readValue(value, holder);
        double amount = holder.get();
        if (parsed) {
            paragraph.setPaddingTop(amount);
        }
    }
}
