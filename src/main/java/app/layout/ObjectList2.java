/*
 * Typed list of ShapeSegment items kept in AbstractItemList's items storage.
 */
package app.layout;


class ObjectList2 extends AbstractItemList {

	public int addItem(ShapeSegment segment) {
		ListUtil.add(items, segment);
		// The returned index is size minus one after the add, the last position.
		return items.size() - 1;
	}
	
	public ShapeSegment getItemAt(int index) {
		return (ShapeSegment) items.get(index);
	}

	public void addAllFrom(ObjectList2 groups) {
		ListUtil.addAll(items, groups.items);
	}
	
	/**
	 * get casts through getItemAt, so a stored item that is not a ShapeSegment throws
	 * ClassCastException.
	 */
	@Override
	public Object get(int index) {
		return getItemAt(index);
	}
	
}
