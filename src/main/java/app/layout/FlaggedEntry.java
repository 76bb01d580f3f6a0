/*
 * A ShapeNode with a set of flag bits, tested and set by mask, and a depth that starts at 0;
 * copyFrom copies both before the ShapeNode copy runs.
 */
package app.layout;

class FlaggedEntry extends ShapeNode
{
    private int flags;
    int depth;

    FlaggedEntry(Context2 context, Token node, int layer)
    {
        super(context, node, layer);
        depth = 0;
    }

    boolean hasFlag(int value)
    {
        return (flags & value) != 0;
    }

    void setFlag(int value)
    {
        flags |= value;
    }

    @Override
    void copyFrom(ShapeNode source, ReferenceMapper mapTool)
    {
        FlaggedEntry entry = (FlaggedEntry) source;
        flags = entry.flags;
        depth = entry.depth;
        super.copyFrom(source, mapTool);
    }
}
