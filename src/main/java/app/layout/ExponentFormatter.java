package app.layout;

/**
 * A scientific number section ("0.00E+00", "##0.0E+0"): the value as mantissa x 10^exponent, the
 * mantissa written by the mantissa's own section and the exponent by the exponent digits' section,
 * joined by "E", the exponent's sign ('-' for a negative exponent, '+' for a positive one only when
 * the pattern asks for it). A mantissa with n integer placeholders keeps n integer digits; when its
 * integer part has optional placeholders ('#' / '?', zeroFilled set) the exponent is a multiple of
 * n instead (engineering notation).
 */
class ExponentFormatter extends AbstractFormatter {
    private final boolean plusSign;
    private final AbstractFormatter mantissa;
    private final AbstractFormatter exponent;
    /** The mantissa section with its optional integer placeholders made '0' (null when it has none). */
    private final AbstractFormatter zeroFilled;

    ExponentFormatter(PatternConfig config, boolean plusSign, AbstractFormatter mantissa, AbstractFormatter exponent,
            AbstractFormatter zeroFilled) {
        super(config);
        this.plusSign = plusSign;
        this.mantissa = mantissa;
        this.exponent = exponent;
        this.zeroFilled = zeroFilled;
    }

    /** The number of integer digits the mantissa keeps (at least one). */
    private int integerDigits() {
        return this.mantissa == null ? 1 : Math.max(1, this.mantissa.getLayout().getIntegerDigits());
    }

    @Override
    void writeFormatted(FormatContext2 ctx, double value, FormattedValue fv) {
        int n = this.integerDigits();
        int e = 0;
        double m = value;
        if (value != 0.0 && !Double.isNaN(value) && !Double.isInfinite(value)) {
            int magnitude = (int) Math.floor(Math.log10(Math.abs(value)));
            if (this.zeroFilled != null) {
                e = (int) (n * Math.floor((double) magnitude / n));
            } else {
                e = magnitude - (n - 1);
            }
            m = value / Math.pow(10.0, e);
            // Rounding the mantissa to its decimals can carry it past its integer digits: 9.99 with
            // one decimal is 10.0, written 1.0 with the next exponent.
            int decimals = this.mantissa == null ? 0 : this.mantissa.getLayout().getPrecision();
            double rounded = PowerMath.round(Math.abs(m), decimals);
            if (rounded >= Math.pow(10.0, n)) {
                e += this.zeroFilled != null ? n : 1;
                m = value / Math.pow(10.0, e);
            }
        }
        StringBuilder out = new StringBuilder();
        // Zero is written by the mantissa as it is ("##0.0E+0" shows 0.0E+0), the zero-filled form only
        // when there is no mantissa section.
        AbstractFormatter mantissaSection = this.mantissa != null ? this.mantissa : this.zeroFilled;
        if (mantissaSection != null) {
            FormattedValue part = mantissaSection.evaluate(ctx, 14, m);
            this.padTo(fv, part, out.length());
            out.append(part.getText());
        }
        out.append('E');
        if (e < 0) {
            out.append('-');
        } else if (this.plusSign) {
            out.append('+');
        }
        FormattedValue exp = this.exponent.evaluate(ctx, 14, (double) Math.abs(e));
        this.padTo(fv, exp, out.length());
        out.append(exp.getText());
        fv.setText(2, out.toString());
    }
}
