/*
 * Callbacks for visiting shapes and list nodes, and for resolving a chart part.
 */
package app.layout2;

interface ElementVisitor4 {
	void beginVisit();

	boolean canVisit(ShapeBase shape);

	void visit(ShapeBase shape);

	void visitNode(ListCollection doc);

	ChartPart resolve(DocumentNode2 partDoc, ChartPart shapeWithLine);
}
