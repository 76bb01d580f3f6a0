package app.layout;

/**
 * The format of an automatic list number (NumberingItem type 3): the number the list starts at
 * and its style -- 1 "(a)", 2 "a)", 3 "a.", 4 "(A)", 5 "A)", 6 "A.", 11 "(1)", 12 "1)", 13 "1.",
 * 14 "1,", 30 "(i)", 31 "i)", 32 "i.", 33 "(I)", 34 "I)", 35 "I." (ScoreLayoutBuilder.buildLabel).
 */
class IndexEntry {

    private int startAt = 1;
    private int style = 13;

    int getStartAt() {
        return this.startAt;
    }

    void setStartAt(int startAt) {
        this.startAt = startAt;
    }

    int getStyle() {
        return this.style;
    }

    void setStyle(int style) {
        this.style = style;
    }
}
