package app.layout2;

import app.core.IntKeyDictionary;

/**
 * The change marks of ODF text (text:change, text:change-start, text:change-end), each naming a
 * text:changed-region of the tracked changes by its text:change-id. change-start and change-end
 * bracket an insertion: while it is open, its region is the last of the context's active regions,
 * and the runs made meanwhile take it as their insertion mark. text:change stands where text was
 * deleted: the deleted paragraphs of its region are put back there, their runs marked deleted.
 */
final class ChangeIdHandler
{
    private ChangeIdHandler() {
    }
    
    private static ChangedRegion findRegion(final OdtImportContext context) {
        final String id = context.getCurrentElement().getAttribute("change-id", null);
        return id == null ? null : context.getChangedRegionsById().get(id);
    }
    
    /**
     * text:change-start. A region that records no insertion is pushed as null, so that the runs
     * are not marked and change-end still pops one entry.
     */
    static void addChange(final OdtImportContext context) {
        ChangedRegion region = findRegion(context);
        if (region != null && !(region.getChange() instanceof PlainBlockElement)) {
            region = null;
        }
        final IntKeyDictionary<ChangedRegion> active = context.getChangedRegions();
        active.add(active.getCount(), region);
    }
    
    /**
     * text:change-end: closes the innermost open change.
     */
    static void removeChange(final OdtImportContext context) {
        final IntKeyDictionary<ChangedRegion> active = context.getChangedRegions();
        if (active.getCount() > 0) {
            active.remove(active.getCount() - 1);
        }
    }
    
    /**
     * text:change: the content its deletion region holds is copied into the paragraph, every run
     * marked as deleted by the author and at the date of the deletion.
     */
    static void applyChange(final OdtImportContext context, final StyledBox paragraph) {
        final ChangedRegion region = findRegion(context);
        if (region == null || !(region.getChange() instanceof TrackedDeletion)) {
            return;
        }
        final TrackedDeletion deletion = (TrackedDeletion)region.getChange();
        final KeyedValue info = deletion.getStyle();
        for (final Node2 item : deletion.getItems()) {
            copyInlineContent(item, paragraph, info);
        }
    }
    
    /**
     * Copies the inline nodes of every paragraph (type 8) in source, in document order, to the end
     * of target.
     */
    private static void copyInlineContent(final Node2 source, final StyledBox target, final KeyedValue info) {
        if (source.getNodeType() == 8) {
            for (Node2 child = ((ContentNode4<?>)source).getFirstChild(); child != null; child = child.getNextSibling()) {
                final Node2 copy = child.copy(true);
                markDeleted(copy, info);
                target.appendChild(copy);
            }
            return;
        }
        if (source.isComposite()) {
            for (Node2 child = ((ContentNode4<?>)source).getFirstChild(); child != null; child = child.getNextSibling()) {
                copyInlineContent(child, target, info);
            }
        }
    }
    
    private static void markDeleted(final Node2 node, final KeyedValue info) {
        if (node instanceof TextRunBase2) {
            final String author = info == null ? "" : info.getName();
            final CloneableNode mark = info == null ? new CloneableNode(0) : new CloneableNode(0, author, info.getValue());
            ((TextRunBase2)node).getRunProps().setValue2(12, mark);
        }
        else if (node.isComposite()) {
            for (Node2 child = ((ContentNode4<?>)node).getFirstChild(); child != null; child = child.getNextSibling()) {
                markDeleted(child, info);
            }
        }
    }
}
