/*
 * Answers lookups for a field owner. It finds the enclosing type-7 element, reaches the document
 * model above that element, and checks whether a name matches a bookmark.
 */
package app.layout2;

final class ContextHelper {

    ContextHelper(FieldBase fb) {
        owner = fb;
    }

    final FieldBase getOwner() {
        return owner;
    }

    final DocumentContext3 getDocumentModel() {
        // Without an enclosing type-7 element there is no model, and the result is null.
        if (getRootNode() != null) {
            return getRootNode().getParentLayoutNode().getParentTable();
        } else {
            return null;
        }
    }

    final boolean hasNamedItem(String key) {
        // A name of a table formula is a bookmark of the document.
        BookmarkRange parameter = Flags.findBookmark(owner, key);
        // Only whether the bookmark is present matters; the range itself is not used.
        return parameter != null;
    }

    final PropertyElement getRootNode() {
        return (PropertyElement) owner.getStartNode().getAncestorOfType(7);
    }

    private FieldBase owner;
}
