/*
 * Plain node holding a value, two sweep edges and a next link.
 */
package app.core;

final class TreeNode8 {
    long value;
    SweepEdge low;
    SweepEdge high;
    TreeNode8 next;
}
