/*
 * Holds a point array that starts empty, until setItems stores the given array itself.
 */
package app.layout;


class ItemHolder2 extends ConditionBase {
	private Point[] items;

	public ItemHolder2() {
		items = new Point[0];
	}

	public void setItems(Point[] points) {
		items = points;
	}

	public Point[] getItems() {
		return items;
	}
}
