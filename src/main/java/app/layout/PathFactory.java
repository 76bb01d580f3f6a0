package app.layout;

import app.font.cff.FillStyle;

/**
 * Makes the pens and brushes a shape renderer draws with from the shape's outline format
 * (ShapeLayout.getBorderInfo) and fill format (ShapeLayout.getFillInfo).
 */
final class PathFactory {

    private PathFactory() {
    }

    /**
     * The pen of an outline format: its colour and width in pixels, its line cap and its dash
     * style (0 solid; 1 to 4 the preset dash patterns, which the pen numbers the same way; other
     * codes draw solid).
     */
    static FillStyle createStroke(RenderOptions2 outline) {
        FillStyle pen = new FillStyle(outline.getFormat(), outline.getLineWidth());
        pen.setCap(outline.getCapStyle());
        int style = outline.getLineStyle();
        pen.setDashMode(style >= 1 && style <= 4 ? style : 0);
        return pen;
    }

    /**
     * The brush of a fill format for the area of path: the picture or gradient fill when the
     * format has one (solid fills get the format's colour through the pen they are given), else
     * the format's colour.
     */
    static ImageResource createFill(RenderOptions2 fill, Path2 path) {
        if (fill.hasLayoutInfo()) {
            return fill.getLayoutInfo().renderFill(path, new FillStyle(fill.getFormat()), false, 1f);
        }
        return new ColorFill(fill.getFormat());
    }
}
