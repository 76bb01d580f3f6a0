package app.layout;

/**
 * The count of one nesting level of a numbered list while a text body is laid out: the level and
 * how many items of it have been numbered so far.
 */
class NumberingLevel {

    private int level;
    private int count;

    NumberingLevel() {
    }

    NumberingLevel(int level, int count) {
        this.level = level;
        this.count = count;
    }

    int getLevel() {
        return this.level;
    }

    int getCount() {
        return this.count;
    }

    void setCount(int count) {
        this.count = count;
    }
}
