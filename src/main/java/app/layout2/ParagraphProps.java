/*
 * Mutable paragraph property holder whose defaults are depth 1, offset 0 and automatic spacing on.
 * deepCopy clones the object field by field and then replaces shading and revision options with
 * their own copies. The copy therefore shares style and border with the original but not those
 * two.
 */
package app.layout2;

public class ParagraphProps implements Cloneable
{
    private boolean pendingClear;
    private NodeVisitor4 style;
    private boolean bold, italic;
    private ShadingInfo shading = new ShadingInfo();
    private ResourceLoader2 border;
    private int depth = 1;
    private boolean autoSpaced = true;
    private int offset = 0;
    private RevisionOptions revisionOptions = new RevisionOptions();

    public NodeVisitor4 getStyle()
    {
        return style;
    }

    public int getDepth()
    {
        return depth;
    }

    public int getOffset()
    {
        return offset;
    }

    public boolean isAutoSpaced()
    {
        return autoSpaced;
    }

    public ShadingInfo getShading()
    {
        return shading;
    }

    /**
     * How tracked changes are shown.
     */
    final RevisionOptions getRevisionOptions()
    {
        return revisionOptions;
    }

    public boolean isBold()
    {
        return bold;
    }

    public boolean isItalic()
    {
        return italic;
    }

    public ResourceLoader2 getBorder()
    {
        return border;
    }

    protected Object cloneSelf()
    {
        try
        {
            // Object.clone makes the field-by-field copy. The class implements Cloneable, so the
            // catch only wraps the checked exception.
            return this.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    final boolean takePendingFlag(boolean markProcessed)
    {
        // Returns the flag as it was, and passing true clears it for later calls.
        boolean result = pendingClear;
        if (markProcessed)
            pendingClear = false;

        return result;
    }

    final ParagraphProps deepCopy()
    {
        ParagraphProps copy = (ParagraphProps)cloneSelf();
        copy.shading = shading.copy();
        copy.revisionOptions = revisionOptions.copy();
        return copy;
    }
}
