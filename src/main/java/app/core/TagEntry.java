/*
 * Holds a code, a name and a width fixed at construction, plus an owning structure element that
 * stays null until setOwner is called.
 */
package app.core;

final class TagEntry {
	private String name;
	private StructureElement owner;
	private int width;
	private int code;

	// Constructors: instance initialization, defaults
	public TagEntry(int value, String name, int width) {
		// The constructor's value argument becomes the code.
		this.code = value;
		this.name = name;
		this.width = width;
	}

	// Properties: accessors, mutators
	public final void setOwner(StructureElement value) {
		owner = value;
	}

	public final int getWidth() {
		return width;
	}

	public final int getCode() {
		return code;
	}

	public final StructureElement getOwner() {
		return owner;
	}

	public final String getName() {
		return name;
	}
}
