/*
 * Holds a level number set once at construction and read through getLevel.
 */
package app.layout2;

abstract class NumberedLevel {
    private int level;

    protected NumberedLevel(int level) {
        this.level = level;
    }

    final int getLevel() {
        return this.level;
    }
}
