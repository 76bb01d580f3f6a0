/*
 * Keeps layout spans linked to their stories as nodes are inserted, re-added and removed, and
 * links shape-anchored ranges into chains. Each story renderer gets one InlineLayout, created on
 * demand in a shared map. insertNode and addNode route spans through that context. flush lays out
 * the main text part's context, then the others, builds the start and end chains from the ranges
 * collected by registerRange, and drops the map. Removal also cleans element-map entries, replays
 * story tails and splices ranges out of their chains, merging their columns into a neighbour.
 */
package app.layout2;

import app.core.Casts;
import app.core.IntKeyDictionary;
import app.core.Lists;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.Preconditions;
import app.core.SparseArray;
import app.core.UniqueSet;
import java.util.ArrayList;
import java.util.HashMap;

final class StoryLinker {
    /**
     * Created by contextFor and set back to null by flush, so hasContext reports whether layout
     * work is pending.
     */
    private HashMap<ContainerRenderer, InlineLayout> contextMap;
    private BitStack pool = new BitStack();
    /**
     * Ranges whose chart shape has shape type 1; ranges with other types go to endList. Both sets
     * are read when flush builds chains and pruned by unlinkRange.
     */
    private UniqueSet<LayoutNode6> startList = new UniqueSet<>();
    private UniqueSet<LayoutNode6> endList = new UniqueSet<>();
    private DocumentLayout document;

    StoryLinker(DocumentLayout document) {
        this.document = document;
    }

    private void setStoryFlag(int part) {
        // A null part is skipped; only an existing part gets enabled.
        ContainerRenderer cells = this.document.getPart(part, false);
        if (cells != null) {
            cells.setEnabled(true);
        }

    }

    private static boolean isWithinSection(Span span) {
        boolean result = false;
        ContainerRenderer renderer;
        if (span != null) {
            renderer = span.getRenderer();
        }

        // Follows source ranges while the renderer is a FieldRangeSync; the span counts as within
        // a section only if the first other renderer reached is a ColumnLayout2.
        while(true) {
            renderer = span.getRenderer();
            if (!(renderer instanceof FieldRangeSync)) {
                if (renderer instanceof ColumnLayout2) {
                    result = true;
                }

                return result;
            }

            span = ((FieldRangeSync)renderer).getSourceRange();
        }
    }

    private static void removeFrom(Span span) {
        // Kind 3 registers the span with its section ancestor's border-box cache, kind 4 with the
        // link cache of the nearest ancestor carrying flag 16; other kinds or a missing ancestor
        // register nothing.
        int kind = TreeUtil.classifyNode(span);
        LineCache cache = null;
        BlockBox block;
        GroupLayer group;
        switch (kind) {
            case 3:
                block = span.getSectionAncestor();
                if (block != null) {
                    cache = block.getBorderBox(false);
                }
                break;
            case 4:
                group = (GroupLayer)span.getAncestorWithFlag(16);
                if (group != null) {
                    cache = group.getOrCreateLinkCache(false);
                }
        }

        if (cache != null) {
            cache.register(span);
        }

    }

    /**
     * Only SpanComment spans with a table are considered, and only root elements replay their
     * style sheet's story.
     */
    private static void clearTrailingBreak(Span span) {
        if (span instanceof SpanComment && span.hasTableContext()) {
            if (!span.getRenderer().isMultiPart() && !span.getRenderer().isCollapsible() && span.getRenderer().getLayoutKind() != 5 && span.getRenderer().getLayoutKind() != 3) {
                span.getRenderer();
            }

            if (((SpanComment)span).isRoot()) {
                replayNodes(span.getStyleSheet());
            }
        }

    }

    private void handleRemoval(Span span) {
        span.hasContainer();
        // Only fields with extra spacing 2 were put in the element map by registerNode; the entry
        // is removed only while it still points to this span, so a newer span for the same source
        // keeps its entry.
        FieldNode field = (FieldNode)Casts.castTo(span, FieldNode.class);
        if (field != null && field.getExtraSpacing() == 2) {
            FieldNode2 source = field.getSource();
            if (MapUtils.mapGetOrNull(this.document.getElementMap(), source) == span) {
                MapUtil.remove(this.document.getElementMap(), source);
            }
        }

        // On multi-part renderers, footnotes replay their story and mark-class breaks clear the
        // edges of their owning text column.
        // A span laid out in a paragraph box has that box as session, not its story: the story
        // is then the box's handler.
        ContainerRenderer renderer = span.getRenderer() != null ? span.getRenderer() : span.getParentHandler();
        if (renderer != null && renderer.isMultiPart() && span.hasTableContext()) {
            if (span instanceof FootnoteNode) {
                replayNodes(span.getStyleSheet());
            } else if (span instanceof BreakElement2 && CharClassifier2.isMarkClass(span.getTagCode())) {
                clearLinks((TextColumnLayout)span.getTableContext().getParent());
            }
        }

        // Runs after the multi-part check, so a root SpanComment with a table can replay its story
        // here as well.
        clearTrailingBreak(span);
        // Tag code 25604 marks a LayoutNode6 range, the same test registerRange uses.
        if (span.getTagCode() == 25604) {
            this.unlinkRange((LayoutNode6)span);
        }

    }

    private void registerRange(Span span) {
        if (span.getTagCode() == 25604) {
            LayoutNode6 node = (LayoutNode6)span;
            ShapeBase shape = (ChartPart)Casts.castTo(node.getWrapper2().getShape(), ChartPart.class);
            // Ranges not anchored to a ChartPart are not collected for chaining.
            if (shape == null) {
                return;
            }

            UniqueSet<LayoutNode6> list = shape.getShapeType() == 1 ? this.startList : this.endList;
            list.add(node);
        }

    }

    private void registerNode(Span span) {
        if (span instanceof FieldNode && span.getExtraSpacing() == 2 && !isWithinSection(span)) {
            this.document.getElementMap().put(((FieldNode)span).getSource(), span);
        }

    }

    /**
     * Gathers the source of each field of a listed kind from the run lists of the range's layout
     * box, which is not created here; a node without a box gives an empty list.
     */
    private static ArrayList<FieldNode2> collectBookmarkNames(LayoutNode6 node) {
        FieldRangeSync range = node.createLayoutBox(false);
        ArrayList names = new ArrayList();
        if (range != null) {
            ArrayList<ArrayList<FieldNode>> runLists = DocumentLayout.collectRunLists(range);

            for(int listIndex = 0; listIndex < runLists.size(); ++listIndex) {
                ArrayList<FieldNode> runs = runLists.get(listIndex);

                for(int runIndex = 0; runIndex < runs.size(); ++runIndex) {
                    FieldNode field = runs.get(runIndex);
                    if (Flags.isFieldKind(field.getFieldKind())) {
                        FieldNode2 source = field.getSource();
                        Lists.addAndGetIndex(names, source);
                    }
                }
            }
        }

        return names;
    }

    /**
     * One InlineLayout per renderer, created on first request and reused until flush drops the
     * map.
     */
    private InlineLayout contextFor(ContainerRenderer renderer) {
        if (this.contextMap == null) {
            this.contextMap = new HashMap();
        }

        InlineLayout context = (InlineLayout)MapUtils.mapGetOrNull(this.contextMap, renderer);
        if (context == null) {
            context = new InlineLayout(renderer);
            MapUtil.add(this.contextMap, renderer, context);
        }

        return context;
    }

    private void unlinkRange(LayoutNode6 node) {
        // Dropped from both range sets so a later flush does not chain it again.
        if (this.startList.contains(node)) {
            this.startList.remove(node);
        }

        if (this.endList.contains(node)) {
            this.endList.remove(node);
        }

        // Field sources inside the range's box are removed from the element map.
        ArrayList<FieldNode2> names = collectBookmarkNames(node);

        for(int index = 0; index < names.size(); ++index) {
            MapUtil.remove(this.document.getElementMap(), names.get(index));
        }

        if (node.hasTableContext()) {
            removeFrom(node);
        }

        // Only a range chained to a neighbour has a column to merge and links to splice.
        if (node.getNextSibling2() != null || node.getPreviousSibling2() != null) {
            ContextualNode column = node.getOrCreateColumn(false);
            if (column != null) {
                // An empty column has nothing to move and is just removed.
                if (!column.isEmpty()) {
                    LayoutEntity child;
                    LayoutEntity target;
                    // Move the column's children into whichever neighbouring container exists
                    if (column.getPreviousSibling() != null) {
                        // Appending to the previous column: its first child is set only if it had
                        // none, its last child is set unconditionally, and parents are reassigned
                        // walking backward from the moved last child.
                        if (((CompositeLayoutEntity)column.getPreviousSibling()).getFirstChild() == null) {
                            ((CompositeLayoutEntity)column.getPreviousSibling()).setFirstChild(column.getFirstChild());
                        }

                        ((CompositeLayoutEntity)column.getPreviousSibling()).setLastChild(column.getLastChild());

                        for(child = column.getLastChild(); child != null; child = child.getPreviousSibling()) {
                            child.setParent((CompositeLayoutEntity)column.getPreviousSibling());
                        }

                        target = column.getPreviousSibling();
                    } else {
                        // Mirror case prepending to the next column: its last child is set only if
                        // it had none.
                        if (((CompositeLayoutEntity)column.getNextSibling()).getLastChild() == null) {
                            ((CompositeLayoutEntity)column.getNextSibling()).setLastChild(column.getLastChild());
                        }

                        ((CompositeLayoutEntity)column.getNextSibling()).setFirstChild(column.getFirstChild());

                        for(child = column.getFirstChild(); child != null; child = child.getNextSibling()) {
                            child.setParent((CompositeLayoutEntity)column.getNextSibling());
                        }

                        target = column.getNextSibling();
                    }

                    // The receiving column is invalidated with code 5, and the removed column's
                    // handler, if any, is disabled.
                    target.invalidate(5);
                    if (column.getParentHandler() != null) column.getParentHandler().setEnabled(false);
                }

                column.removeFromTree();
                node.clearColumnHolder();
            }

            // The node is spliced out by joining its neighbours, then its own links are cleared.
            if (node.getPreviousSibling2() != null) {
                node.getPreviousSibling2().setNextSibling(node.getNextSibling2());
            }

            if (node.getNextSibling2() != null) {
                node.getNextSibling2().setPreviousSibling(node.getPreviousSibling2());
            }

            node.setPreviousSibling((LayoutNode6)null);
            node.setNextSibling((LayoutNode6)null);
        }

    }

    /**
     * Collects nodes backward from the last item of the story's last box, stopping at the first
     * earlier node of the other class, which is not taken, then re-adds them through the layout
     * walker.
     */
    private static void replayNodes(AbstractStory story) {
        OrderedListCursor cursor = ((ContainerRenderer)story.getSession()).getCache().copyCursor();
        ContainerBox box = (ContainerBox)story.getLast();
        cursor.seekRequired(box.getLastItem());
        ArrayList nodes = new ArrayList();

        do {
            Lists.addAndGetIndex(nodes, cursor.skipUnlinked());
        } while(cursor.movePrevious() && !CharClassifier2.isOtherClass(((Span)cursor.skipUnlinked()).getTagCode()));

        StoryLinker linker = story.getDocumentLayout().getLayoutWalker();

        // Reverse iteration restores forward order, since the nodes were collected last to first.
        for(int index = nodes.size() - 1; index >= 0; --index) {
            linker.addNode((Span)nodes.get(index));
        }

    }

    /**
     * A first position with a renderer decides the story directly. Otherwise the level picks it: 1
     * main text, 2 frame layout, 3 column layout, 4 list layout, 5 the second position's layout
     * box built with true, 6 to 11 a table-definition part, 12 to 17 an event-sink entry. Any
     * other level throws.
     */
    private ContainerRenderer resolveStory(LinkedPair pair) {
        ContainerRenderer story;
        if (pair.getFirst() != null && pair.getFirst().getRenderer() != null) {
            story = pair.getFirst().getRenderer();
            return story;
        } else {
            switch (pair.getLevel()) {
                case 1:
                    story = (ContainerRenderer)this.document.textPart();
                    break;
                case 2:
                    story = (ContainerRenderer)this.document.getFrameLayout();
                    break;
                case 3:
                    story = this.document.getColumnLayout();
                    break;
                case 4:
                    story = this.document.getListLayout();
                    break;
                case 5:
                    Preconditions.requireNonNull(pair.getSecond(), "position");
                    story = pair.getSecond().createLayoutBox(true);
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    Preconditions.requireNonNull(pair.getSecond(), "position");
                    pair.getSecond().getTableDef();
                    story = (ContainerRenderer)pair.getSecond().getTableDef().getOrCreate(this.document, pair.getLevel(), true);
                    break;
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                    story = (ContainerRenderer)this.document.getEventSink().get(pair.getLevel());
                    break;
                default:
                    throw new IllegalStateException("Unexpected story type.");
            }

            return story;
        }
    }

    private static void clearLinks(TextColumnLayout layout) {
        // Walks from the layout's last child along getNextBlock, clearing both float sides of
        // blocks in this layout, and stops at the first block belonging to the parent layout.
        for(BlockBox block = (BlockBox)layout.getLastChild(); block != null; block = (BlockBox)block.getNextBlock()) {
            if (block.getColumnLayout() == layout) {
                block.setLeftSide((FloatSide)null);
                block.setRightSide((FloatSide)null);
            } else if (block.getColumnLayout() == (TextColumnLayout)layout.getParentLayout()) {
                break;
            }
        }

    }

    private boolean hasContext() {
        return this.contextMap != null;
    }

    private void linkStoryChain() {
        IntKeyDictionary chains = new IntKeyDictionary();

        // Groups renderable end ranges by chain key: the shape's height level when positive, else
        // its temporary depth. Within a group an entry is keyed by temporary index, or by
        // Integer.MIN_VALUE when the height level supplied the key.
        for (LayoutNode6 node : this.endList) {
            ShapeBase shape = (ChartPart)node.getWrapper2().getShape();
            if (shape.isRenderable()) {
                int key;
                if (shape.getHeightLevel() > 0) {
                    key = shape.getHeightLevel();
                } else {
                    key = shape.getTempDepthValue();
                }

                if (!chains.containsKey(key)) {
                    chains.add(key, new SparseArray());
                }

                ((SparseArray)chains.get(key)).put(shape.getHeightLevel() > 0 ? Integer.MIN_VALUE : shape.getTempIndexValue(), node);
            }
        }

        for (SparseArray chain : (Iterable<SparseArray>)chains.getValues()) {
            // Consecutive entries are linked both ways; entries A, B, C give A↔B and B↔C.
            if (chain.size() > 1) {
                int index = 0;
                while (index < chain.size() - 1) {
                    LayoutNode6 current = (LayoutNode6)chain.valueAt(index);
                    index++;
                    LayoutNode6 next = (LayoutNode6)chain.valueAt(index);
                    current.setNextSibling(next);
                    next.setPreviousSibling(current);
                }
            }
        }
    }

    private void linkStartChain() {
        IntKeyDictionary links = new IntKeyDictionary();

        // The dictionary holds two kinds of value: a node stored under its own shape id, and an
        // Integer shape id stored under the id of the shape meant to follow it.
        for (LayoutNode6 node : this.startList) {
            ShapeBase shape = (ChartPart)node.getWrapper2().getShape();
            int groupIndex = shape.getShapeId();
            Object existing = links.get(groupIndex);
            // An Integer here means an earlier shape named this one as its next; that earlier node
            // is fetched by the stored id and linked before this node.
            if (existing instanceof Integer) {
                LayoutNode6 previous = (LayoutNode6)links.get((Integer)existing);
                previous.setNextSibling(node);
                node.setPreviousSibling(previous);
            }

            // The node is stored under its id, replacing a waiting Integer, unless a span already
            // occupies that slot.
            if (!(existing instanceof Span)) {
                links.set(groupIndex, node);
            }

            // A next-shape id (hspNext) of 0 means no successor. For example, A (group 1, next 2)
            // stores 1 under 2. Then B (group 2) finds that 1 and links A→B.
            Object linked = links.get(shape.getHeightLevel());
            // If a node is already stored under this shape's next id, it is linked straight after
            // this node and no forward entry is recorded.
            if (linked != null) {
                LayoutNode6 next = (LayoutNode6)linked;
                next.setPreviousSibling(node);
                node.setNextSibling(next);
                continue;
            }

            if (shape.getHeightLevel() != 0) {
                shape.getHeightLevel();
                links.set(shape.getHeightLevel(), groupIndex);
            }
        }

    }

    /**
     * Lays out the main text part's context first, then each other context, and only then builds
     * the chains; clearing the map makes later calls do nothing until contextFor creates a new
     * one.
     */
    final void flush() {
        if (this.hasContext()) {
            InlineLayout main = (InlineLayout)MapUtils.mapGetOrNull(this.contextMap, this.document.textPart());
            if (main != null) {
                main.layout();
            }

            for (InlineLayout context : this.contextMap.values()) {
                if (context != null && main != context) {
                    context.layout();
                }
            }

            this.linkStartChain();
            this.linkStoryChain();
            this.contextMap = null;
        }

    }

    final void push(int value) {
        this.pool.push(value);
    }

    final void addNode(Span span) {
        // The span's story: its session while it is not laid out, else its paragraph box's handler.
        ContainerRenderer story = span.getRenderer() != null ? span.getRenderer() : span.getParentHandler();
        this.handleRemoval(span);
        this.contextFor(story).processNode(span);
    }

    final void setRoot(BlockBox root) {
        // Pending contexts are laid out before the main part gets its new root; parts 2 to 4 are
        // then enabled if they exist.
        this.flush();
        this.document.textPart().setRoot(root);
        this.setStoryFlag(2);
        this.setStoryFlag(3);
        this.setStoryFlag(4);
    }

    final void insertNode(ContainerRenderer renderer, Span anchor, Span span) {
        this.contextFor(renderer).insertNode(anchor, span);
        // After insertion, field spans with extra spacing 2 outside a section are recorded in the
        // element map and ranges join the start or end set.
        this.registerNode(span);
        this.registerRange(span);
    }

    final void insertAt(LinkedPair pair, Span span) {
        // Once the pair has an owner it is reused, so resolveStory is not run again for it.
        ContainerRenderer story = pair.owner != null ? pair.owner : (pair.owner = this.resolveStory(pair));
        this.insertNode(story, pair.getFirst(), span);
    }

    final DocumentLayout getDocument() {
        return this.document;
    }

    final void pop() {
        this.pool.pop();
    }

    final BitStack getPool() {
        return this.pool;
    }

}
