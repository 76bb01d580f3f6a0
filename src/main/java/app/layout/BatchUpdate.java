package app.layout;

/**
 * The type of RenderContext.batch: a batch of cell updates applied together. The field is
 * declared but neither set nor read anywhere in the tree, so the type carries no members yet; add
 * them with the first caller.
 */
final class BatchUpdate {
}
