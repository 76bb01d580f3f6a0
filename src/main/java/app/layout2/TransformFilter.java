/*
 * Replaces every point of every subpath with a two-point line running from a copy of the point to
 * a copy shifted by -width. Each command keeps its stride, pen and brush, and the output order
 * matches the input order.
 */
package app.layout2;

import app.core.DrawCommand;
import app.core.Lists;
import app.core.Point3;
import app.core.PointSequence;
import app.core.StrokeStyle;
import app.core.Template;
import app.core.ToggleList;
import app.core.Vector3;
import java.util.ArrayList;

final class TransformFilter extends LengthCounter {
    
    @Override
    public final DrawCommand[] transformPath(DrawCommand[] source, float width, StrokeStyle style, Template template, int samples) {
        ArrayList<DrawCommand> result = new ArrayList<DrawCommand>(samples);
        DrawCommand[] flattened = new DrawCommand[source.length];
        for (int i = 0; i < source.length; i++) {
            DrawCommand instruction = source[i];
            DrawCommand flatSubpath = new DrawCommand(new Vector3(), 8, 
                instruction.getStride(), instruction.getPen(), instruction.getBrush());
            for (int j = 0; j < instruction.size(); j++) {
                ToggleList subpath = (ToggleList)instruction.get(j);
                for (int k = 0; k < subpath.getCount(); k++) {
                    // Copies keep the source points unchanged.
                    Point3 firstPoint = (Point3)((Point3)subpath.get(k)).copy();
                    Point3 lastPoint = (Point3)firstPoint.copy();
                    lastPoint.shift(-width);
                    ToggleList flatLine = new ToggleList();
                    flatLine.add(firstPoint);
                    flatLine.add(lastPoint);
                    flatSubpath.add(flatLine);
                }
            }
            flattened[i] = flatSubpath;
        }
        Lists.addAllArray(result, flattened);
        return result.toArray(new DrawCommand[0]);
    }
}
