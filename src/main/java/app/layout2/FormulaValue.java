/*
 * Holds a formula or number as text and evaluates it to a double. It tries a plain number parse,
 * then ElementReader's parse, then resolution through the lookup; the first result that is not NaN
 * is returned.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.StringUtils3;

final class FormulaValue implements Cloneable {
    private String value;

    final String getValue() {
        return this.value;
    }

    FormulaValue(String str) {
        if (StringUtils3.isNotEmpty(str)) {
            this.value = str;
        } else {
            // Null or empty input is stored as "0", so the held text is never empty.
            this.value = "0";
        }
    }

    private Object cloneInternal() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            // FormulaValue implements Cloneable, so Object.clone does not throw here.
            throw new IllegalStateException(e);
        }
    }

    final double evaluate(DoubleLookup doubleLookup) {
        double d = NumberFormatHelper.parseDouble(this.value);
        if (!Double.isNaN(d)) {
            return d;
        }
        d = ElementReader.parseDouble(this.value, null);
        if (!Double.isNaN(d)) {
            return d;
        }
        return ValueResolver.resolve(this.value, doubleLookup);
    }

    FormulaValue(double d) {
        // The number is stored as text, so both constructors go through the same parsing in
        // evaluate.
        this.value = NumberFormatHelper.formatDoubleNine(d);
    }

    final FormulaValue copy() {
        return (FormulaValue) cloneInternal();
    }
}
