package app.layout;

/**
 * Mutable count holder that starts at zero.
 */
class Counter2
{
    int count;
    
    Counter2()
    {
        this.count = 0;
    }

    /** Whether anything was counted. */
    boolean isCounted()
    {
        return this.count > 0;
    }
}
