package app.core;

import java.util.ArrayList;

/**
 * The draw commands a bevel/extrusion path renderer builds: the transformed paths, the texture
 * paths and the stroked (or unchanged) paths, appended in that order, with the sizes its
 * modifiers counted for them beforehand.
 */
public final class PathData {
    private final ArrayList<DrawCommand> paths;
    /** The number of input paths the data was sized for. */
    private final int pathCapacity;
    /** The number of points the path modifier reported for the input paths. */
    private final int pointCount;
    /** The number of commands the stroke modifier will output (its countOutputs). */
    private final int outputCount;

    /** Empty data: no paths and no counts. */
    public PathData() {
        this(0, 0, 0, 0);
    }

    /**
     * @param pathCount the number of input paths
     * @param capacity the number of commands to reserve room for
     * @param pointCount the points the path modifier counted
     * @param outputCount the commands the stroke modifier counted
     */
    public PathData(int pathCount, int capacity, int pointCount, int outputCount) {
        this.paths = new ArrayList<>(Math.max(capacity, 0));
        this.pathCapacity = pathCount;
        this.pointCount = pointCount;
        this.outputCount = outputCount;
    }

    /** Appends the commands; null entries are skipped and a null array adds nothing. */
    public void add(DrawCommand[] commands) {
        if (commands == null) {
            return;
        }
        for (DrawCommand command : commands) {
            if (command != null) {
                paths.add(command);
            }
        }
    }

    /** The commands added so far, in order. */
    public DrawCommand[] getPaths() {
        return paths.toArray(new DrawCommand[0]);
    }

    /** The number of commands added so far. */
    public int getPathCount() {
        return paths.size();
    }

    /** The number of input paths the data was sized for. */
    public int getCapacity() {
        return pathCapacity;
    }

    /** The number of points the path modifier reported. */
    public int getPointCount() {
        return pointCount;
    }

    /**
     * The output size reserved for the stroke modifier (the count its countOutputs gave for the
     * same commands); BevelShapeBuilder.buildShapes needs exactly this.
     */
    public int getPoints() {
        return outputCount;
    }

    /** True when any added command has a brush. */
    public boolean hasFill() {
        for (DrawCommand command : paths) {
            if (command.getBrush() != null) {
                return true;
            }
        }
        return false;
    }

    /** True when any added command has a pen. */
    public boolean hasStroke() {
        for (DrawCommand command : paths) {
            if (command.getPen() != null) {
                return true;
            }
        }
        return false;
    }
}
