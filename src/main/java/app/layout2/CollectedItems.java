/*
 * Picks an edge by the guide's mode and collects its connections: mode 2 finds a root edge from
 * guide.getPrevious(), and modes 3 and 5 find one by reference from guide.getNext(). Any other
 * mode, or no edge found, gives a new empty list, never null.
 */
package app.layout2;

import java.util.ArrayList;

final class CollectedItems extends AxisFilter {
	public CollectedItems(TransitionNavigator navigator, boolean flag) {
		super(navigator, flag);
	}

	@Override
	public final ArrayList<StyleBox> select(StyleBox guide) {
		ArrayList<StyleBox> items = new ArrayList<StyleBox>();
		ShapeProperties rootEdge = null;
		switch (guide.getMode()) {
		case 2:
			rootEdge = this.getNavigator().findRootEdge(guide.getPrevious());
			break;
		case 3:
		case 5:
			rootEdge = this.getNavigator().findEdgeByRef(guide.getNext());
			break;
		default:
			return items;
		}

		if (rootEdge == null) {
			return items;
		} else {
			this.appendConnection(items, rootEdge);
			return items;
		}
	}	
}
