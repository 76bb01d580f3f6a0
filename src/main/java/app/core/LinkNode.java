package app.core;

/**
 * A node of a structure tree that stands for another node: it is handed to a visitor
 * ({@link TreeVisitor#visitLink}) and has its target assigned once the target exists.
 */
public interface LinkNode {
    void accept(TreeVisitor visitor);

    void setChild(TreeNode2 value);
}
