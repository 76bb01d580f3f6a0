/*
 * Adds a mutable integer depth, starting at 0, to a NamedRule.
 */
package app.layout2;

class NodeState extends NamedRule
{
    private int depth = 0;

    final void setCaption(String value)
    {
    }

    final int getDepth()
    {
        return this.depth;
    }

    final void setDepth(int value)
    {
        this.depth = value;
    }
}
