/*
 * Stacks text markers down a column. addItem places each marker at startY plus the height used so
 * far, canFit tests a marker's transformed height against maxHeight, and moveTo shifts every
 * placed marker when the column start changes. usedHeight grows through addItem, addHeight and
 * extendHeight.
 */
package app.core;

import java.util.ArrayList;

public final class ColumnLayout {
	
	private ArrayList<TextMarker> items = new ArrayList<>();
	
	private double usedHeight;
	
	private double startY;
	
	private double maxHeight;
	
	public final void setMaxHeight(double maxHeight) {
		this.maxHeight = maxHeight;
	}
	
	public final void adjustTop(double topDelta) {
	}
	
	public final void setStartY(double startY) {
		this.startY = startY;
	}
	
	public final void adjustBottom(double bottomDelta) {
	}
	
	public final void moveTo(double targetY) {
		// Example: startY 100 moved to 130 gives a delta of 30, which is added to each placed
		// marker's scale value.
		double delta = targetY - this.startY;
		this.startY = targetY;
		for (TextMarker textMarker : this.items) {
			textMarker.setScale(textMarker.getScale() + delta);
		}
	}
	
	public final void addHeight(double height) {
		this.usedHeight += height;
	}
	
	public final boolean canFit(TextMarker textMarker, Transformer transformer) {
		// An empty column accepts any marker, so a first item taller than maxHeight is still
		// placed.
		if (this.items.size() == 0) return true;
		return transformer.apply(textMarker.getBounds()).getHeight() + this.usedHeight <= this.maxHeight;
	}
	
	public final double getUsedHeight() {
		return this.usedHeight;
	}
	
	public final void extendHeight(double height) {
		this.usedHeight += height;
	}
	
	public final void addItem(TextMarker textMarker, Transformer transformer) {
		BoundingBox bounds = transformer.apply(textMarker.getBounds());
		// The position is startY plus usedHeight plus the top of the transformed bounds;
		// usedHeight then grows by the advance, while canFit measures getHeight.
		textMarker.setScale(this.startY + this.usedHeight + bounds.getTop());
		this.usedHeight += bounds.getAdvance();
		Lists.addAndGetIndex(this.items, textMarker);
	}
}
