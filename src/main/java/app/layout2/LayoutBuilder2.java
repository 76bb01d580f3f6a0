/*
 * Runs one layout pass over a document and answers queries about the result. build first runs the
 * save-visitor pre-pass. It then walks the document with LayoutWalker, inserting each step into
 * the story linker, lays everything out, stores the page count and records the document revision,
 * which isStale later compares against. buildState moves from 0 to 1 to 2, and any second build is
 * refused. The query methods read pages, shape bounds and cached run indices from the
 * DocumentLayout context. Shape records are gathered into shapeMap on the first lookup.
 */
package app.layout2;

import app.core.Casts;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.StringUtils3;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

final class LayoutBuilder2
{
    private app.layout2.Document document;
    private DocumentLayout context;
    /**
     * -1 until a build completes, then the document revision at that moment.
     */
    private int lastRevision;
    /**
     * 0 before build, 1 while building, and 2 once build has ended, whether it succeeded or
     * failed.
     */
    private int buildState;
    /**
     * Filled on the first findShapeRecord call and reused for every later lookup.
     */
    private HashMap<Node2, Span> shapeMap;

    /**
     * Scans from the cursor's start and keeps only table-context, non-root records with the shape
     * tag, each keyed by the node its wrapper holds. When several records share a node, the first
     * one seen is kept.
     */
    private static void collectShapes(OrderedListCursor cursor, Map<Node2, Span> map)
    {
        cursor.reset();
        while (cursor.moveNext()) {
            Span node = (Span) cursor.getCurrent();
            if (!node.hasTableContext()) {
                continue;
            }

            if (node.isMarkedAsRoot()) {
                continue;
            }

            // only records with this tag code carry a shape
            if (node.getTagCode() != 25604) {
                continue;
            }

            Node2 key = ((LayoutNode6) node).getWrapper2().getNode();
            if (!map.containsKey(key)) {
                MapUtil.add(map, key, node);
            }
        }
    }

    final int getPageCount()
    {
        return this.context.textPart().getPageCount();
    }

    final int getBuildState()
    {
        return this.buildState;
    }

    /**
     * The pending layout element (a bookmark span the walker registered) under the name.
     */
    final Span getStyle(String name)
    {
        StringUtils3.isNotEmpty(name);
        return context.getPendingElements().get(name);
    }

    final FieldNode getFrame(GroupNode2 code)
    {
        return (FieldNode) MapUtils.mapGetOrNull(context.getElementMap(), code);
    }

    /**
     * Binds the field to the section (node type 2) its referenced range starts in, as the layout
     * reads a field's section through DocumentLayout.getStyle.
     */
    final void bindNode(FieldBase node, StyledRef ref)
    {
        context.putStyle(node, (FieldResult) ref.getNode().getStartPos().getNode().getAncestorOfType(2));
    }

    final void build()
    {
        try {
            MessageHandler.notifyHandler(this.context, 2);
            // Handlers are notified with code 2 before this check, so they hear of a refused
            // second build as well. The exception then goes through rethrow like any other
            // failure.
            if (this.buildState != 0) {
                throw new Exception("Layout can be built only once.");
            }

            try {
                this.buildState = 1;
                // The lock is finished in the finally block below, even when the walk or the
                // layout throws.
                ScopedIndexLock lock = new ScopedIndexLock(this.document);
                try {
                    DocumentSaveVisitor visitor = new DocumentSaveVisitor();
                    SheetCalcState state = new SheetCalcState(this.document, null, null,
                            this.context.getDocumentTarget().getOptions());

                    visitor.processDocument(state);
                    // The target is marked clean only when the pre-pass left the state neither
                    // dirty nor locked.
                    this.context.getDocumentTarget().setClean(!state.dirty && !state.locked);

                    LayoutWalker walker = new LayoutWalker(document, context.getDocumentTarget(),
                            context.getTextIndex(),
                            context.getPendingElements());
                    MessageHandler.notifyHandler(this.context, 4);
                    StoryLinker linker = this.context.getLayoutWalker();
                    // Each walker step's state and container are inserted into the linker in walk
                    // order. Handlers get code 1 for every step, and interruption is checked
                    // between steps.
                    while (walker.nextLayoutStep()) {
                        linker.insertAt(walker.getCurrentState(),
                                walker.getCurrentContainer());
                        MessageHandler.notifyHandler(this.context, 1);
                        InterruptChecker.check();
                    }

                    MessageHandler.notifyHandler(context, 5);
                    context.layoutAll(document, linker);
                    context.relayout();
                    // The page count is read after relayout, so it reflects the final pagination.
                    document.getDocumentProps().setPageCount(context.textPart().getPageCount());
                    visitor.finishPass();
                } finally {
                    lock.finish();
                }

                // Reached only when the whole build succeeded. A failed build leaves lastRevision
                // unchanged.
                this.lastRevision = this.document.getRevision();
            } finally {
                // The state becomes 2 and handlers get code 3 even on failure, so a layout whose
                // build failed cannot be built again.
                this.buildState = 2;
                MessageHandler.notifyHandler(this.context, 3);
            }
        } catch (Throwable undeclared) {
            // Any throwable, checked or not, leaves unwrapped.
            throw rethrow(undeclared);
        }
    }

    final boolean isStale()
    {
        return document.getRevision() != this.lastRevision;
    }

    final ElementLocator createRenderer(RenderOptions options)
    {
        return new ContextDrivenLayout(document, options);
    }

    final LayoutNode6 findShapeRecord(ShapeBase shape)
    {
        // Gathers records from the main text, frame and column caches, then from the left and
        // right side stories of each block, starting at the first block.
        if (shapeMap == null) {
            shapeMap = new HashMap<>();
            collectShapes(context.textPart().getCache().copyCursor(), this.shapeMap);
            collectShapes(context.getFrameLayout().getCache().copyCursor(), this.shapeMap);
            collectShapes(context.getColumnLayout().getCache().copyCursor(), this.shapeMap);

            for (BlockBox block = this.rootNode(); block != null; block = (BlockBox) block.getNextBlock()) {
                if (block.getLeftSide() != null) {
                    collectShapes(block.getLeftSide().getStoryLayout().getCache().copyCursor(), this.shapeMap);
                }

                if (block.getRightSide() != null) {
                    collectShapes(block.getRightSide().getStoryLayout().getCache().copyCursor(), this.shapeMap);
                }
            }
        }

        return (LayoutNode6) MapUtils.mapGetOrNull(this.shapeMap, shape);
    }

    final app.core.Document getShapeBounds(ShapeBase shape)
    {
        Objects.requireNonNull(shape, "shape");
        // Only shapes owned by the document this layout was built from can have records here.
        if (shape.getDocument() != this.document) {
            throw new IllegalArgumentException(
                    "Shape is not from the document used to build this layout.\r\nParameter name: shape");
        }

        LayoutNode6 record = this.findShapeRecord(shape);
        // Null when no record was collected for the shape.
        return record != null ? record.getAps() : null;
    }

    final DocumentLayout getEngine()
    {
        return context;
    }

    final void refreshLayout()
    {
        context.relayout();
    }

    /**
     * Steps forward index blocks from the first block and returns -1 if the chain ends first; for
     * example, index 2 looks in the third block. Inside that block it scans containers and their
     * children from the last one backwards. It returns the first LayoutRun whose cached index is
     * not negative, or -1 when there is none.
     */
    final int getPageIndex(int index)
    {
        context.textPart();
        BlockBox current;
        for (current = context.textPart().firstBlock(); index > 0 && current != null; --index) {
            current = (BlockBox) current.getNextBlock();
        }

        if (index == 0 && current != null) {
            // lastChild is the first column (line) in the text; getPreviousSibling goes on in the text.
            LayoutEntity node = current.getLastChild();
            while (true) {
                BlockNode2 container = (BlockNode2) node;
                if (container == null) {
                    return -1;
                }

                LayoutEntity child = container.getLastChild();

                while (child != null) {
                    LayoutRun run = Casts.tryCast(child, LayoutRun.class);
                    if (run != null && run.getCachedIndex() >= 0) {
                        return run.getCachedIndex();
                    }

                    child = child.getPreviousSibling();
                }

                node = container.getPreviousSibling();
            }
        }

        return -1;
    }

    final ObjectLayout getPage(int index)
    {
        BlockBox root = rootNode();
        // Page 0 is the first block itself. Any other index goes through the page list of the
        // layout document that owns the first block's column layout.
        BlockBox page = index != 0
                ? (BlockBox) ((LayoutDocument) root.getColumnLayout().getParent())
                .getPages().get(index)
                : root;
        return new ObjectLayout(document, page);
    }

    LayoutBuilder2(app.layout2.Document document, SourceData source)
    {
        this.lastRevision = -1;
        this.document = document;
        // The source is hooked into the document before the layout context is created from it.
        this.document.setLifecycleHook(source);
        this.context = new DocumentLayout(this.document);
    }

    private BlockBox rootNode()
    {
        return context.textPart().firstBlock();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
