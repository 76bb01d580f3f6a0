package app.layout2;

interface Combiner
{
    /**
     * Merges left and right into one node, passing the visitor and the leftIsOlder flag.
     */
    TreeNode2 combine(
        TreeNode2 left,
        TreeNode2 right,
        boolean leftIsOlder,
        PairVisitor visitor
    );
}
