/*
 * A field that shows its value formatted with the parsed group's result text as a number pattern,
 * taking the number from the owner's formula command when there is one.
 */
package app.layout2;

import app.core.Casts;
import app.layout2.NumberFormatHelper;

public class NumericFormatElement extends FieldBase {

    @Override
    final Evaluator createFieldHandle() {
        FormTextField x = getStartNode().parseGroup();

        FormulaCommand def;
        FormatSwitches resObject;
        double number;

        // With no parsed group, or a result index other than 3, 4 or 5, no handle is produced.
        if (x == null) return null;
        switch (x.getResultIndex()) {
            default:
                return null;
            case 3:
            case 4:
                resObject = getResultObject();
                // Indices 3 and 4 show the result text as it is, with no number formatting.
                return new TextRunBuilder(this, resObject.getText(0, true, false), false);
            case 5:
                // Index 5 uses a formula command only when the owner's first item's page is one. A
                // currency value supplies the number, and a font reference or field error replaces
                // the text instead.
                if (getOwner2().getFirst() != null) {
                    def = Casts.tryCast(getOwner2().getFirst().getPage(), FormulaCommand.class);
                } else {
                    def = null;
                }
                resObject = getResultObject();
                String text = resObject.getText(0, true, true);
                if (def != null) {
                    AbstractEncoding value = def.currentFormula();
                    if (value instanceof CurrencyValue) {
                        number = value.asDouble();
                    } else if (value instanceof FontRef2) {
                        text = value.asText();
                        number = Double.NaN;
                    } else if (!(value instanceof FieldError)) {
                        number = Double.NaN;
                    } else {
                        text = value.asText();
                        number = Double.NaN;
                    }
                } else {
                    number = Double.NaN;
                }
                // NaN means no number has been found yet, so the text is parsed. If that also
                // gives NaN, the text is shown unformatted.
                if (Double.isNaN(number)) {
                    number = NumberFormatHelper.parseDoubleValue(text);
                }
                if (!Double.isNaN(number)) {
                    // Flags 1 and 2 are always added on top of the document's table-helper flags.
                    int flags = getStartNode().requireMainDocument().getTableHelper().getFlags() | 1 | 2;
                    String formatString = x.getResultText();
                    text = app.core.IntFormat.formatWithPatternString(number, formatString, flags);
                }
                return new TextRunBuilder(this, text, false);
        }
    }
}
