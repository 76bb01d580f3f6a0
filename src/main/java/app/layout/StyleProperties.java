/*
 * Holds a label, tooltip, visibility, enabled state and a level that starts at 9; setSpacing,
 * setPadding and setHighlighted store nothing.
 */
package app.layout;

class StyleProperties {

	/**
	 * Label and tooltip start empty rather than null, so their getters return "" until set.
	 */
	private String label = "";
	private String tooltip = "";
	private boolean visible;
	private boolean enabled;
	private int level = 9;
	
	String getLabel() {
		return label;
	}
	
	void setLabel(String label) {
		this.label = label;
	}
	
	void setSpacing(int spacing) {
	}
	
	void setPadding(int padding) {
	}
	
	void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}
	
	String getTooltip() {
		return tooltip;
	}
	
	void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	boolean isVisible() {
		return visible;
	}
	
	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	boolean isEnabled() {
		return enabled;
	}
	
	void setHighlighted(boolean highlighted) {
	}
	
	void setLevel(int level) {
		this.level = level;
	}

	int getLevel() {
		return level;
	}

}
