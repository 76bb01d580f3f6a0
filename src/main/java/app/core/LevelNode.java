package app.core;

final class LevelNode extends ValueNode {

    private int level;

    @Override
    protected final void resolve() {
        // Copied when resolved; before that getLevel returns 0.
        level = getNode().getLevel();
    }

    public final int getLevel() {
        return level;
    }
}
