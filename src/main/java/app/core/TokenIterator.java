/*
 * Splits text into tokens, each one code point followed by any run of code points whose bidi type
 * is 8. hasNext builds the next token in a buffer and next only returns it. Each hasNext call
 * consumes a token, so call it exactly once before each next.
 */
package app.core;

import java.util.Iterator;

public final class TokenIterator implements Iterable<String>, Iterator {

    private CodePointIterator charIterator;

    private StringBuilder buffer;

    /**
     * Integer.MIN_VALUE means no code point is pending; real code points are never negative.
     */
    private int lookahead = Integer.MIN_VALUE;

    private static boolean isSpaceChar(int codePoint) {
        return BidiTypes.getBidiType((char) codePoint) == 8;
    }

    public TokenIterator(String text) {
        charIterator = new CodePointIterator(text);
        buffer = new StringBuilder();
    }

    @Override
    public final boolean hasNext() {
        boolean result = false;
        // For code points a, b, s, s, c where only s has bidi type 8, the tokens are a, bss and c.
        // Empty text returns false at once.
        if (buffer.length() == 0 && charIterator.hasNext()) {
            lookahead = charIterator.next();
            result = true;
        }

        if (lookahead != Integer.MIN_VALUE) {
            result = true;
            buffer.setLength(0);
            CodePoints.appendCodePoint(buffer, lookahead);
            lookahead = Integer.MIN_VALUE;
        }

        while (charIterator.hasNext()) {
            int current = charIterator.next();
            if (!isSpaceChar(current)) {
                lookahead = current;
                break;
            }
            CodePoints.appendCodePoint(buffer, current);
        }

        return result;
    }

    @Override
    public final Iterator<String> iterator() {
        return this;
    }

    @Override
    public final Object next() {
        return buffer.toString();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
