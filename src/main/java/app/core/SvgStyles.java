/*
 * Turns integer style codes, colors, rectangles and transform matrices into SVG attribute text.
 * Each function-style value is built by functionText. It formats every number to the requested
 * precision, puts the unit suffix after it and joins the values with commas inside name(...).
 */
package app.core;

final class SvgStyles
{
    // Style codes: 1 = bold, 2 = italic, 3 = bold italic.
    private static boolean isItalic(final int style)
    {
        return style == 2 || style == 3;
    }
    private static boolean isBold(final int style)
    {
        return style == 1 || style == 3;
    }

    /**
     * Codes outside 1 to 3 give normal for both style and weight.
     */
    static String fontStyleName(final int style)
    {
        return isItalic(style) ? "italic" : "normal";
    }

    static String fontWeightName(final int style)
    {
        return isBold(style) ? "bold" : "normal";
    }

    static String joinStyleName(final int join)
    {
        // Join code 1 gives bevel, 2 gives round and any other code gives miter.
        switch (join)
        {
            case 1:
                return "bevel";
            case 2:
                return "round";
            default:
                return "miter";
        }
    }

    static String capStyleName(final int cap)
    {
        // Codes 1 and 17 give square, 2 and 18 give round, and every other value gives butt;
        // placing the default label first does not change which case matches.
        switch (cap)
        {
            default:
                return "butt";
            case 1:
            case 17:
                return "square";
            case 2:
            case 18:
                return "round";
        }
    }

    static String transformAttribute(final FloatMatrix transform, final int precision,
                                     final boolean allowDegrees)
    {
        // A degenerate matrix is written as the identity matrix(1,0,0,1,0,0), with each number
        // formatted to precision.
        if(transform.isDegenerate())
        {
            return functionText("matrix", precision, "",
                                1, 0, 0, 1, 0, 0);
        }
        final float[] values = transform.toFloats();
        final float scaleX = values[0];
        final float skewY = values[1];
        final float skewX = values[2];
        // This branch is taken when the first two array values are within 0.0001 of 1 and the
        // third is zero. The fourth value is then written as a rotation angle and the fifth and
        // sixth as a translation, and the matrix getters are not used.
        if(MathUtil.approxEquals(scaleX, 1, 0.0001F) &&
                    MathUtil.approxEquals(skewY, 1, 0.0001F) &&
                    MathUtil.isZero(skewX))
        {
            final float angle = values[3];
            final float translateX = values[4];
            final float translateY = values[5];

            final StringBuilder sb = new StringBuilder();
            // Zero parts are left out. So the array {1, 1, 0, 0, 0, 0} gives an empty string, and
            // {1, 1, 0, 30, 5, 0} gives translate(5,0) then rotate(30), with deg after 30 when
            // allowDegrees is set, all numbers as formatted.
            if(!MathUtil.isZero(translateX) || !MathUtil.isZero(translateY))
            {
                StringBuilders.appendIfNotNull(sb, functionText("translate", precision, "",
                                                 translateX, translateY));
            }
            if(!MathUtil.isZero(angle))
            {
                if(sb.length() > 0)
                {
                    sb.append(' ');
                }
                StringBuilders.appendIfNotNull(sb, functionText("rotate", precision, allowDegrees ?
                                                                      "deg" : "", angle));
            }
            return sb.toString();
        }
        // The arguments follow SVG's matrix(a,b,c,d,e,f) order, read from the getters rather than
        // the array.
        return functionText("matrix", precision, "",
                                 transform.getScaleX(),
                                 transform.getSkewY(),
                                 transform.getSkewX(),
                                 transform.getScaleY(),
                                 transform.getTransX(),
                                 transform.getTransY());
    }

    private static String functionText(final String name, final int precision,
                                       final String suffix, final float... values)
    {
        final StringBuilder sb = new StringBuilder();
        StringBuilders.appendIfNotNull(sb, name);
        sb.append('(');
        for(int i = 0; i < values.length; i++)
        {
            if(i > 0)
            {
                sb.append(',');
            }
            StringBuilders.appendIfNotNull(sb, IntFormat.formatFloatDigits(values[i], precision));
            // The suffix follows every value, not just the last: with pt, the values 1 and 2 give
            // rect(1pt,2pt), apart from number formatting.
            StringBuilders.appendIfNotNull(sb, suffix);
        }
        sb.append(')');
        return sb.toString();
    }

    static String clipRectText(final Rectangle clipRect)
    {
        return functionText("rect", 2, "pt",
                            clipRect.getX(),
                            clipRect.getY(),
                            clipRect.getWidth(),
                            clipRect.getHeight());
    }

    static String colorText(final Color2 color)
    {
        // Opaque colors use the hex form. Others use rgba with alpha scaled to 0..1: 128 becomes
        // 128/255 ≈ 0.502 before formatting.
        if(color.getAlpha() == 255)
        {
            return hexColorText(color);
        }
        return StringUtils2.format("rgba({0},{1},{2},{3})", color.getRed(), color.getGreen(),
                                 color.getBlue(),
                                 IntFormat.formatDoubleTwo(color.getAlpha() / 255.0F));
    }

    static String hexColorText(final Color2 color)
    {
        return StringUtils2.format("#{0:x2}{1:x2}{2:x2}", color.getRed(), color.getGreen(),
                                 color.getBlue());
    }
}
