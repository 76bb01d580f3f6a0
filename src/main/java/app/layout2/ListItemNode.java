/*
 * List item node with kind code 11 that merges only with an open node of kind 7 passing
 * NameMatcher's bare-reference check, and that can find the item before it.
 */
package app.layout2;

final class ListItemNode extends PositionListenerList
{
    ListItemNode(InlineDelimiterParser listBlockParser, int listBlockCol)
    {
        super(listBlockParser, listBlockCol);
    }

    @Override
    final boolean canMerge(EdgeNode node)
    {
        return node != null && node.getKindCode() == 7
            && !isClosed()
            && NameMatcher.isBareReference(this, node);
    }

    @Override
    final ContentNode2 getTypeInfo()
    {
        return new NameMatcher();
    }

    @Override
    protected final boolean isSelfContained()
    {
        return false;
    }

    final TextRun6 previousItem()
    {
        // The linked node counts as the previous item only if it is non-empty, of kind 6, and
        // starts exactly one position before this node's end.
        EdgeNode edgeNode = (EdgeNode)getLinkedNode();

        if (edgeNode == null || edgeNode.isEmpty())
            return null;
        if (edgeNode.getKindCode() != 6)
            return null;
        if (edgeNode.getStart() + 1 != getEnd())
            return null;

        return (TextRun6)edgeNode;
    }

    @Override
    final int getKindCode()
    {
        return 11;
    }
}
