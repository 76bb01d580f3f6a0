/*
 * Holds three independent flags, all false at the start; a setter can only switch its flag on,
 * never off.
 */
package app.core;

final class FlagSet implements RenderMarker
{
    FlagSet()
    {
        thirdFlag = false;
        secondFlag = false;
        firstFlag = false;
    }

    final void setFirst()
    {
        firstFlag = true;
    }

    final boolean isFirstSet()
    {
        return firstFlag;
    }

    final void setSecond()
    {
        secondFlag = true;
    }

    final boolean isSecondSet()
    {
        return secondFlag;
    }

    final void setThird()
    {
        thirdFlag = true;
    }

    final boolean isThirdSet()
    {
        return thirdFlag;
    }

    private boolean thirdFlag;
    private boolean secondFlag;
    private boolean firstFlag;
}
