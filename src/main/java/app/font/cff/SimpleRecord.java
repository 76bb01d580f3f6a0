package app.font.cff;

import app.core.Color2;
import app.layout.Point;
import app.layout.Rect3;
import app.layout.Size;

/**
 * The device context state of metafile playback: mapping mode, window origin and extent, the
 * selected pen, brush and font, colours and modes. update recomputes how logical coordinates map
 * to the viewport of the owning context.
 */
public class SimpleRecord {
    private final ProcessingContext owner;
    private int mapMode = 1;
    private Point origin = new Point(0, 0);
    private Size extent = new Size(1, 1);
    private int flags;
    private int backgroundMode = 2;
    private int polyFillMode = 1;
    private int rasterOperation = 13;
    private int textAlign;
    private Color2 backgroundColor = Color2.WHITE;
    private Color2 textColor = Color2.BLACK;
    private FontOperand pen = new FontOperand();
    private PathOperand brush = new PathOperand();
    private ArrayOperand font = new ArrayOperand();
    private float scaleX = 1;
    private float scaleY = 1;

    public SimpleRecord(ProcessingContext owner) {
        this.owner = owner;
    }

    /**
     * A copy for saving, sharing the selected objects.
     */
    public SimpleRecord copy() {
        SimpleRecord copy = new SimpleRecord(this.owner);
        copy.mapMode = this.mapMode;
        copy.origin = this.origin;
        copy.extent = this.extent;
        copy.flags = this.flags;
        copy.backgroundMode = this.backgroundMode;
        copy.polyFillMode = this.polyFillMode;
        copy.rasterOperation = this.rasterOperation;
        copy.textAlign = this.textAlign;
        copy.backgroundColor = this.backgroundColor;
        copy.textColor = this.textColor;
        copy.pen = this.pen;
        copy.brush = this.brush;
        copy.font = this.font;
        copy.scaleX = this.scaleX;
        copy.scaleY = this.scaleY;
        return copy;
    }

    /**
     * Recomputes the scale from logical units to the viewport. Anisotropic mode (8) scales each
     * axis by viewport extent over window extent, isotropic mode (7) by the smaller of the two,
     * the metric and English modes by their unit at 96 pixels per inch with y going up, and text
     * mode (1) keeps one unit per pixel.
     */
    public void update() {
        Size viewport = this.owner.getBounds().getSize();
        float sx = this.extent.getWidth() == 0 ? 1 : viewport.getWidth() / this.extent.getWidth();
        float sy = this.extent.getHeight() == 0 ? 1 : viewport.getHeight() / this.extent.getHeight();
        switch (this.mapMode) {
        case 8:
            this.scaleX = sx;
            this.scaleY = sy;
            break;
        case 7: {
            float scale = Math.min(Math.abs(sx), Math.abs(sy));
            this.scaleX = Math.signum(sx) * scale;
            this.scaleY = Math.signum(sy) * scale;
            break;
        }
        case 2:
            this.setUnit(96.0f / 254.0f);
            break;
        case 3:
            this.setUnit(96.0f / 2540.0f);
            break;
        case 4:
            this.setUnit(0.96f);
            break;
        case 5:
            this.setUnit(0.096f);
            break;
        case 6:
            this.setUnit(96.0f / 1440.0f);
            break;
        default:
            this.scaleX = 1;
            this.scaleY = 1;
            break;
        }
    }

    private void setUnit(float pixels) {
        this.scaleX = pixels;
        this.scaleY = -pixels;
    }

    /**
     * A logical point in viewport coordinates, after the last update.
     */
    public Point map(Point point) {
        Rect3 viewport = this.owner.getBounds();
        return new Point((point.getX() - this.origin.getX()) * this.scaleX + viewport.getX(),
                (point.getY() - this.origin.getY()) * this.scaleY + viewport.getY());
    }

    /**
     * Makes the pen, brush or font at index of the object table current; other objects and empty
     * slots change nothing.
     */
    public void selectObject(long index) {
        OffsetEntry entry = this.owner.getObjectTable().get(index);
        if (entry instanceof ArrayOperand) {
            this.font = (ArrayOperand) entry;
        } else if (entry instanceof PathOperand) {
            this.brush = (PathOperand) entry;
        } else if (entry instanceof FontOperand) {
            this.pen = (FontOperand) entry;
        }
    }

    /**
     * The window: its origin and extent in logical units.
     */
    public Rect3 getBounds() {
        return new Rect3(this.origin.getX(), this.origin.getY(), this.extent.getWidth(), this.extent.getHeight());
    }

    public void setOrigin(Point origin) {
        this.origin = origin;
    }

    public void setExtent(Size extent) {
        this.extent = extent;
    }

    public int getMapMode() {
        return this.mapMode;
    }

    public void setMapMode(int mapMode) {
        this.mapMode = mapMode;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * 1 transparent, 2 opaque.
     */
    public int getBackgroundMode() {
        return this.backgroundMode;
    }

    public void setBackgroundMode(int backgroundMode) {
        this.backgroundMode = backgroundMode;
    }

    /**
     * 1 alternate, 2 winding.
     */
    public int getPolyFillMode() {
        return this.polyFillMode;
    }

    public void setPolyFillMode(int polyFillMode) {
        this.polyFillMode = polyFillMode;
    }

    public int getRasterOperation() {
        return this.rasterOperation;
    }

    public void setRasterOperation(int rasterOperation) {
        this.rasterOperation = rasterOperation;
    }

    public int getTextAlign() {
        return this.textAlign;
    }

    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }

    public Color2 getBackgroundColor() {
        return this.backgroundColor;
    }

    public void setBackgroundColor(Color2 backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Color2 getTextColor() {
        return this.textColor;
    }

    public void setTextColor(Color2 textColor) {
        this.textColor = textColor;
    }

    public FontOperand getPen() {
        return this.pen;
    }

    public PathOperand getBrush() {
        return this.brush;
    }

    public ArrayOperand getFont() {
        return this.font;
    }
}
