/*
 * An ImageProcessor2 built with 7 as its third argument that accepts only format 6.
 */
package app.core;

final class SixMatcher extends ImageProcessor2
{
    public SixMatcher(final int value, final ErrorListener errorListener) {
        super(value, errorListener, 7);
    }

    @Override
    final boolean isAllowedFormat(final int format) {
        return format == 6;
    }
}
