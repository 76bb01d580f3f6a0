/*
 * Collects polygon outlines into draw commands. startPath finishes the open command and opens a
 * new one with a stroke width and brush arguments; addPolyline and addRectangle append outlines to
 * the open command. When a command finishes, each outline lying wholly inside another is marked a
 * hole and the rest outer. takePaths finishes the open command, returns all finished ones and
 * starts over empty.
 */
package app.layout2;

import app.core.DrawCommand;
import app.core.FixedMath;
import app.core.LongList;
import app.core.Lists;
import app.core.PackedPoint;
import app.core.Point3;
import app.core.Rectangle;
import app.core.StrokeStyle;
import app.core.Template;
import app.core.ToggleList;
import java.util.ArrayList;

abstract class ShapeBuilder {
    protected Template document;

    protected StrokeStyle font;

    protected float x;

    protected float y;

    private float strokeWidth;

    private ArrayList<DrawCommand> paths;

    private DrawCommand currentPath;

    protected ShapeBuilder(float x, float y) {
        this.x = x;
        this.y = y;
        this.paths = new ArrayList<>();
    }

    private void flushPath() {
        if (this.currentPath != null) {
            // Holes are marked at flush time, so the test sees every outline added to the command.
            orderPaths(this.currentPath);
            Lists.addAndGetIndex(this.paths, this.currentPath);
        }
    }

    // Paths lying entirely inside another path are marked as holes
    private static void orderPaths(DrawCommand paths) {
        boolean[] pathHasHoles = new boolean[paths.size()];
        markAllCrossings(paths, pathHasHoles);
        for (int i = 0; i < paths.size(); i++) {
            ToggleList path = paths.get(i);
            if (pathHasHoles[i]) {
                path.markAsHole();
                continue;
            }
            path.markAsOuter();
        }
    }

    private static ToggleList dropClosingPoint(ToggleList shapePoints) {
        // The last point is dropped when it repeats the first in x, y and z, e.g.
        // (0,0),(1,0),(1,1),(0,0) keeps three points; one or no point stays as is.
        if (shapePoints.size() > 1) {
            Point3 pp1 = shapePoints.get(0);
            Point3 pp2 = shapePoints.get(shapePoints.size() - 1);
            if (pp1.getX() == pp2.getX() && pp1.getY() == pp2.getY() && pp1.getZ() == pp2.getZ())
                shapePoints.removeAt(shapePoints.size() - 1);
        }
        return shapePoints;
    }

    private static void markCrossing(int parentIndex, int holeIndex, boolean[] pathHasCrossings, DrawCommand paths, ToggleList path) {
        // An outline is never tested against itself, and one already marked is not retested.
        if (parentIndex == holeIndex || pathHasCrossings[holeIndex])
            return;
        ToggleList searchedPoints = (ToggleList)paths.get(holeIndex);
        // An empty outline is never marked.
        if (searchedPoints.size() == 0)
            return;
        pathHasCrossings[holeIndex] = FixedMath.isPointInside((Point3)searchedPoints.get(0), path.getItems());
        // The loop stops at the first point outside the parent, so the flag stays true only when
        // every point is inside.
        for (int j = 1; j < searchedPoints.size() && pathHasCrossings[holeIndex]; j++)
            pathHasCrossings[holeIndex] = FixedMath.isPointInside((Point3)searchedPoints.get(j), path.getItems());
    }

    private static void markAllCrossings(DrawCommand paths, boolean[] pathHasCrossings) {
        for (int i = 0; i < paths.size(); i++) {
            // An outline already marked as inside another is not used as a parent.
            if (pathHasCrossings[i])
                continue;
            ToggleList path = paths.get(i);
            for (int j = 0; j < paths.size(); j++)
                markCrossing(i, j, pathHasCrossings, paths, path);
        }
    }

    final void addRectangle(Rectangle bounds) {
        LongList polygon = new LongList();
        // Corners go top-left, top-right, bottom-right, bottom-left, and the outline is added as
        // not closed.
        polygon.add(PackedPoint.pack(bounds.getLeft(), bounds.getTop()));
        polygon.add(PackedPoint.pack(bounds.getRight(), bounds.getTop()));
        polygon.add(PackedPoint.pack(bounds.getRight(), bounds.getBottom()));
        polygon.add(PackedPoint.pack(bounds.getLeft(), bounds.getBottom()));
        addPolyline(polygon, false);
    }

    final void setDocument(Template document) {
        this.document = document;
    }

    protected final DrawCommand[] takePaths() {
        flushPath();
        // Clearing the open command means the next outline starts a default one.
        this.currentPath = null;
        DrawCommand[] result = this.paths.toArray(new DrawCommand[0]);
        this.paths = new ArrayList<>();
        return result;
    }

    final void setFont(StrokeStyle font) {
        this.font = font;
    }

    final void addPolyline(LongList shapePoints, boolean pathIsClosed) {
        ToggleList path = new ToggleList(shapePoints.size(), pathIsClosed);
        for (int i = 0; i < shapePoints.size(); i++) {
            long point = shapePoints.get(i);
            // x is the low 32 bits of the packed value read as float bits, and z holds the stroke
            // width in effect when the outline is added.
            path.add(new Point3(Float.intBitsToFloat((int)point), PackedPoint.getY(point), this.strokeWidth));
        }
        if (this.currentPath == null)
            startPath(0.0F, null, null);
        DrawCommand paths = this.currentPath;
        path = dropClosingPoint(path);
        paths.add(path);
    }

    final void startPath(float strokeWidth, StrokeStyle brushKey, Template brushDocument) {
        flushPath();
        this.strokeWidth = strokeWidth;
        // The command's index is the count of commands already finished.
        this.currentPath = new DrawCommand(this.paths.size(), brushKey, brushDocument);
        this.currentPath.setBrush(this.document);
    }

    final void startPathWidth(float strokeWidth) {
        startPath(strokeWidth, null, null);
    }
}
