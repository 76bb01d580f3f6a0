/*
 * Node collection that hands back its items as ChartPart, casting each node both when fetched
 * singly and when converted to an array.
 */
package app.layout2;

final class TypedItemList
		extends NodeCollection<ChartPart> {

	TypedItemList(ContentNode4 parent) {
		super(parent, 18, true);
	}

	private ChartPart[] asArray() {
		return toList().toArray(new ChartPart[0]);
	}

	@Override
	public final Node2 nodeAt(int index) {
		return getTyped(index);
	}

	@Override
	public final Node2[] toArray2() {
		return asArray();
	}

	public final ChartPart getTyped(int index) {
		return (ChartPart) super.nodeAt(index);
	}
}
