package app.layout;

import app.font.cff.DrawGroup;
import app.font.cff.FilledShape;
import app.font.cff.PlacedShape;

/**
 * A picture of a header or footer as one item of a PageWriter line: the image bytes, the part of
 * the picture that is shown (in points of the picture at its own size; an empty rectangle shows
 * all of it) and the size the shown part is drawn at, in points (the item's width and height).
 */
class HeaderPictureItem extends PaintOperation {

    private final byte[] imageData;

    private final Rect3 crop;

    HeaderPictureItem(ByteBuffer2 image, Rect3 crop, Size size) {
        this.imageData = image.toByteArray();
        this.crop = crop;
        this.width = size.getWidth();
        this.height = size.getHeight();
    }

    /**
     * Places the picture with its top left at loc. A cropped picture is drawn whole, scaled so the
     * shown part takes the item's size and moved so that part starts at loc, inside a group clipped
     * to the item's box.
     */
    @Override
    void paint(DrawGroup group, Point loc) {
        if (this.crop == null || this.crop.getWidth() <= 0 || this.crop.getHeight() <= 0) {
            group.add(new PlacedShape(new Point(loc.getX(), loc.getY()), new Size(this.width, this.height), this.imageData));
            return;
        }
        float sx = this.width / this.crop.getWidth();
        float sy = this.height / this.crop.getHeight();
        // The whole picture at its own size, in points at the screen resolution (as the crop was
        // measured).
        float fullWidth;
        float fullHeight;
        ConverterFactory converter = ConverterFactory.create(new ByteBuffer2(this.imageData));
        try {
            fullWidth = (float) app.font.cff.UnitConverter.pixelsToPointsAtDpi(converter.getWidth(), NumberUtil5.getScreenDpi());
            fullHeight = (float) app.font.cff.UnitConverter.pixelsToPointsAtDpi(converter.getHeight(), NumberUtil5.getScreenDpi());
        } finally {
            converter.close();
        }
        DrawGroup clipped = new DrawGroup();
        clipped.setClip(new FilledShape(new Rect3(loc.getX(), loc.getY(), this.width, this.height)));
        clipped.add(new PlacedShape(new Point(loc.getX() - this.crop.getLeft() * sx, loc.getY() - this.crop.getTop() * sy),
                new Size(fullWidth * sx, fullHeight * sy), this.imageData));
        group.add(clipped);
    }
}
