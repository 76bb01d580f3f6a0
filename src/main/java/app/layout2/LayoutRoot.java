package app.layout2;

import java.util.ArrayList;

/**
 * Root of the field-update tree: the boxes (LayoutBox6) of the fields being updated hang below
 * it. The static entry points update the fields of a whole document or a single field. Each field
 * kind computes its own result (createFieldHandle) and the handle writes it into the document.
 */
final class LayoutRoot extends BinaryTreeNode
{
    private final Document document;
    private TrackingListener listener;
    /** The handlers asked for each field's options (a running mail-merge region, for one). */
    private final HandlerChain callbacks = new HandlerChain();
    /** The converters that supply field values and value nodes, in the order added. */
    private final HandlerChain2 converters = new HandlerChain2();
    private final ComponentHolder components = new ComponentHolder(this, this.converters);
    /** Handles to reset once, per slot; at most one handle of a type in a slot. */
    private final ListenerSlots closers = new ListenerSlots();
    /** Whether runs carry any style, cached per run while the update runs. */
    private final FlagCache styledRuns = new FlagCache();

    /** The mail-merge handler that decides, per field box, how a merged copy's field is written. */
    private ContentHandler handler;
    /** The field boxes created by the current copy (process), in document order. */
    private final ArrayList<LayoutBox6> pending = new ArrayList<LayoutBox6>();
    /** True between start() and stop(): a merge pass runs over this root. */
    private boolean running;
    /** The bookmarks a TOC update wrote page references to, in the order written. */
    private final java.util.LinkedHashSet<String> tocBookmarks = new java.util.LinkedHashSet<String>();
    /** The style maps of the included documents (see getResolver). */
    private final IncludedStyles includedStyles = new IncludedStyles();
    /** Asked first for a field's result node (see getFallbackResolver); none by default. */
    private FieldResolver fallbackResolver;

    /**
     * Gives the result node of a field ahead of the converters of this root
     * (ComponentHolder.resolveStyle), or null to leave the field to them.
     */
    interface FieldResolver
    {
        AbstractEncoding resolve(FieldBase field);
    }

    /**
     * Style id maps (source style to this document's style) of included documents, by file name.
     * A map is made on the first include of a file and kept for the rest of the update.
     */
    static final class IncludedStyles
    {
        private final java.util.HashMap<String, app.core.BidirectionalMap> maps = new java.util.HashMap<String, app.core.BidirectionalMap>();

        /** The style map of the file, made empty on its first include. */
        final app.core.BidirectionalMap resolve(String fileName)
        {
            app.core.BidirectionalMap map = this.maps.get(fileName);
            if (map == null)
            {
                map = new app.core.BidirectionalMap();
                this.maps.put(fileName, map);
            }
            return map;
        }
    }

    LayoutRoot(Document document)
    {
        this.document = document;
    }

    /**
     * A root for a mail-merge pass: changes are tracked by the merge's listener, and the handler
     * decides for each field box of a merged copy how its result is written.
     */
    LayoutRoot(Document document, TrackingListener listener, ContentHandler handler)
    {
        this.document = document;
        this.listener = listener;
        this.handler = handler;
    }

    /**
     * Starts a merge pass. While it runs, the field boxes below this root are locked: an update
     * never replaces the boxes of earlier copies.
     */
    final void start()
    {
        this.running = true;
        this.pending.clear();
    }

    /**
     * Ends the merge pass: the handler writes what it deferred and removes what it queued.
     */
    final void stop()
    {
        if (this.handler != null)
        {
            this.handler.reset();
        }
        this.pending.clear();
        this.running = false;
    }

    /** Whether a merge pass runs, so existing field boxes are kept as they are. */
    final boolean isLocked()
    {
        return this.running;
    }

    /**
     * Whether the fields below this root only have their results written by the merge handler
     * (a merge root); their boxes are then never shown.
     */
    final boolean isReadOnly()
    {
        return this.handler != null;
    }

    /** The resolver asked before the converters for a field's result node; null when none is set. */
    final FieldResolver getFallbackResolver()
    {
        return this.fallbackResolver;
    }

    final void setFallbackResolver(FieldResolver resolver)
    {
        this.fallbackResolver = resolver;
    }

    /**
     * The style maps of the documents that INCLUDETEXT fields take in during this update, one per
     * file name, so that every include of the same file maps its styles onto the same styles here.
     */
    final IncludedStyles getResolver()
    {
        return this.includedStyles;
    }

    /** Records that a TOC entry got a PAGEREF to the bookmark (each name once). */
    final void recordBookmark(String name)
    {
        this.tocBookmarks.add(name);
    }

    /** The field boxes created for the current copy. */
    final ArrayList<LayoutBox6> getPending()
    {
        return this.pending;
    }

    /**
     * Updates the fields of one merged copy: a box is created below this root for each field
     * start in the nodes, in document order; the handler writes its result (without a handler
     * the field is updated directly).
     */
    final void process(ArrayList<Node2> nodes)
    {
        for (Node2 node : nodes)
        {
            for (FieldNode2 start : collectStarts(node))
            {
                if (start.getParentNode() == null)
                {
                    continue;
                }
                FieldBase field = start.toRange();
                LayoutBox6 box = LayoutBox6.create(field, this, (byte) 0);
                this.pending.add(box);
                if (this.handler != null)
                {
                    this.handler.matches(box);
                }
                else
                {
                    update(field);
                }
            }
        }
    }

    /**
     * Drops the field boxes of a copy that is thrown away (a skipped record): the boxes whose
     * field starts lie in the nodes are detached from this root.
     */
    final void discard(ArrayList<Node2> nodes)
    {
        ArrayList<FieldNode2> starts = new ArrayList<FieldNode2>();
        for (Node2 node : nodes)
        {
            starts.addAll(collectStarts(node));
        }
        for (int i = this.pending.size() - 1; i >= 0; i--)
        {
            LayoutBox6 box = this.pending.get(i);
            for (FieldNode2 start : starts)
            {
                if ((Object) box.getPage().getStartNode() == start)
                {
                    BinaryTreeNode.detach(box);
                    this.pending.remove(i);
                    break;
                }
            }
        }
    }

    /** The field starts (node type 22) of a node and its descendants, in document order. */
    private static ArrayList<FieldNode2> collectStarts(Node2 node)
    {
        ArrayList<FieldNode2> starts = new ArrayList<FieldNode2>();
        if (node.getNodeType() == 22)
        {
            starts.add((FieldNode2) node);
        }
        else if (node instanceof ContentNode4)
        {
            for (Object child : ((ContentNode4<?>) node).getChildNodes(22, true))
            {
                starts.add((FieldNode2) child);
            }
        }
        return starts;
    }

    final Document getDocument()
    {
        return this.document;
    }

    /**
     * The document's layout, built when it is missing: a NOTEREF field reads the mark a footnote
     * is shown with from it (DocumentLayout.findPage).
     */
    final DocumentLayout getNotes()
    {
        return this.document.getLayoutState().getEngine();
    }

    /**
     * The listener that tracks the changes the update makes; created on first use.
     */
    final TrackingListener getListener()
    {
        if (this.listener == null)
        {
            this.listener = new TrackingListener(this.document);
        }
        return this.listener;
    }

    /**
     * The handlers asked, in order, for the options of each field box created below this root.
     */
    final HandlerChain getCallbacks()
    {
        return this.callbacks;
    }

    /**
     * The converters fields ask for their values (lookup) and value nodes (resolveStyle).
     */
    final ComponentHolder getConverters()
    {
        return this.components;
    }

    /**
     * The per-run cache of whether a run carries any style.
     */
    final FlagCache getStyledRuns()
    {
        return this.styledRuns;
    }

    /**
     * Registers a handle in the given slot (0..3). Returns false when a handle of the same type
     * is already registered there, so each kind of work is done once.
     */
    final boolean registerCloser(TypedHandle handle, int slot)
    {
        return this.closers.addListener(slot, handle);
    }

    /**
     * Registers a field-update handle (CloseOnce) in slot 2, the slot field updates use.
     */
    final boolean register(TypedHandle handle)
    {
        return registerCloser(handle, 2);
    }

    /**
     * Before saving: updates every unlocked field of the document, in document order.
     */
    static void prepareLayout(Document document)
    {
        updateFields(document, false);
    }

    /**
     * After loading: updates the unlocked fields marked dirty (w:dirty) and clears the mark.
     */
    static void finishLayout(Document document)
    {
        updateFields(document, true);
    }

    private static void updateFields(Document document, boolean dirtyOnly)
    {
        // The start nodes (type 22) are collected first, as an update rewrites the results
        // between them.
        ArrayList<FieldNode2> starts = new ArrayList<FieldNode2>();
        for (Object node : document.getChildNodes(22, true))
        {
            starts.add((FieldNode2)node);
        }

        for (FieldNode2 start : starts)
        {
            // Skips fields an earlier update removed, locked fields (w:fldLock) and, after
            // loading, fields not marked dirty.
            if (start.getParentNode() == null || start.isFlagX())
            {
                continue;
            }
            if (dirtyOnly && !start.isFlagY())
            {
                continue;
            }

            FieldBase field = start.toRange();
            update(field);
            field.setDirtyFlag(false);
        }
    }

    /**
     * The result of a field the layout updates in place (FieldNode.updateField): the field is
     * updated as for a save (update), and its result range, from the separator to the end, is
     * returned with range type 0 (the layout replaces what lies between its separator and end
     * nodes). Null for a field without a separator, which has no result to lay out. The layout
     * resolver is not consulted: no field kind reads the layout's page numbers yet, so such a
     * field keeps its stored result.
     */
    static StyledRef resolveFieldRange(DocumentLayout layout, FieldBase field, ReferenceResolver resolver)
    {
        update(field);
        NodeRange result = field.getRangeFor(1);
        if (result == NodeRange.EMPTY)
        {
            return null;
        }
        return new StyledRef(result, 0);
    }

    /**
     * Updates one field. A field of a kind without its own class (a plain FieldBase) keeps its
     * result. A field updated here hangs in no update tree (it has no owner box), so a kind whose
     * update reads the update state (getFieldState(): bookmarks, sequences, merge data) finds none;
     * such a field keeps its stored result too, so that a save does not fail on it.
     */
    static void update(FieldBase field)
    {
        if (field.getClass() == FieldBase.class)
        {
            return;
        }

        try
        {
            Evaluator handle = field.createFieldHandle();
            if (handle != null)
            {
                handle.execute();
            }
        }
        catch (NullPointerException e)
        {
            if (field.hasOwner())
            {
                throw e;
            }
        }
    }
}
