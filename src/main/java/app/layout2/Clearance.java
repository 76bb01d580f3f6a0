/*
 * Pairs a ValueControl with a limit and tells whether the control's maximum magnitude stays within
 * the limit's magnitude; an infinite limit always passes.
 */
package app.layout2;

final class Clearance
{
    private float limit;

    private ValueControl glyph;

    public Clearance(ValueControl glyph, float limit)
    {
        this.glyph = glyph;
        this.limit = limit;
    }

    public final float getLimit()
    {
        return this.limit;
    }

    public final boolean isWithinLimit()
    {
        if (Float.isInfinite(this.limit))
            return true;

        return Math.abs(this.glyph.getMaximum()) <= Math.abs(this.limit);
    }

    public final ValueControl getGlyph()
    {
        return this.glyph;
    }
}
