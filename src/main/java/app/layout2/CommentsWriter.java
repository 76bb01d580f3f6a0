/*
 * Writes document comments to HTML as numbered notes. Each comment reached in the body leaves a
 * bracketed, colored, linked label and is queued. writeComments later writes the queue after a
 * horizontal rule, one div per comment. Numbers are each comment's 1-based position among all
 * comments, gathered once in the constructor, so the label, the div id and the back-link agree.
 * Bookmarks named _cmntref plus the number mark the referenced place, the body label links to
 * #_cmnt plus the number, and flushPendingLabel links back to #_cmntref; isFlushing keeps
 * writeCommentBody from queuing while the queue is being written.
 */
package app.layout2;

import app.core.IntFormat;
import app.core.CalendarDate;
import app.core.IntList;
import app.core.Lists;
import app.layout2.NumberFormatHelper;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;
import java.util.Iterator;

final class CommentsWriter
{
    private boolean isFlushing;
    private Comment currentComment;
    private HtmlWriter htmlWriter;
    private LinkRenderer elementWriter;
    private BookmarkWriter refWriter;
    private SheetCalcState commentFilter;
    private ArrayList<Comment> pendingComments;
    /**
     * Comment ids in collection order, filled by the constructor; a comment's 1-based position
     * here is its visible number. Left null when the document has no nodes of type 19.
     */
    private IntList commentIndex;

    CommentsWriter(Document doc, HtmlWriter writer, LinkRenderer elements, BookmarkWriter refWriter, SheetCalcState commentFilter)
    {
        htmlWriter = writer;
        elementWriter = elements;
        this.refWriter = refWriter;
        this.commentFilter = commentFilter;
        pendingComments = new ArrayList<Comment>();
        // Node type 19 is gathered deep (true), and the iteration order of this collection fixes
        // the numbering used by every id helper below.
        NodeCollection comments = doc.getChildNodes(19, true);
        int count = comments.getCount();
        if (count > 0)
        {
            commentIndex = new IntList(count);
            Iterator iter = comments.iterator();
            while (iter.hasNext())
            {
                Comment comment = (Comment)iter.next();
                commentIndex.add(comment.getId());
            }
        }
    }

    /**
     * Maps a comment id to its 1-based number, e.g. the id of the third collected comment gives 3.
     */
    private int toNumber(int index)
    {
        return commentIndex.indexOf(index) + 1;
    }

    private String getRefTargetId(int number)
    {
        return StringUtils2.concat("#_cmntref", Integer.toString(toNumber(number)));
    }

    private String getCommentId(int number)
    {
        return StringUtils2.concat("_cmnt", Integer.toString(toNumber(number)));
    }

    private String getCommentAnchorId(int number)
    {
        return StringUtils2.concat("#_cmnt", Integer.toString(toNumber(number)));
    }

    private String getCommentRefId(int number)
    {
        return StringUtils2.concat("_cmntref", Integer.toString(toNumber(number)));
    }

    /**
     * The label is the comment's initial followed by its number as formatted by NumberFormatter2,
     * inside square brackets.
     */
    private String formatCommentLabel(Comment comment)
    {
        String number = NumberFormatter2.formatNumber(toNumber(comment.getId()), 0, true);
        return StringUtils2.format("[{0}{1}]", new Object[] { comment.getInitial(), number });
    }

    /**
     * The link target is set before the span opens and cleared after it closes, so the link covers
     * exactly the label; the color comes from LinkStyler.linkColor and the comment's run format is
     * rendered onto the span.
     */
    private void writeCommentLabel(String label, String refId, CharacterProperties format)
    {
        elementWriter.trySet(refId, true, false);
        htmlWriter.getHtmlBuilder().openNode("span", 0);
        CssStyleSheet2 style = new CssStyleSheet2();
        style.setCustomProperty("color", LinkStyler.linkColor);
        htmlWriter.getElementRenderer().renderElement(format, 3, 0, style, htmlWriter.isInTable());
        htmlWriter.getHtmlBuilder().addRawText(label);
        htmlWriter.getHtmlBuilder().appendText("span");
        elementWriter.clear();
    }

    /**
     * Ends the _cmntref bookmark for the comment's number unless the filter holds a marker for it;
     * always returns 0.
     */
    final int writeCommentStart(Comment comment)
    {
        if (!commentFilter.hasMarker(comment)) {
            refWriter.writeBookmarkEnd(getCommentRefId(comment.getId()), 19);
        }
        return 0;
    }

    /**
     * While writeComments runs, nothing is queued or labeled and 0 is returned. Otherwise any open
     * bookmark is closed first, a _cmntref bookmark starts unless the filter holds a marker, the
     * comment is queued and its label links forward to #_cmnt plus its number; returns 1.
     */
    final int writeCommentBody(Comment comment)
    {
        if (isFlushing) {
            return 0;
        }
        refWriter.closeOpenBookmark();
        if (!commentFilter.hasMarker(comment)) {
            refWriter.writeBookmarkStart(getCommentRefId(comment.getId()), 19);
        }
        Lists.addAndGetIndex(pendingComments, comment);
        writeCommentLabel(formatCommentLabel(comment), getCommentAnchorId(comment.getId()), comment.getWriter());
        return 1;
    }

    /**
     * An empty queue writes nothing. hasDivider only decides whether each div carries the
     * -aw-comment-* style properties; the rule is written whenever the queue has entries.
     */
    final void writeComments(boolean hasDivider)
    {
        isFlushing = true;
        if (pendingComments.size() != 0)
        {
            // Rule separating the body from the comment list: width 33, height 1 with unit code 6,
            // aligned left.
            htmlWriter.getHtmlBuilder().openNode("hr", 1);
            CssStyleSheet2 style = new CssStyleSheet2();
            style.setProperty("width", 33.0D);
            style.setNumeric("height", 1.0D, 6);
            style.addTextProperty("text-align", "left");
            htmlWriter.getElementRenderer().emitStyle(style);
            htmlWriter.getHtmlBuilder().appendText("hr");

            Iterator iter = pendingComments.iterator();
            while (iter.hasNext())
            {
                Comment comment = (Comment)iter.next();
                htmlWriter.getHtmlBuilder().openNode("div", 0);
                // This id is the target of the #_cmnt link written by the body label.
                htmlWriter.getHtmlBuilder().addStyleAttribute("id", getCommentId(comment.getId()));
                CssStyleSheet2 commentStyle;
                if (hasDivider)
                {
                    commentStyle = new CssStyleSheet2();
                    if (StringUtils3.isNotEmpty(comment.getAuthor())) {
                        commentStyle.addProperty("-aw-comment-author", comment.getAuthor());
                    }
                    // A date equal to CalendarDate.MIN_VALUE counts as unset and is left out.
                    if (!CalendarDate.areEqual(comment.getDate(), CalendarDate.MIN_VALUE)) {
                        commentStyle.addProperty("-aw-comment-datetime", IntFormat.formatIsoDate(comment.getDate()));
                    }
                    if (StringUtils3.isNotEmpty(comment.getInitial())) {
                        commentStyle.addProperty("-aw-comment-initial", comment.getInitial());
                    }
                    if (comment.getParentId() != -1) {
                        // The parent is named by its _cmnt id, so a reply points at the div of the
                        // comment it answers.
                        commentStyle.addTextProperty("-aw-comment-parent-id", getCommentId(comment.getParentId()));
                    }
                    if (comment.isDone()) {
                        commentStyle.addTextProperty("-aw-comment-done", "yes");
                    }
                    // A style with no properties is not emitted.
                    if (commentStyle.getCount() != 0) {
                        htmlWriter.getElementRenderer().emitStyle(commentStyle);
                    }
                }
                // Set before the content is written so flushPendingLabel can write the back-link
                // for this comment.
                currentComment = comment;
                htmlWriter.writeCommentContent(comment);
                htmlWriter.getHtmlBuilder().appendText("div");
            }
            // Cleared so a later call writes only comments queued after this one.
            pendingComments.clear();
        }
        isFlushing = false;
    }

    /**
     * Range markers use bookmark kinds 34 for the end and 33 for the start, where the comment
     * methods use 19; the end takes its number from the section's getLevel() value.
     */
    final int writeRangeEnd(Section n)
    {
        refWriter.writeBookmarkEnd(getCommentRefId(n.getLevel()), 34);
        return 0;
    }

    final int writeRangeStart(TextGroup ref)
    {
        refWriter.writeBookmarkStart(getCommentRefId(ref.getId()), 33);
        return 0;
    }

    /**
     * Writes the back-link at most once per comment: currentComment is cleared after writing, so
     * later calls do nothing until writeComments sets the next comment.
     */
    final void flushPendingLabel()
    {
        if (currentComment != null)
        {
            writeCommentLabel(formatCommentLabel(currentComment), getRefTargetId(currentComment.getId()), currentComment.getWriter());
            currentComment = null;
        }
    }
}
