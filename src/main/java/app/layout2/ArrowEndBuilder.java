/*
 * Supplies the quad and corner-join geometry that a shape tessellator asks for. createQuad lists
 * the four corners with the third and fourth swapped, so the list runs first, second, fourth,
 * third. createJoin builds a DrawCommand that sits between two consecutive commands. Its direction
 * is the normalized combination of both transforms, and its single path is a four-point patch
 * around the shared corner edge of the previous command's first path.
 */
package app.layout2;

import app.core.DrawCommand;
import app.core.Point3;
import app.core.PointSequence;
import app.core.ToggleList;
import app.core.Vector3;

final class ArrowEndBuilder extends ShapeTessellator {
    @Override
    protected final ToggleList createQuad(Point3 first, Point3 second, Point3 third, Point3 fourth) {
        ToggleList quad = new ToggleList();
        quad.add(first);
        quad.add(second);
        quad.add(fourth);
        quad.add(third);
        return quad;
    }

    @Override
    protected final DrawCommand createJoin(int id, DrawCommand previous, DrawCommand next) {
        // Combining the two transforms and normalizing gives a unit direction for the join.
        Vector3 direction = previous.getTransform().combine(next.getTransform());
        direction.normalize();
        DrawCommand join = new DrawCommand(direction, 12, id, null, null);
        PointSequence<Point3> points = new ToggleList();
        // Reads the previous command's first path as start, corner and corner end, but reads only
        // the second point of the next command's first path, so those paths need at least three
        // and two points.
        Point3 start = previous.getPath(0).get(0);
        Point3 corner = previous.getPath(0).get(1);
        Point3 cornerEnd = previous.getPath(0).get(2);
        Point3 nextPoint = next.getPath(0).get(1);
        double dx = corner.getX() - start.getX();
        double dy = corner.getY() - start.getY();
        double length = Math.sqrt(Math.pow(dx, 2.0D) + Math.pow(dy, 2.0D));
        dx /= length;
        dy /= length;
        double nextDx = nextPoint.getX() - corner.getX();
        double nextDy = nextPoint.getY() - corner.getY();
        double nextLength = Math.sqrt(Math.pow(nextDx, 2.0D) + Math.pow(nextDy, 2.0D));
        nextDx /= nextLength;
        nextDy /= nextLength;
        double shortest = Math.min(length, nextLength);
        // The step is 12700 when the shorter segment is longer than 12700, and at most 0.5
        // otherwise. Lengths 20000 and 30000 give 12700; lengths 100 and 400 give 0.5.
        double limit = (double)(shortest > 12700.0D ? 12700.0F : 0.5F);
        double offset = Math.min(limit, shortest);
        double offsetX = dx * offset;
        double offsetY = dy * offset;
        // The patch runs corner, then corner end, each stepped back along the incoming direction,
        // then corner end and corner stepped forward along the outgoing direction, so the four
        // points wrap the joint; z is kept unchanged.
        points.add(new Point3(corner.getX() - offsetX, corner.getY() - offsetY, corner.getZ()));
        points.add(new Point3(cornerEnd.getX() - offsetX, cornerEnd.getY() - offsetY, cornerEnd.getZ()));
        offsetX = nextDx * offset;
        offsetY = offset * nextDy;
        points.add(new Point3(cornerEnd.getX() + offsetX, cornerEnd.getY() + offsetY, cornerEnd.getZ()));
        points.add(new Point3(corner.getX() + offsetX, corner.getY() + offsetY, corner.getZ()));
        join.addPath(points);
        return join;
    }
}
