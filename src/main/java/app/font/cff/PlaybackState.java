package app.font.cff;

import app.core.Color2;
import app.layout.Point;
import app.layout.Size;
import app.layout.Transform;

import java.util.Map;

/**
 * The device context of enhanced metafile playback: the mapping from logical to device units
 * (world transform, map mode, window and viewport), the selected pen, brush and font, the colours
 * and modes, and the character widths of the text being drawn.
 */
public class PlaybackState {
    private final Map<Long, EmfObject> objects;
    private float pixelsPerMmX = 96f / 25.4f;
    private float pixelsPerMmY = 96f / 25.4f;

    private int mapMode = 1;
    private Point windowOrigin = new Point(0, 0);
    private Size windowSize = new Size(1, 1);
    private Point viewportOrigin = new Point(0, 0);
    private Size viewportSize = new Size(1, 1);
    private Transform worldTransform = new Transform();
    private Transform scaling = new Transform();
    private Transform pointTransform = new Transform();

    private int backgroundMode = 2;
    private int polyFillMode = 1;
    private int rop2 = 13;
    private int stretchMode = 1;
    private int textAlign;
    private int icmMode;
    private Color2 textColor = Color2.BLACK;
    private Color2 background = Color2.WHITE;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private long[] charWidths;

    private PenObject pen = new PenObject(0, Color2.BLACK);
    private BrushObject brush = new BrushObject(0, Color2.WHITE);
    private FontObject font = new FontObject("Arial", -12);
    private PaletteObject palette;

    public PlaybackState(Map<Long, EmfObject> objects) {
        this.objects = objects;
    }

    /**
     * A copy for SaveDC; the selected objects are shared, the transforms copied.
     */
    public PlaybackState copy() {
        PlaybackState c = new PlaybackState(this.objects);
        c.pixelsPerMmX = this.pixelsPerMmX;
        c.pixelsPerMmY = this.pixelsPerMmY;
        c.mapMode = this.mapMode;
        c.windowOrigin = this.windowOrigin;
        c.windowSize = this.windowSize;
        c.viewportOrigin = this.viewportOrigin;
        c.viewportSize = this.viewportSize;
        c.worldTransform = copyOf(this.worldTransform);
        c.scaling = copyOf(this.scaling);
        c.pointTransform = copyOf(this.pointTransform);
        c.backgroundMode = this.backgroundMode;
        c.polyFillMode = this.polyFillMode;
        c.rop2 = this.rop2;
        c.stretchMode = this.stretchMode;
        c.textAlign = this.textAlign;
        c.icmMode = this.icmMode;
        c.textColor = this.textColor;
        c.background = this.background;
        c.scaleX = this.scaleX;
        c.scaleY = this.scaleY;
        c.charWidths = this.charWidths;
        c.pen = this.pen;
        c.brush = this.brush;
        c.font = this.font;
        c.palette = this.palette;
        return c;
    }

    static Transform copyOf(Transform t) {
        float[] e = t.getElements();
        return new Transform(e[0], e[1], e[2], e[3], e[4], e[5]);
    }

    /**
     * The resolution of the reference device, from the metafile header: its size in pixels and in
     * millimetres.
     */
    public void setDeviceResolution(Size pixels, Size millimetres) {
        if (pixels.getWidth() > 0 && millimetres.getWidth() > 0) {
            this.pixelsPerMmX = pixels.getWidth() / millimetres.getWidth();
        }
        if (pixels.getHeight() > 0 && millimetres.getHeight() > 0) {
            this.pixelsPerMmY = pixels.getHeight() / millimetres.getHeight();
        }
        this.recalculate();
    }

    /**
     * Recomputes the logical to device transform: the world transform, then the window origin
     * moved to 0, scaled by the map mode (1 text: one unit a pixel; 2-6 metric and English units,
     * y up; 7 isotropic and 8 anisotropic: viewport extent over window extent), the extra scaling
     * of ScaleWindowExtEx, then moved to the viewport origin.
     */
    public void recalculate() {
        float sx;
        float sy;
        switch (this.mapMode) {
        case 2:
            sx = this.pixelsPerMmX * 0.1f;
            sy = -this.pixelsPerMmY * 0.1f;
            break;
        case 3:
            sx = this.pixelsPerMmX * 0.01f;
            sy = -this.pixelsPerMmY * 0.01f;
            break;
        case 4:
            sx = this.pixelsPerMmX * 0.254f;
            sy = -this.pixelsPerMmY * 0.254f;
            break;
        case 5:
            sx = this.pixelsPerMmX * 0.0254f;
            sy = -this.pixelsPerMmY * 0.0254f;
            break;
        case 6:
            sx = this.pixelsPerMmX * 25.4f / 1440f;
            sy = -this.pixelsPerMmY * 25.4f / 1440f;
            break;
        case 7:
        case 8:
            sx = this.windowSize.getWidth() == 0 ? 1f : this.viewportSize.getWidth() / this.windowSize.getWidth();
            sy = this.windowSize.getHeight() == 0 ? 1f : this.viewportSize.getHeight() / this.windowSize.getHeight();
            if (this.mapMode == 7) {
                float s = Math.min(Math.abs(sx), Math.abs(sy));
                sx = Math.signum(sx) * s;
                sy = Math.signum(sy) * s;
            }
            break;
        default:
            sx = 1f;
            sy = 1f;
            break;
        }
        Transform t = copyOf(this.worldTransform);
        t.multiply(new Transform(1f, 0f, 0f, 1f, -this.windowOrigin.getX(), -this.windowOrigin.getY()), 1);
        t.multiply(new Transform(sx, 0f, 0f, sy, 0f, 0f), 1);
        t.multiply(this.scaling, 1);
        t.multiply(new Transform(1f, 0f, 0f, 1f, this.viewportOrigin.getX(), this.viewportOrigin.getY()), 1);
        this.pointTransform = t;
    }

    /**
     * The transform from logical to device units as of the last recalculate.
     */
    public Transform pointTransform() {
        return this.pointTransform;
    }

    /**
     * The extra scaling ScaleWindowExtEx adds (identity until then); changes to it count from the
     * next recalculate.
     */
    public Transform scalingTransform() {
        return this.scaling;
    }

    public void setWorldTransform(Transform transform) {
        this.worldTransform = copyOf(transform);
        this.recalculate();
    }

    /**
     * ModifyWorldTransform: mode 1 resets to identity, 2 applies transform before the current one,
     * 3 after it, 4 replaces it.
     */
    public void modifyWorldTransform(Transform transform, int mode) {
        switch (mode) {
        case 1:
            this.worldTransform = new Transform();
            break;
        case 2:
            this.worldTransform.multiply(transform, 0);
            break;
        case 3:
            this.worldTransform.multiply(transform, 1);
            break;
        case 4:
            this.worldTransform = copyOf(transform);
            break;
        default:
            return;
        }
        this.recalculate();
    }

    public void setWindowOrigin(Point origin) {
        this.windowOrigin = origin;
    }

    public void setWindowSize(Size size) {
        this.windowSize = size;
    }

    public void setViewportOrigin(Point origin) {
        this.viewportOrigin = origin;
    }

    public void setViewportSize(Size size) {
        this.viewportSize = size;
    }

    /**
     * The viewport: origin and extent in device units.
     */
    public Viewport viewport() {
        return new Viewport(this.viewportOrigin, this.viewportSize);
    }

    /**
     * SetMapMode (1 text ... 8 anisotropic).
     */
    public void setMapMode(int mapMode) {
        this.mapMode = mapMode;
    }

    public int getMapMode() {
        return this.mapMode;
    }

    /**
     * SetBkMode: 1 transparent, 2 opaque.
     */
    public void setBackgroundMode(int backgroundMode) {
        this.backgroundMode = backgroundMode;
    }

    public int getBackgroundMode() {
        return this.backgroundMode;
    }

    /**
     * SetPolyFillMode: 1 alternate, 2 winding.
     */
    public void setPolyFillMode(int polyFillMode) {
        this.polyFillMode = polyFillMode;
    }

    /**
     * The fill rule of the drawing for the poly fill mode: 0 even-odd, 1 non-zero.
     */
    public int getFillRule() {
        return this.polyFillMode == 2 ? 1 : 0;
    }

    /**
     * SetROP2: the mix of the pen with the background (13 copies the pen).
     */
    public void setRop2(int rop2) {
        this.rop2 = rop2;
    }

    public int getRop2() {
        return this.rop2;
    }

    /**
     * SetStretchBltMode.
     */
    public void setStretchMode(int stretchMode) {
        this.stretchMode = stretchMode;
    }

    /**
     * SetTextAlign: bit 0 update the current position, bits 1-2 horizontal (0 left, 2 right, 6
     * centre), bits 3-4 vertical (0 top, 8 bottom, 24 base line).
     */
    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }

    public int getTextAlign() {
        return this.textAlign;
    }

    /**
     * SetICMMode.
     */
    public void setIcmMode(int icmMode) {
        this.icmMode = icmMode;
    }

    /**
     * SetTextColor.
     */
    public void setTextColor(Color2 color) {
        this.textColor = color;
    }

    public Color2 textColor() {
        return this.textColor;
    }

    /**
     * SetBkColor.
     */
    public void setBackgroundColor(Color2 color) {
        this.background = color;
    }

    public Color2 backgroundColor() {
        return this.background;
    }

    /**
     * The horizontal and vertical scale of text drawn in the compatible graphics mode.
     */
    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    /**
     * The advance of each character of the text being drawn, in logical units, or null when the
     * font's own advances apply.
     */
    public void setCharWidths(long[] charWidths) {
        this.charWidths = charWidths;
    }

    public long[] getCharWidths() {
        return this.charWidths;
    }

    /**
     * SelectObject: a stock object (bit 31 set) or an object of the table becomes current. An
     * empty slot changes nothing.
     */
    public void selectObject(long index) {
        if ((index & 0x80000000L) != 0) {
            this.selectStockObject((int) (index & 0x7FFFFFFFL));
            return;
        }
        EmfObject object = this.objects.get(index);
        if (object instanceof PenObject) {
            this.pen = (PenObject) object;
        } else if (object instanceof BrushObject) {
            this.brush = (BrushObject) object;
        } else if (object instanceof FontObject) {
            this.font = (FontObject) object;
        } else if (object instanceof PaletteObject) {
            this.palette = (PaletteObject) object;
        }
    }

    private void selectStockObject(int stock) {
        switch (stock) {
        case 0:
            this.brush = new BrushObject(0, Color2.WHITE);
            break;
        case 1:
            this.brush = new BrushObject(0, Color2.argb(255, 192, 192, 192));
            break;
        case 2:
            this.brush = new BrushObject(0, Color2.argb(255, 128, 128, 128));
            break;
        case 3:
            this.brush = new BrushObject(0, Color2.argb(255, 64, 64, 64));
            break;
        case 4:
            this.brush = new BrushObject(0, Color2.BLACK);
            break;
        case 5:
            this.brush = new BrushObject(1, Color2.BLACK);
            break;
        case 6:
            this.pen = new PenObject(0, Color2.WHITE);
            break;
        case 7:
            this.pen = new PenObject(0, Color2.BLACK);
            break;
        case 8:
            this.pen = new PenObject(5, Color2.BLACK);
            break;
        case 10:
        case 11:
        case 16:
            this.font = new FontObject("Courier New", -13);
            break;
        case 12:
        case 13:
        case 14:
        case 17:
            this.font = new FontObject("Arial", -13);
            break;
        default:
            break;
        }
    }

    public PenObject pen() {
        return this.pen;
    }

    public BrushObject brush() {
        return this.brush;
    }

    public FontObject currentFont() {
        return this.font;
    }

    public PaletteObject palette() {
        return this.palette;
    }
}
