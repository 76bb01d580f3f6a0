/*
 * A typed view of the ContentNode4 children selected with base arguments 4 and false. findById
 * returns the first child whose style value equals the id, or null.
 */
package app.layout2;

public class ItemList11 extends NodeCollection<ContentBlock> {
    
    ItemList11(ContentNode4 node) {
        super(node, 4, false);
    }
    
    @Override public ContentBlock nodeAt(int index) {
        return (ContentBlock)super.nodeAt(index);
    }
    
    public ContentBlock findById(int id) {
        for (ContentBlock child : this) {
            if (child.getStyleValue() == id) {
                return child;
            }
        }
        return null;
    }
    
    @Override public ContentBlock[] toArray2() {
        return toList().toArray(new ContentBlock[0]);
    }
}
