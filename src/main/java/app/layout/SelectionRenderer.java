package app.layout;

import app.font.cff.FillStyle;
import java.util.ArrayList;

///
/// `SelectionRenderer` paints a framed rectangle: four side faces shaded at
/// different levels around an inner face.
///

class SelectionRenderer extends BaseBorder
{
    /** The base's target under this renderer's name. */
    private final Canvas2 graphics;
    /** The base's originX under this renderer's name. */
    private final float initialX;
    /** The base's originY under this renderer's name. */
    private final float initialY;
    /** The base's shape under this renderer's name. */
    private final BorderStyle2 widget;

    ///
    /// Creates a new selection outline.
    ///

    SelectionRenderer(
        Canvas2 canvas,
        float x,
        float y,
        BorderStyle2 border )
    {
        super( canvas, x, y, border );
        this.graphics = this.target;
        this.initialX = this.originX;
        this.initialY = this.originY;
        this.widget = this.shape;
    }

    ///
    /// Paints this element onto the graphics at its current location.
    ///

    @Override
    void paint()
    {
        // The state is saved so that the stroke mode set here is undone by the restore at the end.
        GraphicsState state = graphics.saveState();
        graphics.setRenderMode( 0x04, true );

        float x = initialX;
        float y = initialY;
        float cx = widget.getRawBounds().getWidth();
        float cy = widget.getRawBounds().getHeight();
        FillStyle grad = ShapeTransformer.toFillStyle( widget.getSizer() );
        ArrayList values = widget.adjustments.values;
        // The thickness is scaled by the smaller side, so the inner rectangle never inverts when
        // the other side is much larger.
        float width = cx > cy ? cy : cx;

        // the frame thickness is a fraction of the smaller side
        float thickness = values.size() > 0 ? AngleMath.toFloat(
            ( (AdjustValue) values.get( 0 ) ).getValue() ) / 21600.0f : 0.125f;
        // E.g. a 100 by 60 box without a value gives 60 * 0.125 = 7.5. A converted value of 5400
        // gives 5400 / 21600 = 0.25, or 15.
        thickness = width * thickness;

        // create the points of the outer rectangle
        Point sp1 = new Point( x, y );
        Point sp2 = new Point( x + cx, y );
        Point sp3 = new Point( x + cx, y + cy );
        Point sp4 = new Point( x, y + cy );

        // create the points of the inner rectangle
        Point ep1 = new Point( x + thickness, y + thickness );
        Point ep2 = new Point(
            x + cx - thickness, y + thickness );
        Point ep3 = new Point(
            x + cx - thickness, y + cy - thickness );
        Point ep4 = new Point(
            x + thickness, y + cy - thickness );

        // create the top and right faces
        Point[] sp0 = { sp1, sp2, ep2, ep1 };
        // Each face runs from two outer corners to the matching two inner corners, in the same
        // winding, so adjoining faces share edges.
        Point[] ep0 = { sp2, sp3, ep3, ep2 };

        // create the bottom and left faces
        Point[] spr = { sp3, sp4, ep4, ep3 };
        Point[] epr = { sp4, sp1, ep1, ep4 };

        // create the inner face
        Point[] ip2 = { ep1, ep2, ep3, ep4 };

        // The face gradients span the outer box, and the inner face gets its own fill from the
        // inner quad.
        Rect3 bounds3 = new Rect3(
            x, y, cx, cy );
        Path2 bounds2 = new Path2();
        bounds2.addPolygon( ip2 );

        // create the shaded fills for the faces
        ImageResource ir1 = ShapeTransformer.createShadedPaint(
            widget.getTouchHandler(), bounds3, 0.60f, 0.00f );
        ImageResource ir2 = ShapeTransformer.createShadedPaint(
            widget.getTouchHandler(), bounds3, 0.80f, 0.00f );
        ImageResource ir3 = ShapeTransformer.createShadedPaint(
            widget.getTouchHandler(), bounds3, 1.00f, 0.00f );
        ImageResource ir4 = ShapeTransformer.createPaint(
            widget.getTouchHandler(), bounds2 );

        // fill the faces unless the fill is empty
        if ( !widget.getTouchHandler().isEmpty() )
        {
            // Top and left use the full 1.00 level, right 0.60 and bottom 0.80, which gives the
            // frame its raised look.
            graphics.fillPolygon( ir3, sp0 );
            graphics.fillPolygon( ir1, ep0 );
            graphics.fillPolygon( ir2, spr );
            graphics.fillPolygon( ir3, epr );

            // fill the inner face
            graphics.fillPolygon( ir4, ip2 );
        }

        // draw the faces unless the sizer is empty
        if ( !widget.getSizer().isEmpty() )
        {
            // The outline pass runs after the fills, so it is drawn on top of them.
            graphics.drawPolygon( grad, sp0 );
            graphics.drawPolygon( grad, ep0 );
            graphics.drawPolygon( grad, spr );
            graphics.drawPolygon( grad, epr );

            // draw the inner face
            graphics.drawPolygon( grad, ip2 );
        }

        // the bounds are those of the inner rectangle
        super.setBounds( new Rect3(
            ep1.getX(), ep1.getY(),
            ep2.getX() - ep1.getX(),
            ep4.getY() - ep1.getY() ) );

        graphics.restoreState( state );
    }
}
