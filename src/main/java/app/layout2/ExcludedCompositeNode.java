package app.layout2;

/**
 * A composite node that a moved range marks as a whole: the tracked-move style goes on the node
 * itself, never on its children one by one (see TreeEditor.applyRecursive).
 */
interface ExcludedCompositeNode {
}
