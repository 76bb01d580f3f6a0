/*
 * Builds segment lists from a path element, turning off the base class's splitting and limiting
 * unless the primary or secondary option is enabled, and stroking each collected part when the
 * builder reports a change.
 */
package app.core;

import java.util.ArrayList;

final class FilteredPointList extends SegmentBuilder {

    FilteredPointList(PathElement element, PointOptions options) {
        super(element, options);
    }

    @Override
    protected final boolean shouldSplit(PathElement source){
        // With both options off, no element is split, and applyLimit below returns its input
        // unchanged.
        if (getOptions().isPrimaryEnabled() || getOptions().isSecondaryEnabled()){
            return super.shouldSplit(source);
        }
        return false;
    }

    @Override
    protected final PathElement applyLimit(PathElement element){
        if(getOptions().isPrimaryEnabled() || getOptions().isSecondaryEnabled()){
            return super.applyLimit(element);
        }
        return element;
    }

    @Override
    protected final void collectParts(ArrayList<PathElement> list, PathElement part){
        PathElement elem = isChanged() ? LineStroker.applyStroke(part) : part;
        Lists.addAndGetIndex(list, elem);
    }
}
