/*
 * Callback that receives two Node2 nodes together in one call.
 */
package app.layout2;

interface PairVisitor
{
    void visitPair(Node2 left, Node2 right);
}
