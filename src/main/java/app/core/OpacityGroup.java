package app.core;

/**
 * A group of drawing nodes rendered as one unit (a transparency group) so that its children
 * are composited together; the flags say why the group was made (the node kind that asked for it).
 */
public final class OpacityGroup extends DrawCommand2 {
    private final int flags;

    public OpacityGroup(int flags) {
        this.flags = flags;
    }

    public final int getFlags() {
        return this.flags;
    }
}
