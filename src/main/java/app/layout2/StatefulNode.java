/*
 * Cloneable node that owns style properties, created on first access, and an element group
 * context. attach records the group and merges the group's extra properties into the state. copy
 * clones the node and gives the clone its own copy of the state, while the context stays shared.
 */
package app.layout2;

class StatefulNode implements Cloneable {
	private StyleProperties state;
	private ElementGroup context;

	StatefulNode() {
	}

	StatefulNode(StyleProperties state) {
		this.state = state;
	}

	private Object cloneSelf() {
		try {
			return this.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	protected final void setState(StyleProperties state) {
		this.state = state;
	}

	/**
	 * Creates the state first if it is still null, through getState.
	 */
	public void attach(ElementGroup group) {
		this.context = group;
		this.getState().addAll(group.getProperties().getExtraProps());
	}

	public final StyleProperties getState() {
		if (this.state == null) {
			this.state = new StyleProperties();
		}

		return this.state;
	}

	public final ElementGroup getContext() {
		return this.context;
	}

	public StatefulNode copy() {
		StatefulNode copy = (StatefulNode) this.cloneSelf();
		// With state still null, the clone keeps null and creates its own state on its first
		// getState.
		if (this.state != null) {
			copy.state = this.state.copy();
		}

		return copy;
	}

	/**
	 * The run properties of the item (its state).
	 */
	public final StyleProperties getRunProperties() {
		return this.getState();
	}
}
