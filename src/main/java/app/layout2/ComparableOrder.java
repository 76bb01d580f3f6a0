/*
 * Base for colour transforms identified by their order alone. The default transform returns its
 * input unchanged, and equality needs the same class and hash check plus an equal getOrder, which
 * is also the hash code.
 */
package app.layout2;

import app.core.Color2;
import app.core.Preconditions;

abstract class ComparableOrder implements ColorTransform
{
    @Override
    public abstract int getOrder();

    @Override
    public Color2 transform(final Color2 color2) {
        return color2;
    }

    @Override
    public boolean equals(final Object o) {
        return o == this || (Preconditions.sameHashAndClass(this, o) && ((ComparableOrder)o).getOrder() == this.getOrder());
    }

    @Override
    public int hashCode() {
        return this.getOrder();
    }
}
