/*
 * Holds a page index on a copyable node, stored and returned exactly as given.
 */
package app.layout2;

class IndexedContainer extends CopyableNode
{
    final void setPageIndex(int pageIndex)
    {
        this.pageIndex = pageIndex;
    }

    final int getPageIndex()
    {
        return pageIndex;
    }

    private int pageIndex;
}
