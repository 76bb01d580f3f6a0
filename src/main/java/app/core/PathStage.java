package app.core;

import java.util.ArrayList;

/**
 * One stage of the 3-D path chain: holds the draw commands collected so far and hands them to the
 * next stage (a {@link ShapeVisitor}) in connect. Stages that produce new commands (a
 * {@link TransformStage}, a {@link TableVisitor}) write them into a stage of their own, which
 * becomes the new end of the chain.
 */
public class PathStage {
    private final ArrayList<DrawCommand> paths = new ArrayList<DrawCommand>();
    private final ArrayList<Point3> points = new ArrayList<Point3>();
    private Vector3 offsetX;
    private Vector3 offsetY;

    public PathStage() {
    }

    /** Appends the commands after the ones already held; null entries are skipped. */
    public final void addPaths(DrawCommand[] commands) {
        if (commands == null) {
            return;
        }
        for (DrawCommand command : commands) {
            if (command != null) {
                paths.add(command);
            }
        }
    }

    /** Appends one command. */
    public final void addCommand(DrawCommand command) {
        if (command != null) {
            paths.add(command);
        }
    }

    /** The commands held, in the order they were added. */
    public final DrawCommand[] getPaths() {
        return paths.toArray(new DrawCommand[0]);
    }

    /** Same as {@link #getPaths()}: the shapes the next stage will see. */
    public final DrawCommand[] getShapes() {
        return getPaths();
    }

    /** Reference points (for example a view point) that travel with the commands. */
    public final void addPoint(Point3 point) {
        points.add(point);
    }

    final ArrayList<Point3> getPointList() {
        return points;
    }

    /** Offset of the kind 5 edge copies; null means no copy. */
    public final Vector3 getOffsetX() {
        return offsetX;
    }

    /** Offset of the kind 6 edge copies; null means no copy. */
    public final Vector3 getOffsetY() {
        return offsetY;
    }

    final void setOffsets(Vector3 x, Vector3 y) {
        offsetX = x;
        offsetY = y;
    }

    /** The kind 5 commands (edge copies at the first offset). */
    public final DrawCommand[] getRows() {
        return ofKind(5);
    }

    /** The kind 6 commands (edge copies at the second offset). */
    public final DrawCommand[] getColumns() {
        return ofKind(6);
    }

    private DrawCommand[] ofKind(int kind) {
        ArrayList<DrawCommand> result = new ArrayList<DrawCommand>();
        for (DrawCommand command : paths) {
            if (command.getKind() == kind) {
                result.add(command);
            }
        }
        return result.toArray(new DrawCommand[0]);
    }

    /** A table view of this stage; a {@link CommandTable} is its own table. */
    CommandTable toTable() {
        CommandTable table = new CommandTable();
        table.copyFrom(this);
        return table;
    }

    final void copyFrom(PathStage other) {
        paths.addAll(other.paths);
        points.addAll(other.points);
        offsetX = other.offsetX;
        offsetY = other.offsetY;
    }

    /**
     * Passes the commands held to the visitor as one shape (beginLayout, the commands, then
     * finishLayout). A {@link TableVisitor} first gets this stage as its table.
     */
    public final void connect(ShapeVisitor visitor) {
        PathInfo shape = new PathInfo();
        for (DrawCommand command : paths) {
            shape.add(command);
        }
        if (visitor instanceof TableVisitor) {
            ((TableVisitor) visitor).setSource(toTable());
        }
        shape.accept(visitor);
    }
}
