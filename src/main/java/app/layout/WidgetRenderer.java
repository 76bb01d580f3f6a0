/*
 * Draws one laid-out shape onto a Canvas2. The constructor picks a local transform from the
 * shape's type code, its flip and rotation flags and whether it is grouped or embedded, then
 * applies that transform to the target once. paintWidget then draws the shadow, outline, fill,
 * stroke and text in that order, under that transform, saving and restoring canvas state around
 * each stage. The rotated and flipped flags set while the transform is built are read later:
 * drawFill uses rotated to restore a compensated gradient angle, and drawWidgetText uses both when
 * it cancels rotation for upright text. Path geometry comes from newAppearance, which returns an
 * empty path here and, like prepareText and renderContent, can be overridden.
 */
package app.layout;

import app.core.Color2;

import java.util.Iterator;
import app.layout.PathWriter;
import app.layout.PaintState;
import app.font.cff.FillStyle;

class WidgetRenderer implements ImageAccess {
    /**
     * Canvas that receives all drawing; it already carries the local transform once the
     * constructor returns.
     */
    protected Canvas2 target;

    /**
     * Layout data read by every stage; some steps also write to it: a temporary H flip, the
     * rotation for types 53 and 54, the stored path and the gradient angle.
     */
    protected ShapeLayout shape;

    /**
     * Top-left position where the shape is drawn. Used as the rectangle origin for the centre
     * rotation, shadow, outline, fill and stroke.
     */
    protected float x, y;

    protected boolean disposed = false;

    /**
     * Set by every transform builder and by the centre-rotation paths. Decides whether drawFill
     * restores the gradient angle and whether drawWidgetText counts the shape's own rotation.
     */
    protected boolean rotated = false;

    /**
     * Set by the three flip builders. Upright text applies the shape's own flip signs only when
     * this is true.
     */
    protected boolean flipped = false;

    /**
     * True only while drawFill is building and filling its path.
     */
    protected boolean fillingShape = false;

    protected float offset = 0f;

    protected float originX, originY;

    WidgetRenderer(Canvas2 drawTarget, float x, float y,
            ShapeLayout bounds) {
        this.target = drawTarget;
        this.shape = bounds;
        this.x = x;
        this.y = y;
        this.originX = x;
        this.originY = y;
        // Stays the identity when a case builds nothing, so the shape is drawn untransformed.
        Transform localTransform = new Transform();
        // set by the shape types that rotate around the centre of their bounds
        boolean rotateAroundBounds = false;
        // Dispatches on the shape type code. Several codes share a branch, and codes not listed
        // fall to default.
        switch (this.shape.getShapeType()) {
            case 0:
            case 19:
                // Builds the flip and rotation only when there is something to apply; otherwise
                // the identity is kept.
                if (this.shape.isFlipH() || this.shape.isFlipV() || this.shape.getRotation() != 0) {
                    localTransform = createFlipRotation(this.shape);
                }
                break;
            case 1:
                if (this.shape.inGroup) {
                    // The shape's H flip is swapped in only while createFlipRotation reads it,
                    // then put back, so the change affects this transform alone.
                    boolean savedFlipH = this.shape.isFlipH();
                    if (!this.shape.isTextUpright()) {
                        // Walks every SheetContext ancestor and XORs their flips, so two flips on
                        // the same axis cancel.
                        boolean parentFlipH = false;
                        boolean parentFlipV = false;
                        SheetContext container = (SheetContext) ObjectLookup
                                .castOrNull(this.shape.context.getParent(), SheetContext.class);
                        while (container != null) {
                            parentFlipH ^= container.isFlipH();
                            parentFlipV ^= container.isFlipV();
                            container = (SheetContext) ObjectLookup
                                    .castOrNull(container.getParent(), SheetContext.class);
                        }
                        boolean newFlipH;
                        // With no net ancestor flip, the H flip takes the shape's V flip;
                        // otherwise it takes the inverse. For example, flipV true under one
                        // H-flipped ancestor gives newFlipH false.
                        if (!parentFlipH && !parentFlipV)
                            newFlipH = this.shape.isFlipV();
                        else
                            newFlipH = !this.shape.isFlipV();
                        this.shape.setFlipH(newFlipH);
                    }
                    localTransform = createFlipRotation(this.shape);
                    this.shape.setFlipH(savedFlipH);
                    break;
                }
                // A non-positive rotation, or exactly 180 combined with a vertical flip, keeps the
                // identity.
                if ((this.shape.getRotation() <= 0)
                        || ((this.shape.getRotation() == 180) && (this.shape.isFlipV()))) {
                    break;
                }
                // Grouped or embedded shapes pivot about the centre of the x, y box. Others pivot
                // about their bounds through createRotation, which also handles the sideways axis
                // swap.
                if ((this.shape.inGroup) || (this.shape.embedded))
                    localTransform = rotateAroundCenter(bounds.getRotation());
                else
                    localTransform = createRotation(this.shape);
                break;
            case 2:
            case 13:
            case 20:
            case 66:
            case 67:
            case 68:
            case 87:
            case 2061:
                // Only sets the flag. The rotation itself is built after the switch, about the
                // centre of the drawing rectangle.
                if (bounds.getRotation() != 0)
                    rotateAroundBounds = true;
                break;
            case 3:
                // Grouped shapes get a plain flip and rotation. Embedded shapes use the
                // post-switch centre rotation. All others get the full shape transform with its
                // sideways shift.
                if (this.shape.inGroup) {
                    localTransform = createFlipRotation(this.shape);
                    break;
                }
                if (this.shape.embedded) {
                    if (bounds.getRotation() != 0)
                        rotateAroundBounds = true;
                    break;
                }
                localTransform = createShapeTransform(this.shape);
                break;
            case 5:
                localTransform = rotateAroundCenter(bounds.getRotation());
                break;
            case 16:
            case 37:
            case 39:
            case 40:
            case 41:
            case 47:
            case 184:
            case 202:
                if (this.shape.inGroup)
                    localTransform = createFlipRotation(this.shape);
                else
                    localTransform = createShapeTransform(this.shape);
                break;
            case 104:
            case 105:
                localTransform = createShapeTransform(this.shape);
                break;
            case 61: {
                // Pivots about the centre of the bounds' left and top rather than x, y. No builder
                // runs here, so rotated is set directly.
                float centerX = bounds.getLeft() + bounds.getWidth() / 2.0F;
                float centerY = bounds.getTop() + bounds.getHeight() / 2.0F;
                float angle = bounds.getRotation();
                MathUtil2.checkFinite(centerX);
                MathUtil2.checkFinite(centerY);
                localTransform.rotateAt(angle, new Point(centerX, centerY));
                this.rotated = true;
                break;
            }
            case 32:
                // A grouped shape builds a transform only if it is flipped or rotated. An
                // ungrouped shape uses the post-switch centre rotation.
                if (this.shape.inGroup) {
                    if ((this.shape.isFlipH())
                            || (this.shape.isFlipV())
                            || (this.shape.getRotation() != 0)) {
                        localTransform = createFlipRotation(this.shape);
                    }
                } else if (bounds.getRotation() != 0) {
                    rotateAroundBounds = true;
                }
                break;
            case 33:
            case 34:
            case 35:
            case 36:
            case 38:
                // Ungrouped shapes use the anchor-based centre and the extra rotated-offset shift
                // of createCenteredFlipRotation.
                if (this.shape.inGroup)
                    localTransform = createFlipRotation(this.shape);
                else
                    localTransform = createCenteredFlipRotation(this.shape);
                break;
            case 53:
            case 54:
                // A vertical flip is folded into the rotation by adding 180 to the shape's stored
                // angle, so no mirror scale is used and the new angle stays on the shape. For
                // example, rotation 30 becomes 210. Without a flip, a non-positive rotation keeps
                // the identity.
                if (this.shape.isFlipV())
                    this.shape.setRotation(180 + this.shape.getRotation());
                else if (this.shape.getRotation() <= 0) {
                    break;
                }
                localTransform = rotateAroundCenter(this.shape.getRotation());
                break;
            default:
                // Only a positive rotation builds a transform, chosen by the same group/embedded
                // rule as the second type branch.
                if (this.shape.getRotation() > 0) {
                    if (!this.shape.inGroup && !this.shape.embedded)
                        localTransform = createRotation(this.shape);
                    else
                        localTransform = rotateAroundCenter(bounds.getRotation());
                }
                break;
        }
        // Moves the origin to the centre, rotates, and moves back, so the shape pivots about its
        // centre and not the canvas origin. For example, x 10, y 20 with size 100 by 40 gives a
        // centre of (60, 40).
        if (rotateAroundBounds) {
            Rect3 rect = new Rect3(this.x, this.y, this.shape.getBounds().getWidth(),
                    this.shape.getBounds().getHeight());
            // With a zero width or height the centre would sit on an edge, so the anchor rectangle
            // is used instead.
            if ((this.shape.getBounds().getHeight() == 0.0F) || (this.shape.getBounds().getWidth() == 0.0F)) {
                rect = new Rect3(this.shape.getAnchor().getX(), this.shape.getAnchor().getY(),
                        this.shape.getAnchor().getWidth(), this.shape.getAnchor().getHeight());
            }
            Point center = new Point(rect.getX() + rect.getWidth() / 2.0F,
                    rect.getY() + rect.getHeight() / 2.0F);
            float centerX = center.getX();
            MathUtil2.checkFinite(centerX);
            float centerY = center.getY();
            MathUtil2.checkFinite(centerY);
            localTransform.translate(centerX, centerY);
            localTransform.rotate(bounds.getRotation());
            float backX = center.getX();
            MathUtil2.checkFinite(backX);
            float backY = center.getY();
            MathUtil2.checkFinite(backY);
            localTransform.translate(-backX, -backY);
            this.rotated = true;
        }
        // The combined local transform is applied to the target once, before any drawing. paintWidget()
        // saves state after this, so restoring that state keeps it.
        this.target.applyTransform(localTransform);
    }

    /**
     * Divides an explicit line width by the factor so that the later canvas scale by the same
     * factor brings the stroke back to its set width. For example, width 2 with factor 4 becomes
     * 0.5, which draws as 2. Default widths and a null format are left alone. The spec is changed
     * in place.
     */
    private static void scaleLineWidth(BorderSpec2 format, float factor) {
        if (format == null)
            return;
        LineWidthSpec lineSpec = format.getLineSpec();
        if (!lineSpec.isDefault())
            lineSpec.setWidth(lineSpec.getWidth() / factor);
    }

    /**
     * Same centre rotation as the post-switch block, about the x, y box with the bounds' size, but
     * with no fallback to the anchor for a zero size.
     */
    private Transform rotateAroundCenter(int angle) {
        Transform localTransform = new Transform();
        Rect3 rect = new Rect3(this.x, this.y,
                this.shape.getBounds().getWidth(), this.shape.getBounds().getHeight());
        Point center = new Point(rect.getX() + rect.getWidth() / 2.0F,
                rect.getY() + rect.getHeight() / 2.0F);
        float centerX = center.getX();
        MathUtil2.checkFinite(centerX);
        float centerY = center.getY();
        MathUtil2.checkFinite(centerY);
        localTransform.translate(centerX, centerY);
        localTransform.rotate(angle);
        float backX = center.getX();
        MathUtil2.checkFinite(backX);
        float backY = center.getY();
        MathUtil2.checkFinite(backY);
        localTransform.translate(-backX, -backY);
        this.rotated = true;
        return localTransform;
    }

    /**
     * Applies scaleLineWidth to the shape's text format and to the format of every run that has
     * one.
     */
    private void scaleBorderWidths(float factor) {
        scaleLineWidth(this.shape.textFormat, factor);
        if (this.shape.getRuns() != null) {
            Iterator iterator = this.shape.getRuns().iterator();
            while (iterator.hasNext()) {
                BorderSpec2 runFormat = ((ShapeChild) iterator.next()).format;
                if (runFormat != null)
                    scaleLineWidth(runFormat, factor);
            }
        }
    }

    /**
     * True only when auto-size is enabled, the layout type is 2, the format is auto-size, the text
     * angle is zero, the text direction is not 0, 1 or 3, and the text has more than one
     * character.
     */
    private boolean needsTextExpansion() {
        if (this.shape.autoSizeDisabled)
            return false;
        if (this.shape.context.getLayoutType() != 2)
            return false;
        if (!PathFactory.isAutoSize(this.shape.textFormat))
            return false;
        if (this.shape.getTextAngle() != 0.0D)
            return false;
        if (this.shape.getTextDirection() == 3)
            return false;
        if (this.shape.getTextDirection() == 0)
            return false;
        if (this.shape.getTextDirection() == 1)
            return false;
        if ((this.shape.getText() != null) && (this.shape.getText().length() > 1)) {
            return true;
        }
        return false;
    }

    /**
     * Direction 3 is never vertical. Direction 0 starts from -90, direction 1 from 90 and the
     * others from 0; the text angle is then subtracted and the result normalised. For example,
     * direction 0 at text angle 0 gives 90, which is vertical, while direction 1 at text angle 90
     * gives 0, which is not.
     */
    private boolean isVerticalText() {
        if (this.shape.getTextDirection() == 3)
            return false;
        int angle = 0;
        switch (this.shape.getTextDirection()) {
            case 0:
                angle = -90;
                break;
            case 1:
                angle = 90;
                break;
        }
        angle -= (int) this.shape.getTextAngle();
        int normalized = Math.abs(angle) % 360;
        return (normalized == 90) || (normalized == 270);
    }

    /**
     * Rotates about the bounds centre. When the shape is sideways and swapping is allowed, the
     * centre uses top for X and left for Y, and a half-size difference is added afterwards. For
     * example, width 100 and height 40 give a shift of (-30, 30).
     */
    private Transform createRotation(ShapeLayout bounds) {
        Transform localTransform = new Transform();
        float centerX, centerY;
        if ((bounds.isSideways()) && (bounds.isSwapAllowed())) {
            centerX = bounds.getTop() + bounds.getHeight() / 2.0F;
            centerY = bounds.getLeft() + bounds.getWidth() / 2.0F;
        } else {
            centerX = bounds.getLeft() + bounds.getWidth() / 2.0F;
            centerY = bounds.getTop() + bounds.getHeight() / 2.0F;
        }
        MathUtil2.checkFinite(centerX);
        MathUtil2.checkFinite(centerY);
        localTransform.rotateAt(bounds.getRotation(), new Point(centerX, centerY));
        if ((bounds.isSideways()) && (bounds.isSwapAllowed())) {
            float shiftX = bounds.getHeight() / 2.0F - bounds.getWidth() / 2.0F;
            MathUtil2.checkFinite(shiftX);
            float shiftY = bounds.getWidth() / 2.0F - bounds.getHeight() / 2.0F;
            MathUtil2.checkFinite(shiftY);
            localTransform.translate(shiftX, shiftY);
        }
        this.rotated = true;
        return localTransform;
    }

    /**
     * Mirrors with scale -1 and a translation of twice the centre. Because x' = -x + 2c, the
     * centre maps to itself. When exactly one axis is flipped, the mirror reverses the turning
     * direction, so the angle is negated. Both flags are set even when there is no flip and no
     * rotation.
     */
    Transform createFlipRotation(ShapeLayout bounds) {
        float centerX, centerY;
        if ((bounds.inGroup) || (!bounds.isSideways())) {
            centerX = bounds.getLeft() + bounds.getWidth() / 2.0F;
            centerY = bounds.getTop() + bounds.getHeight() / 2.0F;
        } else {
            centerX = bounds.getTop() + bounds.getHeight() / 2.0F;
            centerY = bounds.getLeft() + bounds.getWidth() / 2.0F;
        }
        float scaleX = bounds.isFlipH() ? -1.0F : 1.0F;
        float scaleY = bounds.isFlipV() ? -1.0F : 1.0F;
        float translateX;
        if (bounds.isFlipH()) {
            translateX = centerX * 2.0F;
            MathUtil2.checkFinite(translateX);
        } else {
            translateX = 0.0F;
        }
        float translateY;
        if (bounds.isFlipV()) {
            translateY = 2.0F * centerY;
            MathUtil2.checkFinite(translateY);
        } else {
            translateY = 0.0F;
        }
        Transform localTransform = new Transform(scaleX, 0.0F, 0.0F, scaleY, translateX, translateY);
        this.flipped = true;
        float angle = (bounds.isFlipH()) ^ (bounds.isFlipV()) ? -bounds
                .getRotation() : bounds.getRotation();
        MathUtil2.checkFinite(centerX);
        MathUtil2.checkFinite(centerY);
        localTransform.rotateAt(angle, new Point(centerX, centerY));
        this.rotated = true;
        return localTransform;
    }

    /**
     * Draws the shadow only when a fill or line is requested, a shadow effect exists and the size
     * is non-zero. Distance and blur are converted from points to pixels with dpi/72: a distance
     * of 3 at 96 dpi becomes 4 pixels, and direction 45 gives an offset of about (2.83, 2.83). The
     * blur is divided by 3 before use.
     */
    protected void drawShadow(Canvas2 drawTarget, float left, float top, float width,
            float height, boolean drawFill, boolean drawLine) {
        if ((!drawFill) && (!drawLine))
            return;
        DropShadow shadow = this.shape.context.getEffects().getShadow();
        if (shadow == null)
            return;
        if ((width == 0.0F) || (height == 0.0F))
            return;
        GraphicsState state = drawTarget.saveState();
        Path2 path = newAppearance(new Rect3(left, top, width, height));
        double distance = (UnitConverter2.getDpi()
                * shadow.getDistance()) / 72.0D;
        float blur = (float) shadow.getBlur() * UnitConverter2.getDpi() / 72.0F;
        blur /= 3.0F;
        // By default the direction is relative to the shape, so the shape's rotation is
        // subtracted; when the shadow does not rotate with the shape, the absolute direction is
        // used.
        double direction = shadow.getDirection()
                - this.shape.context.getRotation();
        if (!shadow.isRotateWithShape())
            direction = shadow.getDirection();
        float offsetX = (float) (distance * Math.cos(AngleMath.toRadians(direction)));
        float offsetY = (float) (distance * Math.sin(AngleMath.toRadians(direction)));
        if (!shadow.isRotateWithShape()) {
            drawTarget.saveState();
            Point[] points = path.getPoints();
            byte[] types = path.getTypes();
            drawTarget.getTransform().transformPoints(points);
            Path2 transformedPath = new Path2(points, types);
            PathWriter writer = new PathWriter(transformedPath);
            for (int i = 0; i < points.length; i++) {
                points[i].setX(points[i].getX() + offsetX);
                points[i].setY(points[i].getY() + offsetY);
            }
            writer.append(new Path2(points, types));
            // The offset is given on the page, so it is mapped back into the shape's own space.
            Point[] axes = { new Point(0.0F, 0.0F), new Point(1.0F, 0.0F), new Point(0.0F, 1.0F) };
            drawTarget.getTransform().transformPoints(axes);
            // The transformed unit vectors give the linear part of the canvas transform, and the
            // determinant formula inverts it. For example, a 90-degree canvas rotation gives a, b,
            // c, d = 0, 1, -1, 0, so a page offset of (4, 0) becomes a local offset of (0, -4).
            float a = axes[1].getX() - axes[0].getX();
            float b = axes[1].getY() - axes[0].getY();
            float c = axes[2].getX() - axes[0].getX();
            float d = axes[2].getY() - axes[0].getY();
            float det = a * d - b * c;
            float localX = (d * offsetX - c * offsetY) / det;
            float localY = (a * offsetY - b * offsetX) / det;
            offsetX = localX;
            offsetY = localY;
        }
        left += offsetX;
        top += offsetY;
        if (blur > 0.0F) {
            // Off-screen canvas twice the shape size, where width and height are truncated before
            // doubling. The shape sits one third in, and subtracting that offset when drawing the
            // blurred image puts it back at left, top. For width 90, the canvas is 180 and the offset
            // 60.
            Rect2 canvasRect = new Rect2(0, 0, (int) width * 2, (int) height * 2);
            Canvas2 canvas = RendererFactory.create(2, canvasRect
                    .getWidth(), canvasRect.getHeight(), DefaultOptions.getDefault(),
                    drawTarget.getSettings(), null, null, new FontSubstitution());
            Color2 background = Color2.TRANSPARENT;

            // The off-screen canvas starts fully transparent, so only the shadow shape carries
            // colour into the blur.
            canvas.fillRect(new ColorFill(background), 0, 0, canvasRect.getWidth(), canvasRect.getHeight());
            Rect3 shadowRect = new Rect3(canvasRect.getWidth() / 3,
                    canvasRect.getHeight() / 3, width, height);
            Path2 shadowPath = newAppearance(shadowRect);
            // Only the fill shape is drawn off-screen; the line flag only decides whether any
            // shadow is drawn.
            if (drawFill) {
                canvas.fillPath(new ColorFill(shadow.getColor()
                        .getValue()), shadowPath);
            }
            DocumentConverter image = canvas.getImage();

            // The blur radius is rounded to the nearest integer, so 2.6 becomes 3.
            ConverterFactory blurred = new BoxBlurFilter(image)
                    .blur((int) (blur + 0.5D));
            // Subtracting the shadow rectangle's position moves the whole blurred image so that
            // the shape region lands at the offset left and top. The whole image is the source.
            drawTarget.drawImage(blurred, new Rect3(left
                    - shadowRect.getX(), top - shadowRect.getY(), blurred.getWidth(), blurred
                    .getHeight()), new Rect3(0.0F, 0.0F, blurred.getWidth(), blurred.getHeight()), 2);
        } else if (drawFill) {
            drawTarget.fillPath(new ColorFill(shadow.getColor().getValue()),
                    newAppearance(new Rect3(left, top, width, height)));
        }
        drawTarget.restoreState(state);
    }

    /**
     * Returns early for text that is a single newline and for a text format of property kind 1
     * with line style 1. It also returns when the adjusted text rectangle has no positive size.
     */
    void drawWidgetText(Rect3 rect) {
        if (this.shape.getText().equals("\n"))
            return;

        if ((this.shape.textFormat != null)
                && (this.shape.textFormat.getProperties().kind == 1)
                && (this.shape.textFormat.getLineSpec().getStyle() == 1)) {
            return;
        }
        prepareText();
        // Uses the shape's own text rectangle when it has a positive size; otherwise it uses the
        // given rect.
        Rect3 textRect = getAdjustedRect(rect);
        if ((textRect.getHeight() <= 0.0F) || (textRect.getWidth() <= 0.0F)) {
            return;
        }

        // Stretched text is scaled to fill the rectangle. It is measured with an unlimited width,
        // and the font ascent is taken off the measured height. For example, size 20 with ascent
        // 800 at 1000 units per em gives an ascent of 16.
        if (this.shape.isStretchedText()) {
            GraphicsState stretchState = this.target.saveState();
            this.target.setTextRenderingHint(4, false);
            DrawingFont font = this.shape.getFont();
            Size textSize = this.target.measureText(this.shape.getText(), font, 2147483647,
                    new PaintState(PaintState.genericDefault()));
            float ascent = (float) font.getSize() * font.getFamily().getAscent(font.getStyle())
                    / font.getFamily().getUnitsPerEm(font.getStyle());
            textSize.setHeight(textSize.getHeight() - ascent);
            Rect3 stretchRect = new Rect3(textRect.getX(), textRect.getY(),
                    textRect.getWidth(), textRect.getHeight());

            // Effect types 172 and 173 also skew the text. The ratio comes from the first
            // adjustment, or 0.5 when there is none. For type 172 with width 100, height 50 and
            // ratio 0.5, the skew is atan(0.25), about 14.04 degrees. The top drops by 25, the
            // width becomes about 103.08 and the height about 24.25.
            if ((this.shape.textEffect != null) && ((this.shape.textEffect.getType() == 172)
                    || (this.shape.textEffect.getType() == 173))) {
                float ratio = (float) (this.shape.textEffect.getAdjustments().getCount() > 0
                        ? this.shape.textEffect.getAdjustments().get(0).getValue() : 0.5D);
                double skewAngle = 0.0D;
                if (this.shape.textEffect.getType() == 172) {
                    skewAngle = Math.atan(textRect.getHeight() * ratio / textRect.getWidth());
                    stretchRect.setY(textRect.getY() + textRect.getHeight() * ratio);
                    stretchRect.setWidth((float) (textRect.getWidth() / Math
                            .cos(skewAngle)));
                    stretchRect.setHeight((float) (textRect.getHeight() * (1.0F - ratio) * Math
                            .cos(skewAngle)));
                } else if (this.shape.textEffect
                        .getType() == 173) {
                    skewAngle = -Math.atan(textRect.getHeight() * (1.0F - ratio)
                            / textRect.getWidth());
                    stretchRect.setY(textRect.getY());
                    stretchRect.setWidth((float) (textRect.getWidth() / Math
                            .cos(-skewAngle)));
                    stretchRect.setHeight((float) (textRect.getHeight() * ratio * Math
                            .cos(-skewAngle)));
                }

                // Combines the skew with a move to the rectangle's origin, so the text can then be
                // laid out from near 0.
                Transform skew = new Transform(
                        (float) Math.cos(skewAngle), (float) -Math.sin(skewAngle), 0.0F,
                        (float) (1.0D / Math.cos(skewAngle)), stretchRect.getX(),
                        stretchRect.getY());

                this.target.applyTransform(skew);
            } else {
                this.target.translate(stretchRect.getX(), stretchRect.getY());
            }
            // Fits the measured width into the rectangle width minus 2; for example, 102 and 50
            // give 2.0. The scale stays at 1 when the text has no width or the rectangle is 2 or
            // narrower. scaleY likewise falls back to 1 for zero height.
            float scaleX = (textSize.getWidth() <= 0.0F)
                    || (stretchRect.getWidth() <= 2.0F) ? 1.0F
                            : (stretchRect.getWidth() - 2.0F) / textSize.getWidth();

            float scaleY = textSize.getHeight() > 0.0F ? stretchRect.getHeight()
                    / textSize.getHeight() : 1.0F;

            this.target.scaleTransform(scaleX, scaleY, 0);
            // The rectangle is re-expressed in the scaled space: its size is divided by the scale
            // so that it spans the original area after scaling, and it is raised by 0.7 of the
            // ascent.
            stretchRect.setX(0.0F);
            stretchRect.setY(-0.7F * ascent);
            stretchRect.setWidth(stretchRect.getWidth() / scaleX);
            stretchRect.setHeight(stretchRect.getHeight() / scaleY);
            // Border widths are divided by the larger scale so that strokes keep their width.
            scaleBorderWidths(Math.max(scaleX, scaleY));
            PathFactory.drawText(this.target, this.shape,
                    stretchRect, this.shape.getText(), this.shape.getTextDirection(), font,
                    this.shape.getTextAlignment(), this.shape.getVerticalAlignment(),
                    this.shape.isWordWrap(), this.shape.getLineSpacing());
            // Undoes the skew or translate, the scale and the rendering hint together.
            this.target.restoreState(stretchState);
            return;
        }
        int presetType = this.shape.context
                .getShapeType();

        // Four preset codes get callout handling: only a shift by the insets when grouped, and no
        // shrinking of the text area.
        boolean isCallout = (presetType == 170) || (presetType == 171) || (presetType == 169)
                || (presetType == 168);

        if (isCallout) {
            if (this.shape.inGroup) {
                textRect.setX(textRect.getX() - (float) this.shape.getInsets().getLeft());
                textRect.setY(textRect.getY() - (float) this.shape.getInsets().getTop());
            }
        } else {
            // Insets are applied, then the rectangle is grown to fit the largest font size among
            // the shape font and all its runs.
            textRect = applyTextInsets(textRect);
            int maxSize = (int) this.shape.getFont().getSize();
            for (int k = 0; k < this.shape.getRuns().size(); k++) {
                int runSize = ((ShapeChild) this.shape.getRuns().get(k)).getFont().getSize();
                if (maxSize < runSize) {
                    maxSize = runSize;
                }
            }
            // Grows the height symmetrically, only for unangled text. For example, height 10 with
            // a maximum size of 18 moves the top up by 4 and sets the height to 18.
            if (textRect.getHeight() < maxSize) {
                if ((int) this.shape.getTextAngle() == 0) {
                    textRect = expandHeight(textRect, maxSize);
                }
            }
            // Unrotated vertical text narrower than the largest font is widened to that size and
            // kept centred. For example, width 10 with a maximum of 18 shifts left by 4.
            if ((this.shape.getRotation() == 0)
                    && (isVerticalText()) && (textRect.getWidth() < maxSize)) {
                float shift = (maxSize - textRect.getWidth()) / 2.0F;
                textRect = new Rect3(textRect.getX()
                        - shift, textRect.getY(), maxSize, textRect.getHeight());
            }
        }

        if (this.shape.indentLevel != 0) {
            // Each indent level moves the text 48 units right.
            textRect.setX(textRect.getX() + this.shape.indentLevel * 48);
        }

        GraphicsState uprightState = null;
        // Upright text cancels all rotation and flipping accumulated up the parent chain. The
        // shape's own rotation counts only if the constructor rotated, and its flips only if it
        // flipped.
        if (this.shape.isTextUpright()) {
            uprightState = this.target.saveState();
            float centerX = textRect.getX() + textRect.getWidth() / 2.0F;
            float centerY = textRect.getY() + textRect.getHeight() / 2.0F;
            double ownRotation = this.rotated ? this.shape.context.getRotation() : 0.0D;

            float signX = this.flipped
                    ? this.shape.context.isFlipH() ? -1.0F : 1.0F
                    : 1.0F;
            float signY = this.flipped
                    ? this.shape.context.isFlipV() ? -1.0F : 1.0F
                    : 1.0F;
            double totalRotation = signX * signY * ownRotation;
            SheetContext parent = this.shape.context;
            // Each ancestor flip toggles a sign, and each ancestor rotation is added weighted by
            // the current sign product. For example, an own rotation of 30 under an unflipped
            // parent at 60 totals 90, so the text is turned back by -90 about its centre.
            while (parent.hasParent()) {
                parent = (SheetContext) parent.getParent();
                if (parent.isFlipH())
                    signX = -signX;
                if (parent.isFlipV())
                    signY = -signY;
                totalRotation += signX * signY * parent.getRotation();
            }

            Transform uprightTransform = new Transform();
            MathUtil2.checkFinite(centerX);
            MathUtil2.checkFinite(centerY);
            uprightTransform.translate(centerX, centerY);
            // Taking the remainder by 360 keeps the angle between -360 and 360 before the
            // counter-rotation and the mirror by the accumulated signs.
            uprightTransform.rotate(-(float) (totalRotation % 360.0D));
            uprightTransform.multiply(new Transform(signX, 0.0F,
                    0.0F, signY, 0.0F, 0.0F), 0);
            MathUtil2.checkFinite(centerX);
            MathUtil2.checkFinite(centerY);
            uprightTransform.translate(-centerX, -centerY);
            this.target.applyTransform(uprightTransform);
        }

        // Measures the text in a 10000 by 10000 box and adopts that size only when it is wider
        // than the rectangle and taller than 1.5 times the font size. For font size 12 the height
        // threshold is 18.
        if (needsTextExpansion()) {
            Rect3 measureRect = textRect.copy();
            measureRect.setWidth(10000.0F);
            measureRect.setHeight(10000.0F);
            Size measured = PathFactory.measureText(this.target, this.shape,
                    measureRect, this.shape.getText(),
                    this.shape.getTextDirection(), this.shape.getFont(),
                    this.shape.getTextAlignment(), this.shape.getVerticalAlignment(),
                    this.shape.isWordWrap(), this.shape.getLineSpacing());

            if ((measured.getWidth() > textRect.getWidth()) &&
                    (measured.getHeight() > this.shape.getFont().getSize() * 3.0F / 2.0F)) {
                textRect.setWidth(measured.getWidth());
                textRect.setHeight(measured.getHeight());
            }
        }
        PathFactory.drawText(this.target, this.shape, textRect,
                this.shape.getText(), this.shape.getTextDirection(), this.shape.getFont(),
                this.shape.getTextAlignment(), this.shape.getVerticalAlignment(),
                this.shape.isWordWrap(), this.shape.getLineSpacing());
        // State was saved only in the upright case, so it is restored only then.
        if (this.shape.isTextUpright())
            this.target.restoreState(uprightState);
    }

    /**
     * The outline width is converted from points to pixels. The rectangle is inflated by half the
     * border width plus half the outline width, so the outline stroke sits outside the border. For
     * example, a border of 2 and an outline of 4 inflate each side by 3. A zero outline width
     * draws nothing.
     */
    protected void drawOutline(Canvas2 drawTarget, float left, float top,
            float width, float height) {
        ShapeFormat outline = this.shape.context.getOutline();
        if (outline == null)
            return;
        GraphicsState state = drawTarget.saveState();
        if (outline.getWidth() > 0.0D) {
            float outlineWidth = (float) (UnitConverter2.getDpi()
                    * outline.getWidth() / 72.0D);
            float lineWidth = this.shape.getBorderInfo().getLineWidth();

            float inset = (lineWidth + outlineWidth) / 2.0F;

            FillStyle paintSpec = new FillStyle(outline.getColor().getValue(), outlineWidth);

            Rect3 outlineRect = new Rect3(left, top, width, height);
            outlineRect.inflate(inset, inset);

            drawTarget.drawPath(paintSpec, newAppearance(outlineRect));
        }
        drawTarget.restoreState(state);
    }

    /**
     * On success, bounds[0] becomes the shape's own text rectangle object, and its origin is moved
     * to where it lands after rotating it within the bounds by the text angle. A null rectangle or
     * one without a positive size returns false and leaves the array as it is.
     */
    protected boolean resolveTextBounds(Rect3[] bounds) {
        if (this.shape.getTextRect() == null)
            return false;
        if ((this.shape.getTextRect().getWidth() > 0.0F)
                && (this.shape.getTextRect().getHeight() > 0.0F)) {
            bounds[0] = this.shape.getTextRect();
            bounds[0].setOrigin(ShapeFactory.rotate(this.shape.getBounds(),
                    (float) this.shape.getTextAngle(), this.shape.getTextRect()).getLocation());
            return true;
        }
        return false;
    }

    /**
     * Like createFlipRotation, but the centre comes from the anchor and an extra shift from
     * computeRotatedOffset is appended. The anchor's width and height are swapped for sideways
     * shapes.
     */
    Transform createCenteredFlipRotation(ShapeLayout bounds) {
        Point center = getCenter(bounds);

        float centerX = center.getX();
        float centerY = center.getY();
        float scaleX = bounds.isFlipH() ? -1.0F : 1.0F;
        float scaleY = bounds.isFlipV() ? -1.0F : 1.0F;
        float translateX;
        if (bounds.isFlipH()) {
            translateX = centerX * 2.0F;
            MathUtil2.checkFinite(translateX);
        } else {
            translateX = 0.0F;
        }
        float translateY;
        if (bounds.isFlipV()) {
            translateY = 2.0F * centerY;
            MathUtil2.checkFinite(translateY);
        } else {
            translateY = 0.0F;
        }
        Transform localTransform = new Transform(scaleX, 0.0F, 0.0F, scaleY, translateX, translateY);

        this.flipped = true;
        float angle = (bounds.isFlipH()) ^ (bounds.isFlipV()) ? -bounds
                .getRotation() : bounds.getRotation();
        MathUtil2.checkFinite(centerX);
        MathUtil2.checkFinite(centerY);
        localTransform.rotateAt(angle, new Point(centerX, centerY));
        this.rotated = true;
        Size offsetSize;
        if (bounds.isSideways())
            offsetSize = computeRotatedOffset(bounds.getRotation(), bounds
                    .getAnchor().getHeight(), bounds.getAnchor()
                    .getWidth(), bounds.isFlipH(), bounds.isFlipV());
        else {
            offsetSize = computeRotatedOffset(bounds.getRotation(), bounds
                    .getAnchor().getWidth(), bounds.getAnchor()
                    .getHeight(), bounds.isFlipH(), bounds.isFlipV());
        }
        localTransform.translate(offsetSize.getWidth(), offsetSize.getHeight());
        return localTransform;
    }

    /**
     * Returns either the given rect or the shape's adjusted text rectangle.
     */
    Rect3 getAdjustedRect(Rect3 rect) {
        Rect3[] bounds = new Rect3[1];
        bounds[0] = rect;
        resolveTextBounds(bounds);
        return bounds[0];
    }

    /**
     * Returns before any state is saved when the bounds have no area. hasFill and hasLine are true
     * when the matching info is not dirty.
     */
    void paintWidget() {
        if ((this.shape.getBounds().getWidth() == 0.0F)
                || (this.shape.getBounds().getHeight() == 0.0F)) {
            return;
        }

        float width = this.shape.getBounds().getWidth();
        float height = this.shape.getBounds().getHeight();

        GraphicsState state = this.target.saveState();
        this.target.setRenderMode(4, true);
        boolean hasFill = !this.shape.getFillInfo().isDirty();
        boolean hasLine = !this.shape.getBorderInfo().isDirty();
        ShapeFormat outline = this.shape.context.getOutline();
        float outlineWidth, shadowX, shadowY, shadowWidth;
        // An outline widens the shadow. For example, a 2-point outline at 96 dpi is about 2.67
        // pixels, so the shadow starts about 1.33 further left and up and is about 2.67 wider and
        // taller.
        if ((outline != null) && (outline.getWidth() > 0.0D)) {
            outlineWidth = (float) (UnitConverter2.getDpi()
                    * outline.getWidth() / 72.0D);
            width += outlineWidth;
            height += outlineWidth;
            Canvas2 drawTarget = this.target;
            shadowX = this.x - outlineWidth / 2.0F;
            shadowY = this.y - outlineWidth / 2.0F;
            shadowWidth = width;
            float shadowHeight = height;
            drawShadow(drawTarget, shadowX, shadowY, shadowWidth, shadowHeight, hasFill, hasLine);
        } else {
            drawShadow(this.target, this.x, this.y,
                    this.shape.getBounds().getWidth(), this.shape.getBounds().getHeight(),
                    hasFill, hasLine);
        }

        // The outline gets the unwidened bounds because drawOutline inflates them itself.
        drawOutline(this.target, this.x, this.y,
                this.shape.getBounds().getWidth(), this.shape.getBounds().getHeight());

        if (!this.shape.getFillInfo().isDirty()) {
            drawFill(this.target, this.x, this.y,
                    this.shape.getBounds().getWidth(), this.shape.getBounds().getHeight());
        }
        if (!this.shape.getBorderInfo().isDirty()) {
            drawStroke(this.target, this.x, this.y,
                    this.shape.getBounds().getWidth(), this.shape.getBounds().getHeight());
        }
        renderContent();
        this.target.restoreState(state);
    }

    /**
     * Default content is the shape's text laid out in its bounds.
     */
    void renderContent() {
        drawWidgetText(this.shape.getBounds());
    }

    /**
     * fillingShape is cleared on every exit. The gradient angle is saved first because
     * compensateFillAngle changes it on the shape. It is written back when the shape was rotated
     * and the compensation was applied.
     */
    void drawFill(Canvas2 drawTarget, float left, float top, float width, float height) {

        Rect3 rect = new Rect3(left, top, width, height);

        this.fillingShape = true;
        Path2 path = newAppearance(rect);

        if (path == null) {
            this.fillingShape = false;
            return;
        }
        GraphicsState state = drawTarget.saveState();
        drawTarget.setRenderMode(4, true);
        float toolwritePenWidth = this.shape.getFillInfo().getGradient().getDirection().getAngle();
        boolean angleAdjusted = compensateFillAngle(this.shape);
        this.shape.setPath(path);
        // When a fill overlay exists, the shape's custom path is filled instead of the appearance
        // path.
        if (this.shape.context.getEffects().getFillOverlay() == null) {
            ImageResource colorFill = PathFactory.createFill(this.shape.getFillInfo(), path);
            drawTarget.fillPath(colorFill, path);
        } else {
            drawCustomFill(drawTarget, left, top, width, height);
        }

        if ((this.rotated) && (angleAdjusted)) {
            this.shape.getFillInfo().getGradient().getDirection().setAngle(toolwritePenWidth);
        }
        drawTarget.restoreState(state);
        this.fillingShape = false;
    }

    /**
     * Routes finalization through dispose, which marks the renderer disposed.
     */
    @Override
    protected void finalize() {
        dispose();
    }

    /**
     * Returns a new empty path whatever the rect.
     */
    Path2 newAppearance(Rect3 rect) {
        Path2 path = new Path2();

        return path;
    }

    protected void markDisposed(boolean force) {
        if (!this.disposed) {
            this.disposed = true;
        }
    }

    /**
     * Applies only to a non-dirty fill with gradient type 0 whose direction is not scaled. The
     * shape's rotation is subtracted from the gradient angle; for example, 90 with rotation 30
     * becomes 60. Returns whether the angle changed so the caller can restore it.
     */
    protected boolean compensateFillAngle(ShapeLayout bounds) {
        boolean adjusted = (!bounds.getFillInfo().isDirty()) && (bounds.getFillInfo().getGradient().getType() == 0)
                && (!bounds.getFillInfo().getGradient().getDirection().isScaled());

        if (adjusted) {
            bounds.getFillInfo().getGradient().getDirection().setAngle(
                    bounds.getFillInfo().getGradient().getDirection().getAngle() - bounds.getRotation());
        }
        return adjusted;
    }

    /**
     * Uses the anchor. Sideways shapes take half the height on X and half the width on Y.
     */
    protected Point getCenter(ShapeLayout bounds) {
        float centerX, centerY;
        if (bounds.isSideways()) {
            centerX = bounds.getAnchor().getX() + bounds.getAnchor().getHeight() / 2.0F;
            centerY = bounds.getAnchor().getY() + bounds.getAnchor().getWidth() / 2.0F;
        } else {
            centerX = bounds.getAnchor().getX() + bounds.getAnchor().getWidth() / 2.0F;
            centerY = bounds.getAnchor().getY() + bounds.getAnchor().getHeight() / 2.0F;
        }
        return new Point(centerX, centerY);
    }

    /**
     * Marks the renderer disposed, then suppresses finalization so finalize does not repeat the
     * work.
     */
    @Override
    public void dispose() {
        markDisposed(true);

        ViewUtil.suppressFinalize(this);
    }

    /**
     * Same mirror and rotation as createFlipRotation, but the sideways centre swap applies even to
     * grouped shapes.
     */
    Transform createShapeTransform(ShapeLayout bounds) {
        float centerX, centerY;

        if (bounds.isSideways()) {
            centerX = bounds.getTop() + bounds.getHeight() / 2.0F;
            centerY = bounds.getLeft() + bounds.getWidth() / 2.0F;
        } else {
            centerX = bounds.getLeft() + bounds.getWidth() / 2.0F;
            centerY = bounds.getTop() + bounds.getHeight() / 2.0F;
        }
        float scaleX = bounds.isFlipH() ? -1.0F : 1.0F;
        float scaleY = bounds.isFlipV() ? -1.0F : 1.0F;
        float translateX;
        if (bounds.isFlipH()) {
            translateX = centerX * 2.0F;
            MathUtil2.checkFinite(translateX);
        } else {
            translateX = 0.0F;
        }
        float translateY;
        if (bounds.isFlipV()) {
            translateY = centerY * 2.0F;
            MathUtil2.checkFinite(translateY);
        } else {
            translateY = 0.0F;
        }
        Transform localTransform = new Transform(scaleX, 0.0F, 0.0F, scaleY, translateX, translateY);
        this.flipped = true;
        float angle = (bounds.isFlipH()) ^ (bounds.isFlipV()) ? -bounds
                .getRotation() : bounds.getRotation();
        MathUtil2.checkFinite(centerX);
        MathUtil2.checkFinite(centerY);
        localTransform.rotateAt(angle, new Point(centerX, centerY));
        this.rotated = true;
        // A sideways embedded or grouped shape is shifted only at rotation 270 with no flips; any
        // other combination returns without a shift. Other sideways shapes get the half-size
        // difference, for example (-30, 30) for width 100 and height 40.
        if (bounds.isSideways()) {
            float shiftX, shiftY;
            if ((bounds.embedded)
                    || (bounds.inGroup)) {
                if ((bounds.getRotation() == 270)
                        && (!bounds.isFlipV())
                        && (!bounds.isFlipH())) {
                    shiftX = bounds.getHeight() / 2.0F - bounds.getWidth() / 2.0F;
                    MathUtil2.checkFinite(shiftX);
                    shiftY = bounds.getLeft() + bounds.getWidth() / 2.0F;
                } else {
                    return localTransform;
                }
            } else {
                shiftX = bounds.getHeight() / 2.0F - bounds.getWidth() / 2.0F;
                MathUtil2.checkFinite(shiftX);
                shiftY = bounds.getWidth() / 2.0F - bounds.getHeight() / 2.0F;
            }
            MathUtil2.checkFinite(shiftY);
            localTransform.translate(shiftX, shiftY);
        }
        return localTransform;
    }

    /**
     * Measures the first character, or "A" for null or empty text. If that character is wider than
     * the space left inside the left and right insets, a column one character wide is centred. For
     * example, width 20 with insets of 10 and a 12-wide character gives x + 4 and width 12.
     * Otherwise the insets shrink the width: width 100 becomes 80. The top and bottom insets
     * always apply. The rect is changed in place.
     */
    Rect3 applyTextInsets(Rect3 rect) {
        String sample;
        if ((this.shape.getText() == null) || (StringUtil.areEqual("", this.shape.getText())))
            sample = "A";
        else {
            sample = Character.toString(this.shape.getText().charAt(0));
        }
        Size charSize = MathUtil2.measureText(this.target,
                this.shape.getTextStyle(), sample, this.shape.getFont());

        float f = 0.0F;
        if (charSize.getWidth() > rect.getWidth() - this.shape.getInsets().getLeft()
                - this.shape.getInsets().getRight()) {
            rect.setX(rect.getX() + rect.getWidth() / 2.0F - charSize.getWidth() / 2.0F);
            f = charSize.getWidth();
        } else {
            rect.setX(rect.getX() + (float) this.shape.getInsets().getLeft());
            f = rect.getWidth() - (float) (this.shape.getInsets().getLeft() + this.shape.getInsets().getRight());
        }
        rect.setWidth(f);
        rect.setY(rect.getY() + (float) this.shape.getInsets().getTop());
        f = rect.getHeight() - (float) (this.shape.getInsets().getTop() + this.shape.getInsets().getBottom());

        rect.setHeight(f);
        return rect;
    }

    /**
     * Computes the bounding box of a width by height box rotated by the angle, halves its growth,
     * rotates that growth by the angle and negates it on flipped axes. The result is a shift
     * stored as width for X and height for Y. For example, 90 degrees with 100 by 40 gives about
     * (30, 30).
     */
    Size computeRotatedOffset(int angle, float width, float height, boolean flipH, boolean flipV) {
        Size size = new Size();
        double radians = angle / 180.0D * 3.141592653589793D;
        double rotatedWidth = Math.abs(Math.cos(radians)) * width + Math.abs(Math.sin(radians)) * height;
        double rotatedHeight = Math.abs(Math.sin(radians)) * width + Math.abs(Math.cos(radians)) * height;
        size.setWidth((float) rotatedWidth);
        size.setHeight((float) rotatedHeight);
        float halfGrowthX = (size.getWidth() - width) / 2.0F;
        float halfGrowthY = (size.getHeight() - height) / 2.0F;
        double signX = flipH ? -1.0D : 1.0D;
        double signY = flipV ? -1.0D : 1.0D;
        double shiftX = halfGrowthX * Math.cos(radians) + halfGrowthY * Math.sin(radians);
        double shiftY = -halfGrowthX * Math.sin(radians) + halfGrowthY * Math.cos(radians);

        shiftX *= signX;
        shiftY *= signY;
        size.setWidth((float) shiftX);
        size.setHeight((float) shiftY);
        return size;
    }

    // Hook called before the text is laid out.
    void prepareText() {
    }

    /**
     * Fills the shape's custom path using the shape's fill info.
     */
    protected void drawCustomFill(Canvas2 drawTarget, float left, float top, float width,
            float height) {

        this.shape.context.getEffects().getFillOverlay();

        Path2 path = this.shape.getCustomPath();

        ImageResource colorFill = PathFactory.createFill(this.shape.getFillInfo(), path);
        drawTarget.fillPath(colorFill, path);
    }

    /**
     * Returns a new rectangle of the minimum height, centred on the old one; the input is not
     * changed.
     */
    Rect3 expandHeight(Rect3 rect, int minHeight) {
        float f = (minHeight - rect.getHeight()) / 2.0F;
        rect = new Rect3(rect.getX(), rect.getY() - f, rect.getWidth(), minHeight);

        return rect;
    }

    /**
     * Builds the appearance path, stores it on the shape and strokes it with the pen made from the
     * border info, inside its own saved state.
     */
    void drawStroke(Canvas2 drawTarget, float left, float top, float width, float height) {

        Rect3 rect = new Rect3(left, top, width, height);
        Path2 path = newAppearance(rect);
        this.shape.setPath(path);
        GraphicsState state = drawTarget.saveState();
        FillStyle stroke = PathFactory.createStroke(this.shape
                .getBorderInfo());
        drawTarget.setRenderMode(4, true);
        drawTarget.drawPath(stroke, path);
        drawTarget.restoreState(state);
    }
}
