/*
 * A span that carries a piece of text and reports a child count of 1. When its first character is
 * a bidirectional mark (U+061C, U+200E, U+200F or U+202A to U+202E), its measured width is zero;
 * any other text uses the inherited cached width. Copies keep both the text and the layout.
 */
package app.layout2;

final class BidiMarkRun extends Span {

    private String text;

    BidiMarkRun(String text) {
        this.text = text;
    }

    @Override
    final int getTagCode() {
        return 9754;
    }

    @Override
    final int getChildCount() {
        return 1;
    }

    @Override
    final String getText() {
        return this.text;
    }

    @Override
    final Span getParentSpanCopy() {
        BidiMarkRun bidiMarkRun = new BidiMarkRun(getText());
        copyLayoutTo(bidiMarkRun);
        return bidiMarkRun;
    }

    @Override
    final int getCachedWidth() {
        // Only the first character is examined, so the text must be non-empty; charAt(0) on an
        // empty string throws.
        char charAt = this.text.charAt(0);
        // directional formatting marks take no width
        if (charAt != '\u061c' && charAt != '\u200e' && charAt != '\u200f') {
            switch(charAt) {
                case '\u202a':
                case '\u202b':
                case '\u202c':
                case '\u202d':
                case '\u202e':
                    break;
                default:
                    return super.getCachedWidth();
            }
        }
        return 0;
    }
}
