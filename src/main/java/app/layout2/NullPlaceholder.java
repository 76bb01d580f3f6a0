/*
 * Placeholder layout box of type 3: it has no style, a transparent shape, no layer and a zero
 * scale, and always reports itself disabled. Only two methods have effects. onBorderApplied sets a
 * WrapperNode built from the color as the owner's listener, and setEnabled(true) sets a default
 * WrapperNode. getContainer returns a new placeholder on each call.
 */
package app.layout2;

import app.core.Color2;

class NullPlaceholder extends LayoutBox3 {
    @Override
    final void onBorderApplied(Color3 color) {
        WrapperNode wrapper = new WrapperNode(color);
        this.getOwner().setListener(wrapper);
    }

    @Override
    final Color2 buildShape(ListContext context) {
        return Color2.TRANSPARENT;
    }

    @Override
    final Color3 ownStyle() {
        return null;
    }

    @Override
    final int getType() {
        return 3;
    }

    @Override
    final LayoutBox3 getContainer() {
        return new NullPlaceholder();
    }

    @Override
    public final BorderDescriptor createLayer(ListContext context) {
        return null;
    }

    @Override
    public final double getScale() {
        return 0.0D;
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    @Override
    public final void setOpacity(double value) {
    }

    @Override
    public final void setEnabled(boolean enabled) {
        if (enabled) {
            this.getOwner().setListener(new WrapperNode());
        }

    }
}
