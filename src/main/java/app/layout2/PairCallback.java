/*
 * A PairVisitor that receives two node ranges in one call.
 */
package app.layout2;

interface PairCallback extends PairVisitor {
   void accept(NodeRange first, NodeRange second);
}
