/*
 * Pairs a name with a float size, set in the constructor and only read afterwards.
 */
package app.font.cff;

public class NamedSize {
	private String name;
	private float size;

	public NamedSize(String paramName, float size) {
		name = paramName;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public float getSize() {
		return size;
	}
}
