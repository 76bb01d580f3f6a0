/*
 * A chart line shape that holds its own copies of points. Charts with a line that are not scatter
 * types get a light grey line; charts without a line get line width 0.
 */
package app.layout;

import app.core.Color2;

import java.util.ArrayList;

public class PolylineShape extends ShapeBase3
{
    private ArrayList points;
    
    PolylineShape(final ChartModel format) {
        super(format);
        this.points = new ArrayList();
        if (format.hasLine()) {
            if (!ChartTypes.isScatterType(format.getChartType())) {
                this.setLineColor(Color2.rgb(192, 192, 192));
            }
        }
        else {
            this.setLineWidth(0);
        }
    }
    
    void onResize(final float x, final float y, final float width, final float height, final float ratio) {
    }
    
    void addPoints(final ArrayList points1) {
        for (int i = 0; i < points1.size(); ++i) {
            // Each element has to be a Point; a new Point is stored, so this shape keeps no
            // reference to the caller's elements.
            ListUtil.add(this.points, new Point(((Point) points1.get(i)).getX(), ((Point) points1.get(i)).getY()));
        }
    }
}
