/*
 * A SegmentBuilder step that adds the parts of one path element to a result list. It uses a dashed
 * path effect when the element's state has a dash style and a rounder otherwise. When isChanged is
 * true, only the newly added parts are stroked.
 */
package app.core;

import java.util.ArrayList;

final class LayoutCollector extends SegmentBuilder {

    LayoutCollector(PathElement input, PointOptions options) {
        super(input, options);
    }

    @Override
    protected final void collectParts(ArrayList<PathElement> results,
            PathElement input) {
        // Marks where this element's parts begin, so parts already in results are not stroked
        // again.
        int index = results.size();
        ((input.getState().getDashStyle() != 0) ? new DashedPathEffect() : new PathRounder()).addRounded(results, input);

        if (isChanged()) {
            for (; index < results.size(); index++) {
                results.set(index, LineStroker.applyStroke(results.get(index)));
            }
        }
    }
}
