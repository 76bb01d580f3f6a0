/*
 * Value node whose read() takes a single int from the reader as its level.
 */
package app.core;

final class LevelNode extends ValueNode {

    private int level;

    @Override
    protected final void read() {
        level = getReader().readInt();
    }

    public final int getLevel() {
        return level;
    }
}
