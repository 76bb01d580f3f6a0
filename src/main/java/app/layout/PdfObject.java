/*
 * Represents a record that can hold child SheetContext records, keeping them in a list together
 * with an AttributeSet and a stored record size. addChild links each child back to this object and
 * marks its header modified. computeSize walks the children recursively to total their lengths.
 */
package app.layout;

import java.util.ArrayList;
import java.util.Iterator;


public class PdfObject extends SheetContext {

    private int size;

    private ArrayList children;

    private AttributeSet attributes;

    PdfObject(Container container) {
        super(container, 0, container);
        children = new ArrayList<>();
        super.getHeader().getOptions().setValue(513);
        attributes = new AttributeSet();
    }

    void setAttributes(AttributeSet attributeSet) {
        attributes = attributeSet;
    }

    int getRecordSize() {
        return size;
    }

    int computeSize() {
        // The base is this record's length minus 8. For a container, each child container adds 8
        // plus its own recursive total, and each other child adds its full length. For example,
        // length 8 with two leaf children of length 20 gives 0 + 20 + 20 = 40.
        int size = getLength() - 8;
        if (!isContainer()) {
            return size;
        }
        if (children == null || children.size() == 0) {
            return size;
        }
        Iterator<SheetContext> iter = children.iterator();
        while (iter.hasNext()) {
            SheetContext current = iter.next();
            if (current.isContainer()) {
                size += 8 +
                            ((PdfObject) current).computeSize();
            } else {
                size += current.getLength();
            }
        }

        return size;
    }

    ArrayList getChildren() {
        return children;
    }

    void setSize(int s) {
        size = s;
    }

    void clearChildren() {
        children = new ArrayList<>();
    }

    public SheetContext[] getChildArray() {
        if (children == null) {
            return null;
        }
        SheetContext[] childArray = new SheetContext[children.size()];
        for (int i = 0; i < children.size(); ++i) {
            childArray[i] = (SheetContext) children.get(i);
        }
        return childArray;
    }

    AttributeSet getAttributes() {
        return attributes;
    }

    void copyFrom(PdfObject other, CopyContext resetRefs) {
        super.copyFields(other, resetRefs);
        // A null source set leaves this object's attributes unchanged; otherwise a new set is
        // filled, so the two objects do not hold the same set object.
        if (other.attributes != null) {
            attributes = new AttributeSet();
            attributes.putAll(other.attributes);
        }
    }

    void addChild(SheetContext parser) {
        parser.setParent(this);
        parser.getHeader().getOptions().setModified(true);
        ListUtil.add(children, parser);
    }
}
