package app.layout;

import app.core.Color2;

/** Two colours of a fill: the start (foreground) and the end (background) colour. */
class GradientPair {

    private Color2 start = Color2.BLACK;
    private Color2 end = Color2.WHITE;

    Color2 getStart() {
        return this.start;
    }

    void setStart(Color2 start) {
        this.start = start;
    }

    Color2 getEnd() {
        return this.end;
    }

    void setEnd(Color2 end) {
        this.end = end;
    }
}
