package app.layout;


// Referenced classes of package office.calc.model:
//            ShapeBase, Canvas2, BorderStyle2

class ShapeBox extends BaseBorder
{
    /** The base's shape under this renderer's name. */
    private final BorderStyle2 editorContext;


    ShapeBox(Canvas2 drawtarget, float f, float f1, BorderStyle2 borderstyle2)
    {
        super(drawtarget, f, f1, borderstyle2);
        this.editorContext = this.shape;
    }

    /**
     * Every shape keeps 80% of the height. Orientations 1 and 4 also move down by the cut 20%.
     * Example: y 10 and height 50 give y 20 and height 40 there, and y 10 and height 40 otherwise.
     */
    private Rect3 textBounds(Rect3 rectf)
    {
        float f = rectf.getX();
        float f1 = rectf.getY();
        if(editorContext.zoom == 1 || editorContext.zoom == 4)
        {
            f = rectf.getX();
            f1 = rectf.getY() + rectf.getHeight() * 0.2F;
        }
        return new Rect3(f, f1, rectf.getWidth(), rectf.getHeight() * 0.8F);
    }

    @Override
    void setBounds(Rect3 rectf)
    {
        super.setBounds(textBounds(rectf));
    }

    @Override
    Path2 createPath(Rect3 rectf)
    {
        float f = rectf.getX();
        float f1 = rectf.getY();
        float f2 = rectf.getWidth();
        float f3 = rectf.getHeight();
        Point apointf[] = new Point[4];
        switch(editorContext.zoom)
        {
        case 2: // '\002'
            apointf[0] = new Point(f, f1);
            apointf[1] = new Point(f + f2, f1);
            apointf[2] = new Point(f + f2, f1 + f3);
            apointf[3] = new Point(f, f1 + f3 * 0.8F);
            break;

        case 3: // '\003'
            apointf[0] = new Point(f, f1);
            apointf[1] = new Point(f + f2, f1);
            apointf[2] = new Point(f + f2, f1 + f3 * 0.8F);
            apointf[3] = new Point(f, f1 + f3);
            break;

        case 1: // '\001'
            apointf[0] = new Point(f, f1 + f3 * 0.2F);
            apointf[1] = new Point(f + f2, f1);
            apointf[2] = new Point(f + f2, f1 + f3);
            apointf[3] = new Point(f, f1 + f3);
            break;

        case 4: // '\004'
            apointf[0] = new Point(f, f1);
            apointf[1] = new Point(f + f2, f1 + rectf.getHeight() * 0.2F);
            apointf[2] = new Point(f + f2, f1 + f3);
            apointf[3] = new Point(f, f1 + f3);
            break;
        }
        Path2 graphicspath2 = new Path2();
        graphicspath2.addPolygon(apointf);
        return graphicspath2;
    }
}
