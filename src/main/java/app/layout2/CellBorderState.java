/*
 * Holds a visibility flag and top and bottom border specs, which default to UNCHECKED and CHECKED,
 * and reports a fixed size of 13. copy starts from the shallow clone that cloneObject makes, then
 * gives the copy the result of each border's own copy().
 */
package app.layout2;

final class CellBorderState extends CopyableBase implements Cloneable {
	
	@Override
	final int getSize() {
		return 13;
	}
	@Override
	protected final Object cloneObject() {
		try {
			return this.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
	@Override
	final CopyableBase copy() {
		// Without the two reassignments below, the copy and the original would share the same
		// border spec objects.
		CellBorderState copy = (CellBorderState)this.cloneObject();
		copy.topBorder = this.topBorder.copy();
		copy.bottomBorder = this.bottomBorder.copy();
		return copy;
	}
	private boolean visible;
	private SymbolFontSpec topBorder = SymbolFontSpec.UNCHECKED;
	private SymbolFontSpec bottomBorder = SymbolFontSpec.CHECKED;
	final boolean isVisible() {
		return this.visible;
	}
	final void setVisible(boolean visible) {
		this.visible = visible;
	}
	final void setBottomBorder(SymbolFontSpec border) {
		this.bottomBorder = border;
	}
	final SymbolFontSpec getBottomBorder() {
		return this.bottomBorder;
	}
	final SymbolFontSpec getTopBorder() {
		return this.topBorder;
	}
	final void setTopBorder(SymbolFontSpec border) {
		this.topBorder = border;
	}
}
