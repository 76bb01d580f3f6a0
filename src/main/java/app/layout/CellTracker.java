package app.layout;

/**
 * The type of RenderContext.tracker: what follows the cells a calculation pass touches. The field
 * is declared but neither set nor read anywhere in the tree, so the type carries no members yet;
 * add them with the first caller.
 */
final class CellTracker {
}
