/*
 * Contract for transforming a path of DrawCommand points with a tolerance, stroke style and
 * template, and for counting its points.
 */
package app.layout2;

import app.core.DrawCommand;
import app.core.StrokeStyle;
import app.core.Template;

interface PathTransformer {
    DrawCommand[] transformPath(DrawCommand[] points, float tolerance, StrokeStyle attrs, Template ctx, int length);

    int countPoints(DrawCommand[] points);

}
