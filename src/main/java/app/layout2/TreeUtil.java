/*
 * Static helpers that walk the layout tree by climbing parents and sessions and by stepping to
 * sibling and neighbouring nodes. They classify paragraphs (node type 8) and runs (type 32) by
 * whether their styles and fonts are empty and by how many type-16 parents lie above them.
 * findNextMatch and findPrevMatch link neighbouring boxes that share the identical font object,
 * and findStartOf and findEndOf follow those links to the ends of a chain. classifyPart supplies
 * the scores used by isMatchable, isStrict and skipToNext.
 */
package app.layout2;

import app.core.Casts;
import app.core.ObjectUtils;

final class TreeUtil {
    /** Whether the item is laid out in a layout tree: it exists and has a session (see LayoutEntity.isAttached). */
    static boolean isAttached(ChartItem item) {
        return item != null && item.isAttached();
    }

    /**
     * Finds the next sibling run in the same container and returns the smaller of this run's line
     * index and that run's bottom. With no such sibling, it returns the line index; for example, a
     * line index of 7 and a sibling bottom of 4 give 4.
     */
    static int measureDistance(LayoutRun run) {
        LayoutRun layoutRun = run;
        // Skips siblings in other containers, and stops when the cast yields null.
        do {
            layoutRun = Casts.asType(layoutRun.getNextSibling(), LayoutRun.class);
        } while (layoutRun != null && run.getContainer() != layoutRun.getContainer());
        if (layoutRun != null) {
            run.getParent();
            layoutRun.getParent();
        }
        if (layoutRun != null) {
            run.getContainer();
            layoutRun.getContainer();
        }
        int num = run.computeLineIndex();
        return layoutRun == null || layoutRun.getBottom() >= num ? num : layoutRun.getBottom();
    }

    /**
     * Walks back through previous nodes until one has a last child and returns that child, or
     * returns null when the walk runs out.
     */
    static LayoutEntity findFirstChildPart(CompositeLayoutEntity compositeLayoutEntity) {
        while (compositeLayoutEntity != null && compositeLayoutEntity.getLastChild() == null) {
            compositeLayoutEntity = (CompositeLayoutEntity) compositeLayoutEntity.getPreviousNode();
        }

        return compositeLayoutEntity == null ? null : compositeLayoutEntity.getLastChild();
    }

    /**
     * Returns the node before this box, or that node's target box when it is a text block, only if
     * its font is the same instance as this box's font. An outlined box never has a previous
     * match.
     */
    private static ContainerBox findPrevMatch(ContainerBox box) {
        TextStyle2 style = (TextStyle2) box.getStyle();
        if (style.isOutlined()) {
            return null;
        } else {
            CellIterable box2;
            if (box.getSession().getBoxType() == 16) {
                // Climb out of the nested cells to the enclosing box.
                CellIterable current = box;
                while (true) {
                    int type = current.getSession().getBoxType();
                    box2 = current.getSession();
                    if (type != 16) {
                        break;
                    }
                    current = box2.getSession();
                }
            } else {
                box2 = box;
            }
            // box2 is the first session up the chain whose type is not 16, so the neighbour is
            // taken at that level and not among the nested ones.
            if (box2.getPreviousNode() == null) {
                return null;
            } else {
                ContainerBox pred = box2.getPreviousNode() instanceof ContainerBox ? (ContainerBox) box2.getPreviousNode()
                        : findTargetNode((TextBlockNode) box2.getPreviousNode());
                // This is an identity comparison, so equal but separate font objects do not match.
                return ObjectUtils.isSameObject(((TextStyle2) pred.getStyle()).getFontOrCreate(), style.getFontOrCreate())
                        ? pred : null;
            }
        }
    }

    /**
     * Mirrors findPrevMatch but looks at the next node, and applies the outlined check to the box
     * it finds rather than to the starting box.
     */
    static ContainerBox findNextMatch(ContainerBox box) {
        CellIterable box2;
        if (box.getSession().getBoxType() == 16) {
            // Climb out of the nested cells to the enclosing box.
            CellIterable current = box;
            while (true) {
                int type = current.getSession().getBoxType();
                box2 = current.getSession();
                if (type != 16) {
                    break;
                }
                current = box2.getSession();
            }
        } else {
            box2 = box;
        }
        if (box2.getNextNode() == null) {
            return null;
        } else {
            ContainerBox pred = box2.getNextNode() instanceof ContainerBox ? (ContainerBox) box2.getNextNode()
                    : findTargetNode((TextBlockNode) box2.getNextNode());
            if (ObjectUtils.isSameObject(((TextStyle2) pred.getStyle()).getFontOrCreate(), ((TextStyle2) box.getStyle()).getFontOrCreate())) {
                return ((TextStyle2) pred.getStyle()).isOutlined() ? null : pred;
            } else {
                return null;
            }
        }
    }

    /**
     * Follows findNextMatch until it returns null, so box ends as the last box of the chain. It
     * then returns that box's last child; for a box under a type-16 session, it returns the last
     * child of the last block of the enclosing text block that findLeafWithType finds.
     */
    static LayoutEntity findStartOf(ContainerBox box) {
        CellIterable current = box;
        ((TextStyle2) box.getStyle()).getFontOrCreate();
        for (; current != null; current = findNextMatch((ContainerBox) current)) {
            box = (ContainerBox) current;
        }

        if (box.getSession().getBoxType() == 16) {
            TextBlockNode block = TreeUtil.findLeafWithType(box);
            return ((LayoutBox) block.getLast()).getLastChild();
        } else {
            return box.getLastChild();
        }
    }

    /**
     * Mirrors findStartOf. It walks findPrevMatch back to the first box of the chain and returns
     * its first child, or the first child of the first block when the box sits under a type-16
     * session.
     */
    static LayoutEntity findEndOf(ContainerBox box) {
        CellIterable current = box;
        ((TextStyle2) box.getStyle()).getFontOrCreate();
        for (; current != null; current = findPrevMatch((ContainerBox) current)) {
            box = (ContainerBox) current;
        }

        if (box.getSession().getBoxType() == 16) {
            TextBlockNode block = TreeUtil.findLeafWithType(box);
            return ((LayoutBox) block.getFirst()).getFirstChild();
        } else {
            return box.getFirstChild();
        }
    }

    /**
     * Climbs sessions, starting from the node itself, and returns the first node of type 4 whose
     * own session is not a LayoutNode5, or null at the top.
     */
    private static TextBlockNode findLeafWithType(CellIterable node) {
        CellIterable current;
        for (current = node; current != null; current = current.getSession()) {
            if (current.getBoxType() == 4 && !(current.getSession() instanceof LayoutNode5)) {
                return (TextBlockNode) current;
            }
        }

        return null;
    }

    /**
     * Descends first, then first, then first from the text block until it reaches a node of type
     * 32. Each step casts the current node as a text block, so the nodes along this path must keep
     * those kinds.
     */
    static ContainerBox findTargetNode(TextBlockNode leaf) {
        CellIterable current = leaf;

        while (current != null) {
            current = ((LayoutNode5) ((LayoutBox) ((TextBlockNode) current).getFirst()).getFirst()).getFirst();
            if (current.getBoxType() == 32) {
                return (ContainerBox) current;
            }
        }

        return null;
    }

    /**
     * Starts after part, or, with no part, from the child that findFirstChildPart finds under dom,
     * and scans the following nodes at the owning level. It returns the first child block of the
     * first box with a non-empty font, reached either as a type-32 node or through findTargetNode
     * from a type-4 block that has styles. It returns null when there is no start or no match.
     */
    static ChartItem findFirstMatch(ChartItem part, CompositeLayoutEntity dom) {
        LayoutEntity leaf = part != null ? skipToNext(part) : findFirstChildPart(dom);
        if (leaf == null) {
            return null;
        } else {

            CellIterable current;
            // A paragraph's scan level is two sessions up, at its enclosing text block; other
            // parts scan from their own session.
            if (leaf.getNodeType() == 8) {
                current = (TextBlockNode) ((LayoutBox) ((Paragraph) leaf).getSession()).getSession();
            } else {
                current = leaf.getSession();
            }

            for (; current != null; current = current.getNextNode()) {
                switch (current.getBoxType()) {
                    case 4: {
                        TextBlockNode block = (TextBlockNode)current;
                        if (!block.getTableProps2().getStyles().isEmpty()) {
                            ContainerBox box = findTargetNode(block);
                            if (!((TextStyle2) box.getStyle()).getFontOrCreate().isEmpty()) {
                                return box.getFirstChildBlock();
                            }
                        }
                        continue;
                    }

                    case 32: {
                        ContainerBox box = (ContainerBox)current;
                        if (!((TextStyle2) box.getStyle()).getFontOrCreate().isEmpty()) {
                            return box.getFirstChildBlock();
                        }
                        continue;
                    }

                    default:
                        continue;
                }
            }

            return null;
        }
    }

    /**
     * Climbs every session from c. leaf and box end as the outermost type-4 and type-32 ancestors,
     * because later matches overwrite earlier ones. The result is true when that box's font is
     * empty, or when such a leaf exists and has no styles.
     */
    static boolean isAmbiguous(MessageHandler c) {
        ContainerBox box = null;
        TextBlockNode leaf = null;

        for (CellIterable current = c.getSession(); current != null; current = current.getSession()) {
            switch (current.getBoxType()) {
                case 4:
                    leaf = (TextBlockNode)current;
                    break;

                case 32:
                    box = (ContainerBox)current;
            }
        }

        boolean result = false;
        if (box != null) {
            result = ((TextStyle2) box.getStyle()).getFontOrCreate().isEmpty();
        }

        return leaf == null ? result : (result || leaf.getTableProps2().getStyles().isEmpty());
    }

    /**
     * Combines two tests into a value from 1 to 4. The first test is isRowStart for a LayoutNode6,
     * or else whether the first paragraph of the anchor's text block has a parent of type 16; the
     * second is whether the paragraph format is drop-capped. When the first test holds, the result
     * is 4 if drop-capped, else 2. Otherwise it is 3 only if drop-capped and not ambiguous, else
     * 1. An anchor that is not a LayoutNode6 must be a MessageHandler.
     */
    static int classifyNode(Object anchor) {
        ParagraphFormat3 paragraphFormatter = ParagraphFormat3.fromAnchor(anchor);
        boolean hasTable = false;
        LayoutNode6 layoutNode = Casts.asType(anchor, LayoutNode6.class);
        if (layoutNode != null) {
            layoutNode.hasTableContext();
            hasTable = layoutNode.isRowStart();
        } else {
            ((MessageHandler)anchor).getSession();
            TextBlockNode leaf = Casts.asType(anchor, TextBlockNode.class);
            if (leaf != null) {
                LayoutBox block = (LayoutBox)leaf.getFirst();
                LayoutEntity parent = ((Paragraph)block.getFirstChild()).getParent();
                hasTable = parent.getNodeType() == 16;
            }
        }

        if (hasTable) {
            return paragraphFormatter.isDropCapped() ? 4 : 2;
        } else {
            return paragraphFormatter.isDropCapped() && !isAmbiguous((MessageHandler)anchor) ? 3 : 1;
        }
    }

    /**
     * Enables part and its whole subtree, children before their parent and children from last to
     * first. A type-64 node and everything under it are left as they are.
     */
    static void markVisitedRecursive(LayoutEntity part) {
        if (part.getNodeType() != 64) {
            CompositeLayoutEntity dom = Casts.asType(part, CompositeLayoutEntity.class);
            if (dom != null) {
                for (LayoutEntity child = dom.getLastChild(); child != null; child = child.getPreviousSibling()) {
                    markVisitedRecursive(child);
                }
            }

            part.setEnabled(true);
        }
    }

    /**
     * Returns 0 for parts that do not match, 1 for strict matches, and a negative value for a
     * paragraph whose text block has no styles. That negative value is -1 minus the number of
     * type-16 parent hops above the paragraph; for example, two hops give -3.
     */
    static int classifyPart(LayoutEntity part) {
        if (part != null) {
            part.isAttached();
        }

        switch (part.getNodeType()) {
            case 8: {
                Paragraph paragraph = (Paragraph) part;
                // A paragraph whose handler has layout kind 5 always scores 0.
                if (paragraph.getParentHandler().getLayoutKind() == 5) {
                    return 0;
                }

                int tableHeight;
                LayoutEntity up;
                for (tableHeight = 0, up = paragraph; up != null && up.getParent().getNodeType() == 16; up = up.getParent().getParent()) {
                    ++tableHeight;
                }

                if (((TextBlockNode)((LayoutBox)paragraph.getSession()).getSession()).getTableProps2().getStyles().isEmpty()) {
                    return -1 - tableHeight;
                } else {
                    // When the block has styles, the score is 1 only for a paragraph with no
                    // type-16 parent whose target box has an empty font; otherwise it is 0.
                    return tableHeight == 0 && ((TextStyle2)findTargetNode((TextBlockNode)((LayoutBox)paragraph.getSession()).getSession()).getStyle()).getFontOrCreate().isEmpty() ? 1 : 0;
                }
            }

            case 32: {
                LayoutRun run = (LayoutRun)part;
                // A run scores 1 only when no ancestor has flag 16 and its owning box has an empty
                // font.
                return run.getAncestorWithFlag(16) == null && ((TextStyle2)((ContainerBox)run.getSession()).getStyle()).getFontOrCreate().isEmpty() ? 1 : 0;
            }

            default:
                return 0;
        }
    }

    static boolean isMatchable(LayoutEntity part) {
        // Both positive and negative classifications count as matchable.
        return classifyPart(part) != 0;
    }

    static boolean isStrict(LayoutEntity part) {
        if (!part.getParentHandler().isLayoutActive()) {
            part.getParentHandler();
        }

        // Only positive classifications count, so the negative paragraph scores are excluded.
        return classifyPart(part) > 0;
    }

    /**
     * Climbs parents through type-64 and type-16 nodes, remembering the last paragraph or run
     * passed (type 8 or 32). At the first node of any other type, it returns the remembered node,
     * or null if none was passed.
     */
    static ChartItem unwrapTo(LayoutEntity node) {
        LayoutEntity lastPart = null;

        do {
            switch (node.getNodeType()) {
                case 8:
                case 32:
                    lastPart = node;
                // Types 8 and 32 fall through here, so they also move up to their parent.
                case 64:
                    node = node.getParent();
                    break;
                case 16:
                    node = node.getParent();
                    break;

                default:
                    return (ChartItem)lastPart;
            }
        } while(true);
    }

    /**
     * Returns the next sibling when the node is not the last child and is either a run that is not
     * last on its page or a paragraph with a non-empty session. Otherwise classifyPart decides: 0
     * asks the parent walker for findPrevSibling, a negative score gives null, and a positive
     * score gives the next sibling only if the owning box has a previous font match.
     */
    static LayoutEntity skipToNext(LayoutEntity node) {
        if (node.isLastChild()) {
            return null;
        } else if (node.getNodeType() == 32 && !node.isLastOnPage() || node.getNodeType() == 8 && !node.getSession().isEmpty()) {
            return node.getNextSibling();
        }
        if ((node.getNodeType() != 32 || !node.isLastOnPage()) && node.getNodeType() == 8) {
            node.getSession().isEmpty();
        }
        int match = classifyPart(node);
        if (match == 0) {
            return ((NodeWalker)((ChartItem)node).getParent()).findPrevSibling(node);
        } else if (match < 0) {
            return null;
        } else {
            node.getParent();
            ContainerBox b = node.getNodeType() == 32 ? (ContainerBox) node.getSession() : findTargetNode((TextBlockNode) node.getSession().getSession());
            return findPrevMatch(b) == null ? null : node.getNextSibling();
        }
    }
}
