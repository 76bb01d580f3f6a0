package app.layout2;

import app.core.Casts;
import app.core.Document;
import app.core.Lists;
import java.util.ArrayList;

abstract class CompositeLayoutEntity extends LayoutEntity {
    private LayoutEntity lastChild;
    private Document aps;
    private boolean dirty;
    private int height;
    private int position;
    private boolean locked;
    private int width;
    private LayoutEntity firstChild;
    /** Whether breaks between the children are restricted, so adjacent runs with state bit 2 stay apart. */
    private boolean breakRestricted;

    CompositeLayoutEntity() {
        width = Integer.MIN_VALUE;
        height = Integer.MIN_VALUE;

    }

    private void attachChild(LayoutEntity child) {
        child.setParent(this);
        if (firstChild == null || child.getNextSibling() == firstChild) {
            firstChild = child;
        }
        if (lastChild == null || child.getPreviousSibling() == lastChild) {
            lastChild = child;
        }
    }

    @Override
    boolean isActive() {
        return dirty;
    }

    @Override
    Document getAps() {
        return aps;

    }

    @Override
    int getHeight() {
        return height;

    }

    @Override
    int getWidth() {
        return width;

    }

    final boolean isEmpty() {
        return lastChild == null;

    }

    final boolean isLastChildMarker() {
        if (isEmpty() || lastChild != firstChild) {
            return false;
        }
        BreakElement2 break1 = Casts.cast(lastChild, BreakElement2.class);
        if (break1 == null) {
            return false;
        }
        if (break1.getTagCode() == 21857 && !getSession().getParentHandler().isMultiPart()) {
            return false;
        }
        return break1.getTagCode() == 21858 || break1.getTagCode() == 21860 || break1.getTagCode() == 21857
                || break1.getTagCode() == 21859 || break1.getTagCode() == 21861;
    }

    @Override
    void setHeight(int value) {
        height = value;
    }

    int getPosition() {
        return position;

    }

    final boolean isLocked() {
        return locked;
    }

    @Override
    final void setWidth(int value) {
        width = value;
    }

    final int getInnerWidth() {
        return getWidthAfterLeftPadding() - getRightPadding();

    }

    /**
     * The height the children can take: the container's height below its top padding (as
     * getWidthAfterLeftPadding is for the width).
     */
    int getAvailableHeight() {
        return getHeight() - getTopPadding();
    }

    /** True when Span must not join runs across this container where either carries state bit 2. */
    final boolean isBreakRestricted() {
        return breakRestricted;
    }

    final int getWidthAfterLeftPadding() {
        return getWidth() - getLeftPadding();

    }

    protected final int getContentBottom() {
        LayoutEntity jj;
        for (LayoutEntity j = lastChild; j.isActive(); j = jj) {
            jj = j.getPreviousSibling();
            if (jj == null || !jj.isActive()) {
                return j.getY() + Math.max(j.getHeight(), j.getWrapHeight());
            }
        }
        return 0;

    }

    @Override
    final void refreshLayout() {
        super.refreshLayout();
        for (LayoutEntity j = lastChild; j != null; j = j.getPreviousSibling()) {
            j.refreshLayout();
        }
    }

    boolean canSplit() {
        return false;

    }

    int getLeftPadding() {
        return 0;
    }

    int getTopPadding() {
        return 0;
    }

    int getRightPadding() {
        return 0;

    }

    final LayoutEntity getFirstChild() {
        return firstChild;

    }

    /**
     * The first child that is an item, or null: the item that leads this entity (ChartItem.canSelect
     * lets only it take a collapsed selection).
     */
    final ChartItem getLeadItem() {
        for (LayoutEntity child = firstChild; child != null; child = child.getNextSibling()) {
            if (child instanceof ChartItem) {
                return (ChartItem) child;
            }
        }
        return null;
    }

    final LayoutEntity getLastChild() {
        return lastChild;

    }

    void setPosition(int value) {
        position = value;
    }

    final boolean isAncestorOf(LayoutEntity node) {
        while (node != null) {
            if (node == this) {
                return true;
            } else {
                node = node.getParent();
            }
        }
        return false;
    }

    @Override
    LayoutEntity copyShallow() {
        CompositeLayoutEntity clone = (CompositeLayoutEntity) super.copyShallow();
        CompositeLayoutEntity lastChild = null;
        clone.lastChild = lastChild;
        clone.firstChild = lastChild;
        return clone;
    }

    @Override
    void setAps(Document value) {
        aps = value;
    }

    void appendChild(LayoutEntity node) {
        node.getSession();
        node.invalidate(1);
        invalidate(3);
        attachChild(node);
    }

    final void acceptVisitor(CellIterable visitor) {
        getRoot();
        NodeOrder visitedState = new NodeOrder(this);
        getRoot().addLayout(visitor, visitedState, this);
    }

    final void setFirstChild(LayoutEntity value) {
        firstChild = value;
    }

    @Override
    boolean invalidate(int scope) {
        if ((!isActive() && (scope & 4) == 0) || locked) {
            return true;
        }
        setAps(null);
        if ((scope & 2) != 0) {
            if (getParent() != null) {
                getParent().invalidate(scope);
            }
            if (this.getParentHandler() != null) {
                this.getParentHandler().setEnabled(false);
            }
        }

        if ((scope & 1) != 0) {
            setEnabled(false);
        }

        if ((scope & 4) != 0) {
            int nodeType = getNodeType();
            if (nodeType != 32) {
                for (LayoutEntity t = lastChild; t != null; t = t.getPreviousSibling()) {
                    t.invalidate(scope | 1);
                }
            }
        }
        return false;
    }

    final void moveChild(LayoutEntity child, CompositeLayoutEntity newParent) {
        if (child.getParent() == newParent) {
            return;
        }
        boolean merge = true;
        int nodeType = getNodeType();
        if (nodeType == 2) {
            BlockNode2 currentBlock = (BlockNode2) this;
            BlockNode2 newBlock = (BlockNode2) newParent;
            if (currentBlock.getGroupHead() == newBlock.getGroupHead()) {
                merge = false;
            }
        }
        removeChild(child, merge);
        newParent.appendChild(child);
    }

    void removeChild(LayoutEntity node, boolean updateLayout) {
        node.getSession();
        node.onRemovedFrom(this);
        invalidate(3);
        if (lastChild == node) {
            lastChild = node.getPreviousSibling();
        }
        if (firstChild == node) {
            firstChild = node.getNextSibling();
        }
        node.setParent(null);
        if (updateLayout && isEmpty()) {
            removeFromTree();
        }
    }

    final void acceptLayoutVisitor(LayoutBox2 ownerBox) {
        getRoot();
        CellIterable visitor = ownerBox.getOwnerBox().getSession();
        NodeOrder visitedState = ownerBox.newBoxShape(this);
        getRoot().addLayout(visitor, visitedState, this);
    }

    final void setLocked(boolean value) {
        locked = value;
    }

    final ArrayList<LayoutEntity> getChildrenBetween(LayoutEntity startChild, LayoutEntity endChild) {
        if (startChild == null) {
            startChild = lastChild;
        }
        ArrayList<LayoutEntity> result = new ArrayList<LayoutEntity>();
        while (startChild != null && endChild != startChild) {
            if (this != startChild.getParent()) {
                break;
            }
            Lists.addAndGetIndex(result, startChild);
            startChild = startChild.getPreviousSibling();
        }
        return result;
    }

    final void setLastChild(LayoutEntity value) {
        lastChild = value;
    }

    void rebindChild(LayoutEntity child, CompositeLayoutEntity newParent) {
        if (newParent == this) {
            return;
        }
        if (newParent == null) {
            newParent = copyAndInsert();
        }
        newParent.invalidate(4);
        // A child already in newParent's list (moved there before, then re-claimed by its old
        // parent's layout, LayoutRunner2) only gets its parent back; a child in no list before
        // newParent moves nothing, so the parts before it are not emptied.
        if (holdsChild(newParent, child)) {
            child.setParent(newParent);
            return;
        }
        boolean found = false;
        for (LayoutEntity p = newParent.getPreviousNode(); p != null && !found; p = p.getPreviousNode())
            found = p instanceof CompositeLayoutEntity && holdsChild((CompositeLayoutEntity) p, child);
        if (!found)
            return;
        int paragraphNumber = child.getNodeType() == 8 ? ((Paragraph) child).getNumber() : 0;
        boolean searching = true;
        // Flow links are in text order: the parts before newParent hold the child, and a part's
        // firstChild is its last child in the text, so the child and everything after it move.
        LayoutEntity j = newParent.getPreviousNode();
        while (true) {
            CompositeLayoutEntity current = (CompositeLayoutEntity) j;
            if (!searching || current == null) {
                break;
            }
            // moves the leading children of the following nodes until the given child has been moved
            while (searching) {
                LayoutEntity t = current.firstChild;
                if (t == null) {
                    break;
                }
                if (t == child) {
                    searching = false;
                }
                t.moveTo(newParent);
            }
            j = current.getPreviousNode();
        }
        if (child.getNodeType() == 8 && paragraphNumber != ((Paragraph) child).getNumber()) {
            child.invalidate(5);
        }
    }

    /** Whether the child is in the container's list of children (firstChild, then getNextSibling). */
    private static boolean holdsChild(CompositeLayoutEntity container, LayoutEntity child) {
        for (LayoutEntity c = container.firstChild; c != null; c = c == container.lastChild ? null : c.getNextSibling()) {
            if (c == child)
                return true;
        }
        return false;
    }

    @Override
    void setEnabled(boolean enabled) {
        dirty = enabled;
    }

    /**
     * The shading drawn under this container's content (a text box's surface fill); null when the
     * container has none.
     */
    BorderDescriptor getShading() {
        return null;
    }

    /** True when the container takes no height (as a table row part reports it). */
    boolean isCollapsed() {
        return getHeight() == 0;
    }

}
