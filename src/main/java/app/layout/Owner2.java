/*
 * Holds a start and end row with a list of Session2 items. addItem appends one and returns its
 * index, which is the count minus one.
 */
package app.layout;


public class Owner2 extends AbstractItemList {

	private int start;
	
	private int end;

	Owner2(Object aChartBase, int rowStart, int rowEnd) {
		this.start = rowStart;
		this.end = rowEnd;
	}

	int addItem(Session2 session) {
		ListUtil.add(items, session);

		int index = getCount() - 1;

		return index;
	}

	@Override
	public Session2 get(int index) {
		return (Session2) items.get(index);
	}

	public int getEnd() {
		return end;
	}

	public int getStart() {
		return start;
	}

}
