/*
 * Layout key for a border holding an outline color, a rotation and a scaled flag. getPeer returns
 * a clone with its own outline copy, and equality and hashing combine the base key with outline
 * and rotation.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.ObjectUtils;

class BorderSpec extends LayoutKey implements Cloneable
{
	private Color3 outline;
    private double rotation;
    /** True for a glow copy sized to the font (see TextEffectApplier.prepareBlurEffect). */
    private boolean scaled;

    private Object copyObject()
    {
        try
        {
            return this.clone();
        }
        catch (CloneNotSupportedException error)
        {
            throw new IllegalStateException(error);
        }
    }

    @Override
    final int getRank()
    {
        return 5;
    }

    @Override
    final LayoutKey getPeer()
    {
        // The copy gets its own outline from copyColor, so changing one spec's outline object
        // leaves the other's alone.
        BorderSpec copy = (BorderSpec) copyObject();

        if (this.outline != null)
        {
            copy.outline = this.outline.copyColor();
        }

        return copy;
    }

    final boolean isRotationSet()
    {
        // Rotation counts as set unless it holds the value MathUtil.isUnset treats as unset.
        return !MathUtil.isUnset(this.rotation);
    }

    @Override
    public boolean equals(Object obj)
    {
        // The cast below assumes super.equals is true only when obj is a BorderSpec; scaled is not
        // compared, so specs differing only in it are equal.
        if (!super.equals(obj))
        {
            return false;
        }

        BorderSpec other = (BorderSpec) obj;

        return ObjectUtils.equalsNullSafe(other.outline, this.outline) &&
                MathUtil.doubleEquals(other.rotation, this.rotation);
    }

    final void setRotation(double value)
    {
        this.rotation = value;
    }

    final void setScaled(boolean value)
    {
        this.scaled = value;
    }

    @Override
    public int hashCode()
    {
		// Hashes the same fields equals compares, outline when non-null and rotation through
		// hashDouble, so scaled has no effect on the hash either.
		int result = super.hashCode();
		
		if (this.outline != null)
		{
			result = result ^ this.outline.hashCode();
		}
			
		
		return 
			result ^ app.core.NumberFormatter.hashDouble(this.rotation);
    }

    final void setOutline(Color3 value)
    {
        this.outline = value;
    }

    final double getRotation()
    {
        return rotation;
    }

    final Color3 getOutline()
    {
        return outline;
    }

}
