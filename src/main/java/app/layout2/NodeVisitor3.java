package app.layout2;

/**
 * Callbacks for walking layout nodes, leaves and child lists with a style.
 */
abstract class NodeVisitor3 {
   abstract void visitNode(ElementReader reader, StyleProperties4 style);

   abstract void visitLeaf(ScoreLayoutBase layout, StyleProperties4 style);

   abstract void visitChildren(ScoreLayoutBase layout, StyleProperties4 style, boolean flag);
}
