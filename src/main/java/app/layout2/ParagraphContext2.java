/*
 * Keeps the node passed first, which getSection returns, and the suppressed flag; the two-argument
 * constructor passes null for section and handle, and neither of these arguments is stored.
 */
package app.layout2;

final class ParagraphContext2
{
    private Node2 section;
    private boolean suppressed;

    ParagraphContext2(Node2 node, boolean suppressed)
    {
        this(node, suppressed, null, null);
    }

    ParagraphContext2(Node2 node, boolean suppressed, Node2 section, Node2 handle)
    {
        this.section = node;
        node.getNextSibling();
        node.getPreviousSibling();
        node.getParentNode();
        this.suppressed = suppressed;
        if (section != null)
        {
            NodeUtils2.isBoundaryType(section);
        }
        if (handle != null)
        {
            handle.isDescendantOf(section);
        }
    }

    final Node2 getSection()
    {
        return section;
    }

    final boolean isSuppressed()
    {
        return suppressed;
    }
}
