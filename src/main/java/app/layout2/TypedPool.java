/*
 * Supplies BookmarkLinker with PositionBookmark entries: each createWriter(n) call builds a new
 * PositionBookmark from n, and the constructor passes the save options straight to the superclass.
 */
package app.layout2;

final class TypedPool extends BookmarkLinker
{
    private static PositionBookmark createEntry(final int n) {
        return new PositionBookmark(n);
    }
    
    TypedPool(final HtmlSaveOptions htmlSaveOptions) {
        super(htmlSaveOptions);
    }
    
    @Override
    protected final Element2 createWriter(final int n) {
        return createEntry(n);
    }
}
