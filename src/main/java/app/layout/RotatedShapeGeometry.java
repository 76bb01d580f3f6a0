/*
 * Draws a shape outline as a 12-point polygon after setting a mirror transform on the render
 * target. The constructor picks the mirror from shape.zoom. newAppearance turns up to three
 * adjustments, each given in units of 21600 per full width or height, into x and y offsets that
 * place the polygon's corners inside the rectangle.
 */
package app.layout;


class RotatedShapeGeometry extends WidgetRenderer
{
    RotatedShapeGeometry(Canvas2 grp, float x,float y, ShapeLayout css)
    {
        super(grp,x,y,css);
        Transform transform;
        // zoom 2 flips vertically (y negated, then shifted by the height), 3 flips both axes, and
        // 4 flips horizontally (x negated, then shifted by the width). Any other zoom returns
        // early and leaves the target's transform untouched.
        if (shape.zoom != 2)
        {
            if (shape.zoom != 3)
            {
                if (shape.zoom != 4)
                {
                    return;
                }
                transform = new Transform(-1.0f,0.0f,0.0f,1.0f,shape.getWidth(),0.0f);
            }
            else
            {
                transform = new Transform(-1.0f,0.0f,0.0f,-1.0f,shape.getWidth(),shape.getHeight());
            }
        }
        else
        {
            transform = new Transform(1.0f,0.0f,0.0f,-1.0f,0.0f,shape.getHeight());
        }
        // Resetting to the identity first makes the flip replace any earlier transform instead of
        // stacking on it.
        target.setTransform(new Transform());
        target.applyTransform(transform);
    }
    
    @Override
    Path2 newAppearance(Rect3 rect)
    {
        float sx = rect.getX();
        float sy = rect.getY();
        float w = rect.getWidth();
        float h = rect.getHeight();
        float add1;
        float add2;
        float add3;
        float add4;
        float add5;
        float add6;
        // Each adjustment is a fraction of 21600: add1 to add3 scale it by the width, and add4 to
        // add6 by the height. Example: an adjustment of 10800 with w 200 gives 100.
        if (shape.getAdjustments().getCount() == 3)
        {
            add1 = AngleMath.toFloat(((AdjustValue) shape.getAdjustments().get(0)).getValue()) / 21600.0f * w;
            add2 = AngleMath.toFloat(((AdjustValue) shape.getAdjustments().get(1)).getValue()) * w / 21600.0f;
            add3 = AngleMath.toFloat(((AdjustValue) shape.getAdjustments().get(2)).getValue()) * w / 21600.0f;
            add4 = AngleMath.toFloat(((AdjustValue) shape.getAdjustments().get(0)).getValue()) / 21600.0f * h;
            add5 = AngleMath.toFloat(((AdjustValue) shape.getAdjustments().get(1)).getValue()) * h / 21600.0f;
            add6 = AngleMath.toFloat(((AdjustValue) shape.getAdjustments().get(2)).getValue()) * h / 21600.0f;
        }
        else if (shape.getAdjustments().getCount() == 2)
        {
            add1 = 9146.0f * w / 21600.0f;
            add2 = AngleMath.toFloat(((AdjustValue) shape.getAdjustments().get(0)).getValue()) * w / 21600.0f;
            add3 = AngleMath.toFloat(((AdjustValue) shape.getAdjustments().get(1)).getValue()) * w / 21600.0f;
            add4 = 9146.0f * h / 21600.0f;
            add5 = AngleMath.toFloat(((AdjustValue) shape.getAdjustments().get(0)).getValue()) * h / 21600.0f;
            add6 = AngleMath.toFloat(((AdjustValue) shape.getAdjustments().get(1)).getValue()) * h / 21600.0f;
        }
        else if (shape.getAdjustments().getCount() == 1)
        {
            add1 = AngleMath.toFloat(((AdjustValue) shape.getAdjustments().get(0)).getValue()) * w / 21600.0f;
            add2 = 18486.0f * w / 21600.0f;
            add3 = 6314.0f * w / 21600.0f;
            add4 = AngleMath.toFloat(((AdjustValue) shape.getAdjustments().get(0)).getValue()) * h / 21600.0f;
            add5 = 18486.0f * h / 21600.0f;
            add6 = 6314.0f * h / 21600.0f;
        }
        else
        {
            add1 = 9146.0f * w / 21600.0f;
            add2 = 18486.0f * w / 21600.0f;
            add3 = 6314.0f * w / 21600.0f;
            add4 = 9146.0f * h / 21600.0f;
            add5 = 18486.0f * h / 21600.0f;
            add6 = 6314.0f * h / 21600.0f;
        }
        Path2 gp = new Path2();
        // The points trace the outline in order, with x offsets built from add1 to add3 and y
        // offsets from add4 to add6.
        gp.addPolygon(new Point[] 
        {
            new Point(sx, sy + (h - add4) / 2.0f + add4), 
            new Point(sx + add3, sy + add4), 
            new Point(sx + add3, h - add5 + sy + add4), 
            new Point(w - add2 + (sx + add1), h - add5 + sy + add4), 
            new Point(w - add2 + (sx + add1), sy + add6), 
            new Point(sx + add1, sy + add6), 
            new Point(sx + add1 + (w - add1) / 2.0f, sy), 
            new Point(sx + w, sy + add6), 
            new Point(sx + add2, sy + add6), 
            new Point(sx + add2, sy + add5), 
            new Point(sx + add3, sy + add5), 
            new Point(sx + add3, sy + h) });
        return gp;
    }
}
