/*
 * Mutable holder for a scaling kind, an offset, a factor and two StyleKeys, with no behaviour
 * beyond getters and setters.
 */
package app.layout2;

final class Scaling2 implements Cloneable
{

    private int kind = 0;
    private double offset = 0.0d;
    private double factor = 1.0d;

    /**
     * Both keys start as fresh StyleKey instances, so the getters return non-null values unless a
     * setter is passed null.
     */
    private StyleKey primary = new StyleKey();
    private StyleKey secondary = new StyleKey();

    //~ Methods ----------------------------------------------------------------------------

    final double getOffset()
    {
        return offset;
    }

    final void setOffset(double _offset)
    {
        this.offset = _offset;
    }

    final void setKind(int _kind)
    {
        this.kind = _kind;
    }

    final int getKind()
    {
        return kind;
    }

    final void setSecondary(StyleKey _secondary)
    {
        this.secondary = _secondary;
    }

    final void setFactor(double _factor)
    {
        this.factor = _factor;
    }

    final void setPrimary(StyleKey _primary)
    {
        this.primary = _primary;
    }

    final StyleKey getSecondary()
    {
        return secondary;
    }

    final StyleKey getPrimary()
    {
        return primary;
    }

    final double getFactor()
    {
        return factor;
    }

}
