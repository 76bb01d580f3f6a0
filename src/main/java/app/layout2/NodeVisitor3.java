/*
 * Declares visitor callbacks for an element reader, a leaf layout and a layout's children.
 */
package app.layout2;

abstract class NodeVisitor3 {
   abstract void visitNode(ElementReader reader, RunSource style);

   abstract void visitLeaf(ScoreLayoutBase layout, RunSource style);

   abstract void visitChildren(ScoreLayoutBase layout, RunSource style, boolean flag);
}
