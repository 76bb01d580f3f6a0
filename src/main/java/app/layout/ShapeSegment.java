package app.layout;

import java.util.Collections;

/**
 * One figure of a custom geometry path (PathBuilder.startShape): its start point, whether it is
 * stroked (visible), whether it is closed, which also makes it filled, whether it is inverted,
 * and its drawing commands.
 */
class ShapeSegment {

    private Point start;

    private boolean inverted;

    private boolean closed;

    private boolean visible;

    /** The commands; null until the first command is attached. */
    private TaggedBase commands;

    public void setStart(Point start) {
        this.start = start;
    }

    public Point getStart() {
        return this.start;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public boolean isInverted() {
        return this.inverted;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isClosed() {
        return this.closed;
    }

    /** A closed figure is filled; an open one is only stroked. */
    public boolean isFilled() {
        return this.closed;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    /** Attaches the command list the figure's commands are added to. */
    public void attachCommands(TaggedBase commands) {
        this.commands = commands;
    }

    /** The figure's commands in order; none before a list is attached. */
    public Iterable getSegments() {
        return this.commands != null ? this.commands : Collections.emptyList();
    }
}
