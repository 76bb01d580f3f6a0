/*
 * Returns an empty list unless the source box's mode is 1 or 2. Otherwise it walks the tiers that
 * the navigator sorts from the box's previous run and collects direct, fallback and trailing
 * matches from each tier into one list.
 */
package app.layout2;

import java.util.ArrayList;

final class ChildCollector2 extends AxisFilter {
	public ChildCollector2(TransitionNavigator navigator, boolean flag) {
		super(navigator, flag);
	}
	@Override
	public final ArrayList<StyleBox> select(StyleBox src) {
		ArrayList<StyleBox> result = new ArrayList<StyleBox>();
		int target = src.getMode();
		if(target != 1 && target != 2) {
			return result;
		}
		ArrayList<ShapeProperties> tiers = getNavigator().collectSortedEdges(src.getPrevious());
		for(int i = 0; i < tiers.size(); i++) {
			ShapeProperties tier = tiers.get(i);
			addDirect(result, tier);
			addFallback(result, tier);
			// Only the final tier is passed as exclusive to addTrailing.
			boolean exclusive = (i == tiers.size() - 1);
			addTrailing(result, tier, exclusive);
		}
		return result;
	}
}
