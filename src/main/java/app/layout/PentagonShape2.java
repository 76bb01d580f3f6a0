/*
 * Builds the outline and bounds of a five-pointed star inside a rectangle. Five outer points sit
 * at 72-degree steps from 18 degrees on an ellipse r1 wide and m1 high. Five inner points sit 36
 * degrees further on, on a smaller ellipse dm by d. Both methods size the star the same way, from
 * the shape's three adjustment entries as parts of 100000 or from defaults. Orientations 1 and 4
 * put a point at the top, while 2 and 3 mirror the star vertically. getAdjustedRect returns the
 * box around the inner points, and newAppearance draws the ten edges.
 */
package app.layout;


class PentagonShape2 extends WidgetRenderer{
    PentagonShape2(Canvas2 s, float x, float y, ShapeLayout widget){
        super(s,x,y,widget);
    }

    @Override
    Rect3 getAdjustedRect(Rect3 r) {
        // Works from the shape's own origin and bounds instead of r; r only receives the result.
        Rect3 shapeRect = new Rect3(originX, originY, this.shape.getBounds().getWidth(), this.shape.getBounds().getHeight()); 
        float x = shapeRect.getX();
        float y = shapeRect.getY();
        float r_width = shapeRect.getWidth();
        float r_height = shapeRect.getHeight();
    
        float height, r1, m1;
    
        // With adjustment entries, entries 2, 1 and 0 give the height share, the width share and
        // the inner size as a share of m1, each out of 100000. The list then needs at least three
        // entries.
        if (this.shape.getDataSource() != null) {
            if (this.shape.getDataSource().entries.size() > 0) {
                m1 = (r_height * AngleMath.toFloat(this.shape.getDataSource().entries.get(2))) / 100000;
                r1 = (r_width * AngleMath.toFloat(this.shape.getDataSource().entries.get(1))) / 100000;
                height = (AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) * m1) / 100000;
            } else {
                // The defaults make the outer points span the rectangle. For width 100 and height
                // 100, r1 = 100/cos 18° ≈ 105.1, m1 = 200/(sin 54° + 1) ≈ 110.6, and height =
                // 0.19·m1 ≈ 21.0.
                m1 = (float)(r_height*2/(Math.sin(AngleMath.toRadians(54.0)) + 1));
                r1 = (float)(r_width/Math.cos(AngleMath.toRadians(18.0)));
                height = (19000 * m1) / 100000;
            }
        } else {
            // Without a data source the same defaults apply.
            m1 = (float)(r_height*2/(Math.sin(AngleMath.toRadians(54.0)) + 1));
            r1 = (float)(r_width/Math.cos(AngleMath.toRadians(18.0)));
            height = (19000 * m1) / 100000;
        }
    
    
        // dx shifts the left edge so the centre dx + r1/2 equals x + r1·cos 18°/2, which is the
        // rectangle's middle under the default r1.
        float dx = (float)(x - (1 - Math.cos(AngleMath.toRadians(18.0)))*r1/2);
        float d = height*2;
        // dm scales the inner height d by the outer width-to-height ratio, giving the inner
        // ellipse the outer one's proportions. In the example d ≈ 42.0 and dm ≈ 42.0·105.1/110.6 ≈
        // 39.9.
        float dm = d*r1/m1;
        Point ptD0, ptD1, ptD2;
        Point[] ptMin = new Point[5];
        
        switch (this.shape.orientation) {
        case 1:
        case 4:
            // Screen y grows downward, so the sine terms are subtracted. Only the inner points are
            // kept, with coordinates truncated to int.
            for (int i=0; i<5; i++) {
                ptD0 = new Point((int)(dx + r1/2 + (r1/2.0)*Math.cos(AngleMath.toRadians(72.0f*i + 18.0f))),
                        (int)(y + m1/2 + ( -(m1/2.0)*Math.sin(AngleMath.toRadians(72.0f*i + 18.0f))) ));
                ptD1 = new Point((int)(dx + r1/2 + (dm/2.0)*Math.cos(AngleMath.toRadians(72.0f*i + 54.0f))),
                        (int)(y + m1/2 + ( -(d/2.0)*Math.sin(AngleMath.toRadians(72.0f*i + 54.0f))) ));
                ptD2 = new Point((int)(dx + r1/2 + (r1/2.0)*Math.cos(AngleMath.toRadians(72.0f*(i+1) + 18.0f))),
                        (int)(y + m1/2 + ( -(m1/2.0)*Math.sin(AngleMath.toRadians(72.0f*(i+1) + 18.0f))) ));
        
                ptMin[i] = ptD1;
            }
        
            break;
        case 2:
        case 3:
            // y + m1 - (...) reflects each point about the middle of the m1 band, which turns the
            // star upside down.
            for (int i=0; i<5; i++) {
                ptD0 = new Point((int)(dx + r1/2 + (r1/2.0)*Math.cos(AngleMath.toRadians(72.0f*i + 18.0f))),
                        (int)(y + m1 - ( -(m1/2.0)*Math.sin(AngleMath.toRadians(72.0f*i + 18.0f)) + m1/2) ));
                ptD1 = new Point((int)(dx + r1/2 + (dm/2.0)*Math.cos(AngleMath.toRadians(72.0f*i + 54.0f))),
                        (int)(y + m1 - ( -(d/2.0)*Math.sin(AngleMath.toRadians(72.0f*i + 54.0f)) + m1/2) ));
                ptD2 = new Point((int)(dx + r1/2 + (r1/2.0)*Math.cos(AngleMath.toRadians(72.0f*(i+1) + 18.0f))),
                        (int)(y + m1 - ( m1/2 + - (m1/2.0)*Math.sin(AngleMath.toRadians(72.0f*(i+1) + 18.0f))) ));
        
                ptMin[i] = ptD1;
            }
        
            break;
        }
    
        // Takes the bounding box of the five inner points and writes it into r.
        float minx = ptMin[0].getX();
        float miny = ptMin[0].getY();
        float maxx = ptMin[0].getX();
        float maxy = ptMin[0].getY();
        
        for (int i=1; i<5; i++) {
            if (ptMin[i].getX() < minx)
                minx = ptMin[i].getX();
            if (ptMin[i].getY() < miny)
                miny = ptMin[i].getY();
            if (ptMin[i].getX() > maxx)
                maxx = ptMin[i].getX();
            if (ptMin[i].getY() > maxy)
                maxy = ptMin[i].getY();
        }

        r.setX(minx);
        r.setY(miny);
        r.setWidth(maxx - minx);
        r.setHeight(maxy - miny);

        return r;
    }

    @Override
    Path2 newAppearance(Rect3 r){
        float x = r.getX();
        float y = r.getY();
        float r_width = r.getWidth();
        float r_height = r.getHeight();
    
        float height, r1, m1;
    
        if (this.shape.getDataSource() != null) {
            if (this.shape.getDataSource().entries.size() > 0) {
                m1 = (r_height * AngleMath.toFloat(this.shape.getDataSource().entries.get(2))) / 100000;
                r1 = (r_width * AngleMath.toFloat(this.shape.getDataSource().entries.get(1))) / 100000;
                height = (AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) * m1) / 100000;
            } else {
                m1 = (float)(r_height*2/(Math.sin(AngleMath.toRadians(54.0)) + 1));
                r1 = (float)(r_width/Math.cos(AngleMath.toRadians(18.0)));
                height = (19000 * m1) / 100000;
            }
        } else {
            m1 = (float)(r_height*2/(Math.sin(AngleMath.toRadians(54.0)) + 1));
            r1 = (float)(r_width/Math.cos(AngleMath.toRadians(18.0)));
            height = (19000 * m1) / 100000;
        }
    
    
        float dx = (float)(x - (1 - Math.cos(AngleMath.toRadians(18.0)))*r1/2);
        float d = height*2;
        float dm = d*r1/m1;
        
        Point ptD0, ptD1, ptD2;
        Path2 p = new Path2();
        
        switch (this.shape.orientation) {
        case 1:
        case 4:
            // Each step links outer point i to inner point i, and inner point i to outer point
            // i+1. For i+1 = 5 the angle is 378°, the same as the first point, which closes the
            // outline.
            for (int i=0; i<5; i++) {
                ptD0 = new Point((float)(dx + r1/2 + (r1/2)*Math.cos(AngleMath.toRadians(72*i + 18))),
                        (float)(y + m1/2 + ( -(m1/2)*Math.sin(AngleMath.toRadians(72*i + 18))) ));
                ptD1 = new Point((float)(dx + r1/2 + (dm/2)*Math.cos(AngleMath.toRadians(72*i + 54))),
                        (float)(y + m1/2 + ( -(d/2)*Math.sin(AngleMath.toRadians(72*i + 54))) ));
                ptD2 = new Point((float)(dx + r1/2 + (r1/2)*Math.cos(AngleMath.toRadians(72*(i+1) + 18))),
                        (float)(y + m1/2 + ( -(m1/2)*Math.sin(AngleMath.toRadians(72*(i+1) + 18))) ));
        
                p.addLine(ptD0, ptD1);
                p.addLine(ptD1, ptD2);
            }
        
            break;
        case 2:
        case 3:
            for (int i=0; i<5; i++) {
                // Uses the same mirrored coordinates as getAdjustedRect, truncated to int here.
                ptD0 = new Point((int)(dx + r1/2 + (r1/2)*Math.cos(AngleMath.toRadians(72*i + 18))),
                        (int)(y + m1 - ( -(m1/2)*Math.sin(AngleMath.toRadians(72*i + 18)) + m1/2) ));
                ptD1 = new Point((int)(dx + r1/2 + (dm/2)*Math.cos(AngleMath.toRadians(72*i + 54))),
                        (int)(y + m1 - ( -(d/2)*Math.sin(AngleMath.toRadians(72*i + 54)) + m1/2) ));
                ptD2 = new Point((int)(dx + r1/2 + (r1/2)*Math.cos(AngleMath.toRadians(72*(i+1) + 18))),
                        (int)(y + m1 - ( m1/2 + - (m1/2)*Math.sin(AngleMath.toRadians(72*(i+1) + 18))) ));
        
                p.addLine(ptD0, ptD1);
                p.addLine(ptD1, ptD2);
            }
        
            break;
        }
        
    
    
        return p;
    }
    
    
}
