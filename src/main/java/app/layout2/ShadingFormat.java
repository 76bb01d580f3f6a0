/*
 * Shading value with a color, an alpha, a flag and an enabled switch, reporting type id 8 to its
 * base class. A new instance starts enabled, with the flag set, a default color and an alpha of 0.
 * Equality and hashing add only the flag and the alpha to what the base class compares.
 */
package app.layout2;

import app.core.Color2;
import app.core.MathUtil;
import app.core.NumberFormatter;

final class ShadingFormat extends CloneableValue
{
    private Color2 color;
    private double alpha;
    private boolean flag;
    private boolean enabled;

    ShadingFormat()
    {
        this.enabled = true;
        this.flag = true;
        this.color = new Color2(1, 255, 255, 255);
    }

    @Override
    final int typeId()
    {
        return 8;
    }

    final void disable()
    {
        this.enabled = false;
    }

    final void setFlag(boolean value)
    {
        this.flag = value;
    }

    final boolean isFlag()
    {
        return flag;
    }

    final void setAlpha(double value)
    {
        this.alpha = value;
    }

    final double getAlpha()
    {
        return alpha;
    }

    final void setColor(Color2 value)
    {
        this.color = value;
    }

    final Color2 getColor()
    {
        return color;
    }

    final boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (!super.equals(obj))
            return false;
        // If super.equals accepted an object of another type, this cast would throw
        // ClassCastException.
        ShadingFormat other = (ShadingFormat)obj;
        // Alpha is compared through MathUtil.areEqual rather than ==; color and enabled do not
        // take part.
        return ((other.flag == flag) && (MathUtil.areEqual(other.alpha, alpha)));
    }

    @Override
    public final int hashCode()
    {
        // Hashes the same two fields that equals adds, XORed onto the base hash.
        return super.hashCode() ^ NumberFormatter.hashDouble(this.alpha) ^ NumberFormatter.hashBoolean(this.flag);
    }

}
