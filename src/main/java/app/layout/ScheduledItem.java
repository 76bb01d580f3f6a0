/*
 * A ColorPriority entry that remembers its owning Layer and an urgent flag.
 */
package app.layout;

import app.core.Color2;

import app.font.cff.Layer;

class ScheduledItem extends ColorPriority {
	private Layer owner;
	private boolean urgent;

	ScheduledItem(Layer layer, int i, Color2 color3) {
		super(i, color3);
		this.owner = layer;
		this.urgent = false;
	}

	ScheduledItem(Layer layer, int i, Color2 color3, boolean urgent) {
		super(i, color3);
		this.owner = layer;
		this.urgent = urgent;
	}

	/**
	 * An urgent item precedes a non-urgent one whatever their rank; when both share urgency,
	 * ColorPriority.outranks decides.
	 */
	boolean precedes(ScheduledItem scheduledItem) {
		if (!scheduledItem.urgent && this.urgent) {
			return true;
		}
		if (scheduledItem.urgent && !this.urgent) {
			return false;
		}
		return super.outranks(scheduledItem);
	}

	Layer getOwner() {
		return this.owner;
	}
}
