/*
 * Part with type number 6 that hands shape building, default style and layer creation to the line
 * that the context's style source resolves for the context. Its own style comes from the line of
 * the body held by the owner's canvas snapshot. For ShapeBase owners, that body being present is
 * what counts as enabled: enabling sets an empty StyleSet body and disabling sets the body to
 * null.
 */
package app.layout2;

import app.core.Casts;
import app.core.Color2;
import app.core.Template;

/**
 * Part of type 6 whose style is taken from the line of its owner's content
 * body.
 */
final class PathCommand extends LayoutBox3 {

    @Override
    final void onBorderApplied(Color3 color) {
        WrapperNode wrapper = new WrapperNode(color);
        getOwner().setListener(wrapper);
    }

    @Override
    final Color2 buildShape(ListContext context) {
        return context.getStyleSource().resolveLine(context).buildShape(context);
    }

    @Override
    final Template defaultStyle(ListContext context) {
        return context.getStyleSource().resolveLine(context).defaultStyle(context);
    }

    @Override
    final Color3 ownStyle() {
        // If the owner is not a ChartPart the cast yields null and there is no own style.
        ShapeBase shape = (ChartPart) Casts.tryCast(getOwner(), ChartPart.class);
        if (shape != null) {
            ContentProvider provider = (ContentProvider) shape.getCanvasSnapshot();
            if (provider.getBody() != null) {
                return provider.getBody().getLine().getOwner();
            }
        }
        return null;
    }

    @Override
    final int getType() {
        return 6;
    }

    @Override
    final LayoutBox3 getContainer() {
        // Each call returns a new instance rather than this one.
        return new PathCommand();
    }

    @Override
    public final BorderDescriptor createLayer(ListContext context) {
        return context.getStyleSource().resolveLine(context).createLayer(context);
    }

    @Override
    public final double getScale() {
        return super.getScale();
    }

    @Override
    public final boolean isEnabled() {
        // With no owner the part is disabled, and an owner that is not a ShapeBase always counts
        // as enabled.
        if (getOwner() == null) {
            return false;
        }
        ShapeBase owner = Casts.tryCast(getOwner(), ShapeBase.class);
        return owner == null || ((ContentProvider) owner.getCanvasSnapshot()).getBody() != null;
    }

    @Override
    public final void setOpacity(double opacity) {
        // The owner's listener is replaced by a new wrapper around the own style first, so the
        // opacity lands on that wrapper and not on this part.
        LayoutBox3 wrapper = new WrapperNode(ownStyle());
        getOwner().setListener(wrapper);
        wrapper.setOpacity(opacity);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        if (getOwner() instanceof ShapeBase) {
            ContentProvider provider;
            StyleSet body;
            if (enabled) {
                // An existing body is kept; without this return it would be replaced by an empty
                // StyleSet.
                if (isEnabled()) {
                    return;
                }
                provider = (ContentProvider) ((ShapeBase) getOwner()).getCanvasSnapshot();
                body = new StyleSet();
            } else {
                provider = (ContentProvider) ((ShapeBase) getOwner()).getCanvasSnapshot();
                body = null;
            }
            provider.setBody(body);
            return;
        }
        // Owners that are not ShapeBase use the base class behaviour.
        super.setEnabled(enabled);
    }
}
