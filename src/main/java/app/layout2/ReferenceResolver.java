/*
 * Base for resolving fields against the layout tree section by section. Subclasses supply the
 * field handler lookup, whether a separator branch is expected, a fallback section and span
 * processing. findIndex and findIndexOf answer length and nesting-depth queries. createScope
 * searches sections forward from the field's section for a run the StyleResolver4 accepts and
 * caches the outcome per field. applyChange offers each section's boundary runs to a predicate
 * until it returns true.
 */
package app.layout2;

import app.core.Casts;

abstract class ReferenceResolver extends ElementLocator
{
    protected ReferenceResolver(OffsetHolder resolver)
    {
        this.resolver = resolver;
    }

    protected abstract FieldNode getHandler(GroupNode2 field2);
    protected abstract boolean isAccepted();

    protected abstract BlockBox defaultNode();

    abstract void process(Span span);

    /**
     * Descends through the first child (forward false) or last child (forward true) of composite
     * entities until it reaches a node of type 32. It returns the field run of the break element
     * that ends that node's container; any other leaf, or a container without such a run, gives
     * null.
     */
    private static Node2 findBoundary(LayoutEntity field, boolean forward)
    {
        LayoutEntity parent = field;
        while (parent != null)
        {
            if (parent.getNodeType() == 32)
            {
                ContainerBox box = (ContainerBox)parent.getContainer();
                BreakElement2 r = Casts.cast(box.getLastItem(), BreakElement2.class);
                if (r != null && r.getFieldRun() != null)
                {
                    return r.getFieldRun();
                }
                return null;
            }
            
            CompositeLayoutEntity type = Casts.cast(parent, CompositeLayoutEntity.class);
            if (type != null)
            {
                if (!forward)
                {
                    parent = type.getFirstChild();
                }
                else
                {
                    parent = type.getLastChild();
                }
                continue;
            }

            return null;
        }
        return null;
    }

    private BlockBox findStart(FieldNode handler)
    {
        BlockBox parent = handler.getSectionAncestor();
        // Falls back to defaultNode when the handler has no section ancestor.
        return parent == null ? defaultNode() : parent;
    }

    @Override
    protected final int findIndex(FieldBase field)
    {
        FieldNode f = getHandler(field.getStartNode());
        if (f == null)
        {
            return -1;
        }
        // The handler is bound to the field before its length is computed with the shared offset.
        f.setField(field);
        return f.getFieldLength(this.resolver);
    }

    @Override
    protected final int findIndexOf(GroupNode2 field)
    {
        FieldNode f = getHandler(field);
        if (f == null)
        {
            return -1;
        }
        BlockBox section = f.getSectionAncestor();
        if (section != null)
        {
            // Depth is the number of TextColumnLayout parents above the session: 0 with no parent,
            // 1 when the parent has no parent of its own.
            return countDepth((TextColumnLayout)section.getSession());
        }
        return -1;
    }

    private static int countDepth(TextColumnLayout block)
    {
        CellIterable parent = (TextColumnLayout)block.getParent();
        int result;
        for (result = 0; parent != null; result++)
        {
            parent = (TextColumnLayout)parent.getParent();
        }
        return result;
    }

    @Override
    final StyledBox createScope(GroupNode2 field, StyleResolver4 valueBox)
    {
        FieldNode f = getHandler(field);
        if (f == null)
        {
            return null;
        }
        ScopeCache scope = scopeFor(field);
        BlockBox start = findStart(f);
        // Searches sections from the start section forward, stopping at the boundary cached by an
        // earlier search for this field; the first search has none and may run to the last
        // section.
        for (BlockBox ancestor = start; ancestor != scope.getBoundary() && ancestor != null; ancestor = (BlockBox)ancestor.getNextNode())
        {
            Object result = searchSibling(ancestor, ancestor, valueBox);
            // marker means the walk left the section and is passed over like no hit. A found run
            // is returned even when valueBox rejects it; only an accepted run is cached with its
            // start section.
            if (result != null && result != marker)
            {
                StyledBox run = (StyledBox)result;
                if (valueBox.accepts(run))
                {
                    scope.setStart(start);
                    scope.setResult(run);
                }
                return run;
            }
            valueBox.reset();
        }
        // With no hit, the start is cached only when valueBox accepts null, and the result comes
        // from a run cached earlier, if any.
        if (valueBox.accepts(null))
        {
            scope.setStart(start);
        }
        return valueBox.toStyleOrNull(scope.getNode());
    }

    /**
     * Depth-first walk over parent's children, backward when valueBox.matches() is true, else
     * forward. Composite children are searched recursively. For a type-32 child, a trailing break
     * element's field run is offered to valueBox. The walk then jumps to the container's last or
     * first child block and ends with marker if that block belongs to another section.
     */
    private static Object searchSibling(BlockBox ancestor, CompositeLayoutEntity parent, StyleResolver4 valueBox)
    {
        LayoutEntity start = valueBox.matches() ? parent.getLastChild() : parent.getFirstChild();
        for (LayoutEntity child = start; child != null; child = valueBox.matches() ? child.getPreviousSibling() : child.getNextSibling())
        {
            BreakElement2 r;
            if (child.getNodeType() != 32)
            {
                CompositeLayoutEntity type = Casts.cast(child, CompositeLayoutEntity.class);
                if (type != null)
                {
                    Object result = searchSibling(ancestor, type, valueBox);
                    if (result != null)
                    {
                        return result;
                    }
                }
                continue;
            }

            ContainerBox box = (ContainerBox)child.getContainer();
            r = Casts.cast(box.getLastItem(), BreakElement2.class);
            if (r != null && r.getFieldRun() != null)
            {
                StyledBox result = valueBox.toStyleOrNull(r.getFieldRun());
                if (result != null)
                {
                    return result;
                }
            }
            LayoutEntity sibling = valueBox.matches() ? box.getLastChildBlock() : box.getFirstChildBlock();
            if (sibling.getSectionAncestor() != ancestor)
            {
                return marker;
            }
            child = sibling;
        }
        return null;
    }

    @Override
    final void applyChange(GroupNode2 field2, RowPredicate predicate)
    {
        FieldNode f = getHandler(field2);
        if (f == null)
        {
            return;
        }
        BlockBox start = findStart(f);
        // Walks sections from the start section to the last; sections lacking either boundary run
        // are skipped, and the walk stops at the first one the predicate accepts.
        for (BlockBox ancestor = start; ancestor != null; ancestor = (BlockBox)ancestor.getNextNode())
        {
            // q closes the last leaf and d the first; the range is built as (q, d) in that order.
            Node2 q = findBoundary(ancestor, true);
            Node2 d = findBoundary(ancestor, false);
            if (q == null || d == null)
            {
                continue;
            }
            else if (predicate.test(new NodeRange(q, d), ancestor))
            {
                return;
            }
        }
    }

    /**
     * `flag` bypasses the start-token check (only the page-dependent kinds NUMPAGES, PAGE, PAGEREF,
     * SECTION and SECTIONPAGES, which FieldNode.getFieldLength computes, pass it). The handler is
     * updated only when every check passes.
     */
    @Override
    final boolean matches(FieldBase field, boolean flag)
    {
        if (!flag && Flags.isSimpleFlag(field.getStartToken()))
        {
            return false;
        }
        // Whether the field has a separator branch must equal what the subclass expects.
        if (isAccepted() != field.hasSeparatorBranch())
        {
            return false;
        }
        FieldNode handler = getHandler(field.getStartNode());
        if (handler == null)
        {
            return false;
        }
        handler.updateField(field, this, flag);
        return true;
    }

    @Override
    final ResultHolder createResult()
    {
        // The same ResultHolder instance is returned on every call.
        return this.result;
    }

    /** The search state kept for the field, made on first use. */
    private ScopeCache scopeFor(GroupNode2 field)
    {
        ScopeCache scope = this.scopes.get(field);
        if (scope == null)
        {
            scope = new ScopeCache();
            this.scopes.put(field, scope);
        }
        return scope;
    }

    /**
     * What a scope search for one field found: the section it started from (a later search stops
     * there, as the sections from it on were searched already) and the accepted run.
     */
    private static final class ScopeCache
    {
        private BlockBox start;
        private StyledBox result;

        final BlockBox getBoundary()
        {
            return this.start;
        }

        final void setStart(BlockBox start)
        {
            this.start = start;
        }

        final void setResult(StyledBox result)
        {
            this.result = result;
        }

        final StyledBox getNode()
        {
            return this.result;
        }
    }

    /**
     * Sentinel compared by identity; it can never equal a `StyledBox`.
     */
    private static Object marker = new Object();
    /** The offset shared by the fields this resolver computes (see FieldNode.getFieldLength). */
    private OffsetHolder resolver;
    private final ResultHolder result = new ResultHolder();
    /**
     * Keyed by field node for the resolver's lifetime; entries are only added here, never removed.
     */
    private final java.util.HashMap<GroupNode2, ScopeCache> scopes = new java.util.HashMap<>();
}
