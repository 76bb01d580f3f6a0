/*
 * Pairs a LayoutItem2 fixed at construction with a Rectangle target that stays null until
 * setTarget is called.
 */
package app.layout2;

import app.core.Rectangle;

final class PairHolder {

    private Rectangle target;

    private LayoutItem2 source;

    public final void setTarget(Rectangle node) {
        target = node;
    }

    public final LayoutItem2 getSource() {
        return source;
    }

    public PairHolder(LayoutItem2 source) {
        this.source = source;
    }

    public final Rectangle getTarget() {
        return target;
    }
}
