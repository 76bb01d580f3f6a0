/*
 * Holds start and end times as longs, set and read independently, and an ItemList3 counter that is
 * created once in the constructor and returned as that same object.
 */
package app.layout2;

final class TimeRecord {
	private long startTime;
	private long endTime;
	private ItemList3 counter;

	public TimeRecord() {
		this.counter = new ItemList3();
	}

	public final void setLabel(String details) {
	}

	public final void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public final long getStartTime() {
		return this.startTime;
	}

	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final long getEndTime() {
		return this.endTime;
	}

	public final ItemList3 getCounter() {
		return this.counter;
	}
}
