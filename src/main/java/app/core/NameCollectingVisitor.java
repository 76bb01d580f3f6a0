/*
 * Records, for each visited node whose child is a NamedRef, that child's name under the node's
 * index.
 */
package app.core;

final class NameCollectingVisitor
    extends TreeVisitor
{
    private IntKeyDictionary<String> names = new IntKeyDictionary<String>();

    @Override
    public final void visitNode(NodeWithIndex link)
    {
        // Casts.cast gives null for children of other types; those are skipped.
        NamedRef task = Casts.cast(link.getChild(), NamedRef.class);
        if (task != null)
        {
            names.add(link.getIndex(), task.getName());
        }
    }

    public final String nameAt(int i)
    {
        return names.get(i);
    }
}
