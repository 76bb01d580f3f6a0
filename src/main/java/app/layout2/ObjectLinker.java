/*
 * Copies the spans of one container into another. A first pass over the source cursor copies each
 * span and maps the original to its copy. A second pass over the same cursor inserts the copies in
 * order, rewires their links through that map, moves anchor entries and numbers the comment
 * copies. The target layout runs once, after every copy is in place.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.MapUtil;
import java.util.ArrayList;
import java.util.HashMap;

final class ObjectLinker {
    /**
     * Acts on anchors only. The root's entry for the key moves to the copy when it is missing,
     * points at this same span, or names a span with no table context; an entry held by another
     * laid-out span stays as it is.
     */
    private static void relinkTarget(Span inlineObjectLayout, Span linkedNode) {
        if (!(inlineObjectLayout instanceof Anchor)) {
            return;
        }
        String target = ((Anchor) inlineObjectLayout).getKey();
        Span candidateLinkedNode = inlineObjectLayout.getRoot().getAnchors().get(target);
        if (candidateLinkedNode == null || candidateLinkedNode == inlineObjectLayout || !candidateLinkedNode.hasTableContext()) {
            inlineObjectLayout.getRoot().getAnchors().put(target, linkedNode);
        }
    }

    static void linkAll(ContainerRenderer source, ContainerRenderer target) {
        HashMap hashMap = new HashMap();
        ArrayList arrayList = new ArrayList();
        OrderedListCursor cursor = source.getCache().createCursor();
        // Both passes walk the cursor from its start, so the copy at list index i - 1 matches the
        // i-th span of the second pass.
        cursor.reset();
        while (cursor.moveNext()) {
            Span inlineObjectLayout = (Span) cursor.skipUnlinked();
            Span inlineObjectLayout2 = inlineObjectLayout.getParentSpanCopy();
            Lists.addAndGetIndex(arrayList, inlineObjectLayout2);
            MapUtil.add(hashMap, inlineObjectLayout, inlineObjectLayout2);
        }
        InlineLayout layout = new InlineLayout(target);
        int i = 0;
        Span previousLinkedNode = null;
        int elementLayoutIndex = 0;

        cursor.reset();
        while (cursor.moveNext()) {
            Span currentLinkedNode = (Span) cursor.skipUnlinked();
            ++i;
            Span linkedNode = (Span) arrayList.get(i - 1);
            // Each copy is inserted after the previous one, and the first after null, so the
            // target keeps the source order.
            layout.insertNode(previousLinkedNode, linkedNode);
            // Remapping needs the complete original-to-copy map, so every copy must exist before
            // any link is rewired.
            linkedNode.remapLinks(hashMap, currentLinkedNode);
            relinkTarget(currentLinkedNode, linkedNode);
            SpanComment elementLayout = Casts.tryCast(linkedNode, SpanComment.class);
            if (elementLayout != null) {
                // SpanComment copies are numbered from 1 in cursor order.
                ++elementLayoutIndex;
                elementLayout.setIndex3(elementLayoutIndex);
            }
            previousLinkedNode = linkedNode;
        }
        layout.layout();
    }
}
