/*
 * Builds a path element from the long array, gives it the context's border model and adds it to
 * the painter.
 */
package app.layout2;

import app.core.PathElement;

final class ShapeEffects {
    static void applyEffectList(LayoutContext4 context, long[] arr) {
        PathElement element = PathElement.create(arr, false, true);
        element.setState(context.getBorderModel());
        context.getPainter().add(element);
    }
}
