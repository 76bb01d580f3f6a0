/*
 * Holds a formatter plus visibility and selection flags; new instances start visible, unselected
 * and without a formatter.
 */
package app.layout;

class ModelState {
	private Formatter2 state;
	private boolean visible;
	private boolean selected;

	ModelState() {
		super();
		this.visible = true;
		this.selected = false;
	}
	
	public Formatter2 getState() {
		return state;
	}
	public void setState(Formatter2 state) {
		this.state = state;
	}

	public boolean isVisible() {
		return visible;
	}
	
	public boolean isSelected() {
		return selected;
	}


}
