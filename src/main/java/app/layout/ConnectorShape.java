/*
 * Describes one line style used by a page view to stroke connectors and shape outlines, turning
 * the ChartStyle settings (width, dash, compound bands, caps, arrow ends, join) into a FillStyle
 * drawn on the owner's canvas. Every draw call ends in drawPath, which resolves the automatic
 * colour, checks isActive and asks buildPaint for the stroke. buildPaint goes through
 * buildStrokePaint, applyDashAndStops, applyCapsAndJoin and applyArrowEnds, and in mode 3 rebuilds
 * the stroke around an image from the effects builder. The resolved automatic colour is cached
 * under the stale flag until reset() runs. Props and effects are created lazily, and creating the
 * effects switches the line to mode 3, so comparison and copy code reads them through the IfSet
 * getters.
 */
package app.layout;

import app.core.Color2;

import app.font.cff.FillStyle;
import app.font.cff.PathLineDecoration;
import app.font.cff.ArrowHead;
import app.font.cff.LineDecoration;

/**
 * Uses the mode, grid, autoColor and graphics fields inherited from MotionBody alongside its own
 * state.
 */
class ConnectorShape extends MotionBody {
    /**
     * Stays null until getProps or getStyleProps creates defaults, so getPropsIfSet can tell an
     * unset style from a default one; the style comparisons treat these two cases as different.
     */
    private ChartStyle props;
    /**
     * True while the automatic colour still has to be resolved; updateColor clears it, reset sets
     * it again, and copyFrom carries it over together with the colour.
     */
    private boolean stale = true;
    /**
     * Supplies the style id, theme, colour map and canvas that colour resolution and drawing read.
     */
    private final PageView owner;
    /**
     * Chooses which branch of updateColor picks the automatic colour.
     */
    private final int shapeType;
    private boolean pendingRefresh;
    /** The line's transparency, 0 (opaque) to 1 (clear), kept apart from its colour; copies keep it. */
    private double transparency;

    /**
     * The outline line of the shape (the marker chart types set its style code and width: style 2,
     * width 1 point); the same holder under both names. Unset, it keeps the renderer's width.
     */
    private final LineWidthSpec outline = new LineWidthSpec();

    LineWidthSpec getLine() {
        return this.outline;
    }

    LineWidthSpec getOutline() {
        return this.outline;
    }

    double getTransparency() {
        return this.transparency;
    }

    void setTransparency(double transparency) {
        this.transparency = transparency;
    }

    /**
     * Starts in mode 1 with a transparent colour; stale begins true, so the first updateColor on
     * an automatic line resolves its colour.
     */
    ConnectorShape(PageView owner, int shapeType) {
        this.mode = 1;
        this.owner = owner;
        this.shapeType = shapeType;
        this.grid = Color2.TRANSPARENT;
        this.pendingRefresh = false;
    }

    /**
     * An inactive line still gets a usable FillStyle, fully transparent, so callers need no null
     * check; otherwise the width comes from getWidthPx, so it is already raised to the
     * quarter-point minimum.
     */
    private FillStyle buildStrokePaint() {
        if (!isActive()) {
            return new FillStyle(Color2.TRANSPARENT);
        }
        FillStyle fill = new FillStyle(getColor(), (float) getWidthPx());
        applyDashAndStops(fill);
        return fill;
    }

    // Applies dash pattern and compound line fractions, then caps, arrows and join.
    private void applyDashAndStops(FillStyle fill) {
        // Reads the raw width from props rather than getWidthPx, so the scaled dash of type 7
        // follows the stored width.
        float width = (float) getProps().getWidth();
        ChartStyle style = getProps();

        // Cap type 2 is also copied to the head and tail caps in applyCapsAndJoin when that end
        // has no arrow.
        if (getProps().getCapType() == 2) {
            fill.setCap(2);
        }
        // Dash types 0 to 4 and 7 use mode 5 with explicit dash and gap lengths, type 5 uses mode
        // 2 and type 6 mode 0; any other type leaves the fill's dash settings untouched.
        switch (style.getDashType()) {
            case 0:
                fill.setDashMode(5);
                fill.setDashPattern(new float[]{4, 3});
                break;
            case 1:
                fill.setDashMode(5);
                fill.setDashPattern(new float[]{4, 3, 1, 3});
                break;
            case 2:
                fill.setDashMode(5);
                fill.setDashPattern(new float[]{8, 3});
                break;
            case 3:
                fill.setDashMode(5);
                fill.setDashPattern(new float[]{8, 3, 1, 3});
                break;
            case 4:
                fill.setDashMode(5);
                fill.setDashPattern(new float[]{8, 3, 1, 3, 1, 3});
                break;
            case 5:
                fill.setDashMode(2);
                break;
            case 6:
                fill.setDashMode(0);
                break;
            case 7:
                fill.setDashMode(5);
                // Thin lines scale the pattern with their width: width 1.0 gives {3, 1.2} and
                // width 0.5 gives {1.5, 0.6}, while width 2 takes the fixed {3, 1}.
                if (width < 1.25f) {
                    fill.setDashPattern(new float[]{width * 3, width * 1.2f});
                } else {
                    fill.setDashPattern(new float[]{3, 1});
                }
                break;
            default:
                break;
        }

        // Compound modes split the stroke across its width by fractions from 0 to 1: mode 1 uses
        // six values, modes 2 to 4 use four, and other modes set none.
        switch (style.getMode()) {
            case 4:
                fill.setCompoundFractions(new float[]{0, 1.0f / 3.0f, 2.0f / 3.0f, 1});
                break;
            case 3:
                fill.setCompoundFractions(new float[]{0, 0.6f, 0.8f, 1});
                break;
            case 2:
                fill.setCompoundFractions(new float[]{0, 0.2f, 0.4f, 1});
                break;
            case 1:
                fill.setCompoundFractions(new float[]{0, 1.0f / 6.0f, 1.0f / 3.0f, 2.0f / 3.0f, 5.0f / 6.0f, 1});
                break;
        }

        // Runs last because the arrow sizing reads the fill's line width, and because buildPaint
        // calls applyDashAndStops again on a fresh image fill, which needs caps and arrows
        // reapplied too.
        applyCapsAndJoin(fill, style);
    }

    // Arrow size depends on the size class and shrinks as the line gets wider.
    private void applyArrowEnds(FillStyle fill, int kind, int lengthClass, int widthClass, boolean isEnd) {
        float len0, w0;
        if (lengthClass == 0) {
            if (fill.getLineWidth() <= 2) {
                len0 = 4;
            } else if (fill.getLineWidth() < 3) {
                len0 = 3.5f;
            } else if (fill.getLineWidth() < 4) {
                len0 = 3.0f;
            } else if (fill.getLineWidth() < 5) {
                len0 = 2.5f;
            } else {
                len0 = 2;
            }
        } else if (lengthClass == 1 && !(fill.getLineWidth() <= 2)) {
            if (fill.getLineWidth() < 3) {
                len0 = 4.5f;
            } else if (fill.getLineWidth() < 4) {
                len0 = 4.0f;
            } else if (fill.getLineWidth() < 5) {
                len0 = 3.5f;
            } else {
                len0 = 3.0f;
            }
        } else {
            len0 = 5.0f;
        }
        if (widthClass == 0) {
            if (fill.getLineWidth() <= 2) {
                w0 = 4;
            } else if (fill.getLineWidth() < 3) {
                w0 = 3.5f;
            } else if (fill.getLineWidth() < 4) {
                w0 = 3.0f;
            } else if (fill.getLineWidth() < 5) {
                w0 = 2.5f;
            } else {
                w0 = 2;
            }
        } else if (widthClass == 1 && !(fill.getLineWidth() <= 2)) {
            if (fill.getLineWidth() < 3) {
                w0 = 4.5f;
            } else if (fill.getLineWidth() < 4) {
                w0 = 4.0f;
            } else if (fill.getLineWidth() < 5) {
                w0 = 3.5f;
            } else {
                w0 = 3.0f;
            }
        } else {
            w0 = 5.0f;
        }
        // Kinds 1 and 2 attach an ArrowHead (2 with a 0.9 notch), kinds 3 and 4 set end cap codes
        // 19 and 18 instead of a decoration, kind 5 builds an open path, and other kinds leave the
        // end plain; isEnd picks the head or the tail.
        switch (kind) {
            case 1: {
                ArrowHead arrow = new ArrowHead(len0, w0);
                if (isEnd) {
                    fill.setHeadDecoration(arrow);
                } else {
                    fill.setTailDecoration(arrow);
                }
                break;
            }
            case 2: {
                ArrowHead arrow = new ArrowHead(len0, w0);
                arrow.setNotch(0.9f);
                if (isEnd) {
                    fill.setHeadDecoration(arrow);
                } else {
                    fill.setTailDecoration(arrow);
                }
                break;
            }
            case 3:
                if (isEnd) {
                    fill.setHeadCap(19);
                } else {
                    fill.setTailCap(19);
                }
                break;
            case 4:
                if (isEnd) {
                    fill.setHeadCap(18);
                } else {
                    fill.setTailCap(18);
                }
                break;
            case 5: {
                // Open arrow: two strokes meeting at the tip.
                Path2 path = new Path2();
                // The tip sits at the local origin, with legs reaching back to x = ±len0/2 at y =
                // -w0; for len0 5 and w0 4 the legs start at (2.5, -4) and (-2.5, -4).
                float tipY = -w0;
                path.addLine(new Point(len0 / 2.0f, tipY), new Point(0.0f, 0.0f));
                path.addLine(new Point(-len0 / 2.0f, tipY), new Point(0.0f, 0.0f));
                LineDecoration open = new PathLineDecoration(null, path);
                open.setFillType(0);
                open.setStrokeType(2);
                open.setCapTypes(2, 2);
                if (isEnd) {
                    fill.setHeadDecoration(open);
                } else {
                    fill.setTailDecoration(open);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The head end takes its length and width classes from marginA and marginB, the tail from the
     * tail arrow length and width; an end without an arrow gets cap 2 only when the line's cap
     * type is 2.
     */
    private void applyCapsAndJoin(FillStyle fill, ChartStyle style) {
        if (style.getHeadArrowType() != 0) {
            applyArrowEnds(fill, style.getHeadArrowType(), style.getMarginA(), style.getMarginB(), true);
        } else {
            if (getProps().getCapType() == 2) {
                fill.setHeadCap(2);
            }
        }
        if (style.getTailArrowType() != 0) {
            applyArrowEnds(fill, style.getTailArrowType(), style.getTailArrowLength(), style.getTailArrowWidth(), false);
        } else {
            if (getProps().getCapType() == 2) {
                fill.setTailCap(2);
            }
        }
        // Join types 3, 2 and 1 map to fill joins 0, 1 and 2; other values keep the fill's default
        // join.
        switch (style.getJoinType()) {
            case 3:
                fill.setJoin(0);
                break;
            case 2:
                fill.setJoin(1);
                break;
            case 1:
                fill.setJoin(2);
                break;
        }
    }

    /**
     * Two disabled lines are equal whatever else they hold. Enabled lines need the same mode; mode
     * 3 compares only the effects, other modes compare colour and props via sameAs. Props or
     * effects present on one side only make them unequal. getEffects is reached only when both are
     * set, so the comparison creates nothing and switches no modes.
     */
    public boolean equalsStyle(ConnectorShape other) {
        if (isEnabled() != other.isEnabled()) {
            return false;
        }
        if (isEnabled() && other.isEnabled()) {
            if (getMode() != other.getMode()) {
                return false;
            }
            if (getMode() != 3) {
                if (!getColor().equals(other.getColor())) {
                    return false;
                }
                if ((getPropsIfSet() != null && other.getPropsIfSet() == null)
                        || (getPropsIfSet() == null && other.getPropsIfSet() != null)) {
                    return false;
                }
                if (getPropsIfSet() != null && other.getPropsIfSet() != null) {
                    if (!getPropsIfSet().sameAs(other.getPropsIfSet())) {
                        return false;
                    }
                }
            } else {
                if ((getEffectsIfSet() != null && other.getEffectsIfSet() == null)
                        || (getEffectsIfSet() == null && other.getEffectsIfSet() != null)) {
                    return false;
                }
                if (getEffectsIfSet() != null && other.getEffectsIfSet() != null) {
                    if (!getEffects().isSameAs(other.getEffects())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Copies the cached colour and stale flag as they are, so a resolved colour carries over
     * without being resolved again. Props are deep-copied only when the source has them; otherwise
     * this line keeps its own.
     */
    void copyFrom(ConnectorShape other) {
        this.stale = other.stale;
        this.autoColor = other.autoColor;
        this.grid = other.grid;
        if (other.props != null) {
            setProps((ChartStyle) other.getProps().copy());
        }
        if (other.graphics != null) {
            // getEffects may create the builder and force mode 3, which is why the mode is copied
            // only afterwards.
            getEffects().copyFrom(other.getEffects());
        }
        this.mode = other.mode;
        this.transparency = other.transparency;
        this.pendingRefresh = other.pendingRefresh;
    }

    PageView getOwner() {
        return this.owner;
    }

    /**
     * Creates default props on first use; getStyleProps does the same under its overridden type.
     */
    public ChartStyle getProps() {
        if (this.props == null) {
            this.props = new ChartStyle();
        }
        return this.props;
    }

    ChartStyle getPropsIfSet() {
        return this.props;
    }

    // Widths below a quarter point are raised to a quarter point.
    double getWidthPx() {
        if (getMode() == 0) {
            return 0;
        }
        if (getProps().getWidth() >= 0 &&
                getProps().getWidth() * 72.0 / NumberUtil5.getDpi() < 0.25) {
            return NumberUtil5.getDpi() * 0.25 / 72.0;
        }
        return getProps().getWidth();
    }

    /**
     * Creating the builder also sets mode 3, so calling this on a solid line changes how it draws;
     * use getEffectsIfSet to inspect without that side effect.
     */
    StyleBuilder getEffects() {
        if (this.graphics == null) {
            this.graphics = new StyleBuilder();
            setMode(3);
        }
        return (StyleBuilder) this.graphics;
    }

    /**
     * Reads the graphics without creating them or changing the mode, which is why copy and the
     * comparisons use it.
     */
    StyleBuilder getEffectsIfSet() {
        return ObjectLookup.castOrNull(this.graphics, StyleBuilder.class);
    }

    int getShapeType() {
        return this.shapeType;
    }

    /**
     * Reports placeholder colours that applyFillColor would replace: an empty colour in mode 2 or
     * an auto-valued gradient stop in mode 3. Because mode 0 matches neither branch, it can only
     * return true for a line whose autoColor is false.
     */
    boolean hasConnectedShape() {
        if (!this.autoColor || this.mode == 0) {
            int mode = this.mode;
            if (mode == 2) {
                if (getColorIfSet() != null && getColorIfSet().isEmpty()) {
                    return true;
                }
            } else if (mode == 3) {
                StopList stops = getEffects().getItemList();
                for (int i = 0; i < stops.getCount(); i++) {
                    GradientStop dataSlot = stops.getStop(i);
                    if (dataSlot.getAttributes() != null && dataSlot.getAttributes().isAutoValue()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Resolves the automatic line color from the owner's style id and theme colors.
    void updateColor() {
        // Lines without autoColor return here and keep stale set, so they never resolve anything.
        if (!this.stale) {
            return;
        }
        if (!this.autoColor) {
            return;
        }
        // The colour is picked by shape type and the owner's style id. For example, shape type 16
        // with style id 37 takes accent3 tinted by 0.25, since ids 35 to 40 map to accent1 to
        // accent6; type 3 with id 45 takes dk1 shaded by 0.9.
        switch (this.shapeType) {
            case 0:
            case 2:
            case 4:
            case 5:
            case 13:
                if (this.owner.getStyleId() <= 32) {
                    this.grid = this.owner.getTheme().getColorScheme().getColor("tx1");
                    this.grid = this.owner.getTheme().getColorScheme().shade(this.grid, 0.75);
                    this.grid = new Color2(255, this.grid);
                } else {
                    this.grid = this.owner.getTheme().getColorScheme().getColor("dk1");
                    this.grid = this.owner.getTheme().getColorScheme().shade(this.grid, 0.75);
                    this.grid = new Color2(255, this.grid);
                }
                break;
            case 16:
            case 17:
                if (this.owner.getStyleId() <= 16) {
                    this.grid = this.owner.getTheme().getColorScheme().getColor("tx1");
                    this.grid = new Color2(255, this.grid);
                } else if (this.owner.getStyleId() <= 32) {
                    this.grid = Color2.TRANSPARENT;
                } else if (this.owner.getStyleId() <= 34) {
                    this.grid = this.owner.getTheme().getColorScheme().getColor("dk1");
                    this.grid = new Color2(255, this.grid);
                } else if (this.owner.getStyleId() <= 40) {
                    this.grid = this.owner.getTheme().getColorScheme().getColor("accent" + (this.owner.getStyleId() - 34));
                    this.grid = this.owner.getTheme().getColorScheme().tint(this.grid, 0.25);
                    this.grid = new Color2(255, this.grid);
                } else {
                    this.grid = Color2.TRANSPARENT;
                }
                break;
            case 3:
                if (this.owner.getStyleId() <= 32) {
                    this.grid = this.owner.getTheme().getColorScheme().getColor("tx1");
                    this.grid = this.owner.getTheme().getColorScheme().shade(this.grid, 0.5);
                    this.grid = new Color2(255, this.grid);
                } else if (this.owner.getStyleId() <= 40) {
                    this.grid = this.owner.getTheme().getColorScheme().getColor("dk1");
                    this.grid = this.owner.getTheme().getColorScheme().shade(this.grid, 0.5);
                    this.grid = new Color2(255, this.grid);
                } else {
                    this.grid = this.owner.getTheme().getColorScheme().getColor("dk1");
                    this.grid = this.owner.getTheme().getColorScheme().shade(this.grid, 0.9);
                    this.grid = new Color2(255, this.grid);
                }
                break;
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
                if (this.owner.getStyleId() <= 32) {
                    this.grid = this.owner.getTheme().getColorScheme().getColor("tx1");
                    this.grid = new Color2(255, this.grid);
                } else if (this.owner.getStyleId() <= 40) {
                    this.grid = this.owner.getTheme().getColorScheme().getColor("dk1");
                    this.grid = new Color2(255, this.grid);
                } else {
                    this.grid = this.owner.getTheme().getColorScheme().getColor("lt1");
                    this.grid = new Color2(255, this.grid);
                }
                break;
            case 1:
            case 6:
            case 10:
            case 11:
            case 12:
            case 14:
            case 15:
                this.grid = Color2.TRANSPARENT;
                break;
            // Unlisted shape types keep the current colour but are still marked resolved below.
            default:
                break;
        }

        this.stale = false;
    }

    /**
     * Resolves the colour first so the copy receives the final colour through setColor. The copy
     * always gets props, even when this line has none, and the effects are attached through
     * setEffects, which leaves the copied mode in place.
     */
    public Object copy() {
        ConnectorShape copy = new ConnectorShape(this.owner, this.shapeType);
        updateColor();
        copy.setColor(getColor());
        copy.setTransparency(getTransparency());
        copy.setProps((ChartStyle) getProps().copy());
        copy.setMode(getMode());
        StyleBuilder effects = getEffectsIfSet();
        if (effects != null) {
            StyleBuilder effectsCopy = new StyleBuilder();
            effectsCopy.copyFrom(effects);
            copy.setEffects(effectsCopy);
        }
        return copy;
    }

    @Override
    public XmlElementWriter getStyleProps() {
        if (this.props == null) {
            this.props = new ChartStyle();
        }
        return this.props;
    }

    /**
     * Like getEffects, creating the graphics here switches the line to mode 3.
     */
    @Override
    public LayoutHost getGraphics() {
        if (this.graphics == null) {
            this.graphics = new StyleBuilder();
            setMode(3);
        }
        return this.graphics;
    }

    /**
     * Resolves the colour before testing it. Disabled lines, widths of 0 or less and mode 0 are
     * inactive. Modes 1 and 2 also need a colour that is not none and has nonzero alpha; mode 3
     * and any other mode count as active once those first checks pass.
     */
    @Override
    boolean isActive() {
        updateColor();
        if (!isEnabled()) {
            return false;
        }
        if (getWidthPx() <= 0) {
            return false;
        }
        int mode = this.mode;
        if (mode == 0) {
            return false;
        }
        return mode != 1 && mode != 2 || !getColor().isNone() && getColor().getAlpha() != 0;
    }

    /**
     * Does nothing for inactive lines. Modes 1 and 2 replace the colour with its grayscale form,
     * and mode 3 normalizes the effects items.
     */
    @Override
    void applyMode() {
        if (!isActive()) {
            return;
        }
        if ((getMode() == 2)
                || (getMode() == 1)) {
            setColor(LayoutUtils.toGrayscale(getColor()));
        } else if (getMode() == 3) {
            getEffects().normalizeItems();
        }
    }

    /**
     * The four values are two endpoints, (l, t) to (r, b), not a rectangle.
     */
    void drawLine(float l, float t, float r, float b) {
        drawSegment(new Point(l, t), new Point(r, b));
    }

    /**
     * buildPaint gets a copy of the path, so whatever it does with the geometry leaves the drawn
     * path as it was; the fill is disposed right after drawing and must not be kept.
     */
    void drawPath(Path2 path) {
        updateColor();
        if (!isActive()) {
            return;
        }
        FillStyle fill = buildPaint(path.copyPath());
        this.owner.getCanvas().drawPath(fill, path);
        fill.dispose();
    }

    void drawSegment(Point start, Point end) {
        Path2 path = new Path2();
        path.addLine(start, end);
        drawPath(path);
    }

    /**
     * Converts the Rect2 into a Rect3 with the same position and size, then strokes it as a closed
     * rectangle path.
     */
    void drawBounds(Rect2 bounds) {
        drawShape(new Rect3(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight()));
    }

    void drawShape(Rect3 rect) {
        Path2 path = new Path2();
        path.addRectangle(rect);
        drawPath(path);
    }

    /**
     * Stores the given object itself; copy and copyFrom hand in fresh copies.
     */
    public void setProps(ChartStyle props) {
        this.props = props;
    }

    /**
     * Unlike getEffects, this leaves the mode unchanged.
     */
    void setEffects(StyleBuilder effects) {
        this.graphics = effects;
    }

    /**
     * Same rules as equalsStyle, except that props are compared with matchesExactly instead of
     * sameAs.
     */
    public boolean matchesStyle(ConnectorShape other) {
        if (isEnabled() != other.isEnabled()) {
            return false;
        }
        if ((isEnabled()) &&
                (other.isEnabled())) {
            if (getMode() != other.getMode()) {
                return false;
            }
            if (getMode() != 3) {
                if (!getColor().equals(other.getColor())) {
                    return false;
                }
                if ((getPropsIfSet() != null)
                        && (other.getPropsIfSet() == null)) {
                    return false;
                }
                if ((getPropsIfSet() == null)
                        && (other.getPropsIfSet() != null)) {
                    return false;
                }
                if ((getPropsIfSet() != null)
                        && (other.getPropsIfSet() != null)) {
                    if (!getPropsIfSet().matchesExactly(other.getPropsIfSet())) {
                        return false;
                    }
                }
            } else {
                if ((getEffectsIfSet() != null)
                        && (other.getEffectsIfSet() == null)) {
                    return false;
                }
                if ((getEffectsIfSet() == null)
                        && (other.getEffectsIfSet() != null)) {
                    return false;
                }
                if ((getEffectsIfSet() != null)
                        && (other.getEffectsIfSet() != null)) {
                    if (!getEffects().isSameAs(other.getEffects())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Modes other than 3 return the plain stroke. In mode 3 the effects render a paint image over
     * the path using that stroke, and a new FillStyle is built from the image at the same width.
     * That fresh fill starts bare, so the dash, compound bands, caps and arrows are applied again.
     */
    FillStyle buildPaint(Path2 path) {
        updateColor();
        if (!isActive()) {
            return new FillStyle(Color2.TRANSPARENT);
        }
        FillStyle fill = buildStrokePaint();
        if (getMode() != 3) {
            return fill;
        }
        if (getGraphics() != null) {
            ImageResource image = getEffects().createPaint(path,
                    fill, false, 1.0f);
            fill = new FillStyle(image, (float) getWidthPx());
            applyDashAndStops(fill);
        }

        return fill;
    }

    // Replaces placeholder colors with the given color.
    void applyFillColor(Color2 color) {
        if ((this.autoColor
                && this.mode != 0) || (this.mode == 1)) {
            setColor(color);
        }
        if (this.mode == 2) {
            if (getColorIfSet() != null
                    && getColorIfSet().isEmpty()) {
                setColor(color);
            }
        } else if (this.mode == 3) {
            StopList stops = getEffects().getItemList();
            for (int i = 0; i < stops.getCount(); i++) {
                GradientStop dataSlot = stops.getStop(i);
                if (dataSlot.getColor() != null
                        && dataSlot.getAttributes() != null && dataSlot.getAttributes().isAutoValue()) {
                    dataSlot.setColor(LayoutUtils.applyColorTransform(getOwner().getColorMap(),
                            color, dataSlot.getAttributes()));
                }
            }
        }
    }

    /** Whether the line is drawn (enabled, a mode other than none, a width and a visible colour). */
    boolean isVisible() {
        return isActive();
    }

    /**
     * Drops the resolved automatic colour, so the next use resolves it again from the chart (the
     * view resets its borders before a new layout).
     */
    void reset() {
        this.stale = true;
    }
}
