/*
 * Holds a line format filled from a computed style, plus a length read from a named attribute,
 * where NaN means no length. applyValue and getValue use the length only when it is not NaN, and
 * copyTo copies style, weight and theme only when the captured format is styled.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.StringUtils3;

final class ConditionalValue {
    private LineFormat cellData;
    private double value;

    ConditionalValue(ComputedStyle source, int custom, String attributeName) {
        StringUtils3.isNotEmpty(attributeName);
        this.cellData = new LineFormat();
        LayoutApplier.setWrapperValue(source, custom, this.cellData);
        this.value = source.getLength(attributeName);
    }

    final int getIndex() {
        return this.cellData.getStyle();
    }

    final boolean isSet() {
        return this.cellData.isStyled();
    }

    final void applyValue(LineFormat target) {
        if(this.hasValue()) {
            target.setDistanceLenient(this.value);
        }
    }

    final void copyTo(LineFormat target) {
        if(this.cellData.isStyled()) {
            target.setStyleChecked(this.cellData.getStyle());
            target.setWeightChecked(this.cellData.getWeight());
            target.setTheme(this.cellData.getTheme());
        }
    }

    final double getValue() {
        if(this.hasValue()) {
            return this.value;
        }

        return 0;
    }

    /**
     * NaN is the only value treated as absent, so zero or negative lengths count as present, and
     * getValue cannot tell a stored 0 from a missing one.
     */
    final boolean hasValue() {
        boolean present;
        if(!MathUtil.isNaN(this.value)) {
            present = true;
        }
        else {
            present = false;
        }

        return present;
    }
}
