package app.layout2;

import java.util.Arrays;

/**
 * Characters of one piece of the text, decoded, with the character position (cp) and the file
 * offset (fc) of the first of them. A piece stores two bytes a character when its text is Unicode
 * and one byte otherwise.
 */
final class TextSlice {
    private char[] chars;
    private ReferenceIndex span;
    private int fcStart;
    private int cpStart;
    private boolean lastInRow;

    /**
     * A slice of all characters read from the piece of span, starting span.getIndex() characters
     * into it at file offset fcStart.
     */
    TextSlice(char[] chars, ReferenceIndex span, int fcStart) {
        this.chars = chars;
        this.span = span;
        this.fcStart = fcStart;
        this.cpStart = span.getFragment().getPosition().getStart() + span.getIndex();
    }

    /**
     * The characters start to end (exclusive) of run. lastInRow marks a slice that ends with a
     * page or section break character.
     */
    TextSlice(TextSlice run, int start, int end, boolean lastInRow) {
        this.chars = Arrays.copyOfRange(run.chars, start, end);
        this.span = run.span;
        this.fcStart = run.toCharOffset(start);
        this.cpStart = run.toTextOffset(start);
        this.lastInRow = lastInRow;
    }

    final char[] getChars() {
        return this.chars;
    }

    final ReferenceIndex getSpan() {
        return this.span;
    }

    /**
     * True when the piece stores two bytes a character.
     */
    final boolean isRtl() {
        return this.span.getFragment().isCompressed;
    }

    /** The file offset of character index. */
    final int toCharOffset(int index) {
        return this.fcStart + (isRtl() ? 2 : 1) * index;
    }

    /** The character position of character index. */
    final int toTextOffset(int index) {
        return this.cpStart + index;
    }

    /** The last character, the one that ends the slice (a paragraph, cell or row mark). */
    final char getSource() {
        return this.chars[this.chars.length - 1];
    }
}
