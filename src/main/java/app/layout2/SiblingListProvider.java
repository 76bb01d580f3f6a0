/*
 * Selects the boxes that come before a given box in its parent's axis 2 list. A box without a
 * parent gives an empty list, and a box missing from that list gets the whole list.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class SiblingListProvider extends AxisFilter {

	public SiblingListProvider(TransitionNavigator doc,boolean b) {
		super(doc,b);
	}

	@Override
	public final ArrayList<StyleBox> select(StyleBox box) {
		StyleBox start=parentOf(box);
		if (start == null)
			return new ArrayList<StyleBox>();
		ArrayList<StyleBox> list=selectAxis(2,start);
		if (!list.contains(box))
			return list;
		return Lists.subListCopy(list,0,list.indexOf(box));
	}

}
