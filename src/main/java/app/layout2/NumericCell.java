/*
 * Holds a numeric cell value together with its number format and a divisor that scales it for
 * display. toText formats the value through formatValue on first use and caches the result. isZero
 * caches whether the format is a date format in a three-state byte, which setFormula clears.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.StringUtils2;

class NumericCell extends NumericValue2 {
    /**
     * An empty string means not yet formatted, so formatted text that comes out empty is
     * recomputed on every call.
     */
    private String cachedText = "";
    /**
     * -1 means not yet computed, 1 means a date format and 0 means any other format.
     */
    private byte boolState = -1;
    private double divisor;
    private String formula;
    private String rawText;
    private double value;

    NumericCell(int i, double value, String str) {
        this(i, value, str, 1.0d);
    }

    NumericCell(int i, double value, String str, double divisor) {
        super(i, 2);
        this.value = value;
        // setRawText also sets the normalized format, so rawText keeps the string as given while
        // formula holds the normalized name.
        setRawText(str);
        this.divisor = divisor;
    }

    private void setRawText(String str) {
        this.rawText = str;
        setFormula(str);
    }

    /**
     * Negative serials give an empty string, and a general format falls back to the current date
     * pattern.
     */
    private static String formatPositive(double d, String str) {
        if (d < 0.0d) {
            return "";
        }
        return FormatCodeText.formatDate(app.core.CalendarDate.fromSerial(d), FormatCodes.isGeneralFormat(str) ? NumberFormatHelper.currentDatePattern() : str);
    }

    /**
     * NaN gives "#N/A". Date formats use the unscaled value, while other formats use value / divisor; for
     * example, 1500 / 1000 gives 1.5. A zero divisor yields an infinite or NaN result, because the
     * NaN check runs before the division.
     */
    static String formatValue(double value, double divisor, String str) {
        if (Double.isNaN(value)) {
            return "#N/A";
        }
        double scaled = value / divisor;
        if (FormatCodes.isGeneralFormat(str)) {
            return NumberFormatHelper.formatNumber(scaled);
        }
        if (FormatCodes.isDateFormat(str)) {
            return formatPositive(value, str);
        }
        return FormatCodeText.formatNumber(scaled, str);
    }

    final String getFormula() {
        return this.formula;
    }

    final void setFormula(String str) {
        this.formula = FormatCodes.normalizeFormatName(str);
        this.boolState = -1;
    }

    final void setDivisor(double d) {
        this.divisor = d;
    }

    final double getScaledValue() {
        return this.value / this.divisor;
    }

    final String getRawText() {
        return this.rawText;
    }

    @Override
    final float asFloat() {
        return (float) this.value;
    }

    @Override
    final double asDouble() {
        return this.value;
    }

    @Override
    final boolean isZero() {
        byte b = this.boolState;
        if (b != -1) {
            return b == 1;
        }
        // Returns true exactly when the format is a date format, and computes this once per
        // format.
        this.boolState = (byte) (FormatCodes.isDateFormat(this.formula) ? 1 : 0);
        return this.boolState == 1;
    }

    @Override
    final String toText() {
        if (StringUtils2.isEmpty(this.cachedText)) {
            this.cachedText = formatValue(this.value, this.divisor, this.formula);
        }
        return this.cachedText;
    }
}
