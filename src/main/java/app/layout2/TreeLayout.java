/*
 * Static helpers that position layout nodes by moving their bounds rectangle and, for
 * translations, a lazily created transform. Sibling and parent offsets are fractions of the node's
 * document size.
 */
package app.layout2;

import app.core.DecimalMath;
import app.core.FloatMatrix;
import app.core.FontLayout;
import app.core.Rectangle;

final class TreeLayout {
    static float arcOffsetA(FontLayout font) {
        // Example with size 10: 8.158 − 0.3459 = 7.8121, rounded to 8, divided by 10 gives 0.8.
        return TreeLayout.scaleByZoom(font.getSize() * 0.8158 - 0.3459, font);
    }

    static float arcOffsetB(FontLayout font) {
        double size = font.getSize();
        // Example with size 10: 0.19 + 6.375 + 0.7627 = 7.3277, rounded to 7.5, divided by 10
        // gives 0.75.
        return TreeLayout.scaleByZoom(0.0019 * size * size + size * 0.6375 + 0.7627, font);
    }

    static boolean isFlagSix(LayoutNode2 layout) {
        return layout.hasNodeOfType(6);
    }

    static boolean isFlagTwentyFive(LayoutNode2 layout) {
        return layout.hasNodeOfType(25, 24);
    }

    static boolean isFlagTwelve(LayoutNode2 layout) {
        return layout.hasNodeOfType(12, 11);
    }

    static boolean isAnyFlag(LayoutNode2 layout) {
        return TreeLayout.isFlagTwelve(layout) || TreeLayout.isFlagTwentyFive(layout);
    }

    static void layoutNext(LayoutNode2 layout) {
        // The last child and a negative index are left alone. Other nodes only widen their bounds,
        // for example by 0.095 × 20 = 1.9 at document size 20 when checkNextSibling is true.
        if (layout.getIndex() == layout.getParent().getChildren().size() - 1 || layout.getIndex() < 0) {
            return;
        }

        float factor = layout.checkNextSibling() ? 0.095f : 0.055f;
        float dy = 0f;
        TreeLayout.shiftBy(layout, factor * layout.getDocumentSize(), dy);
    }

    static void layoutPrevious(LayoutNode2 layout) {
        // The first child and a negative index are left alone.
        if (layout.getIndex() <= 0) {
            return;
        }

        float factor = layout.checkPreviousSibling() ? 0.1f : 0.05f;
        float dy = 0f;
        TreeLayout.translateBack(layout, factor * layout.getDocumentSize(), dy);
    }

    static void layoutParent(LayoutNode2 layout) {
        float offset = layout.getDocumentSize() * 0.075f;
        float maxBaseline = 0f;
        TreeLayout.translateBack(layout, 0f, offset);
        // For a space node this baseline is replaced below by the largest child baseline plus
        // 0.2399 × size − 4.2024, about 0.6 for size 20. A largest child baseline below 0 counts
        // as 0.
        layout.setBaseline(layout.getBaseline() + offset);
        if (!layout.isSpaceNode()) {
            return;
        }

        for (LayoutNode2 child : layout.getChildren()) {
            maxBaseline = Math.max(maxBaseline, child.getBaseline());
        }

        layout.setBaseline(maxBaseline + layout.getDocumentSize() * 0.2399f - 4.2024f);
    }

    static void translateForward(LayoutNode2 layout, float dx, float dy) {
        if (layout.getBoxes().getTransform() == null) {
            layout.getBoxes().setTransform(new FloatMatrix());
        }

        layout.getBoxes().getTransform().translate(dx, dy, 1);
        TreeLayout.setRectOffset(layout, dx, dy, 0f, 0f);
    }

    static void translateBack(LayoutNode2 layout, float dx, float dy) {
        if (layout.getBoxes().getTransform() == null) {
            layout.getBoxes().setTransform(new FloatMatrix());
        }

        layout.getBoxes().getTransform().translate(dx, dy, 1);
        // Bounds move back by (dx, dy) and grow by the same amount, so the right and bottom edges
        // stay put while the transform moves forward.
        TreeLayout.setRectOffset(layout, -dx, -dy, dx, dy);
    }

    static void shiftBy(LayoutNode2 layout, float extraX, float extraY) {
        TreeLayout.setRectOffset(layout, 0f, 0f, extraX, extraY);
    }

    private static float scaleByZoom(double value, FontLayout font) {
        // round to the nearest half unit, then scale by the font size
        return (float) (DecimalMath.rint(value / 0.5) * 0.5 / font.getSize());
    }

    private static void setRectOffset(LayoutNode2 layout, float x, float y, float extraX, float extraY) {
        layout.setBounds(new Rectangle(layout.getBoundsRect().getX() + x, layout.getBoundsRect().getY() + y, layout.getBoundsRect().getWidth() + extraX, layout.getBoundsRect().getHeight() + extraY));
    }
}
