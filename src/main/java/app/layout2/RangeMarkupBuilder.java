package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.MapUtils;
import app.core.ObjectUtils;
import app.core.ReverseStack;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Turns markup start and end events into changes on node ranges. Open markups wait on openStack.
 * Closed ones move to activeStack, with their start node in sourceMap and their end node in
 * targetMap, until processPending applies them.
 */
final class RangeMarkupBuilder
{
    private ReverseStack<Sized> openStack = new ReverseStack<>();
    private ReverseStack<Sized> activeStack = new ReverseStack<>();
    private HashMap<Sized, Node2> sourceMap = new HashMap<>();
    private HashMap<Sized, Node2> targetMap = new HashMap<>();
    private ArrayList<Sized> pendingList = new ArrayList<>();
    private ArrayList<Sized> processedList = new ArrayList<>();

    private NodeMoveTracker tracker;
    private LoadOptions state;
    private int flags;

    RangeMarkupBuilder(LoadOptions state, int flags)
    {
        this.state = state;
        this.flags = flags;
        // The tracker gets this same sourceMap instance, not a separate map.
        this.tracker = new NodeMoveTracker(sourceMap);
    }

    /**
     * Lifts both nodes to a shared parent, then walks next siblings from first (the start node)
     * until it meets last (the end node), adding last at the end: the range in document order. Returns null when either side runs out of ancestors before the
     * parents match.
     */
    private static ArrayList<Node2> commonParentRange(Node2 first, Node2 last)
    {
        // BRING FIRST AND LAST TO THE SAME DEPTH, THEN CLIMB UNTIL THEY SHARE A PARENT
        // AND COLLECT THE SIBLINGS FROM FIRST UP TO LAST.
        int firstIndent = NodeUtils2.getDepth(first);
        int lastIndent = NodeUtils2.getDepth(last);

        // Example: depths 5 and 3 lift first by two ancestors and last by none.
        int min = Math.min(firstIndent, lastIndent);

        first = NodeUtils2.getAncestor(first, firstIndent - min);
        last = NodeUtils2.getAncestor(last, lastIndent - min);

        while (first != null && last != null && first.getParentNode() != last.getParentNode())
        {
            first = first.getParentNode();
            last = last.getParentNode();
        }

        if (first == null || last == null)
        {
            return null;
        }

        ArrayList<Node2> out = new ArrayList<>();

        while (first != null && first != last)
        {
            Lists.addAndGetIndex(out, first);
            first = first.getNextSibling();
        }

        // LAST IS ALWAYS PART OF THE RANGE.
        Lists.addAndGetIndex(out, last);
        return out;
    }

    /**
     * out must not be empty. The markup goes into the parent just before out[0], and then every
     * node in out is moved into it.
     */
    private static void applyMarkup(ContentNode4 value, ArrayList<Node2> out)
    {
        Node2 first = out.get(0);
        first.getParentNode().insertBefore(value, first);

        for (Node2 node : out)
        {
            value.appendChild(node);
        }
    }

    /**
     * Returns true only when the markup was attached directly to an existing following paragraph.
     * Otherwise both ends are remapped to one paragraph and it returns false, so the caller goes
     * on to the range path.
     */
    private boolean reuseExisting(Section2 segment, Node2 block)
    {
        // IDENTIFY THE BLOCK TO BE USED AS A ROOT MARKUP SCOPE.
        boolean isBaseLevel = segment.getLevel() == 0;
        // Masks up to 5 look for a following paragraph. Higher masks reuse the previous node or
        // create a new one.
        if (state.getMask() <= 5)
        {
            StyledBox r = (StyledBox) block.findNodeOfType(block.getDocument(), 8);

            if (r != null && isBaseLevel)
            {
                // EXISTING PARAGRAPH TAKES THE MARKUP DIRECTLY.
                segment.setLevel(1);

                r.prependChild(segment);
                return true;
            }

            if (r == null)
            {
                // NO EXISTING PARAGRAPH WAS FOUND, CREATE ONE.
                r = new StyledBox(block.getDocument());
                block.getParentNode().insertAfter(r, block);
            }

            sourceMap.put(segment, r);
            targetMap.put(segment, r);
        }
        else
        {
            // Segments with no attributes never reuse the previous node.
            StyledBox r = (!isBaseLevel) ? Casts.castTo(block.getPreviousSkippingMarkers(), StyledBox.class) : null;

            if (r == null)
            {
                r = new StyledBox(block.getDocument());

                // Attach to the nested list container when there is one.
                DocumentContext3 listContext = Casts.castTo(block.getPreviousSkippingMarkers(), DocumentContext3.class);

                if (listContext == null || listContext.getLastRow() == null || listContext.getLastRow().getLastCell() == null)
                {
                    block.getParentNode().insertAfter(r, block);
                }
                else
                {
                    listContext.getLastRow().getLastCell().appendChild(r);
                }
            }

            sourceMap.put(segment, r);
            targetMap.put(segment, r);
        }

        return false;
    }

    /**
     * With no source handler set, the message is dropped and the markup is still skipped.
     */
    private void reportError(String message)
    {
        if (state.getSource() != null)
        {
            state.getSource().handle(new FormatMapper(1, flags, message));
        }
    }

    /**
     * last must not be null. This also returns last itself when its own parent has node type 3.
     */
    private static Node2 findContainer(Node2 last)
    {
        // Find the ancestor whose parent has node type 3, else the node itself.
        Node2 p = last;

        while (p.getParentNode() != null)
        {
            if (p.getParentNode().getNodeType() == 3)
            {
                return p;
            }
            p = p.getParentNode();
        }

        return last;
    }

    /**
     * Markups of size 1 record no start node. closeNode also keeps them off activeStack.
     */
    private void pushOpen(Sized m, Node2 node)
    {
        openStack.push(m);

        if (m.size() != 1)
        {
            sourceMap.put(m, node);
        }
    }

    private static void wrapNode(Sized p, Node2 f, Node2 l)
    {
        // Wrap the nodes between f and l with a start and an end marker.
        DocumentNode2 document = f.getDocument();
        Section2 s = (Section2) p;

        s.prepare();
        int level = s.getKey();

        ListVisitor title = new ListVisitor(document , s);
        LevelNode internal = new LevelNode(document, level);

        f.getParentNode().insertBefore(title, f);
        l.getParentNode().insertAfter(internal, l);
    }

    /**
     * Kind 1 goes straight to the tracker. Other markups wait in pendingList until flushPending
     * gives them a start node.
     */
    final void addPending(Section2 value)
    {
        if(value.getSectionType() == 1)
        {
            tracker.onElementStart(value);
        }
        else
        Lists.addAndGetIndex(pendingList, value);
    }

    final boolean hasPending()
    {
        return pendingList.size() > 0;
    }

    final Node2 currentRange()
    {
        if (activeStack.size() == 0)
        {
            return null;
        }

        Sized current = activeStack.peek();
        return targetMap.get(current);
    }

    final Sized currentNode()
    {
        if (activeStack.size() > 0)
        {
            return activeStack.peek();
        }

        return null;
    }

    final NodeMoveTracker getRangeSet()
    {
        return tracker;
    }

    /**
     * Drains activeStack completely. Each entry is reused in place, applied to a common range,
     * wrapped, or reported and dropped.
     */
    final void processPending()
    {
        while (activeStack.size() > 0)
        {
            Sized active = activeStack.pop();

            Node2 f = sourceMap.get(active);
            Node2 l = targetMap.get(active);

            // The in-place reuse is tried only when start and end are one node and the markup was
            // opened and closed at that same node.
            if (f != null && ObjectUtils.isSameObject(f, l))
            {
                // START AND END ARE THE SAME NODE.

                if (processedList.contains(active))
                {
                    if (reuseExisting((Section2) active, f))
                    {
                        continue;
                    }
                }
            }

            ArrayList<Node2> out = commonRange(active);
            String msg;

            if (out == null)
            {
                // UNABLE TO FIND A COMMON RANGE BETWEEN FIRST AND LAST ELEMENTS.
                msg = "Unable to get common parent range, markup ignored.";
                reportError(msg);
                continue;
            }

            // WIDEN THE RANGE TO A HIGHER ORDER NODE WHERE THE MARKUP SIZE REQUIRES IT.
            ContentNode4 expectedType = out.get(0).getParentNode();

            // For these parent type and size pairs the parent node itself becomes the range, and
            // the grandparent is tested for acceptance.
            if ((expectedType.getNodeType() == 5 && active.size() == 2) || (expectedType.getNodeType() == 6 && active.size() == 3) ||
                (expectedType.getNodeType() == 7 && active.size() == 4))
            {
                out.clear();
                Lists.addAndGetIndex(out, expectedType);
                expectedType = expectedType.getParentNode();
            }
            else if (expectedType.getNodeType() == 7 && active.size() == 3)
            {
                // A type 7 parent with size 3 is lifted to its row, and the row's root is tested.
                PropertyElement cell = (PropertyElement) expectedType;

                out.clear();
                Lists.addAndGetIndex(out, cell.getParentLayoutNode());
                expectedType = cell.getParentLayoutNode().getRootNode();
            }
            else if (expectedType.getNodeType() == 6 && active.size() == 2)
            {
                LayoutNode row = (LayoutNode) expectedType;

                out.clear();
                Lists.addAndGetIndex(out, row.getRootNode());
                expectedType = row.getRootNode();
                expectedType = expectedType.getParentNode();
            }

            // TEST WHETHER THE FOUND ANCESTOR CAN RECEIVE MARKUP.
            if (expectedType.canInsertChild((Node2) active))
            {
                applyMarkup((ContentNode4) active, out);
                continue;
            }

            // MARKUP CAN NOT BE APPLIED,
            // TRY BOUNDED WRAPPING.
            Node2 container = findContainer(l);

            // Wrapping runs from the start node to the outermost container of the end node.
            if (Section2.canWrap(f, container))
            {
                wrapNode(active, f, container);
                continue;
            }

            msg = "Node is unable to accept markup, markup ignored.";
            reportError(msg);
        }
    }

    /**
     * Every pending markup gets the same start node. Clearing the list keeps any of them from
     * being pushed twice.
     */
    final void flushPending(Node2 value)
    {
        for (Sized segment : pendingList)
        {
            pushOpen(segment, value);
        }

        pendingList.clear();
    }

    /**
     * Either end missing from its map gives a null input to the range search.
     */
    final ArrayList<Node2> commonRange(Sized active)
    {
        Node2 f = MapUtils.mapGetOrNull(sourceMap, active);
        Node2 l = MapUtils.mapGetOrNull(targetMap, active);
        return commonParentRange(f, l);
    }

    /**
     * Kind 1 is closed in the tracker. Other markups pop the latest open one and record this node
     * as its end.
     */
    final void closeNode(Section2 value, Node2 node)
    {
        if(value.getSectionType() == 1)
        {
            tracker.onElementEnd(value);
        }
        else
        {
            // Nothing is open yet, so pending markups start at this node and are noted in
            // processedList for the same-node reuse check.
            if (openStack.size() == 0)
            {
                for (Sized entry : pendingList)
                {
                    Lists.addAndGetIndex(processedList, entry);
                }

                flushPending(node);
            }

            Sized pending = openStack.pop();

            // Size 1 markups are dropped here after the pop.
            if (pending.size() != 1)
            {
                // ONE-SIZE NODES DO NOT BECOME ACTIVE.
                activeStack.push(pending);
                targetMap.put(pending, node);
            }
        }
    }
}
