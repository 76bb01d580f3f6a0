/*
 * A story container whose single, lazily created PositionedItem serves as both its first and its
 * last child. It can also rebuild, as a chain of copies linked to a given span, the run of spans
 * that ends at its last item.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.HashMap;
import app.layout2.CharClassifier2;
import app.core.Lists;
import app.core.MapUtil;

final class ItemContainer extends AbstractStory {
    private PositionedItem cachedPart;
    /** The item the container draws itself (so the item is not drawn again); none by default. */
    private ChartItem primaryItem;

    final ChartItem getPrimaryItem() {
        return this.primaryItem;
    }

    @Override
    final CellIterable copyBox() {
        return new ItemContainer();
    }

    @Override
    final LayoutEntity getLastChild() {
        return cachedPart;
    }

    @Override
    final LayoutEntity getFirstChild() {
        return cachedPart;
    }

    final SpanComment getUnwrapped() {
        return (SpanComment) getMainStory();
    }

    final void replaceWith(SpanComment w) {
        // The cursor starts at the last item of the last box, so copying proceeds backwards from
        // there.
        OrderedListCursor orderedListCursor = ((ContainerRenderer) getSession()).getCache().openCursor();
        orderedListCursor.seekRequired(((ContainerBox) this.getLast()).getLastItem());

        // Maps each source span to its copy, so that remapLinks can redirect references among the
        // copies.
        HashMap<Span, Span> lut = new HashMap<>();
        ArrayList<Span> newSpans = new ArrayList<Span>();
        // Copy the spans backwards until a span of another class is reached.
        do {
            Span sourceSpan = (Span) orderedListCursor.getCurrent();
            Span newSpan = sourceSpan.getParentSpanCopy();

            Lists.addAndGetIndex(newSpans, newSpan);
            MapUtil.add(lut, sourceSpan, newSpan);
        } while (orderedListCursor.movePrevious() && !CharClassifier2.isOtherClass(((Span) orderedListCursor.getCurrent()).getTagCode()));

        newSpans.size();

        Span parentSpan = null;
        InlineLayout contentAggregator = new InlineLayout((ContainerRenderer) getSession());

        // Link the copies in forward order, each under the previous one.
        for (int i = newSpans.size() - 1; i >= 0; i--) {
            // When the backward walk stopped on a span of another class, each moveNext keeps the
            // cursor on the source span of the copy at index i.
            orderedListCursor.moveNext();
            Span current = (Span) orderedListCursor.getCurrent();

            Span newSpan = newSpans.get(i);

            contentAggregator.insertNode(parentSpan, newSpan);
            newSpan.remapLinks(lut, current);

            parentSpan = newSpan;
        }

        // The last copy linked, which copies the starting span, is joined to w in both directions
        // before layout runs.
        parentSpan.setNextSpan(w);
        w.setPrevSpan(parentSpan);
        contentAggregator.layout();
    }

    @Override
    final CompositeLayoutEntity layoutNode(LayoutEntity dom) {
        // Node types 8 and 32 share the one cached item; any other type is rejected.
        switch (dom.getNodeType()) {
            case 8:
            case 32:
                if (cachedPart == null) {
                    cachedPart = new PositionedItem();
                    cachedPart.setSession(this);
                }
                return cachedPart;
            default:
                throw new IllegalStateException("Unexpected part type.");
        }
    }


}
