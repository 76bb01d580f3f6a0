/*
 * Turns numbers and transforms into text with 9 digits: floats and flagged values through
 * IntFormat.formatFloatDigits, matrices through SvgStyles.transformAttribute. When clamping is
 * asked for, values first go through CoordinateCodec.quantize, and clampBox returns a quantized
 * matrix instead of text.
 */
package app.core;

final class NumberFormats2 {

    static String formatFloat(final float value, final boolean clamped) {
        final float fixedValue = value;
        return IntFormat.formatFloatDigits(
            clamped ?
                ((float) CoordinateCodec.quantize(fixedValue)) :
                fixedValue,
            9
        );
    }

    /** As {@link #formatValue(ValueFlag, boolean)}: a relative extent as a percentage. */
    static String formatValue(final Extent extent, final boolean clamped) {
        return formatValue(new ValueFlag(extent.getValue(), extent.isRelative()), clamped);
    }

    /**
     * A flagged value is multiplied by 100, formatted without quantizing whatever clamped says,
     * and gets a percent sign: a flagged 0.25 is formatted from 25.0 and then '%' is appended.
     */
    static String formatValue(final ValueFlag valueFlag, final boolean clamped) {
        if (!valueFlag.isFlag()) {
            return formatFloat(valueFlag.getValue(), clamped);
        }
        return formatFloat(
                valueFlag.getValue() * 100.0f,
                false
        ) + "%";
    }

    /**
     * Each element is multiplied by scale, then quantized and formatted, with one space between
     * elements; an empty array gives an empty string.
     */
    static String formatArray(final float[] value, final float scale) {
        final StringBuilder result = new StringBuilder();
        for (int i = 0; i < value.length; i++) {
            if (i != 0) {
                result.append(' ');
            }
            StringBuilders.appendIfNotNull(
                result,
                formatFloat(value[i] * scale, true)
            );
        }
        return result.toString();
    }

    /**
     * Rebuilds the matrix from its six components and formats it without quantizing.
     */
    static String formatBox(final FloatMatrix aTransform) {
        return SvgStyles.transformAttribute(
            new FloatMatrix(
                aTransform.getScaleX(),
                aTransform.getSkewY(),
                aTransform.getSkewX(),
                aTransform.getScaleY(),
                aTransform.getTransX(),
                aTransform.getTransY()
            ),
            9,
            false
        );
    }

    /**
     * Same as formatBox except that the two translation components are quantized; scale and skew
     * keep their values.
     */
    static String formatBoxClamped(final FloatMatrix aTransform) {
        return SvgStyles.transformAttribute(
            new FloatMatrix(
                aTransform.getScaleX(),
                aTransform.getSkewY(),
                aTransform.getSkewX(),
                aTransform.getScaleY(),
                (float) CoordinateCodec.quantize(aTransform.getTransX()),
                (float) CoordinateCodec.quantize(aTransform.getTransY())
            ),
            9,
            false
        );
    }

    /**
     * Quantizes all six components and returns the new matrix rather than text.
     */
    static FloatMatrix clampBox(final FloatMatrix aTransform) {
        return new FloatMatrix(
            (float) CoordinateCodec.quantize(aTransform.getScaleX()),
            (float) CoordinateCodec.quantize(aTransform.getSkewY()),
            (float) CoordinateCodec.quantize(aTransform.getSkewX()),
            (float) CoordinateCodec.quantize(aTransform.getScaleY()),
            (float) CoordinateCodec.quantize(aTransform.getTransX()),
            (float) CoordinateCodec.quantize(aTransform.getTransY())
        );
    }

}
