package app.font.cff;

import java.util.ArrayList;

/**
 * A layer that holds the layers drawn at one point of a figure and paints them in order.
 */
public class Segment extends Layer {
	private final ArrayList<Layer> layers = new ArrayList<Layer>();

	public void add(Layer layer) {
		this.layers.add(layer);
	}

	public ArrayList<Layer> getLayers() {
		return this.layers;
	}

	@Override
	public void paint(TableCell visitor) {
		for (Layer layer : this.layers) {
			visitor.visitLayer(layer);
		}
	}
}
