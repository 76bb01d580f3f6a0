/*
 * Mutable holder of a font family, style and weight. copy uses Object.clone to make a separate
 * object with the same field values, which later setters on either object do not affect.
 */
package app.layout2;

final class TextStyleState implements Cloneable {

	private String family;

	private String style;

	private int weight;

	private Object cloneInternal() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	final String getFamily() {
		return family;
	}

	final String getStyle() {
		return style;
	}

	final void setFamily(String family) {
		this.family = family;
	}

	final void setStyle(String style) {
		this.style = style;
	}

	final int getWeight() {
		return weight;
	}

	final void setWeight(int weight) {
		this.weight = weight;
	}

	final TextStyleState copy() {
		return (TextStyleState) cloneInternal();
	}

}
