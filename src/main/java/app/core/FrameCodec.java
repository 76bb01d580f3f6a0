package app.core;

/**
 * {@link ObjectList} of {@link TreeNode3} items.
 */
final class FrameCodec extends ObjectList<TreeNode3> {
}
