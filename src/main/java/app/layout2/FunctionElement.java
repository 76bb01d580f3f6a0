/*
 * Lays out a function as two child containers, one for name parts and one for argument parts,
 * sized against each other before the base layout runs. Incoming children are routed into a
 * container by kind. After the base update, the name box is widened to leave a gap before the
 * argument.
 */
package app.layout2;

import app.core.Rectangle;

// Function element: a function name part followed by its argument part.
final class FunctionElement extends LayoutNode2 {

    private LayoutNode2 nameElement;
    private LayoutNode2 argumentElement;

    FunctionElement(ContextHolder contextHolder, MathElement node) {
        super(contextHolder, node);
        nameElement = new LayoutNode2(contextHolder, node);
        argumentElement = new LayoutNode2(contextHolder, node);
        // Uses super.addChild so the containers bypass the kind-based routing of the override
        // below.
        super.addChild(nameElement);
        super.addChild(argumentElement);
    }

    @Override
    protected final void prepareLayout() {
        TreeLayout.layoutNext(this);
    }

    @Override
    protected final void finishLayout() {
        TreeLayout.layoutPrevious(this);
    }

    @Override
    protected final void layoutChildren() {
        // Add spacing after named functions.
        if (this.getParent().getNode().getKind() == 0 && this.getIndex() == 0) {
            // Example: an ascent of 10 and a descent of 2 give spacer values of 10 and 4.
            float spaceAfter = this.getFontMetrics().getAscent();
            float spaceBefore = (getFontMetrics().getAscent() - getFontMetrics().getDescent()) / 2F;
            addSpacer(this.nameElement, spaceAfter, spaceBefore);
        }

        nameElement.layoutOnce();
        argumentElement.layoutOnce();
        if (argumentElement.getHeight() > nameElement.getHeight()) {
            // Shift argument if it is taller than function name.
            float shiftY = getFontMetrics().getSize() * 0.075F;
            // The shift is 0.075 of the font size, so size 20 gives 1.5. The baseline moves by the
            // same amount so that it stays with the translated content.
            TreeLayout.translateBack(argumentElement, 0, shiftY);
            argumentElement.setBaseline(
                    argumentElement.getBaseline() + shiftY);
        }
        super.layoutChildren();
    }

    @Override
    final void updateChildren() {
        super.updateChildren();

        // If argument element does not start with operator
        // 0.075 of font size is added to the right side of function name.
        Rectangle r = nameElement.getBoundsRect();
        // The gap is 0.075 of the font size, which is 1.5 at size 20, and it is zero when the
        // argument begins with an operator.
        float width = r.getWidth() + (GlyphTables.startsWithOperator(
                argumentElement)
                ? 0f : 0.075F) * getFontMetrics().getSize();
        nameElement.setBounds(new Rectangle(r.getLeft(),r.getTop(), width,r.getHeight()));
    }

    @Override
    final void addChild(LayoutNode2 node) {
        int type = node.getNode().getMathProperties().getKind();
        switch(type) {
            case 14: // Function name.
                nameElement.addChild(node);
                break;
            case 8: // Function argument.
                argumentElement.addChild(node);
                break;
            default:
                // Only kinds 14 and 8 are accepted; anything else throws.
                throw new IllegalArgumentException("Function element can " +
                        "have only function name and argument parts.");
        }
    }
}
