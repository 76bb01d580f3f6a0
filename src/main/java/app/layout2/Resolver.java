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

	/** The series in order, as a new list (ChartSeriesWriter writes them from it). */
	final ArrayList<ChartContext> toList() {
		return new ArrayList<ChartContext>(this.series);
	}

	final void add(ChartContext item) {
		this.series.add(item);
	}

	/** Removes every series from the plot. */
	final void clear() {
		this.series.clear();
	}

	/** Adds a series with text categories and its values. */
	final ChartContext addWithCategories(String name, String[] categories, double[] values) {
		ChartContext item = this.addNamed(name, values);
		fillTexts(item.getCategories(), categories);
		return item;
	}

	/** Adds a series with numeric x values (a scatter series) and its y values. */
	final ChartContext addWithXValues(String name, double[] xValues, double[] values) {
		ChartContext item = this.addNamed(name, values);
		fillNumbers(item.getCategories(), xValues);
		return item;
	}

	/** Adds a bubble series: x values, y values and the bubble sizes. */
	final ChartContext addWithBubbleSizes(String name, double[] xValues, double[] yValues, double[] sizes) {
		ChartContext item = this.addWithXValues(name, xValues, yValues);
		fillNumbers(item.getBubbleSizes(), sizes);
		return item;
	}

	private ChartContext addNamed(String name, double[] values) {
		ChartContext item = new ChartContext(this.owner);
		TextRun8 text = new TextRun8();
		text.setText(name);
		item.setText(text);
		fillNumbers(item.getValues(), values);
		this.series.add(item);
		return item;
	}

	/** Makes the handle a number list (value type 2) holding the values in order. */
	private static void fillNumbers(RouteHandle handle, double[] values) {
		handle.setRoot(new ShapeList2(2));
		for (int i = 0; i < values.length; i++) {
			handle.getCursor().add(new NumericCell(i, values[i], null));
		}
	}

	/** Makes the handle a string list (value type 1) holding the texts in order. */
	private static void fillTexts(RouteHandle handle, String[] texts) {
		handle.setRoot(new ShapeList2(1));
		for (int i = 0; i < texts.length; i++) {
			handle.getCursor().add(new TextValue(i, texts[i]));
		}
	}

	@Override
	public final Iterator<ChartContext> iterator() {
		return this.series.iterator();
	}
}
