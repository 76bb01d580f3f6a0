package app.core;

/**
 * One character of a BidiParagraph while its levels are resolved: the character, its bidi class
 * (numbered as UnicodeData.getDirection) and its embedding level.
 */
public final class BidiChar {
    private char ch;
    private int type;
    private int level;

    public final char getChar() {
        return ch;
    }

    public final void setChar(char value) {
        ch = value;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int value) {
        type = value;
    }

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int value) {
        level = value;
    }
}
