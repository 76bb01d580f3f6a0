package app.layout2;

/**
 * Base of an attribute value that may be shared between many owners (a border, for example). Once
 * frozen it is a constant: the setters of the subclass call checkModifiable first, so a shared
 * value is never changed in place; an owner copies it instead.
 */
abstract class ConstantNode
{
    private boolean frozen;

    /** Makes this value a constant; from now on checkModifiable throws. */
    final void freeze()
    {
        frozen = true;
    }

    /** True once the value is a shared constant. */
    final boolean isFrozen()
    {
        return frozen;
    }

    /** Throws IllegalStateException when the value is a shared constant. */
    protected final void checkModifiable()
    {
        if (frozen)
            throw new IllegalStateException("The value is shared and cannot be changed. Change a copy of it.");
    }
}
