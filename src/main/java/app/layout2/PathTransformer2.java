/*
 * Produces new draw commands from an array, shifting every point by -tx along z and giving each
 * new command the normal (0, 0, -1). Stride, pen, brush and count are taken from the source
 * command, and the input commands are only read. transform is the only entry point.
 */
package app.layout2;

import app.core.AffineTransform;
import app.core.DrawCommand;
import app.core.Lists;
import app.core.Point3;
import app.core.PointSequence;
import app.core.ToggleList;
import app.core.Vector3;
import java.util.ArrayList;

final class PathTransformer2 {
    private static DrawCommand[] applyTransform(DrawCommand[] commands, float tx) {
        ArrayList result = new ArrayList<>(commands.length);
        AffineTransform transform = new AffineTransform();
        // One transform serves all points; with tx 5, a point at z 2 ends at z -3.
        transform.translate(0.0, 0.0, -tx);
        for (int i = 0; i < commands.length; ++i) {
            DrawCommand command = commands[i];
            DrawCommand newCommand = new DrawCommand(new Vector3(0.0, 0.0, -1.0), command.getStride(), command.getPen(), command.getBrush(), command.getCount());
            newCommand.setBrush(command.getBrush());
            for (int j = 0; j < command.getCount(); ++j) {
                ToggleList subpath = command.getSubpath(j);
                // Each new sequence keeps the source subpath's point count and kind.
                PointSequence<Point3> path = new ToggleList(subpath.getPointCount(), subpath.getKind());
                for (int k = 0; k < subpath.getPointCount(); ++k) {
                    path.add(transform.transform(subpath.getPoint(k)));
                }
                // This is called once for each subpath, with its transformed points.
                newCommand.setSubpaths(path);
            }
            Lists.addAndGetIndex(result, newCommand);
        }
        return (DrawCommand[]) result.toArray(new DrawCommand[0]);
    }

    static DrawCommand[] transform(DrawCommand[] commands, float tx) {
        return PathTransformer2.applyTransform(commands, tx);
    }
}
