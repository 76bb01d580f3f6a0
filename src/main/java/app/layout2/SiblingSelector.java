/*
 * Selects the boxes that come after a given box in its parent's axis-2 selection, and returns an
 * empty list when the box has no parent or is not found there.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class SiblingSelector extends AxisFilter
{
    public SiblingSelector(final TransitionNavigator transitionNavigator, final boolean includeHidden)
    {
        super(transitionNavigator, includeHidden);
    }


    /**
     * Returns the items that follow the given box among the level-2 children of its anchor.
     */
    @Override
    public final ArrayList<StyleBox> select(final StyleBox box)
    {
        final StyleBox parent = this.parentOf(box);
        if(parent == null)
        {
        	return new ArrayList<StyleBox>();
        }
        
        ArrayList<StyleBox> children = this.selectAxis(2, parent);
        if(!children.contains(box))
        {
        	return new ArrayList<StyleBox>();
        }
        
        final int boxIndex = children.indexOf(box);
        // Copies count = size - index - 1 items starting at index + 1: with 5 children and the box
        // at index 1, items 2 to 4 are returned.
        children = Lists.subListCopy(children, boxIndex+1, children.size() - boxIndex-1);
        return children;
    }
}
