/*
 * A PropertyDefaults node of kind 20 that stores one boolean flag and always reports itself as not
 * enabled.
 */
package app.layout2;

final class BooleanFlagNode extends PropertyDefaults
{
    private boolean flag;

    @Override
    final int getKind()
    {
        return 20;
    }

    @Override
    final boolean isEnabled()
    {
        return false;
    }

    final void setFlag(boolean b)
    {
        this.flag = b;
    }

    final boolean getFlag()
    {
        return this.flag;
    }
}
