package app.layout2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The series of a chart plot, in the order they were read.
 */
final class Resolver implements Iterable<ChartContext> {
	private final Parent owner;
	private final ArrayList<ChartContext> series = new ArrayList<ChartContext>();

	Resolver(Parent owner) {
		this.owner = owner;
	}

	/**
	 * The plot the series belong to.
	 */
	final Parent getOwner() {
		return this.owner;
	}

	final int getCount() {
		return this.series.size();
	}

	final ChartContext get(int index) {
		return this.series.get(index);
	}

	final void add(ChartContext item) {
		this.series.add(item);
	}

	@Override
	public final Iterator<ChartContext> iterator() {
		return this.series.iterator();
	}
}
