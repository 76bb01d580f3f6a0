/*
 * Mutable node holding leaf and red flags, a height, and parent and child links.
 */
package app.core;

final class TreeNode3 {
    boolean isLeaf, isRed;
    int height;
    TreeNode3 parent;
    TreeNode4 left, right;
}
