/*
 * Copies the nodes of a range into the document around a source node by walking the range through
 * LayoutWalker2 callbacks. execute adjusts the range end and builds the walker, and analyze first
 * rebuilds copies of the boundary containers above the range start, then runs the walk. A copied
 * container becomes pendingChild, and later copies nest inside it until onIntersect climbs back
 * out; other copies are inserted next to current. Paragraph and section edges split the target at
 * most once, guarded by done, and flag bits select the optional steps.
 */
package app.layout2;

import app.core.IntList;
import java.util.ArrayList;

final class FieldResultBuilder extends LayoutWalker2 {

    /**
     * Attribute ids kept by extractProps: FLAG_ATTR, then DEPENDENT_ATTR.
     */
    private static int[] relevantIds = computeIds();
    private Node2 source;
    private Node2 current;
    private Node2 endNode;
    /**
     * Copy of a boundary container that takes the following copies as children; while null, copies
     * go next to current instead.
     */
    private ContentNode4 pendingChild;
    private DocumentBuilder builder;
    /**
     * Attributes written onto each copied type-8 node; null unless source's type-8 ancestor has
     * FLAG_ATTR set or allPropsCompatible holds for the range.
     */
    private PropertySet4 mergedProps;
    private PairVisitor hooks;
    private Combiner context;
    private int flags;
    /**
     * Set by handleMarker and not cleared afterwards; from then on emit inserts before the
     * resolved target, and resolveTarget climbs from source.
     */
    private boolean useLast;
    private boolean specialMode;
    /**
     * Guards the one-time split at source, so closeFieldResult, finishBuilder and
     * finishParagraphProps act at most once between them.
     */
    private boolean done;
    /**
     * Set only by finishBuilder; after it, marker paragraphs are no longer copied.
     */
    private boolean finalized;

    private FieldResultBuilder(NodeRange nodeRange, Node2 node,
                               Combiner combiner, PairVisitor hooks, int
                                       flags) {
        super(nodeRange);
        source = node;
        this.context = combiner;
        this.hooks = hooks;
        this.flags = flags;

        Node2 s = nodeRange.getStartPos().getNode();
        // Special mode needs strict flag 8, a source of render type 6 and an inline range start of
        // render type 3; onEnclosed then copies such a node's children one by one.
        specialMode = hasStrictFlag() && node.getRenderType() == 6 &&
                s.getRenderType() == 3 && NodeUtils2.isInlineType(s.getNodeType());

        // Copies are placed relative to current, which starts at the node before source.
        current = node.getPreviousSibling();

        builder = new DocumentBuilder(node.requireMainDocument());

        // The flagged attributes come from source's own paragraph. They are used when that
        // paragraph has FLAG_ATTR set or when the range's paragraphs all agree on them.
        PropertySet4 props = extractProps((StyledBox) source.getAncestorOfType(8));
        if (props.isFlagSet(DocumentProperties.FLAG_ATTR) ||
                allPropsCompatible(nodeRange))
            mergedProps = props;
    }

    /**
     * Target for the walker's current node, or for the range start before the walk has reached a
     * node.
     */
    private Node2 currentOrParent() {
        return resolveTarget(getCurrentNode() != null
                ? getCurrentNode()
                : getRange()
                .getStartPos()
                .getNode());
    }

    /**
     * Runs only with flag 1 and a FieldResult after the cursor's section. That result gets a deep
     * clone of the settings of the range start's type-2 container, and its first body child gets
     * the start paragraph's properties.
     */
    private void applyFormFieldData() {
        if (!hasFlagOne())
            return;

        FieldResult nextResult;
        nextResult = (FieldResult) builder.getCursorSection().getNextSibling();

        if (nextResult == null)
            return;

        nextResult.setSettings((ColumnInfo) ((FieldResult) NodeUtils2.getChildOrSelf(
                getRange()
                        .getStartPos()
                        .getNode(),
                2))

                .getSettings()
                .deepClone());

        copyFormProperties(nextResult.getBody().getFirstChild());
    }

    /**
     * With current null, which happens when source has no previous sibling, the first copy is
     * inserted before source and becomes current, so later copies inserted after it still land
     * before source, in order.
     */
    private void attachNode(Node2 node, Node2 child) {
        boolean wasEmpty = current == null;

        current = resolveTarget(node);
        current.getParentNode().insertBefore(child, current);

        if (wasEmpty)
            current = child;
    }

    /**
     * Acts only when source has a type-3 ancestor. Inside type 20 or type 18 it ends with
     * finishBuilder; otherwise it splits a section at source once.
     */
    private void closeFieldResult() {
        if (source.getAncestorOfType(3) ==
                null)
            return;

        if (source.getAncestorOfType(20) != null) {
            finishBuilder(true);
            return;
        }

        if (source.getAncestorOfType(18) != null) {
            finishBuilder(false);
            return;
        }

        if (done)
            return;

        builder.moveCursorToNode(source);

        int breakType;
        FieldResult endFr;
        endFr = (FieldResult) NodeUtils2.getChildOrSelf(
                getRange()
                        .getEndPos()
                        .getNode(),
                2);

        // The new break takes its section-start kind from the section that holds the range end.
        breakType = endFr.getPageSetup().getSectionStart();

        builder.insertSectionBreakChecked(breakType);

        // With flag 16 and a range spanning two sections, the end section's blocks are added to
        // the cursor's section, and the start section's non-placeholder blocks are copied into the
        // end section.
        if (hasFlagSixteen()) {
            FieldResult startFr;

            startFr = (FieldResult) NodeUtils2.getChildOrSelf(
                    getRange()
                            .getStartPos()
                            .getNode(),
                    2);

            if (endFr != startFr) {
                for (ContentBlock paragraph : endFr.getHeadersFooters()
                        .toArray2())
                    builder.getCursorSection().getHeadersFooters().add(paragraph);

                for (ContentBlock paragraph : startFr.getHeadersFooters()
                        .toArray2())
                    if (!isPlaceholder(paragraph))
                        endFr.getHeadersFooters().add(paragraph.copy(true));
            }
        }

        // A paragraph source is appended to the body of the cursor's section.
        if (source.getNodeType() == 8)
            builder.getCursorSection()
                    .getBody()
                    .appendChild(source);

        applyFormFieldData();

        // An empty paragraph left at the cursor is removed.
        if (!builder.getCursorParagraph().hasChildNodes())
            builder.getCursorParagraph().remove();

        done = true;
    }

    /**
     * Returns the ancestor-or-self of node whose parent has type 32, or null when no ancestor has
     * that type.
     */
    private static Node2 findChildBelowType32(Node2 node) {
        for (; node.getParentNode() != null; node = node.getParentNode())
            if (node.getParentNode().getNodeType() == 32)
                return node;

        return null;
    }

    /**
     * Inserts a form-feed character at source, after a fresh paragraph when b is true, and sets
     * both done and finalized.
     */
    private void finishBuilder(boolean b) {
        if (done)
            return;

        builder.moveCursorToNode(source);

        if (b)
            builder.insertParagraph();

        builder.insertText(ControlChars.charFf);

        done = true;
        finalized = true;
    }

    /**
     * Splits the paragraph at source once, unless node already has source's render type or source
     * is a leading type-21 node. The new paragraph keeps a resolved copy of the old style props,
     * and the paragraph after it may get form properties.
     */
    private void finishParagraphProps(Node2 node) {
        if (done ||
                source.getRenderType() == node.getRenderType() ||
                source.getNodeType() == 21 &&
                        source.isFirstChild()) return;

        builder.moveCursorToNode(source);

        RunSource props;
        props = (RunSource) builder.getCursorParagraph()
                .getStyleProps()
                .copyResolved();

        builder.insertParagraph();
        builder.getCursorParagraph()
                .setStyleProps(props);

        copyFormProperties(builder.getCursorParagraph()
                .getNextSkippingMarkers());
        done = true;
    }

    /**
     * Flag bits: 1 gates the form copying steps, 2 excludes inline types in isExcluded, 4 is
     * passed to the combiner, 8 is the strict edge mode and 16 copies header/footer blocks.
     */
    private boolean hasFlagSixteen() {
        return ((flags & 0x10) != 0);
    }

    private boolean hasFlagFour() {
        return ((flags & 4) != 0);
    }

    private boolean hasStrictFlag() {
        return ((flags & 8) != 0);
    }

    private boolean hasFlagOne() {
        return ((flags & 1) != 0);
    }

    /**
     * A node is in the range unless it comes after the range's end node in document order without
     * lying inside it; the walk passes such a node only after the range is done.
     */
    private boolean isInRange(Node2 node) {
        if (node == null) {
            return false;
        }
        Node2 end = getRange().getEndPos().getNode();
        return end == null || node == end || !Node2.isBefore(end, node) || node.isDescendantOf(end);
    }

    private boolean isCurrentInRange() {
        return isInRange(getCurrentNode());
    }

    /**
     * Runs only with flag 1 and a type-8 node, giving it the properties and style props of the
     * paragraph at the range start.
     */
    private void copyFormProperties(Node2 node) {
        if (!hasFlagOne())
            return;

        if (node != null && node.getNodeType() == 8) {
            StyledBox paragraph = (StyledBox) node;

            Node2 startNode;
            startNode = getRange().getStartPos().getNode();
            Node2 sourceNode;

            // An inline start not of render type 6 uses the next type-8 node after it; any other
            // start uses what getChildOrSelf finds for type 8.
            sourceNode = NodeUtils2.isInlineType(startNode.getNodeType()) &&
                    startNode.getRenderType() != 6
                    ? NodeUtils2.findNextTypeEight(startNode)
                    : NodeUtils2.getChildOrSelf(startNode, 8);

            if (sourceNode != null &&
                    sourceNode.getNodeType() == 8) {
                StyledBox sourceParagraph = (StyledBox) sourceNode;

                // With mergedProps set, applyProps keeps the target's own flagged attributes;
                // without it, the target takes a resolved copy outright.
                if (mergedProps != null)
                    applyProps(paragraph, sourceParagraph.getProps());
                else
                    paragraph.setProps((DocumentProperties) sourceParagraph.getProps()
                            .copyResolved());

                paragraph.setStyleProps((RunSource) sourceParagraph.getStyleProps()
                        .copyResolved());
            }
        }
    }

    /**
     * Climbs from current to the first node with node's render type. For a render type 7 node it
     * stops earlier, at the first node whose parent can take it. Returns null past the root.
     */
    private static Node2 findCompatibleAncestor(Node2 node, Node2 current) {
        for (; current != null && current.getRenderType() != node.getRenderType();
             current = NodeSteps.nextUp(current.getParentNode()))
            if (node.getRenderType() == 7 &&
                    current.getParentNode().canInsertChild(node))

                return current;

        return current;
    }

    /**
     * Descends through last children from parent until it reaches node's render type, a leaf or
     * null, and returns where it stopped.
     */
    private static Node2 findMatchingAncestor(Node2 node, Node2 parent) {
        for (; parent != null && parent.isComposite() &&
                parent.getRenderType() != node.getRenderType();
             parent = NodeSteps.nextDown(((ContentNode4) parent).getLastChild()));

        return parent;
    }

    /**
     * Without a boundary at or above the range start, locateEndNode does nothing.
     */
    private boolean hasBoundaryAncestor() {
        for (Node2 node = getRange().getStartPos().getNode();
             node != null;
             node = node.getParentNode())
            if (isBoundary(node))
                return true;

        return false;
    }

    /**
     * Types 5, 18 and 35 count as boundaries, as do non-inline nodes of kind three or four;
     * boundaries are copied as containers by processStory.
     */
    private boolean isBoundary(Node2 n) {
        return n.getNodeType() == 5 ||
                n.getNodeType() == 18 ||
                n.getNodeType() == 35 ||
                (NodeUtils2.isNodeKindThree(n) ||
                        NodeUtils2.isNodeKindFour(n)) && !NodeUtils2.isInlineType(n.getNodeType());
    }

    private boolean isInBlock() {
        return pendingChild != null;
    }

    private static boolean isInlineAnchor(Node2 node) {
        if (node.getNodeType() != 8)
            return false;

        return (((StyledBox) node).isMarker());
    }

    /**
     * True for exactly one child that is a leaf or an empty composite; a block with no children is
     * not a placeholder.
     */
    private static boolean isPlaceholder(ContentBlock block) {
        if (!block.hasChildNodes())
            return false;

        if (block.getCount() != 1)
            return false;

        Node2 firstChild;
        firstChild = block.getFirstChild();

        if (firstChild == null)
            return false;

        return !firstChild.isComposite() || !((ContentNode4) firstChild).hasChildNodes();
    }

    private boolean isSpecialTarget(Node2 node) {
        return specialMode && node.getRenderType() == 3 && NodeUtils2.isInlineType(node.getNodeType()) &&
                current.getRenderType() == 6;
    }

    private boolean isSpecialChain() {
        Node2 target;
        target = current != null ? current : source;

        return specialMode && getCurrentNode().getRenderType() == 3 &&
                target.getRenderType() == 6;
    }

    /**
     * Takes the last node BoundaryFinder meets and steps down toward the range start to the first
     * boundary. It then climbs out of nodes that needsDescend rejects and copies each container
     * from there down toward the start. endNode marks where onIntersect stops climbing.
     */
    private void locateEndNode() {
        if (!hasBoundaryAncestor())
            return;

        Node2 result;

        BoundaryFinder finder;
        finder = new BoundaryFinder(getRange());

        result = finder.findBoundary();

        if (result == null)
            return;

        Node2 firstNode;

        firstNode = getRange().getStartPos().getNode();

        // nextAfter(firstNode, result) is the child of result on the path to firstNode, so each
        // pass goes one level down.
        for (; result != firstNode && !isBoundary(result);
             result = nextAfter(firstNode, result))
            ;

        if (result == firstNode)
            return;

        while (needsDescend(result))
            result = result.getParentNode();

        // Each processed container becomes pendingChild, so the next container's copy nests inside
        // the previous one.
        for (Node2 node = result; node != firstNode && isInRange(node); node =
                nextAfter(firstNode, node))
            processStory(node);

        endNode = result;
    }

    private void appendToBlock(Node2 node) {
        pendingChild.appendChild(node);
    }

    /**
     * Copies node (with its descendants when deep) and passes source and copy through the
     * combiner chain, which may adjust the copy or drop it (null). Flag 4 of the builder is the
     * combiner's third argument.
     */
    private static Node2 copyNode(Node2 node, Combiner combiner, PairVisitor hooks,
                                  boolean flagFour, boolean deep) {
        Node2 copy = node.copyNode(deep, hooks);
        return combiner == null ? copy : combiner.combine(node, copy, flagFour, hooks);
    }

    /**
     * The steps findCompatibleAncestor and findMatchingAncestor take when climbing up or
     * descending through last children: the node itself (no wrapper kinds are skipped).
     */
    private static final class NodeSteps {
        private NodeSteps() {
        }

        static Node2 nextUp(Node2 node) {
            return node;
        }

        static Node2 nextDown(Node2 node) {
            return node;
        }
    }

    /**
     * Deep or shallow copy through the combiner; for a type-8 copy, mergedProps' flagged
     * attributes are then written onto it.
     */
    private Node2 processNode(Node2 node, boolean b) {
        Node2 result = copyNode(node, context, hooks, hasFlagFour(),
                b);

        if (mergedProps != null && result != null &&
                result.getNodeType() == 8)

            mergeProps(mergedProps,
                    ((StyledBox) result).getProps());
        return result;
    }

    private void processChild(Node2 node) {
        // After finishBuilder, marker paragraphs are skipped instead of copied.
        if (finalized && isInlineAnchor(node)) {
            return;
        }
        emit(node, processNode(node, true));
    }

    /**
     * Type 2 closes the field result and type 8 splits the paragraph; either way current is
     * resolved again from source and useLast is switched on. Other types change nothing.
     */
    private void handleMarker(Node2 node) {
        switch (node.getNodeType()) {
            case 2:
                closeFieldResult();
                current = source;
                current = currentOrParent();
                useLast = true;
                return;
            case 8:
                finishParagraphProps(node);
                current = source;
                current = currentOrParent();
                useLast = true;
                return;
        }

        return;
    }

    /**
     * Shallow copy, so the node's children are copied one by one into it as pendingChild; a copy
     * dropped by the combiner leaves no pending block.
     */
    private void processStory(Node2 node) {
        Node2 result;
        result = processNode(node, false);

        prepareChild(node);

        emit(node, result);

        pendingChild = (ContentNode4) result;
    }

    private void processAndEmit(Node2 node) {
        prepareChild(node);
        processChild(node);
    }

    /**
     * Outside a block, type 2 closes the field result. For types 5, 8 and 28, an empty range
     * splits the paragraph, and a node with an earlier non-marker sibling or a leaf source closes
     * the field result.
     */
    private void prepareChild(Node2 node) {
        if (isInBlock())
            return;

        switch (node.getNodeType()) {
            case 2:
                closeFieldResult();
                return;
            case 5:
            case 8:
            case 28:
                if (getRange().isEmpty()) {
                    finishParagraphProps(node);
                    return;
                }

                if (node.getPreviousSkippingMarkers() != null ||
                        !source.isComposite()) {
                    closeFieldResult();
                    return;
                }

                return;
        }
    }

    private void emit(Node2 node, Node2 child) {
        // Copies dropped by the combiner come back null and are skipped.
        if (child == null)
            return;

        if (isInBlock()) {
            appendToBlock(child);
            return;
        }

        if (current == null || useLast) {
            attachNode(node, child);
            return;
        }

        rebuildCurrent(node, child);
    }

    /**
     * Inserts after the resolved target and makes current whatever insertAfter returns, so
     * successive copies keep their order.
     */
    private void rebuildCurrent(Node2 node, Node2 child) {
        current = (current = resolveTarget(node)).getParentNode()
                .insertAfter(child, current);
    }

    /**
     * Returns the ancestor-or-self of node whose parent is parent.
     */
    private Node2 nextAfter(Node2 node, Node2 parent) {
        for (; node.getParentNode() != parent;
             node = node.getParentNode()) ;

        return node;
    }

    /**
     * True for render type 4 or 5 nodes when source's render type differs, and for math nodes that
     * are not top level; locateEndNode climbs past them.
     */
    private boolean needsDescend(Node2 node) {
        if (node.getRenderType() == 4 && source.getRenderType() != 4)
            return true;

        if (node.getRenderType() == 5 && source.getRenderType() != 5)
            return true;

        return node.getNodeType() == 35 && !((MathElement) node)
                .isTopLevel();
    }

    /**
     * current falls back to source. A target of node's render type is kept, and so is a special
     * target. Otherwise the target climbs from current, or descends through last children when
     * climbing finds nothing; after useLast it climbs from source.
     */
    private Node2 resolveTarget(Node2 node) {
        if (current == null)
            current = source;

        if (node.getRenderType() == current.getRenderType())
            return current;

        if (isSpecialTarget(node))
            return current;

        if (!useLast) {
            Node2 ancestor = findCompatibleAncestor(node, current);

            if (ancestor != null)
                return ancestor;

            return findMatchingAncestor(node, current);
        }

        return findCompatibleAncestor(node, source);
    }

    /**
     * Flags 6 set bits 2 and 4, so inline-type nodes are excluded and the combiner gets true.
     */
    static NodeRange create(NodeRange nodeRange, Node2 node,
                            Combiner combiner) {

        return createWithHooks(nodeRange, node, combiner, null,
                AcceptAllFilter.ACCEPT_ALL);
    }

    static NodeRange createWithHooks(NodeRange nodeRange,
                                     Node2 node, Combiner combiner, PairCallback callback,
                                     ShapePredicate predicate) {

        return buildPair(nodeRange, node, combiner, callback, predicate, 6);
    }

    private static NodeRange buildPair(NodeRange nodeRange,
                                       Node2 node, Combiner combiner, PairCallback callback,
                                       ShapePredicate predicate, int flags) {
        // startPos is made and moved before execute runs, and endPos only afterwards, so the two
        // cursors see the tree before and after the copies are inserted.
        NodeCursor2 startPos =
                NodeCursor2.createAtStart(node);

        startPos.moveTo(null, false, false, false, false, false);

        execute(nodeRange, node, combiner, callback, flags);

        NodeCursor2 endPos =
                NodeCursor2.createAtStart(node);

        NodeRange result = new NodeRange(startPos, endPos);

        // The callback sees the input range and the new range before the predicate filters the
        // result.
        if (callback != null)
            callback.accept(nodeRange, result);

        return RangeFilters.apply(result, predicate);
    }

    static NodeRange buildFor(NodeRange nodeRange, Node2 node,
                              Combiner combiner,
                              PairCallback callback,
                              boolean b, int flags) {

        return buildPair(nodeRange, node, combiner, callback,
                b
                        ? AcceptAllFilter.ACCEPT_ALL
                        : VisibleFilter.INSTANCE,
                flags);
    }

    static void run(NodeRange nodeRange, Node2 node) {
        runDefault(nodeRange, node, null);
    }

    static void executeWithContext(NodeRange range, Node2 node,
                                   Combiner combiner) {

        runDefault(range, node, combiner);
    }

    private static void runDefault(NodeRange range, Node2 node,
                                   Combiner combiner) {

        execute(range, node, combiner, null, 6);
    }

    static void execute(NodeRange nodeRange, Node2 node,
                        Combiner combiner, PairVisitor hooks, int flags) {

        // An invalid range copies nothing.
        if (nodeRange.isInvalid())
            return;

        NodeRange copy = nodeRange;

        // A range ending at the limit of a composite node is rebuilt with a moved copy of its end
        // cursor. In a NodeList2 document the cursor moves toward the end node's ancestor below
        // type 32, otherwise with a null target.
        if (nodeRange.getEndPos().getNode().isComposite() &&
                copy.getEndPos().isAtLimit()) {

            NodeCursor2 endPos =
                    nodeRange.getEndPos().copyCursor();

            Node2 endNode =
                    nodeRange.getEndPos().getNode();

            Node2 ancestor = endNode.getDocument() instanceof NodeList2
                    ? findChildBelowType32(nodeRange.getEndPos().getNode())
                    : null;

            endPos.moveTo(ancestor, true, false, false, false, false);

            copy = new NodeRange(
                    nodeRange.getStartPos(),
                    endPos);
        }

        FieldResultBuilder
                fieldBuilder;
        fieldBuilder = new FieldResultBuilder(copy, node, combiner, hooks,
                flags
        );

        fieldBuilder.analyze();
    }

    private void analyze() {
        locateEndNode();
        runLoop();
    }

    private static int[] computeIds() {
        IntList ids = new IntList();
        ids.add(DocumentProperties.FLAG_ATTR);
        ids.add(DocumentProperties.DEPENDENT_ATTR);
        return ids.toArray();
    }

    /**
     * A null paragraph gives an empty set. For each id, an explicit attribute is copied; otherwise
     * the resolved value is stored only when it differs from the default, so an all-default
     * paragraph also gives an empty set.
     */
    private static PropertySet4 extractProps(StyledBox run) {
        PropertySet4 out = new DocumentProperties();
        if (run == null) {
            return out;
        } else {
            PropertySet4 source = run.getProps();
            source.copyAttrs(out, relevantIds);

            for (int key : relevantIds) {
                if (!out.containsKey(key)) {
                    Object value = run.getPropertyOrDefault(key, 1);
                    Object defValue = DocumentProperties.getDefaultProperty(key);
                    if (!value.equals(defValue)) {
                        out.setValue(key, value);
                    }
                }
            }

            return out;
        }
    }

    /**
     * Writes from the first set into the second: DEPENDENT_ATTR only when either set has
     * FLAG_ATTR, then FLAG_ATTR every time.
     */
    private static void mergeProps(PropertySet4 target, PropertySet4 source) {
        if (target.isFlagSet(DocumentProperties.FLAG_ATTR) ||
                source.isFlagSet(DocumentProperties.FLAG_ATTR))
            target.copyAttrs(source, DocumentProperties.DEPENDENT_ATTR);

        target.copyAttrs(source, DocumentProperties.FLAG_ATTR);
    }

    /**
     * True when every paragraph in the range, including the start's own, has FLAG_ATTR set and
     * equal extracted sets; a range with no paragraphs is compatible.
     */
    private static boolean allPropsCompatible(NodeRange range) {
        ArrayList<Node2> paragraphs;
        paragraphs = ParagraphCollector.collect(range, 8);

        ContentNode4 first = range.getStartPos().getNode().getAncestorOfType(8);

        if (first != null)
            paragraphs.add(0, first);

        PropertySet4 previous = null;

        for (int i = 0; i < paragraphs.size(); i++) {
            Node2 para = paragraphs.get(i);
            // The last paragraph is left out when it holds the range end and the end node's
            // preceding siblings are simple.
            if (i != paragraphs.size() - 1 || !range.getEndPos().getNode().isDescendantOf(para) ||
                    !range.getEndPos().getNode().precedingSiblingsAreSimple()) {
                PropertySet4 props = extractProps((StyledBox) para);

                if (!props.isFlagSet(DocumentProperties.FLAG_ATTR))
                    return false;

                if (previous != null && !props.equalsSet(previous))
                    return false;

                previous = props;
            }
        }

        return true;
    }

    /**
     * The target takes a resolved copy of props, then gets its own previous flagged attributes
     * written back over it.
     */
    static void applyProps(StyledBox target,
                           DocumentProperties props) {
        PropertySet4 saved = extractProps(target);
        target.setProps((DocumentProperties) props.copyResolved());
        mergeProps(saved, target.getProps());
    }

    @Override
    protected final void onAdvance() {
        // The walk stops at the first node past the range.
        if (!isCurrentInRange()) {
            stop();
            return;
        }

        if (!isInBlock() && !isBoundary(getCurrentNode())) {
            Node2 startNode = getRange().getStartPos().getNode();

            // In strict mode, the sibling just before an inline start of render type 3 is passed
            // over without a marker step.
            if (!hasStrictFlag() || !NodeUtils2.isInlineType(startNode.getNodeType()) ||
                    startNode.getRenderType() != 3 ||
                    startNode.getPreviousSkippingMarkers() != getCurrentNode())
                handleMarker(getCurrentNode());

            return;
        }

        processStory(getCurrentNode());
    }

    @Override
    protected final void onIntersect() {
        if (!isCurrentInRange())
            return;

        if (!isInBlock()) {
            // In strict mode, the node right after an inline range end gets a marker step.
            if (hasStrictFlag() &&
                    NodeUtils2.isInlineType(getRange().getEndPos().getNode().getNodeType()) &&
                    getRange().getEndPos().getNode().getNextSkippingMarkers() == getCurrentNode())
                handleMarker(getCurrentNode());

            return;
        }

        // Leaving a copied container makes that copy current and moves pendingChild to its parent
        // copy, or clears it at endNode, so later copies resume next to it.
        current = pendingChild;
        pendingChild = getCurrentNode() != endNode ? pendingChild.getParentNode() : null;
    }

    @Override
    protected final void onEnclosed() {
        if (!isCurrentInRange())
            return;

        // In special mode the node's children are copied individually instead of the node itself,
        // and only once, since the mode is switched off here.
        if (isSpecialChain()) {
            specialMode = false;

            for (Node2 child : (NodeCollection<Node2>) ((ContentNode4) getCurrentNode()).getChildNodes()) {
                if (child.isComposite()) {
                    processAndEmit(child);
                    continue;
                }

                processChild(child);
            }

            handleMarker(getCurrentNode());
            return;
        }

        processAndEmit(getCurrentNode());
    }

    @Override
    protected final void onLeaf() {
        processChild(getCurrentNode());
    }

    @Override
    protected final boolean isExcluded(Node2 node) {
        // Only flag 2 excludes anything, and then only inline-type nodes.
        return (flags & 2) != 0 && NodeUtils2.isInlineType(node.getNodeType());
    }

    @Override
    protected final void onBoundary(int kind) {
        if (isInBlock())
            return;

        // Boundaries of kind 4 or 5 resolve current again, but only outside a block.
        if (kind == 4 || kind == 5)
            current = currentOrParent();
    }

    /**
     * Walks the range and stops at the first advance; found holds the last node intersected before
     * that, or null.
     */
    private static final class BoundaryFinder extends LayoutWalker2 {

        private Node2 found;

        BoundaryFinder(NodeRange range) {
            super(range);
        }

        final Node2 findBoundary() {
            runLoop();
            return found;
        }

        @Override
        protected final void onAdvance() {
            stop();
        }

        @Override
        protected final void onIntersect() {
            found = getCurrentNode();
        }
    }

}
