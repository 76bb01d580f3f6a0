/*
 * A Sized2 node built with argument 0 that carries a label string.
 */
package app.layout2;

final class LabelNode extends Sized2
{
    private String label;

    LabelNode(String label)
    {
        super(0);
        this.label = label;
    }

    final String getLabel()
    {
        return this.label;
    }
}
