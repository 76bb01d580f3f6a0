/*
 * Holds five independent boolean formatting flags behind package-private setters and getters. It
 * copies the whole set through Object.clone. Every flag starts false.
 */
package app.layout2;

/**
 *  Five boolean formatting flags that can be copied as a whole.
 */
final class FlagSet2 implements Cloneable
{
    final void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    final void setStrike(boolean strike)
    {
        this.strike = strike;
    }

    final void setUnderline(boolean underline)
    {
        this.underline = underline;
    }

    final void setItalic(boolean italic)
    {
        this.italic = italic;
    }

    final void setBold(boolean bold)
    {
        this.bold = bold;
    }

    /**
     * Implementing Cloneable lets Object.clone succeed, so the catch only turns the checked
     * exception into an unchecked one.
     */
    private Object cloneObject()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns false for a fresh instance and true once any setter has stored true.
     */
    final boolean hasAnyFlag()
    {
        return bold || italic || underline || strike || hidden;
    }

    /**
     *  Hidden text
     */
    final boolean isHidden()
    {
        return hidden;
    }

    /**
     *  Strike through text
     */
    final boolean isStrike()
    {
        return strike;
    }

    /**
     *  Underline text
     */
    final boolean isUnderline()
    {
        return underline;
    }

    /**
     *  Italic text
     */
    final boolean isItalic()
    {
        return italic;
    }

    /**
     *  Bold text
     */
    final boolean isBold()
    {
        return bold;
    }

    /**
     * @return a copy of this object.
     */
    final FlagSet2 copy()
    {
        // Every field is a primitive boolean, so the shallow clone shares nothing with this
        // object, and later setter calls on either one leave the other unchanged.
        return (FlagSet2)this.cloneObject();
    }

    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean strike;
    private boolean hidden;
}
