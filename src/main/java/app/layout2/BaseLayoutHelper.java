/*
 * Reports itself as single-series with type 7, and getDefaultMargin gives 0 when getType reports 8
 * or 12 and otherwise reads settings slot 22.
 */
package app.layout2;

class BaseLayoutHelper extends Parent
{
    private boolean isSpecialMode()
    {
        return getType() == 8 || getType() == 12;
    }

    @Override
    final boolean isSingleSeries()
    {
        return true;
    }

    @Override
    int getType()
    {
        return 7;
    }

    final int getDefaultMargin()
    {
        if (isSpecialMode())
            return 0;
        return (int)getSettings().get(22);
    }
}
