/*
 * Iterates the StyleProperties of a list of element groups. For each group it yields each child's
 * state, followed by its extras' props when the child has non-empty extras, then the group's extra
 * props and, when the reverse flag is true, its layout. hasNext does all the advancing and caches
 * the item for next, so each next must follow exactly one hasNext, and calling hasNext twice skips
 * an item.
 */
package app.layout2;

import app.core.Casts;
import java.util.ArrayList;
import java.util.Iterator;

final class RuleIterable implements Iterable<StyleProperties> {
	private ArrayList<ElementGroup> entries;
	private boolean reverse;

	RuleIterable(ArrayList<ElementGroup> entries, boolean reverse) {
		this.entries = entries;
		this.reverse = reverse;
	}

	@Override
	public final Iterator<StyleProperties> iterator() {
		return new RuleIterator(this.entries, this.reverse);
	}

	private static final class RuleIterator implements Iterator {
		private ArrayList<ElementGroup> items;
		private boolean includeExtras;
		/**
		 * itemIndex counts positions within a group: 0 to cc-1 are children, cc is the group's
		 * extra props and cc+1 its layout; -1 in both indices means iteration has not started.
		 */
		private int listIndex;
		private int itemIndex;
		private StyleProperties current;
		/**
		 * Set after a decorated child's state is returned, so the next call keeps itemIndex and
		 * returns that child's extras instead.
		 */
		private boolean inPseudo;

		RuleIterator(ArrayList<ElementGroup> items, boolean includeExtras) {
			this.listIndex = -1;
			this.itemIndex = -1;
			this.items = items;
			this.includeExtras = includeExtras;
		}

		@Override
		public final boolean hasNext() {
			this.current = null;
			if (this.items == null) {
				return false;
			}
			int count = this.items.size();
			if (this.listIndex < count && count != 0) {
				if (this.listIndex < 0) {
					this.listIndex = 0;
					this.itemIndex = -1;
				}
				ElementGroup root = this.items.get(this.listIndex);
				int cc = root.getChildren().size();
				if (!this.inPseudo) {
					++this.itemIndex;
				}
				// With 3 children and the flag set, positions 0 to 4 are used, and position 5
				// moves to the next group at position 0.
				int extras = this.includeExtras ? 2 : 1;
				if (this.itemIndex >= cc + extras) {
					++this.listIndex;
					this.itemIndex = 0;
					if (this.listIndex >= count) {
						return false;
					}
					root = this.items.get(this.listIndex);
					cc = root.getChildren().size();
				}
				if (this.itemIndex == cc) {
					this.current = root.getProperties().getExtraProps();
				} else if (this.itemIndex == cc + 1) {
					this.current = root.getLayout();
				} else {
					Object obj = root.getChildren().get(this.itemIndex);
					if (this.inPseudo) {
						this.current = ((TitledItem)obj).getExtras().getExtraProps();
						this.inPseudo = false;
					} else {
						StatefulNode record = (StatefulNode)obj;
						this.current = record.getState();
						TitledItem decorated = Casts.safeCast(record, TitledItem.class);
						if (decorated != null && decorated.getExtras() != null && !decorated.getExtras().isEmpty() && !decorated.getExtras().getExtraProps().isEmpty()) {
							this.inPseudo = true;
						} else {
							this.inPseudo = false;
						}
					}
					return true;
				}
				return true;
			}
			return false;
		}

		@Override
		public final Object next() {
			return this.current;
		}

		@Override
		public final void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
