/*
 * Package-private ObjectList fixed to TreeNode5 elements; adds no members.
 */
package app.core;

final class FieldList extends ObjectList<TreeNode5> {
}
