/*
 * Lays out a radical using three child containers: the argument, the degree and a drawn root sign.
 * addChild sends each incoming part by kind to the argument or the degree. updateChildren lays out
 * the argument first, then the degree with a spacer and positioning, then draws the sign sized
 * from the measured glyph and the degree height. Finally it narrows and scales a non-empty
 * argument before the base class places the children.
 */
package app.layout2;

import app.core.ColorOperator;
import app.core.FontLayout;
import app.core.Lists;
import app.core.PackedPoint;
import app.core.Path2;
import app.core.PathElement;
import app.core.Rectangle;
import app.core.StrokeStyle;

final class RadicalBox extends LayoutNode2 {
    private LayoutNode2 argument;
    private LayoutNode2 degree;
    private LayoutNode2 symbol;

    RadicalBox(ContextHolder context, MathElement element) {
        super(context, element);
        this.argument = new LayoutNode2(context, element);
        this.degree = new LayoutNode2(context, element, (byte) 0);
        this.symbol = new LayoutNode2(context, element);
        // super.addChild is needed here because the overridden addChild accepts only argument and
        // degree parts and routes them into these containers.
        super.addChild(argument);
        super.addChild(symbol);
        super.addChild(degree);
    }

    private void placeArgument() {
        Rectangle bounds = this.argument.getBoundsRect();
        // The width shrinks by half the font size, so size 12 with width 40 gives 34. The baseline
        // then moves to the bottom of the argument's box.
        float newWidth = bounds.getWidth() - getFontMetrics().getSize() / 2.0F;
        this.argument.setBounds(new Rectangle(bounds.getX(), bounds.getY(), newWidth, bounds.getHeight()));
        this.argument.setBaseline(this.argument.getBoundsRect().getHeight());
        this.argument.scaleUniform(roundToFont(0.5F));
    }

    // Builds the radical sign from four line segments; the rising stroke is drawn a second time at double width.
    private void drawRadicalSymbol() {
        FontLayout fontLayout = getFontProvider().getLayout(getFontName(), getFontMetrics().getSize(), 0);
        long packedWidth = fontLayout.measurePacked(Character.toString((char) 8730));
        // Stroke width is a thirtieth of the font size, so size 12 gives 0.4.
        float lineWidth = getFontMetrics().getSize() / 30.0F;
        // The sign's bottom line sits at 1.1 times the degree height, so a taller degree stretches
        // the sign downward.
        float baseY = (float) (degree.getBoundsRect().getHeight() * 1.1F);
        float degreeWidth = (this.degree.getBoundsRect().getWidth());
        // Only the low 32 bits of the measured value are used, read as the glyph width.
        int packedBits = ((int) packedWidth);
        // A lies right of the glyph by the degree width, and the top runs left to B at the glyph
        // width. From there the sign drops to C at 0.6 of the width on the bottom line, rises to D
        // at 0.2 of the width and half the font height above the bottom, and ends at E on the left
        // edge, 0.4 font heights above the bottom.
        long pointA = PackedPoint.pack(degreeWidth + Float.intBitsToFloat(packedBits), 0.0F);
        long pointB = PackedPoint.pack(Float.intBitsToFloat(packedBits), 0.0F);
        long pointC = PackedPoint.pack((Float.intBitsToFloat(packedBits) * 0.6F), baseY);
        long pointD = PackedPoint.pack((Float.intBitsToFloat(packedBits) * 0.2F), baseY - fontLayout.getFullHeight() / 2.0F);
        long pointE = PackedPoint.pack(0.0F, baseY - fontLayout.getFullHeight() * 0.8F / 2.0F);
        PathElement path = new PathElement();
        path.setState(new StrokeStyle(new ColorOperator(getMathVariant()), lineWidth));
        Path2 segment1 = Path2.ofSegment(pointA, pointB);
        Path2 segment2 = Path2.ofSegment(pointB, pointC);
        Path2 segment3 = Path2.ofSegment(pointC, pointD);
        Path2 segment4 = Path2.ofSegment(pointD, pointE);
        Lists.addAndGetIndex(path.getPath().getList(), segment1);
        Lists.addAndGetIndex(path.getPath().getList(), segment2);
        Lists.addAndGetIndex(path.getPath().getList(), segment3);
        Lists.addAndGetIndex(path.getPath().getList(), segment4);
        PathElement path2 = new PathElement();
        path2.setState(new StrokeStyle(new ColorOperator(getMathVariant()), lineWidth * 2.0F));
        Lists.addAndGetIndex(path2.getPath().getList(), segment3.toPath());
        this.symbol.getBoxes().add(path);
        this.symbol.getBoxes().add(path2);
        // The symbol box is the glyph width wide and baseY tall, so the top stroke from A reaches
        // past it by the degree width.
        this.symbol.setBounds(new Rectangle(this.symbol.getBoundsRect().getX(), this.symbol.getBoundsRect().getY(), Float.intBitsToFloat(packedBits), baseY));
    }

    private void raiseDegree() {
        float factor = 0.25F;
        if (isSpaceNode()) {
            factor = 0.125F;
        }
        // Offset is a quarter of the radical box height, or an eighth for space nodes. A height
        // of 8 gives 2 or 1.
        float offset = factor * getHeight();
        TreeLayout.translateBack(this.degree, 0.0F, offset);
    }

    private void positionDegree() {
        // A degree taller than 1.2 font sizes is raised before any other check.
        if (this.degree.getHeight() > getFontMetrics().getSize() * 1.2F) {
            raiseDegree();
        }
        // An empty degree needs no further adjustment.
        if (this.degree.getChildren().size() == 0) {
            return;
        }
        // When the degree's first child is of kind 8, each inner child of kind 27 taller than the
        // font size (with 0.05 tolerance) raises the degree once more, so two such children raise
        // it twice.
        if (this.degree.getChildren().get(0).getNodeOrParent().getKind() == 8) {
            LayoutNode2 inner = this.degree.getChildren().get(0);
            boolean raised = false;
            for (LayoutNode2 child : inner.getChildren()) {
                if (child.getNodeOrParent().getKind() == 27 && child.getHeight() - 0.05F > getFontMetrics().getSize()) {
                    raiseDegree();
                    raised = true;
                }
            }
            // Without such a raise, the baseline moves to mid-height only when the inner node has
            // exactly one child and that child is not of kind 8. A raise always leads to the
            // mid-height baseline.
            if (!raised) {
                if (inner.getChildren().size() != 1 || inner.getChildren().get(0).getNodeOrParent().getKind() == 8) {
                    return;
                }
            }
            this.degree.setBaseline(this.degree.getBoundsRect().getHeight() / 2.0F);
        }
    }

    @Override
    final boolean canGrow() {
        return false;
    }

    @Override
    final void updateChildren() {
        this.argument.layoutOnce();
        // The spacer, sized from the degree's ascent and half of it, is added before the degree is
        // laid out so that positioning sees it.
        addSpacer(this.degree, this.degree.getFontMetrics().getAscent(), this.degree.getFontMetrics().getAscent() / 2.0F);
        this.degree.layoutOnce();
        positionDegree();
        this.symbol.layoutOnce();
        drawRadicalSymbol();
        // A zero-width argument is neither narrowed nor scaled, which avoids a negative width
        // after half the font size is subtracted.
        if (this.argument.getBoundsRect().getWidth() > 0.0F) {
            placeArgument();
        }
        super.updateChildren();
    }

    @Override
    final void addChild(LayoutNode2 child) {
        LayoutNode2 target;
        // Kind 7 goes to the argument and kind 8 to the degree; any other kind throws.
        int elementType = child.getNode().getMathProperties().getKind();
        if (elementType != 7) {
            if (elementType != 8) {
                throw new IllegalArgumentException("Cannot add child of this type to the Radical element. Only Argument and Degree parts are allowed.");
            }
            target = this.degree;
        } else {
            target = this.argument;
        }
        target.addChild(child);
    }
}
