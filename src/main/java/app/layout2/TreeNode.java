/*
 * Mutable tree node record. It holds an index range, a size, a weight and a height, parent and
 * next links, and references to an owner, an HTML source element and a border context.
 */
package app.layout2;

final class TreeNode
{

    /**
     * The index range and size start at 0 and change only through setters. Nothing here checks
     * that lowIndex is at most highIndex.
     */
    private int lowIndex;
    private int highIndex;
    private int size;
    /**
     * parent and next are plain references set by callers; no method keeps them consistent with
     * one another.
     */
    private TreeNode parent;
    private TreeNode next;
    private int weight;
    private int height;
    private PropertyElement owner;
    private HtmlElement source;
    /**
     * context and source have no setters, so they are fixed once a constructor runs. The
     * one-argument constructor leaves source null.
     */
    private BorderSet3 context;

    //~ Constructors -----------------------------------------------------------------------

    TreeNode(HtmlElement source, BorderSet3 context)
    {
        this(context);
        this.source = source;
    }

    TreeNode(BorderSet3 context)
    {
        super();

        this.context = context;

        weight = 1;
        height = 1;
    }

    //~ Methods ----------------------------------------------------------------------------

    final int getHighIndex()
    {
        return highIndex;
    }

    final int getHeight()
    {
        return height;
    }

    final int getSize()
    {
        return size;
    }

    final void setHighIndex(int high)
    {
        highIndex = high;
    }

    final void setSize(int theSize)
    {
        size = theSize;
    }

    final void setLowIndex(int low)
    {
        lowIndex = low;
    }

    final int getWeight()
    {
        return weight;
    }

    final void setHeight(int ht)
    {
        height = ht;
    }

    final void setWeight(int wt)
    {
        weight = wt;
    }

    final void setOwner(PropertyElement owner)
    {
        this.owner = owner;
    }

    final void setNext(TreeNode m)
    {
        next = m;
    }

    final void setParent(TreeNode m)
    {
        parent = m;
    }

    final PropertyElement getOwner()
    {
        return owner;
    }

    final int getLowIndex()
    {
        return lowIndex;
    }

    final TreeNode getNext()
    {
        return next;
    }

    final TreeNode getParent()
    {
        return parent;
    }

    final BorderSet3 getContext()
    {
        return context;
    }

    final HtmlElement getSource()
    {
        return source;
    }

}
