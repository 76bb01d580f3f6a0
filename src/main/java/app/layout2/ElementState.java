/*
 * Keeps per-element flags for selection, enablement and hover, plus structured and nested flags
 * that callers read and write back around a scope. It also holds fixed references to a parent
 * LayoutConverter, a CompatSettings box and a SourceData renderer. applyLock changes no field here
 * and acts through the parent.
 */
package app.layout2;

final class ElementState {
	private boolean selected;
	private boolean enabled;
	private boolean hovered;
	private boolean structured;
	private boolean nested;
	
	private LayoutConverter parent;
	private CompatSettings box;
	private SourceData renderer;
	
	ElementState(LayoutConverter parent, CompatSettings box, SourceData render) {
		this.parent = parent;
		this.box = box;
		this.renderer = render;
	}
	
	final CompatSettings getBox() {
		return box;
	}
	
	final void reserveFlag(boolean visible) {
	
	}
	
	final void setHovered(boolean visible) {
		this.hovered = visible;
	}
	
	/**
	 * The lock is not stored here; it is forwarded to the parent's inherit-style setting, so none
	 * of this class's getters reflect it.
	 */
	final void applyLock(boolean locked) {
		parent.setInheritStyle(locked);
	}
	
	final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	final void setSelected(boolean visible) {
		this.selected = visible;
	}
	
	final boolean isHovered() {
		return hovered;
	}
	
	final boolean isEnabled() {
		return enabled;
	}
	
	final boolean isSelected() {
		return selected;
	}
	
	final LayoutConverter getParent() {
		return parent;
	}
	
	final SourceData getRenderer() {
		return renderer;
	}
	
	/** Set while inside a structured document tag (content control code 13). */
	final void setStructuredFlag(boolean value) {
		this.structured = value;
	}
	
	/** Set while inside a nested content control (code 88). */
	final void setNestedFlag(boolean value) {
		this.nested = value;
	}
	
	/** Returns the structured flag so a paragraph can restore it when it closes. */
	final boolean saveStructuredFlag() {
		return structured;
	}
	
	/**
	 * Only reads the current value, like saveStructuredFlag; putting it back is left to the caller
	 * through restoreNestedFlag.
	 */
	final boolean saveNestedFlag() {
		return nested;
	}
	
	/**
	 * Writes the field exactly as setStructuredFlag does.
	 */
	final void restoreStructuredFlag(boolean value) {
		this.structured = value;
	}
	
	final void restoreNestedFlag(boolean value) {
		this.nested = value;
	}
}
