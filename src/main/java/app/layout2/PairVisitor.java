package app.layout2;

/**
 * Receives two document items at once.
 */
interface PairVisitor
{
    void visitPair(DocumentItem left, DocumentItem right);
}
