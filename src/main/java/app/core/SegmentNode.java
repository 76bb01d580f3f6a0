/*
 * Tree node with public fields. setLeft and setRight also set the child's parent link. update
 * refreshes totals bottom-up, summing child totals into each inner node, while leaves keep
 * whatever total was assigned to them.
 */
package app.core;

/**
 * 线段树中的单个节点
 */
final class SegmentNode {

    /**
     * 唯一标识符
     */
    public int id;

    /**
     * 节点总值（所有子项之和）
     */
    public long total;

    /**
     * 父节点
     */
    public SegmentNode parent;

    /**
     * 左子线段
     */
    public SegmentNode left;

    /**
     * 右子线段
     */
    public SegmentNode right;

    /**
     * 计数
     */
    public int count;

    /**
     * 节点是否为叶
     */
    public final boolean isLeaf() {
        // A node missing either child counts as a leaf, so a one-child node keeps its own total
        // and its child is not visited by update.
        return left == null || right == null;
    }

    /**
     * 根据子级重新计算节点的数据值
     */
    public final void update() {
        if (isLeaf()) {
            return;
        }

        // Children update first so their totals are current before this node adds them.
        left.update();
        right.update();
        total = left.total + right.total;
    }

    /**
     * 设置右子节点，并将其父节点设为本节点
     */
    public final void setRight(SegmentNode node) {
        right = node;
        node.parent = this;
    }

    /**
     * 设置左子节点，并将其父节点设为本节点
     */
    public final void setLeft(SegmentNode node) {
        left = node;
        node.parent = this;
    }
}
