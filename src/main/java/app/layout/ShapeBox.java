/*
 * Draws a four-cornered outline with one corner moved inward by 20% of the height, the corner
 * picked by editorContext.zoom, and shrinks the text area to match.
 */
package app.layout;


// Referenced classes of package office.calc.model:
//            ShapeBase, Canvas2, BorderStyle2

class ShapeBox extends BaseBorder
{
    /** The base's shape under this renderer's name. */
    private final BorderStyle2 editorContext;


    ShapeBox(Canvas2 drawtarget, float x, float y, BorderStyle2 borderstyle2)
    {
        super(drawtarget, x, y, borderstyle2);
        this.editorContext = this.shape;
    }

    /**
     * Text always keeps 80% of the height, and for zoom 1 and 4, whose top edge slopes, it starts
     * 20% lower: a 100 by 50 box at 0,0 gives text from y 10 with height 40.
     */
    private Rect3 textBounds(Rect3 rectf)
    {
        float left = rectf.getX();
        float top = rectf.getY();
        if(editorContext.zoom == 1 || editorContext.zoom == 4)
        {
            left = rectf.getX();
            top = rectf.getY() + rectf.getHeight() * 0.2F;
        }
        return new Rect3(left, top, rectf.getWidth(), rectf.getHeight() * 0.8F);
    }

    @Override
    void setBounds(Rect3 rectf)
    {
        super.setBounds(textBounds(rectf));
    }

    @Override
    Path2 createPath(Rect3 rectf)
    {
        float left = rectf.getX();
        float top = rectf.getY();
        float width = rectf.getWidth();
        float height = rectf.getHeight();
        Point apointf[] = new Point[4];
        // Zoom 2 raises the bottom-left and 3 the bottom-right corner to 80% of the height, while
        // 1 lowers the top-left and 4 the top-right corner by 20%.
        switch(editorContext.zoom)
        {
        case 2: // '\002'
            apointf[0] = new Point(left, top);
            apointf[1] = new Point(left + width, top);
            apointf[2] = new Point(left + width, top + height);
            apointf[3] = new Point(left, top + height * 0.8F);
            break;

        case 3: // '\003'
            apointf[0] = new Point(left, top);
            apointf[1] = new Point(left + width, top);
            apointf[2] = new Point(left + width, top + height * 0.8F);
            apointf[3] = new Point(left, top + height);
            break;

        case 1: // '\001'
            apointf[0] = new Point(left, top + height * 0.2F);
            apointf[1] = new Point(left + width, top);
            apointf[2] = new Point(left + width, top + height);
            apointf[3] = new Point(left, top + height);
            break;

        case 4: // '\004'
            apointf[0] = new Point(left, top);
            apointf[1] = new Point(left + width, top + rectf.getHeight() * 0.2F);
            apointf[2] = new Point(left + width, top + height);
            apointf[3] = new Point(left, top + height);
            break;
        }
        Path2 graphicspath2 = new Path2();
        graphicspath2.addPolygon(apointf);
        return graphicspath2;
    }
}
