/*
 * Pairs a label string with a visibility flag, both set by the constructor and only read
 * afterwards.
 */
package app.layout2;

final class LabelFlag
{
    LabelFlag(String label, boolean visible)
    {
        this.label = label;
        this.visible = visible;
    }

    final String getLabel()
    {
        return label;
    }

    final boolean isVisible()
    {
        return visible;
    }

    private String label;
    private boolean visible;
}
