/*
 * Node with two TreeNode4 children and a LongPoint value starting at (0, 0).
 */
package app.core;

final class TreeNode5
{
    TreeNode4 left;

    TreeNode4 right;

    LongPoint value;

    TreeNode5()
    {
        this.value = new LongPoint(0l, 0l);
    }
}
