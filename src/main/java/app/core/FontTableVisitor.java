/*
 * Callback that receives a bidi paragraph together with its array of characters.
 */
package app.core;

public interface FontTableVisitor {
	void visit(BidiParagraph paragraph, BidiChar[] letters);
}
