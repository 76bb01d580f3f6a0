/*
 * Tests a block box against a node range.
 */
package app.layout2;

interface RowPredicate {
	boolean test(NodeRange range, BlockBox chunk);
}
