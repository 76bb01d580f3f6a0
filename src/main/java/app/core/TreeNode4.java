/*
 * Binary tree node with an int key, left and right children, and a LongPoint range that starts at
 * (0, 0).
 */
package app.core;

final class TreeNode4 {
    int key;
    TreeNode4 left;
    TreeNode4 right;
    LongPoint range = new LongPoint(0L, 0L);
}
