package app.layout2;

/**
 * Merges two nodes into one, told which is older and given a pair visitor.
 */
interface Combiner
{
    Node2 combine(
        Node2 left,
        Node2 right,
        boolean leftIsOlder,
        PairVisitor visitor
    );
}
