package app.layout2;

import app.core.CalendarDate;
import app.core.Preconditions;

/** A comment node with author, initials, date and state flags. */
public final class Comment extends Node4 implements Dimensional, BoundarySource
{
    private int index;

    private boolean flagged;

    private CalendarDate modifiedDate = CalendarDate.DEFAULT;

    private String initial = "";

    private String author = "";

    private CalendarDate date = CalendarDate.DEFAULT;

    private boolean done;

    private int offset = -1;

    private int size;

    /** The durable id (w16cid:durableId) of this comment; 0 when none is assigned. */
    private int durableId;

    /** The paragraph id (w14:paraId) of the comment's last paragraph; 0 when none. */
    private int paraId;

    /** Creates a comment with empty author and initial and the default date. */
    public Comment(DocumentNode2 parent)
    {
        this(parent, "", "", CalendarDate.DEFAULT);
    }

    Comment(DocumentNode2 parent, RunSource style)
    {
        super(parent, style);

        size = parent.nextNodeId();
    }

    private Comment(DocumentNode2 doc, String author, String initial, CalendarDate date)
    {
        this(doc, new RunSource());

        setAuthor(author);
        setInitial(initial);
        this.date = date;

        getWriter().applyStyleById(39);
    }

    @Override
    @Deprecated
    public final int getSize()
    {
        return size;
    }

    @Override
    @Deprecated
    public final void setSize(int value)
    {
        storeOffset(value);
    }

    /** The id of this comment; a new comment takes the document's next node id. */
    public final int getId()
    {
        return size;
    }

    /** Sets the id and notifies the document of the change. */
    final void setId(int value)
    {
        setOffset(value);
    }

    /** The durable id (w16cid:durableId) of this comment; 0 when none is assigned. */
    public final int getDurableId()
    {
        return durableId;
    }

    final void setDurableId(int value)
    {
        durableId = value;
    }

    /** The paragraph id (w14:paraId) that ties this comment to its extended properties. */
    final int getParaId()
    {
        return paraId;
    }

    final void setParaId(int value)
    {
        paraId = value;
    }

    /** The id of the comment this one replies to, or -1 when it is no reply. */
    public final int getParentId()
    {
        return offset;
    }

    /** Sets the parent comment id (-1 for none) and notifies the document of the change. */
    final void setParentId(int value)
    {
        storeOffset(value);
    }

    /** Gets author of this comment. */
    public final String getAuthor()
    {
        return author;
    }

    public final boolean isDone()
    {
        return done;
    }

    public final int getStoredSize()
    {
        return size;
    }

    public final int getKind()
    {
        return 4;
    }

    /** Gets initial of this comment. */
    public final String getInitial()
    {
        return initial;
    }

    /** Sets author of this comment. */
    public final void setAuthor(String author)
    {
        Preconditions.requireNonNull(author, "Author");

        this.author = author;
    }

    public final void setDone(boolean value)
    {
        done = value;
    }

    public final void setInitial(String value)
    {
        Preconditions.requireNonNull(value, "Initial");

        initial = value;
    }

    /** Gets the text content of this comment without a leading \u0005 character. */
    @Override
    public final String getText()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(super.getText());

        if (sb.length() > 0 && sb.charAt(0) == '\u0005')
        {
            sb.delete(0, 1);
        }

        return sb.toString();
    }

    final boolean isFlagged()
    {
        return flagged;
    }

    final int getIndex()
    {
        return index;
    }

    final int getStoredOffset()
    {
        return offset;
    }

    @Override
    @Deprecated
    public final IndexedStyle getCurrent()
    {
        return getRunPr().getMoveTo();
    }

    final CalendarDate getModifiedDate()
    {
        return modifiedDate;
    }

    final CalendarDate getDate()
    {
        return date;
    }

    /**
     * The last paragraph of the comment: the one whose w14:paraId names the comment in the
     * commentsExtended and commentsIds parts; null for a comment without paragraphs.
     */
    final StyledBox getAnchorBox()
    {
        Node2 last = getLastChild();
        return last instanceof StyledBox ? (StyledBox) last : null;
    }

    final void setModifiedDate(CalendarDate value)
    {
        modifiedDate = value;
    }

    final void setDate(CalendarDate value)
    {
        date = value;
    }

    final void setIndex(int value)
    {
        index = value;
    }

    @Override
    @Deprecated
    public final void setCurrent(IndexedStyle value)
    {
        getRunPr().setValue2(15, value);
    }

    /** Stores the offset and notifies the document of the change. */
    final void storeOffset(int value)
    {
        offset = value;

        if (getDocument() != null)
            getDocument().incrementRevision();
    }

    final void setFlagged(boolean value)
    {
        this.flagged = value;
    }

    @Override
    @Deprecated
    public final IndexedStyle getPrevious()
    {
        return getRunPr().getMoveFrom();
    }

    @Override
    public final boolean accept(NodeVisitor9 visitor)
    {
        return acceptChildren(visitor);
    }

    @Override
    @Deprecated
    public final int getOffset()
    {
        return offset;
    }

    @Override
    final int visitStart(NodeVisitor9 u)
    {
        return u.visitCommentBefore(this);
    }

    @Override
    final int visitEnd(NodeVisitor9 u)
    {
        return u.visitCommentAfter(this);
    }

    @Override
    public final int getNodeType()
    {
        return 19;
    }

    @Override
    @Deprecated
    public final void setPrevious(IndexedStyle value)
    {
        getRunPr().setValue2(13, value);
    }

    /** Sets the size and notifies the document of the change. */
    @Override
    @Deprecated
    public final void setOffset(int value)
    {
        size = value;

        if (getDocument() != null)
            getDocument().incrementRevision();
    }
}
