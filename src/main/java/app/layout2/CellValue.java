/*
 * Holds a cell's value as text, with doubles formatted by formatDoubleNine, and turns it into a
 * number on demand: the text is resolved through ValueResolver with the caller's lookup, then
 * passed through CoordinateCodec.parseNumber.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.layout2.NumberFormatHelper;
import app.core.StringUtils3;

final class CellValue {
    private String text;

    CellValue(double value) {
        text = NumberFormatHelper.formatDoubleNine(value);
    }

    CellValue(String value) {
        // Text that fails isNotEmpty is stored as "0".
        if (!StringUtils3.isNotEmpty(value)) {
            this.text = "0";
            return;
        }
        this.text = value;
    }

    private double evaluateNumber(DoubleLookup lookup) {
        return ValueResolver.resolve(text, lookup);
    }

    final String text() {
        return text;
    }

    final double evaluate(DoubleLookup lookup) {
        return CoordinateCodec.parseNumber(evaluateNumber(lookup));
    }
}
