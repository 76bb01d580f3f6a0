package app.layout;

import app.core.Color2;

/**
 * A line or mark drawn with a run of text (underline, strikethrough, highlight): its type (0 none,
 * 1 single, 2 double, higher values the dotted and dashed kinds) and its colour (null: the text
 * colour).
 */
class Decoration {

    private int type;
    private Color2 color;

    int getType() {
        return this.type;
    }

    void setType(int type) {
        this.type = type;
    }

    Color2 getColor() {
        return this.color;
    }

    void setColor(Color2 color) {
        this.color = color;
    }

    /** Takes over other's type and colour. */
    void set(Decoration other) {
        this.type = other.type;
        this.color = other.color;
    }
}
