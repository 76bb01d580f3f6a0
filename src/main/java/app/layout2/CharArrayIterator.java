package app.layout2;

import app.core.CalendarField;

final class CharArrayIterator extends CalendarField {

    private char[] chars;
    private int offset;

    public CharArrayIterator(String text) {
        this.chars = text.toCharArray();
        this.offset = 0;
    }

    @Override
    public final int remaining() {
        return this.chars.length - this.offset;
    }

    @Override
    public final char next() {
        if (this.offset < this.chars.length) {
            int i = this.offset;
            this.offset = i + 1;
            return this.chars[i];
        }
        return '\u0000';
    }

    @Override
    public final boolean consume() {
        this.offset = 0;
        return true;
    }
}
