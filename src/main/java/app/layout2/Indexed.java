package app.layout2;

/**
 * A helper class that declares that implementer has an integer index and
 * a boolean enabled.
 */
abstract class Indexed
{
    /**
     * Set only by the constructor and never changed afterwards, so getIndex is stable.
     */
    private int index;
    
    protected Indexed(int index)
    {
        this.index = index;
    }
    
    final int getIndex()
    {
        return this.index;
    }

    abstract boolean isEnabled();
    
    abstract int getLevel();
    
}
