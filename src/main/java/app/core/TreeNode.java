/*
 * Tree node that links to its parent and a list of children and holds an index, depth, leaf flag
 * and arbitrary payload. addChild keeps these links consistent by setting the child's parent and
 * giving it a depth one below this node's current depth.
 */
package app.core;

import java.util.ArrayList;

// tree node to hold all the children vals (parent otpional)
final class TreeNode {

    private int index;
    private int depth;
    private TreeNode parent;
    private ArrayList<TreeNode> children;
    private boolean leaf;
    private Object payload;

    public TreeNode() {
        this.children = new ArrayList<>();
    }

    public final void resetDepth(int depth){
        this.depth = 0;
    }

    public final void setIndex(int index){
        this.index = index;
    }

    public final void clearParent(TreeNode newParent){
        this.parent = null;
    }

    /**
     * Depth is copied only when the child is added, so nodes already below the child keep their
     * earlier depths.
     */
    public final void addChild(TreeNode child){
        child.parent = this;
        child.depth = this.depth+1;
        Lists.addAndGetIndex(children, child);
    }

    public final void setLeaf(boolean leaf){
        this.leaf = leaf;
    }

    public final void setPayload(Object payload){
        this.payload = payload;
    }

    public final Object getPayload(){
        return payload;
    }

    public final boolean isLeaf(){
        return leaf;
    }

    /**
     * Returns the live list, so changes made through it skip addChild's parent and depth updates.
     */
    public final ArrayList<TreeNode> getChildren(){
        return children;
    }

    public final int getDepth(){
        return depth;
    }

    public final int getIndex(){
        return index;
    }

    public final TreeNode getParent(){
        return parent;
    }
}
