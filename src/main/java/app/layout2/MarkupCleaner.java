/*
 * Pairs the comment and editable-range markers met during a document walk, drops markers left
 * unpaired or misplaced, and reports each drop as a warning. The per-node methods are keyed by the
 * marker's id and fill commentRanges and editableRanges; they return 1 when they removed the node
 * and 0 when they kept it. cleanUp must run once after the walk: it validates comments before
 * relinking their parents, then validates editable ranges. Fresh ids come from the document's node
 * counter, which the constructor resets.
 */
package app.layout2;

import app.core.IntKeyDictionary;
import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

final class MarkupCleaner
{
    private DocumentNode2 document;
    private SheetCalcState tracker;
    /**
     * Keyed by the id that the markers and the Comment share; each Span4 gets a fresh id in depth
     * when it is created.
     */
    private IntKeyDictionary<Span4> commentRanges = new IntKeyDictionary();
    /**
     * A list rather than a map, since several ranges may share an index once earlier ones are
     * closed.
     */
    private ArrayList<DualRenderState> editableRanges = new ArrayList();
    private EventHandler reporter;

    MarkupCleaner(DocumentNode2 document, SheetCalcState tracker, EventHandler reporter)
    {
        this.document = document;
        this.tracker = tracker;
        document.resetNodeId();
        this.reporter = reporter;
    }

    private DualRenderState findOrCreateEditableRange(int index)
    {
        DualRenderState ranges = null;
        Iterator iterator = this.editableRanges.iterator();

        while (iterator.hasNext())
        {
            DualRenderState es = (DualRenderState)iterator.next();
            // Only a range whose primary has this index and which is still open counts; a closed
            // range with the same index is passed over.
            if (es.hasPrimary() && es.primary.getIndex() == index && !es.hasSecondary())
            {
                ranges = es;
                break;
            }
        }

        if (ranges == null)
        {
            ranges = new DualRenderState();
            ranges.slotIndex = this.document.nextNodeId();
            Lists.addAndGetIndex(this.editableRanges, ranges);
        }

        return ranges;
    }

    private Span4 getOrCreateCommentRange(int id)
    {
        Span4 rk = this.commentRanges.get(id);
        if (rk == null)
        {
            rk = new Span4();
            rk.depth = this.document.nextNodeId();
            this.commentRanges.set(id, rk);
        }

        return (Span4)rk;
    }

    private void reportWarning(String message)
    {
        // With no reporter the warning is dropped silently.
        if (this.reporter != null)
        {
            FormatMapper ev = new FormatMapper(16777216, 0, message);
            this.reporter.handle(ev);
        }
    }

    private void linkCommentParents()
    {
        IntKeyDictionary<Span4>.Enumerator commentRangesEnumerator = this.commentRanges.getEnumerator();

        while (commentRangesEnumerator.moveNext())
        {
            Span4 rk = (Span4)commentRangesEnumerator.getCurrentValue();
            if (rk.head != null)
            {
                if (rk.head.getParentId() == -1)
                {
                    rk.head.setParentId(-1);
                }
                else
                {
                    // Parent ids point at old comment ids; they are rewritten to the parent
                    // range's new id, or to -1 when no range has that id.
                    int parentRangeId = rk.head.getParentId();
                    Span4 parentRange = this.commentRanges.get(parentRangeId);
                    rk.head.setParentId(parentRange != null ? parentRange.depth : -1);
                }
            }
        }

    }

    private void removeInvalidComments()
    {
        Iterator iterator = this.commentRanges.getValues().iterator();

        while (iterator.hasNext())
        {
            Span4 rk = (Span4)iterator.next();
            // Each check may clear the range, and later checks see the cleared state; the tracker
            // only gets comments whose head and both markers are still present.
            if (rk.hasStart() && !rk.hasEnd())
            {
                this.reportWarning("CommentStart without corresponding CommentEnd was removed.");
                rk.clearRange();
            }

            if (!rk.hasStart() && rk.hasEnd())
            {
                this.reportWarning("CommentEnd without corresponding CommentStart was removed.");
                rk.clearRange();
            }

            String reason;
            if (rk.head == null && rk.hasStart() && rk.hasEnd())
            {
                reason = "CommentRange without corresponding Comment was removed.";
                this.reportWarning(reason);
                rk.clearRange();
            }

            // A range that isUnbroken accepts is cleared as empty; otherwise a range whose comment
            // node comes before its start marker is cleared.
            if (rk.isUnbroken())
            {
                reason = "Empty comment range was removed.";
                this.reportWarning(reason);
                rk.clearRange();
            }
            else if (rk.head != null && rk.hasStart() && Node2.isBefore(rk.head, rk.start))
            {
                reason = "Comment range was removed because located below its Comment node.";
                this.reportWarning(reason);
                rk.clearRange();
            }

            if (rk.head != null && this.tracker != null && rk.hasStart() && rk.hasEnd())
            {
                this.tracker.addMarker(rk.head);
            }

            rk.applyDepth();
        }

    }

    private void removeInvalidEditableRanges()
    {
        Iterator iterator = this.editableRanges.iterator();

        while (iterator.hasNext())
        {
            DualRenderState es = (DualRenderState)iterator.next();
            if (es.hasPrimary() && !es.hasSecondary())
            {
                this.reportWarning("EditableRangeStart without corresponding EditableRangeEnd was removed.");
                es.releaseAll();
            }

            if (!es.hasPrimary() && es.hasSecondary())
            {
                this.reportWarning("EditableRangeEnd without corresponding EditableRangeStart was removed.");
                es.releaseAll();
            }

            es.updateAll();
        }

    }

    final int startComment(Section node)
    {
        Span4 rk = this.getOrCreateCommentRange(node.getLevel());
        // This node becomes the range's end, and only after an endComment call for the same id has
        // set its start; an early or duplicate node is removed.
        if (!rk.hasEnd() && rk.hasStart())
        {
            rk.end = node;
            return 0;
        }
        else
        {
            node.remove();
            return 1;
        }
    }

    final int endComment(TextGroup node)
    {
        // The first TextGroup for an id becomes the range's start; any later one for that id is
        // removed.
        Span4 rk = this.getOrCreateCommentRange(node.getId());
        if (rk.hasStart())
        {
            node.remove();
            return 1;
        }
        else
        {
            rk.start = node;
            return 0;
        }
    }

    final int startEditableRange(DocumentStyle node)
    {
        DualRenderState es = this.findOrCreateEditableRange(node.getValue());
        // With no open range for the index, a fresh empty range was just created, so the node is
        // removed and the empty range stays listed.
        if (!es.hasSecondary() && es.hasPrimary())
        {
            es.secondary = node;
            return 0;
        }
        else
        {
            node.remove();
            return 1;
        }
    }

    final int endEditableRange(TextSpan2 node)
    {
        // An open range found here already has a primary, so a second primary for the same index
        // is removed; otherwise the newly created range takes it.
        DualRenderState es = this.findOrCreateEditableRange(node.getIndex());
        if (es.hasPrimary())
        {
            node.remove();
            return 1;
        }
        else
        {
            es.primary = node;
            return 0;
        }
    }

    final int addComment(Comment comment)
    {
        comment.clearCaches();
        Span4 rk = this.getOrCreateCommentRange(comment.getId());
        // A second Comment with an id already in use is kept but gets a fresh id, so only the
        // first one is tied to the range.
        if (rk.head != null)
        {
            comment.setId(this.document.nextNodeId());
        }
        else
        {
            rk.head = comment;
        }

        return 0;
    }

    final void cleanUp()
    {
        this.removeInvalidComments();
        this.linkCommentParents();
        this.removeInvalidEditableRanges();
    }
}
