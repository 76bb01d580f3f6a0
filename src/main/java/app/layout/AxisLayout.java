/*
 * Holds an axis position, given either as an index or as an offset, together with a width and a
 * height, plus flags that record which values have been given. setIndex and setOffset each make
 * their own value fixed and clear the other's fixed flag, so the last of the two calls decides
 * which one counts. setWidth and setHeight store the size, clear its fixed flag and mark it as
 * set. Package-private accessors let code in the same package read these flags and reset the set
 * flags.
 */
package app.layout;

public class AxisLayout {
	private int index;
	private double width;
	private double height;
	private double offset;
	private boolean widthFixed;
	private boolean heightFixed;
	private boolean indexFixed;
	private boolean offsetFixed;
	private boolean widthSet;
	private boolean heightSet;
	private boolean dirty = false;

	void setWidthSet(boolean widthSet) {
		this.widthSet = widthSet;
	}

	boolean isWidthFixed() {
		return this.widthFixed;
	}

	void setHeightSet(boolean heightSet) {
		this.heightSet = heightSet;
	}

	boolean isHeightFixed() {
		return this.heightFixed;
	}

	boolean isIndexFixed() {
		return this.indexFixed;
	}

	boolean isOffsetFixed() {
		return this.offsetFixed;
	}

	boolean isWidthSet() {
		return this.widthSet;
	}

	boolean isHeightSet() {
		return this.heightSet;
	}

	public AxisLayout() {
		// All four fixed flags start true, so until setIndex or setOffset runs, index and offset
		// both count as fixed.
		this.widthFixed = this.heightFixed = this.indexFixed = this.offsetFixed = true;
		this.widthSet = this.heightSet = false;
	}

	public int getIndex() {
		return this.index;
	}

	public double getWidth() {
		return this.width;
	}

	public double getHeight() {
		return this.height;
	}

	public double getOffset() {
		return this.offset;
	}

	public boolean isDirty() {
		return this.dirty;
	}

	public void setIndex(int index) {
		this.index = index;
		this.indexFixed = true;
		this.offsetFixed = false;
	}

	public void setWidth(double width) {
		this.width = width;
		// After this call widthFixed is false and widthSet is true; setWidthSet can later change
		// widthSet alone, leaving widthFixed false.
		this.widthFixed = false;
		this.widthSet = true;
	}

	public void setHeight(double height) {
		this.height = height;
		this.heightFixed = false;
		this.heightSet = true;
	}

	public void setOffset(double offset) {
		this.offset = offset;
		// This mirrors setIndex: setting an offset releases the index, and setting an index
		// releases the offset.
		this.indexFixed = false;
		this.offsetFixed = true;
	}
}
