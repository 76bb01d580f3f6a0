/*
 * Wraps a parent LevelledElement for one Document under a generated key of "_" followed by a
 * unique string. Level, root and visibility come from the parent, while title and owner are null
 * and the element is neither expanded nor a leaf. getOrder and indexOfChild look up that key in
 * the document's layout state and in a lazily supplied DocumentView.
 */
package app.layout2;

import app.core.ByteUtil2;
import app.core.LazyValue;

class ScopedPageContext implements LevelledElement {
    
    private LevelledElement parent;
    
    private Document node;
    
    private NodeRange tempRef;
    
    private String tempKey;
    private LazyValue<DocumentView> cache;

    ScopedPageContext(
            LevelledElement parent,
            Document doc3,
            LazyValue<DocumentView> cache) {
        this.node = doc3;
        this.parent = parent;
        this.cache = cache;
        // Built once per instance, so findChild and both lookups use the same key for the object's
        // whole life.
        tempKey = "_" +
                ByteUtil2.createUnique("N");
        // findChild ignores its argument and always returns this range fetched at construction.
        tempRef = this.parent.findChild(tempKey);
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public int getOrder() {
        // Passing true asks for the layout state to be created if absent; when no style exists for
        // the key the order is 0.
        LayoutBuilder2 state = node.getLayoutStateOrCreate(true);
        Span tag = state.getStyle(tempKey);
        if (tag != null) {
            return FieldNode.getNodeIndex(tag);
        }
        else {
            return 0;
        }
    }
    
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public StyledBox getOwner() {
        return null;
    }

    @Override
    public NodeRange findChild(String title) {
        return tempRef;
    }
    
    final Document getNode() {
        return node;
    }
    
    final LevelledElement getParent() {
        return parent;
    }
    
    @Override
    public int getLevel() {
        return parent.getLevel();
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    public NodeRange getRoot() {
        return parent.getRoot();
    }

    @Override
    public boolean isVisible() {
        return parent.isVisible();
    }

    @Override
    public int indexOfChild(String title) {
        DocumentView view = cache.get();
        // The view is pointed at this context's key before each lookup, because findIndex is
        // called on whatever view the cache returns.
        view.setKey(tempKey);
        return view.findIndex(tempKey, title).getIndex();
    }
}
