/*
 * Draws a widget as a five-point polygon: a rectangle over 80 percent of the height plus a point
 * reaching the far edge at mid-width. The point is at the bottom for orientations 1 and 4 and at
 * the top for 2 and 3. Widget text is drawn only in the rectangular 80 percent, so it keeps clear
 * of the pointed part.
 */
package app.layout;


class TrapezoidShape extends WidgetRenderer
{
    private Rect3 adjustBounds(final Rect3 rect3) {
        float x = rect3.getX();
        float y = rect3.getY();
        // Only orientations 2 and 3 move the text down by a fifth. With y 10 and height 50, they
        // give text bounds at y 20 and height 40; other orientations give y 10 and height 40.
        switch (this.shape.orientation) {
            case 2:
            case 3: {
                y += rect3.getHeight() * 0.2f;
                break;
            }
        }
        return new Rect3(x, y, rect3.getWidth(), rect3.getHeight() * 0.8f);
    }
    
    @Override
    void drawWidgetText(final Rect3 rect3) {
        super.drawWidgetText(this.adjustBounds(rect3));
    }
    
    @Override
    Path2 newAppearance(final Rect3 rect3) {
        final float x = rect3.getX();
        final float y = rect3.getY();
        final float width = rect3.getWidth();
        final float height = rect3.getHeight();
        final Point[] array = new Point[5];
        // For orientation 1, a 100 by 50 box at 0,0 gives top corners 0,0 and 100,0, sides ending
        // at y 40, and a tip at 50,50.
        switch (this.shape.orientation) {
            case 1:
            case 4: {
                array[0] = new Point(x, y);
                array[1] = new Point(x + width, y);
                array[2] = new Point(x + width, y + height * 0.8f);
                array[3] = new Point(x + width * 0.5f, y + height);
                array[4] = new Point(x, y + height * 0.8f);
                break;
            }
            case 2:
            case 3: {
                array[0] = new Point(x, y + height * 0.2f);
                array[1] = new Point(x + width * 0.5f, y);
                array[2] = new Point(x + width, y + height * 0.2f);
                array[3] = new Point(x + width, y + height);
                array[4] = new Point(x, y + height);
                break;
            }
        }
        final Path2 path2 = new Path2();
        path2.addPolygon(array);
        return path2;
    }
    
    TrapezoidShape(final Canvas2 canvas2, final float left, final float top, final ShapeLayout shapeLayout) {
        super(canvas2, left, top, shapeLayout);
    }
}
