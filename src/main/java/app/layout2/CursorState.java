/*
 * Carries a ShapeProps snapshot plus an optional owner element, together with numerator,
 * denominator and step counters that all start at 1. create builds a detached state over new props
 * with no owner. wrap and createFrom store the deepClone result of the given props, and createFrom
 * then rewrites several values on that stored object. The counters are only read and set by
 * callers and are not used inside the class.
 */
package app.layout2;

final class CursorState {
    private int numerator = 1;
    private int denominator = 1;
    private int step = 1;
    private ShapeProps base;
    private PropertyElement owner;

    private CursorState(ShapeProps base, PropertyElement owner) {
        this.base = base;
        this.owner = owner;
    }

    static CursorState create() {
        return new CursorState(new ShapeProps(), null);
    }

    /**
     * The copy continues a vertical merge (w:vMerge continue, 2), and its cell margins and width
     * are set again from src's effective values after copying, so they stay even where src only
     * inherited them.
     */
    static CursorState createFrom(ShapeProps src, PropertyElement owner) {
        // Reads go to src and writes go to the stored object, so each setter below stores the
        // value src reports, e.g. the width from getStyleH.
        CursorState tl = wrap(src, owner);
        ShapeProps base = tl.base;
        base.setStyleG(2);
        base.setValue(3070, src.getStyleE());
        base.setValue(3090, src.getStyleB());
        base.setValue(3100, src.getStyleD());
        base.setValue(3080, src.getSpacing());
        base.setWidth(src.getStyleH());
        return tl;
    }

    static CursorState wrap(ShapeProps base, PropertyElement owner) {
        return new CursorState((ShapeProps)base.deepClone(), owner);
    }

    /**
     * Returns the denominator field, the value setDenominator stores; there is no separate border
     * field.
     */
    final int getBorder() {
        return denominator;
    }

    /**
     * True for states made by create, or by wrap or createFrom when given a null owner.
     */
    final boolean isDetached() {
        return owner == null;
    }

    final PropertyElement getOwner() {
        return owner;
    }

    final int getStep() {
        return step;
    }

    final ShapeProps getBase() {
        return base;
    }

    final int getNumerator() {
        return numerator;
    }

    final void setStep(int step) {
        this.step = step;
    }

    final void setDenominator(int border) {
        denominator = border;
    }

    final void setNumerator(int numerator) {
        this.numerator = numerator;
    }
}
