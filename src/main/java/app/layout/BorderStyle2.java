/*
 * Models one laid-out drawable item: it stores position, size, rotation, a kind code and, for kind
 * 30, an item type code, and turns them into a bounds rectangle and a paint call. updateBounds and
 * updateCachedBounds each choose a rectangle formula per kind (and per item type for kind 30),
 * starting from the raw position-and-size rectangle and then widening or insetting it by the
 * sizer's stroke width or delegating to BoundsUtils and ShapeFactory. paint computes bounds on
 * first use, optionally shifts the item through recenter, then dispatches on the same codes to a
 * BoundsUtils drawing routine. Kind 0 instead paints its subItems, drawing those that have their
 * own layer from a rendered bitmap. refresh ties these steps together for the canvas given to
 * setPainter.
 */
package app.layout;

import app.core.Color2;

import app.layout.ConverterFactory;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Layoutable through setPainter, getPainter, setSelected, isSelected, setFocused and
 * refresh; everything else here is plain state read by the bounds and paint switches or by
 * BoundsUtils through the package-private getters.
 */
class BorderStyle2 implements Layoutable {

    /**
     * Drawing bounds produced by updateBounds. It is null until the first getBounds, hasSize or
     * paint call, and recenter writes to it directly only after getBounds has guaranteed it is
     * filled.
     */
    private Rect3 bounds;
    /**
     * Second-level code consulted only when kind is 30, in both bounds updates and in paint;
     * changing it through setItemType does not clear the shared bounds flag.
     */
    private int itemType;
    private int offsetX;
    private int offsetY;
    private int alignment;
    private int extent;
    private float scaleX;
    private float scaleY;
    /**
     * Canvas used by refresh. It stays null until setPainter is called, and refresh hands it to
     * paint without a check.
     */
    private Canvas2 painter;
    private float width;
    private float height;
    boolean dirty;
    private float posX;
    private float posY;
    private ChildList childList;
    private boolean clipping;
    private boolean locked;
    private int zIndex;
    private int depth;
    private int layer;

    /**
     * Degrees, kept by setRotation in the range 0 to 360 inclusive for values set through it. Most
     * bounds cases treat 0 and 180 as unrotated and every other angle, including 360, as rotated.
     */
    private int rotation = 0;

    private TouchHandler touchHandler = null;
    /**
     * Created in the constructor and never replaced, so the bounds code and adjustBounds read its
     * stroke width without a null check.
     */
    private Sizer sizer = null;

    private DrawingFont strokeStyle = ShapeFactory.DEFAULT_STROKE_STYLE;

    private Color2 style = Color2.TRANSPARENT;

    private int border = 7;
    private int margin = 9;
    private int padding = 0;
    private int spacing = 2;

    private boolean enabled = true;

    private StyleProperties animator = null;
    private SelectionRegion transition = null;

    /** The adjust values of a preset shape (kind 30), read by the preset renderers; empty for the defaults. */
    final AdjustmentList adjustments = new AdjustmentList();

    private AppearanceStyle effect = new AppearanceStyle();

    private String label = "";
    Point layoutRendererA;
    Point layoutRendererB;
    private ArrayList children = new ArrayList();
    private int index = 0;
    private List ports = new ArrayList();
    private List listeners = new ArrayList();
    private String name = "";
    private int count = 0;
    /**
     * Passed to ShapeFactory.rotateRenderedBounds when a kind 30 item of type 13 is rotated.
     */
    int zoom = 1;
    /**
     * Children painted by a kind 0 item, in list order. Each entry is cast to BorderStyle2 in
     * paint, so an element of any other type fails with a ClassCastException there.
     */
    ArrayList subItems = new ArrayList();
    boolean visible = false;
    /**
     * When set, a parent of kind 0 draws this item from bitmapLayer's rendered image instead of
     * calling its paint, so bitmapLayer must then be non-null.
     */
    boolean hasOwnLayer = false;
    boolean cached = false;
    ChartModel bitmapLayer = null;
    /**
     * Read by kind 0 painting, measureWidth, measureHeight, getModelWidth and getModelHeight, none
     * of which check it for null.
     */
    SheetContext model = null;
    /**
     * Result of updateCachedBounds. Because the validity flag is shared, it keeps this initial
     * zero rectangle if updateBounds ran first.
     */
    Rect3 cachedBounds = new Rect3(0, 0, 0, 0);
    /**
     * One flag guards both bounds and cachedBounds. updateBounds and updateCachedBounds each set
     * it, and nothing in this class sets it back to false. Once either has run, getCachedBounds,
     * ensureCachedBounds and paint skip recomputation, and getBounds does too once bounds is set,
     * so later changes to position, size, rotation, kind, label or stroke do not reach the stored
     * rectangles.
     */
    private boolean boundsValid = false;
    /**
     * Handed to rotateRenderedBounds for rotated item type 13 together with zoom.
     */
    Renderer renderer = null;
    
    private boolean selected = false;
    private boolean focused = false;
    /**
     * Top-level code fixed by the constructor; there is no setter, so it selects the bounds
     * formula and the drawing routine for the item's whole life.
     */
    private int kind;

    public BorderStyle2(int kind) {
        // Delegates with a null owner.
        this(null, kind);
    }

    public BorderStyle2(Owner owner, int kind) {
        // results are not kept
        Point.create();
        Point.create();
        Point.create();
        // kind is assigned before the touch handler and sizer are built, so both already see the
        // final kind when they receive this instance.
        this.kind = kind;
        this.touchHandler = new TouchHandler(this);
        this.sizer = new Sizer(this);
    }

    // Computes the drawing bounds for the current kind and item type.
    private void updateBounds() {
        // Starts from a fresh raw rectangle, so kinds with no case below (for example 9, 14, 16 or
        // 17) end with bounds equal to position and size.
        bounds = getRawBounds();
        switch (getKind()) {
            case 0:
                // Grows the raw size by the stroke width, then lets adjustBounds inset it.
                // Example: position 10,20, size 100 by 50 and stroke 2 give a 102 by 52 rectangle
                // at 10,20, which adjustBounds insets by 1 on each axis because the stroke exceeds
                // 1.
                bounds = new Rect3(getRawBounds().getX(), getRawBounds().getY(), getRawBounds().getWidth() + sizer.getStrokeWidth(), getRawBounds().getHeight() + sizer.getStrokeWidth());
                bounds = adjustBounds(bounds);
                break;
            case 1:
                bounds = BoundsUtils.shapeBounds(this);
                // small vertical offset depending on the rotation
                int deg = this.getRotation();
                // Example: rotation 0 or 270 adds 0.001 to y, 90 or 180 subtracts 0.001, and any
                // other angle such as 45 or 360 leaves y as BoundsUtils returned it.
                if (deg == 270 || deg == 0) {
                    bounds.setY(bounds.getY() + 0.001f);
                } else if (deg == 180 || deg == 90) {
                    bounds.setY(bounds.getY() - 0.001f);
                }
                break;
            case 2:
                bounds = new Rect3(getRawBounds().getX(), getRawBounds().getY(), getRawBounds().getWidth(), getRawBounds().getHeight());
                // The rotated box is used only for angles other than 0 and 180 and only while the
                // item is unselected; a selected item keeps the unrotated raw rectangle before
                // adjustBounds.
                if (getRotation() != 0 && getRotation() != 180 && !isSelected()) {
                    bounds = ShapeFactory.rotateBounds(getRawBounds(), getRotation());
                }
                bounds = adjustBounds(bounds);
                break;
            case 3:
            case 6:
            case 11:
            case 12:
            case 24:
                // These kinds take the raw rectangle through adjustBounds with no growth by the
                // stroke width first.
                bounds = adjustBounds(bounds);
                break;
            case 7:
            case 18:
            case 20:
                bounds = new Rect3(getRawBounds().getX(), getRawBounds().getY(), getRawBounds().getWidth() + sizer.getStrokeWidth(), getRawBounds().getHeight() + sizer.getStrokeWidth());
                // Unlike kind 0, these kinds always pass a fixed 0.5 to inset, whatever the stroke
                // width, after growing by the stroke.
                bounds.inset(0.5f, 0.5f);
                break;
            case 8:
                bounds = new Rect3(getRawBounds().getX(), getRawBounds().getY(), getRawBounds().getWidth(), getRawBounds().getHeight());
                if (getRotation() != 0 && getRotation() != 180 && !isSelected()) {
                    bounds = ShapeFactory.rotateBounds(getRawBounds(), getRotation());
                }
                // The half-stroke inset is applied in both branches, so a rotated box is inset the
                // same amount as the plain one. Example: stroke 3 passes 1.5 on each axis.
                bounds.inset(sizer.getStrokeWidth() / 2.0f, sizer.getStrokeWidth() / 2.0f);
                break;
            case 19:
                // A non-empty label reserves 12 units: after the inset, y is reduced by 6 and the
                // height grows by 6. With an empty label both adjustments are zero and the
                // rectangle matches kinds 7, 18 and 20.
                float labelHeight = StringUtil.isEmpty(getLabel()) ? 0 : 12;
                bounds = new Rect3(getRawBounds().getX(), getRawBounds().getY(), getRawBounds().getWidth() + sizer.getStrokeWidth(), getRawBounds().getHeight() + sizer.getStrokeWidth());
                bounds.inset(0.5f, 0.5f);
                bounds.setY(bounds.getY() - labelHeight / 2);
                bounds.setHeight(bounds.getHeight() + labelHeight / 2);
                break;
            case 25:
                // updateBounds passes false here and updateCachedBounds passes true; the same
                // split applies to groupBounds for item types 61 to 63.
                bounds = BoundsUtils.compositeBounds(this, false);
                break;
            case 30:
                // Item types without a case fall to the default branch, which grows by the stroke
                // and insets by half of it.
                switch (getItemType()) {
                    case 13:
                        bounds = new Rect3(getRawBounds().getX(), getRawBounds().getY(), getRawBounds().getWidth(), getRawBounds().getHeight());
                        // This test treats a negative rotation as unrotated, unlike the != 0 test
                        // used by kinds 2 and 8; values set through setRotation are never
                        // negative, so both tests agree for them.
                        if (getRotation() > 0 && getRotation() != 180) {
                            bounds = ShapeFactory.rotateRenderedBounds(getRawBounds(), this.renderer, zoom, getRotation());
                        }
                        bounds.inset(sizer.getStrokeWidth() / 2.0f, sizer.getStrokeWidth() / 2.0f);
                        break;
                    case 32:
                        bounds = BoundsUtils.shapeBounds(this);
                        break;
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                        // Unrotated items (0, 180 or negative) use the horizontal helper, anything
                        // else the shared rotated helper; item types 37 to 40 below do the same
                        // with the vertical helper.
                        bounds = getRotation() <= 0 || getRotation() == 180 ?
                                BoundsUtils.horizontalBounds(this) :
                                BoundsUtils.rotatedBounds(this);
                        break;
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                        bounds = getRotation() <= 0 || getRotation() == 180 ?
                                BoundsUtils.verticalBounds(this) :
                                BoundsUtils.rotatedBounds(this);
                        break;
                    case 61:
                    case 62:
                    case 63:
                        bounds = BoundsUtils.groupBounds(this, false);
                        break;
                    case 66:
                    case 67:
                    case 68:
                        // These item types grow by the stroke width with no inset afterwards.
                        bounds = new Rect3(getRawBounds().getX(), getRawBounds().getY(), getRawBounds().getWidth() + sizer.getStrokeWidth(), getRawBounds().getHeight() + sizer.getStrokeWidth());
                        break;
                    case 87:
                        bounds = new Rect3(getRawBounds().getX(), getRawBounds().getY(), getRawBounds().getWidth(), getRawBounds().getHeight());
                        // For item type 87 the full-stroke inset applies only to the unrotated
                        // rectangle; a rotated box is kept exactly as ShapeFactory returns it.
                        if (getRotation() > 0 && getRotation() != 180) {
                            bounds = ShapeFactory.rotateBounds(getRawBounds(),
                                    getRotation());
                        } else {
                            bounds.inset(sizer.getStrokeWidth(), sizer.getStrokeWidth());
                        }
                        break;
                    case 136:
                        // Item type 136 gets no stroke adjustment in either branch.
                        bounds = new Rect3(getRawBounds().getX(), getRawBounds().getY(), getRawBounds().getWidth(), getRawBounds().getHeight());
                        if (getRotation() > 0 && getRotation() != 180) {
                            bounds = ShapeFactory.rotateBounds(getRawBounds(),
                                    getRotation());
                        }
                        break;
                    case 180:
                        bounds = BoundsUtils.customBounds(this);
                        break;
                    default:
                        // Example: size 100 by 50 with stroke 4 becomes 104 by 54, then inset is
                        // given 2 on each axis. updateCachedBounds uses adjustBounds in this
                        // branch instead.
                        bounds = new Rect3(getRawBounds().getX(), getRawBounds().getY(), getRawBounds().getWidth() + sizer.getStrokeWidth(), getRawBounds().getHeight() + sizer.getStrokeWidth());
                        bounds.inset(sizer.getStrokeWidth() / 2.0f, sizer.getStrokeWidth() / 2.0f);
                        break;
                }
                break;
            default:
                break;
        }
        // Set even for kinds with no case, so the raw rectangle from the first line is kept as the
        // final bounds in that case.
        boundsValid = true;
    }

    private void recenter() {
        // Shifts position and bounds together by the offset between the position and the bounds
        // origin. Example: posX 10 with bounds x 9 gives dx 1, so posX becomes 11 and bounds x
        // becomes 10; the gap between them stays 1 after the call.
        float dx = getPosX() - getBounds().getX();
        float dy = getPosY() - getBounds().getY();
        setPosX(getPosX() + dx);
        setPosY(getPosY() + dy);
        // Writes to the field directly; the getBounds calls above have already filled it, so it is
        // not null here.
        bounds.setX(bounds.getX() + dx);
        bounds.setY(bounds.getY() + dy);
    }

    // Computes the cached bounds for the current kind and item type.
    private void updateCachedBounds() {
        // Mirrors updateBounds with these differences: kind 0 insets by half the stroke instead of
        // calling adjustBounds, kind 1 has no 0.001 nudge, kinds 25 and item types 61 to 63 pass
        // true to BoundsUtils, and the default item type uses adjustBounds instead of a
        // half-stroke inset.
        cachedBounds = getRawBounds();
        switch (getKind()) {
            case 0:
                cachedBounds = new Rect3(getRawBounds().getX(), getRawBounds().getY(), getRawBounds().getWidth() + sizer.getStrokeWidth(), getRawBounds().getHeight() + sizer.getStrokeWidth());
                // Example: size 100 by 50 with stroke 2 becomes 102 by 52, then inset is given 1
                // on each axis regardless of whether the sizer is empty.
                cachedBounds.inset(sizer.getStrokeWidth() / 2.0f, sizer.getStrokeWidth() / 2.0f);
                break;
            case 1:
                cachedBounds = BoundsUtils.shapeBounds(this);
                break;
            case 2:
                cachedBounds = new Rect3(getRawBounds().getX(), getRawBounds().getY(), getRawBounds().getWidth(), getRawBounds().getHeight());
                if (getRotation() != 0 && getRotation() != 180 && !isSelected()) {
                    cachedBounds = ShapeFactory.rotateBounds(getRawBounds(), getRotation());
                }
                cachedBounds = adjustBounds(cachedBounds);
                break;
            case 3:
            case 6:
            case 11:
            case 12:
            case 24:
                cachedBounds = adjustBounds(cachedBounds);
                break;
            case 7:
            case 18:
            case 20:
                cachedBounds = new Rect3(getRawBounds().getX(), getRawBounds().getY(), getRawBounds().getWidth() + sizer.getStrokeWidth(), getRawBounds().getHeight() + sizer.getStrokeWidth());
                cachedBounds.inset(0.5f, 0.5f);
                break;
            case 8:
                cachedBounds = new Rect3(getRawBounds().getX(), getRawBounds().getY(), getRawBounds().getWidth(), getRawBounds().getHeight());
                if (getRotation() != 0 && getRotation() != 180 && !isSelected()) {
                    cachedBounds = ShapeFactory.rotateBounds(getRawBounds(), getRotation());
                }
                cachedBounds.inset(sizer.getStrokeWidth() / 2.0f, sizer.getStrokeWidth() / 2.0f);
                break;
            case 19:
                float labelHeight = StringUtil.isEmpty(getLabel()) ? 0 : 12;
                cachedBounds = new Rect3(getRawBounds().getX(), getRawBounds().getY(), getRawBounds().getWidth() + sizer.getStrokeWidth(), getRawBounds().getHeight() + sizer.getStrokeWidth());
                cachedBounds.inset(0.5f, 0.5f);
                cachedBounds.setY(cachedBounds.getY() - labelHeight / 2);
                cachedBounds.setHeight(cachedBounds.getHeight() + labelHeight / 2);
                break;
            case 25:
                cachedBounds = BoundsUtils.compositeBounds(this, true);
                break;
            case 30:
                switch (getItemType()) {
                    case 13:
                        cachedBounds = new Rect3(getRawBounds().getX(), getRawBounds().getY(), getRawBounds().getWidth(), getRawBounds().getHeight());
                        if (getRotation() > 0 && getRotation() != 180) {
                            cachedBounds = ShapeFactory.rotateRenderedBounds(getRawBounds(), this.renderer, zoom, getRotation());
                        }
                        cachedBounds.inset(sizer.getStrokeWidth() / 2.0f, sizer.getStrokeWidth() / 2.0f);
                        break;
                    case 32:
                        cachedBounds = BoundsUtils.shapeBounds(this);
                        break;
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                        cachedBounds = getRotation() <= 0 || getRotation() == 180 ?
                                BoundsUtils.horizontalBounds(this) :
                                BoundsUtils.rotatedBounds(this);
                        break;
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                        cachedBounds = getRotation() <= 0 || getRotation() == 180 ?
                                BoundsUtils.verticalBounds(this) :
                                BoundsUtils.rotatedBounds(this);
                        break;
                    case 61:
                    case 62:
                    case 63:
                        cachedBounds = BoundsUtils.groupBounds(this, true);
                        break;
                    case 66:
                    case 67:
                    case 68:
                        cachedBounds = new Rect3(getRawBounds().getX(), getRawBounds().getY(), getRawBounds().getWidth() + sizer.getStrokeWidth(), getRawBounds().getHeight() + sizer.getStrokeWidth());
                        break;
                    case 87:
                        cachedBounds = new Rect3(getRawBounds().getX(), getRawBounds().getY(), getRawBounds().getWidth(), getRawBounds().getHeight());
                        if (getRotation() > 0 && getRotation() != 180) {
                            cachedBounds = ShapeFactory.rotateBounds(getRawBounds(),
                                    getRotation());
                        } else {
                            cachedBounds.inset(sizer.getStrokeWidth(), sizer.getStrokeWidth());
                        }
                        break;
                    case 136:
                        cachedBounds = new Rect3(getRawBounds().getX(), getRawBounds().getY(), getRawBounds().getWidth(), getRawBounds().getHeight());
                        if (getRotation() > 0 && getRotation() != 180) {
                            cachedBounds = ShapeFactory.rotateBounds(getRawBounds(),
                                    getRotation());
                        }
                        break;
                    case 180:
                        cachedBounds = BoundsUtils.customBounds(this);
                        break;
                    default:
                        cachedBounds = new Rect3(getRawBounds().getX(), getRawBounds().getY(), getRawBounds().getWidth() + sizer.getStrokeWidth(), getRawBounds().getHeight() + sizer.getStrokeWidth());
                        cachedBounds = adjustBounds(cachedBounds);
                        break;
                }
                break;
            default:
                break;
        }
        // Setting the shared flag here also stops updateBounds from running later through paint,
        // though getBounds still runs it while bounds is null.
        boundsValid = true;
    }

    /**
     * Returns the argument itself when the sizer is empty, otherwise a copy inset by the stroke:
     * the full width for widths up to 1, half the width above 1. Example: stroke 1 passes 1,
     * stroke 4 passes 2, stroke 3 passes 1.5, and stroke 0 passes 0.
     */
    private Rect3 adjustBounds(Rect3 bounds) {

        if (getSizer().isEmpty()) {
            return bounds;
        }

        // The inset is applied to this copy, so the rectangle passed in is never modified when the
        // sizer is not empty.
        Rect3 r = new Rect3(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
        if (sizer.getStrokeWidth() <= 1) {
            r.inset(sizer.getStrokeWidth(), sizer.getStrokeWidth());
        } else {
            r.inset(sizer.getStrokeWidth() / 2.0f, sizer.getStrokeWidth() / 2.0f);
        }
        return r;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    void setEffect(AppearanceStyle effect) {
        this.effect = effect;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void paint(Canvas2 canvas, boolean init) {
        // Bounds are computed only on the first paint, or when the shared flag is still unset;
        // later changes to position, size or rotation are not picked up here.
        if (!boundsValid) {
            updateBounds();
        }
        // init requests recenter; refresh always passes true, while children painted by a kind 0
        // parent always get false.
        if (init) {
            recenter();
        }

        switch (getKind()) {
            case 0:
                // model must be set for kind 0 because it is read without a null check. The
                // background fills the raw rectangle, not the adjusted bounds, and only when there
                // is a fill level, pattern or image.
                if (model.getFillLevel() > 0.0 || model.hasFillPattern() || model.hasFillImage()) {
                    canvas.fillArea(BoundsUtils.backgroundPaint(this), getRawBounds());
                }
                for (int i = 0; i < this.subItems.size(); i++) {
                    // Each child draws inside its own saved canvas state, restored after it, so
                    // clipping or transform changes made by one child do not carry over to the
                    // next.
                    GraphicsState state = canvas.saveState();
                    BorderStyle2 item = (BorderStyle2) this.subItems.get(i);
                    if (item.hasOwnLayer) {
                        ChartModel layerModel = item.bitmapLayer;
                        // The layer model takes this parent's selection and focus before
                        // rendering, so the child's image reflects the parent's state rather than
                        // the child's own flags.
                        layerModel.selected = isSelected();
                        layerModel.focused = isFocused();
                        ByteBuffer2 buffer = new ByteBuffer2();
                        try {
                            // Renders into an in-memory buffer with format argument 2, and draws
                            // only when some bytes were written and the decoded image has positive
                            // width and height.
                            layerModel.renderTo(buffer, 2);
                            if (buffer.getLength() > 0L) {
                                // The rendered bytes are copied into a new buffer for loading, and
                                // the image is released in the finally block even if drawing
                                // throws.
                                ConverterFactory image = ConverterFactory.load(new ByteBuffer2(buffer.toByteArray()));
                                try {
                                    if (image.getWidth() > 0 && image.getHeight() > 0) {
                                        // The whole image is the source rectangle, mapped onto the
                                        // child's raw position and size.
                                        Rect3 source = new Rect3(0.0f, 0.0f, image.getWidth(), image.getHeight());
                                        canvas.drawImage(image, item.getRawBounds(), source, 2);
                                    }
                                } finally {
                                    if (image != null) {
                                        image.release();
                                    }
                                }
                            }
                        } finally {
                            // Closes the render buffer on every path, including when rendering or
                            // loading throws.
                            buffer.close();
                        }
                    } else {
                        // Children without their own layer paint themselves directly, and passing
                        // false keeps them from recentering.
                        item.paint(canvas, false);
                    }
                    canvas.restoreState(state);
                }
                break;
            case 1:
                BoundsUtils.drawKind1(canvas, this);
                break;
            case 2:
                BoundsUtils.drawKind2(canvas, this);
                break;
            case 3:
                BoundsUtils.drawKind3(canvas, this);
                break;
            case 6:
                BoundsUtils.drawKind6(canvas, this);
                break;
            case 7:
                BoundsUtils.drawKind7(canvas, this);
                break;
            case 8:
                BoundsUtils.drawKind8(canvas, this);
                break;
            case 9:
                BoundsUtils.drawKind9(canvas, this);
                break;
            case 11:
                BoundsUtils.drawKind11(canvas, this);
                break;
            case 12:
                BoundsUtils.drawKind12(canvas, this);
                break;
            case 14:
                BoundsUtils.drawKind14(canvas, this);
                break;
            case 16:
                BoundsUtils.drawKind16(canvas, this);
                break;
            case 17:
                BoundsUtils.drawKind17(canvas, this);
                break;
            case 18:
                BoundsUtils.drawKind18(canvas, this);
                break;
            case 19:
                BoundsUtils.drawKind19(canvas, this);
                break;
            case 20:
                BoundsUtils.drawKind20(canvas, this);
                break;
            case 24:
                BoundsUtils.drawKind24(canvas, this);
                break;
            case 25:
                BoundsUtils.drawKind25(canvas, this);
                break;
            case 30:
                // Kind 30 dispatches on item type. A few codes reuse other routines: 0 draws like
                // kind 9, 20 and 32 draw like kind 1, 136 shares the routine of 172, and 202 draws
                // like kind 6.
                switch (getItemType()) {
                    case 0:
                        BoundsUtils.drawKind9(canvas, this);
                        break;
                    case 1:
                        BoundsUtils.drawItem1(canvas, this);
                        break;
                    case 2:
                        BoundsUtils.drawItem2(canvas, this);
                        break;
                    case 3:
                        BoundsUtils.drawItem3(canvas, this);
                        break;
                    case 4:
                        BoundsUtils.drawItem4(canvas, this);
                        break;
                    case 5:
                        BoundsUtils.drawItem5(canvas, this);
                        break;
                    case 6:
                        BoundsUtils.drawItem6(canvas, this);
                        break;
                    case 7:
                        BoundsUtils.drawItem7(canvas, this);
                        break;
                    case 8:
                        BoundsUtils.drawItem8(canvas, this);
                        break;
                    case 9:
                        BoundsUtils.drawItem9(canvas, this);
                        break;
                    case 10:
                        BoundsUtils.drawItem10(canvas, this);
                        break;
                    case 11:
                        BoundsUtils.drawItem11(canvas, this);
                        break;
                    case 12:
                        BoundsUtils.drawItem12(canvas, this);
                        break;
                    case 13:
                        BoundsUtils.drawItem13(canvas, this);
                        break;
                    case 15:
                        BoundsUtils.drawItem15(canvas, this);
                        break;
                    case 16:
                        BoundsUtils.drawItem16(canvas, this);
                        break;
                    case 19:
                        BoundsUtils.drawItem19(canvas, this);
                        break;
                    case 20:
                    case 32:
                        BoundsUtils.drawKind1(canvas, this);
                        break;
                    case 21:
                        BoundsUtils.drawItem21(canvas, this);
                        break;
                    case 22:
                        BoundsUtils.drawItem22(canvas, this);
                        break;
                    case 23:
                        BoundsUtils.drawItem23(canvas, this);
                        break;
                    case 33:
                        BoundsUtils.drawItem33(canvas, this);
                        break;
                    case 34:
                        BoundsUtils.drawItem34(canvas, this);
                        break;
                    case 35:
                        BoundsUtils.drawItem35(canvas, this);
                        break;
                    case 36:
                        BoundsUtils.drawItem36(canvas, this);
                        break;
                    case 37:
                        BoundsUtils.drawItem37(canvas, this);
                        break;
                    case 38:
                        BoundsUtils.drawItem38(canvas, this);
                        break;
                    case 39:
                        BoundsUtils.drawItem39(canvas, this);
                        break;
                    case 40:
                        BoundsUtils.drawItem40(canvas, this);
                        break;
                    case 41:
                        BoundsUtils.drawItem41(canvas, this);
                        break;
                    case 42:
                        BoundsUtils.drawItem42(canvas, this);
                        break;
                    case 43:
                        BoundsUtils.drawItem43(canvas, this);
                        break;
                    case 44:
                        BoundsUtils.drawItem44(canvas, this);
                        break;
                    case 45:
                        BoundsUtils.drawItem45(canvas, this);
                        break;
                    case 46:
                        BoundsUtils.drawItem46(canvas, this);
                        break;
                    case 47:
                        BoundsUtils.drawItem47(canvas, this);
                        break;
                    case 48:
                        BoundsUtils.drawItem48(canvas, this);
                        break;
                    case 49:
                        BoundsUtils.drawItem49(canvas, this);
                        break;
                    case 50:
                        BoundsUtils.drawItem50(canvas, this);
                        break;
                    case 51:
                        BoundsUtils.drawItem51(canvas, this);
                        break;
                    case 52:
                        BoundsUtils.drawItem52(canvas, this);
                        break;
                    case 53:
                        BoundsUtils.drawItem53(canvas, this);
                        break;
                    case 54:
                        BoundsUtils.drawItem54(canvas, this);
                        break;
                    case 55:
                        BoundsUtils.drawItem55(canvas, this);
                        break;
                    case 56:
                        BoundsUtils.drawItem56(canvas, this);
                        break;
                    case 57:
                        BoundsUtils.drawItem57(canvas, this);
                        break;
                    case 58:
                        BoundsUtils.drawItem58(canvas, this);
                        break;
                    case 59:
                        BoundsUtils.drawItem59(canvas, this);
                        break;
                    case 60:
                        BoundsUtils.drawItem60(canvas, this);
                        break;
                    case 61:
                        BoundsUtils.drawItem61(canvas, this);
                        break;
                    case 62:
                        BoundsUtils.drawItem62(canvas, this);
                        break;
                    case 63:
                        BoundsUtils.drawItem63(canvas, this);
                        break;
                    case 64:
                        BoundsUtils.drawItem64(canvas, this);
                        break;
                    case 65:
                        BoundsUtils.drawItem65(canvas, this);
                        break;
                    case 66:
                        BoundsUtils.drawItem66(canvas, this);
                        break;
                    case 67:
                        BoundsUtils.drawItem67(canvas, this);
                        break;
                    case 68:
                        BoundsUtils.drawItem68(canvas, this);
                        break;
                    case 69:
                        BoundsUtils.drawItem69(canvas, this);
                        break;
                    case 70:
                        BoundsUtils.drawItem70(canvas, this);
                        break;
                    case 71:
                        BoundsUtils.drawItem71(canvas, this);
                        break;
                    case 72:
                        BoundsUtils.drawItem72(canvas, this);
                        break;
                    case 73:
                        BoundsUtils.drawItem73(canvas, this);
                        break;
                    case 74:
                        BoundsUtils.drawItem74(canvas, this);
                        break;
                    case 76:
                        BoundsUtils.drawItem76(canvas, this);
                        break;
                    case 77:
                        BoundsUtils.drawItem77(canvas, this);
                        break;
                    case 78:
                        BoundsUtils.drawItem78(canvas, this);
                        break;
                    case 79:
                        BoundsUtils.drawItem79(canvas, this);
                        break;
                    case 80:
                        BoundsUtils.drawItem80(canvas, this);
                        break;
                    case 81:
                        BoundsUtils.drawItem81(canvas, this);
                        break;
                    case 82:
                        BoundsUtils.drawItem82(canvas, this);
                        break;
                    case 83:
                        BoundsUtils.drawItem83(canvas, this);
                        break;
                    case 84:
                        BoundsUtils.drawItem84(canvas, this);
                        break;
                    case 85:
                        BoundsUtils.drawItem85(canvas, this);
                        break;
                    case 86:
                        BoundsUtils.drawItem86(canvas, this);
                        break;
                    case 87:
                        BoundsUtils.drawItem87(canvas, this);
                        break;
                    case 88:
                        BoundsUtils.drawItem88(canvas, this);
                        break;
                    case 89:
                        BoundsUtils.drawItem89(canvas, this);
                        break;
                    case 90:
                        BoundsUtils.drawItem90(canvas, this);
                        break;
                    case 91:
                        BoundsUtils.drawItem91(canvas, this);
                        break;
                    case 92:
                        BoundsUtils.drawItem92(canvas, this);
                        break;
                    case 93:
                        BoundsUtils.drawItem93(canvas, this);
                        break;
                    case 94:
                        BoundsUtils.drawItem94(canvas, this);
                        break;
                    case 95:
                        BoundsUtils.drawItem95(canvas, this);
                        break;
                    case 96:
                        BoundsUtils.drawItem96(canvas, this);
                        break;
                    case 97:
                        BoundsUtils.drawItem97(canvas, this);
                        break;
                    case 98:
                        BoundsUtils.drawItem98(canvas, this);
                        break;
                    case 99:
                        BoundsUtils.drawItem99(canvas, this);
                        break;
                    case 101:
                        BoundsUtils.drawItem101(canvas, this);
                        break;
                    case 102:
                        BoundsUtils.drawItem102(canvas, this);
                        break;
                    case 103:
                        BoundsUtils.drawItem103(canvas, this);
                        break;
                    case 104:
                        BoundsUtils.drawItem104(canvas, this);
                        break;
                    case 105:
                        BoundsUtils.drawItem105(canvas, this);
                        break;
                    case 106:
                        BoundsUtils.drawItem106(canvas, this);
                        break;
                    case 107:
                        BoundsUtils.drawItem107(canvas, this);
                        break;
                    case 108:
                        BoundsUtils.drawItem108(canvas, this);
                        break;
                    case 109:
                        BoundsUtils.drawItem109(canvas, this);
                        break;
                    case 110:
                        BoundsUtils.drawItem110(canvas, this);
                        break;
                    case 111:
                        BoundsUtils.drawItem111(canvas, this);
                        break;
                    case 112:
                        BoundsUtils.drawItem112(canvas, this);
                        break;
                    case 113:
                        BoundsUtils.drawItem113(canvas, this);
                        break;
                    case 114:
                        BoundsUtils.drawItem114(canvas, this);
                        break;
                    case 115:
                        BoundsUtils.drawItem115(canvas, this);
                        break;
                    case 116:
                        BoundsUtils.drawItem116(canvas, this);
                        break;
                    case 117:
                        BoundsUtils.drawItem117(canvas, this);
                        break;
                    case 118:
                        BoundsUtils.drawItem118(canvas, this);
                        break;
                    case 119:
                        BoundsUtils.drawItem119(canvas, this);
                        break;
                    case 120:
                        BoundsUtils.drawItem120(canvas, this);
                        break;
                    case 121:
                        BoundsUtils.drawItem121(canvas, this);
                        break;
                    case 122:
                        BoundsUtils.drawItem122(canvas, this);
                        break;
                    case 123:
                        BoundsUtils.drawItem123(canvas, this);
                        break;
                    case 124:
                        BoundsUtils.drawItem124(canvas, this);
                        break;
                    case 125:
                        BoundsUtils.drawItem125(canvas, this);
                        break;
                    case 126:
                        BoundsUtils.drawItem126(canvas, this);
                        break;
                    case 127:
                        BoundsUtils.drawItem127(canvas, this);
                        break;
                    case 128:
                        BoundsUtils.drawItem128(canvas, this);
                        break;
                    case 130:
                        BoundsUtils.drawItem130(canvas, this);
                        break;
                    case 131:
                        BoundsUtils.drawItem131(canvas, this);
                        break;
                    case 132:
                        BoundsUtils.drawItem132(canvas, this);
                        break;
                    case 133:
                        BoundsUtils.drawItem133(canvas, this);
                        break;
                    case 134:
                        BoundsUtils.drawItem134(canvas, this);
                        break;
                    case 135:
                        BoundsUtils.drawItem135(canvas, this);
                        break;
                    case 136:
                    case 172:
                        BoundsUtils.drawItem172(canvas, this);
                        break;
                    case 176:
                        BoundsUtils.drawItem176(canvas, this);
                        break;
                    case 177:
                        BoundsUtils.drawItem177(canvas, this);
                        break;
                    case 178:
                        BoundsUtils.drawItem178(canvas, this);
                        break;
                    case 179:
                        BoundsUtils.drawItem179(canvas, this);
                        break;
                    case 180:
                        BoundsUtils.drawItem180(canvas, this);
                        break;
                    case 181:
                        BoundsUtils.drawItem181(canvas, this);
                        break;
                    case 182:
                        BoundsUtils.drawItem182(canvas, this);
                        break;
                    case 183:
                        BoundsUtils.drawItem183(canvas, this);
                        break;
                    case 184:
                        BoundsUtils.drawItem184(canvas, this);
                        break;
                    case 185:
                        BoundsUtils.drawItem185(canvas, this);
                        break;
                    case 186:
                        BoundsUtils.drawItem186(canvas, this);
                        break;
                    case 187:
                        BoundsUtils.drawItem187(canvas, this);
                        break;
                    case 188:
                        BoundsUtils.drawItem188(canvas, this);
                        break;
                    case 202:
                        BoundsUtils.drawKind6(canvas, this);
                        break;
                    default:
                        // Item types without a case draw like kind 9 only when a child list exists
                        // and holds at least one item; otherwise nothing is drawn.
                        if (getChildList() != null && getChildList().getItems().size() > 0) {
                            BoundsUtils.drawKind9(canvas, this);
                        }
                        break;
                }
                break;
            // Kinds without a case, such as 4, 5 or 10, draw nothing, though their bounds are
            // still computed above.
            default:
                break;
        }
    }

    /**
     * Because the flag is shared, this also makes paint skip updateBounds from then on; getBounds
     * still fills bounds while it is unset.
     */
    public void ensureCachedBounds() {
        if (!boundsValid) {
            updateCachedBounds();
        }

    }

    void setAnimator(StyleProperties animator) {
        this.animator = animator;
    }

    public int getItemType() {
        return itemType;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setListeners(List listeners) {
        this.listeners = listeners;
    }

    int measureWidth(int a, int b, int c, int d) {
        // Passes model and the four arguments in order to SegmentMath.rangeCount; measureHeight
        // differs only in calling rangeCountCoarse.
        return SegmentMath.rangeCount(model, a, b, c, d);
    }

    int getOffsetX() {
        return offsetX;
    }

    SelectionRegion getTransition() {
        return transition;
    }

    int getOffsetY() {
        return offsetY;
    }

    ChildList getChildList() {
        return childList;
    }

    @Override
    public void setPainter(Canvas2 painter) {
        this.painter = painter;
    }

    AppearanceStyle getEffect() {
        return effect;
    }

    int getExtent() {
        return extent;
    }

    int getModelWidth() {
        // model must be set, as it is dereferenced without a check; getModelHeight has the same
        // requirement.
        return model.getWidth();
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    int getModelHeight() {
        return model.getHeight();
    }

    public int getKind() {
        return kind;
    }

    void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    float getScaleX() {
        return scaleX;
    }

    public float getWidth() {
        return width;
    }

    void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    float getScaleY() {
        return scaleY;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    boolean hasSize() {
        // Item types 20 and 32 count as sized whatever their bounds; otherwise both bounds width
        // and height must be positive. Example: item type 5 with width 0 gives false. Calling this
        // fills bounds if no bounds update has run yet.
        return getItemType() == 20 || getItemType() == 32 || !(getBounds().getWidth() <= 0 || getBounds().getHeight() <= 0);
    }

    public float getPosX() {
        return posX;
    }

    Rect3 getCachedBounds() {
        // Runs only when neither bounds update has run; if paint or getBounds came first, this
        // returns whatever cachedBounds already holds.
        if (!boundsValid) {
            updateCachedBounds();
        }
        return cachedBounds;
    }

    public float getPosY() {
        return posY;
    }

    public int getRotation() {
        return rotation;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    boolean isSideways() {
        int r = getRotation();
        // True from 45 up to but not including 135 degrees, and from 225 up to but not including
        // 315. Example: 90 and 270 are sideways; 135, 180 and 360 are not.
        return (r >= 45 && r < 135) || (r >= 225 && r < 315);
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public Rect3 getRawBounds() {
        // Builds a new rectangle on each call, so edits to the result never reach posX, posY,
        // width or height.
        return new Rect3(posX, posY, width, height);
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public Sizer getSizer() {
        return sizer;
    }

    public void setRotation(int rotation) {
        // Examples: -90 gives 270, -1 gives 359, -360 gives 360, 450 gives 90 and 720 gives 0. A
        // value of exactly 360 is kept, so both 0 and 360 can be stored.
        if (rotation < 0) {
            this.rotation = 360 + (rotation % 360);
        } else if (rotation > 360) {
            this.rotation = rotation % 360;
        } else {
            this.rotation = rotation;
        }
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    void setExtent(int extent) {
        this.extent = extent;
    }

    public TouchHandler getTouchHandler() {
        return touchHandler;
    }

    public void setBorder(int border) {
        this.border = border;
    }

    public List getListeners() {
        return listeners;
    }

    public String getName() {
        return name;
    }

    int measureHeight(int a, int b, int c, int d) {
        return SegmentMath.rangeCountCoarse(model, a, b, c, d);
    }

    public DrawingFont getStrokeStyle() {
        return strokeStyle;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public Color2 getStyle() {
        return style;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getBorder() {
        return border;
    }

    public int getZIndex() {
        return zIndex;
    }

    public int getMargin() {
        return margin;
    }

    public void setClipping(boolean clipping) {
        this.clipping = clipping;
    }

    public int getPadding() {
        return padding;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public int getDepth() {
        return depth;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    StyleProperties getAnimator() {
        return animator;
    }

    public int getLayer() {
        return layer;
    }

    @Override
    public void refresh() {
        // Skips painting when the item has no size. Otherwise it paints on the canvas given to
        // setPainter with init true, which recenters the item on every refresh.
        if (!hasSize()) {
            return;
        }

        paint(getPainter(), true);
    }

    public String getLabel() {
        return label;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public ArrayList getChildren() {
        return children;
    }

    public int getIndex() {
        return index;
    }

    public boolean isFocused() {
        return focused;
    }

    public List getPorts() {
        return ports;
    }

    public boolean isClipping() {
        return clipping;
    }

    @Override
    public Canvas2 getPainter() {
        return painter;
    }

    public int getCount() {
        return count;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setStyle(Color2 style) {
        this.style = style;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public void setStrokeStyle(DrawingFont style) {
        strokeStyle = style;
    }

    int getAlignment() {
        return alignment;
    }

    public void setName(String name) {
        this.name = name;
    }

    void setChildList(ChildList list) {
        childList = list;
    }

    public boolean isLocked() {
        return locked;
    }

    Rect3 getBounds() {
        // Updates when neither bounds update has run yet (see boundsValid) or bounds is still unset.
        if (!boundsValid || bounds == null) {
            // Fills bounds lazily, so any caller, including recenter and hasSize, sees a non-null
            // rectangle after this call.
            updateBounds();
        }
        return bounds;
    }

    void setTransition(SelectionRegion transition) {
        this.transition = transition;
    }
}
