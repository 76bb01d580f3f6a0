/*
 * Axis filter whose select ignores the box it is given and returns a new one-element list holding
 * the navigator's document point.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class BlockListCollector extends AxisFilter
{
    public BlockListCollector(TransitionNavigator navigator, boolean flag)
    {
        super(navigator, flag);
    }

    @Override
    public final ArrayList<StyleBox> select(StyleBox box)
    {
        ArrayList<StyleBox> list = new ArrayList<StyleBox>();
        Lists.addAndGetIndex(list, getNavigator().findDocumentPoint());
        return list;
    }
}
