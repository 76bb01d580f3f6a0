/*
 * A Color3 given as text. computeColor parses value, and when that yields transparent it parses a
 * non-empty name through RecordDecoder instead. Kind is 6, and alpha counts as fixed only while
 * value is empty. copyColor carries value, name and transforms. equals adds value to the base
 * comparison, and a name that was never set reads back as empty.
 */
package app.layout2;

import app.core.Color2;
import app.core.ObjectUtils;
import app.core.StringUtils3;

final class NamedTextValue extends Color3 {
	private String value;

	private String name;

	NamedTextValue() {
		this.value = "";
	}

	@Override
	protected final Color2 computeColor(ColumnSource source) {

		Color2 color = Color2.parse(value);
		if (Color2.isSameColor(color, Color2.TRANSPARENT)) {
			if (getName().length() > 0) {
				color = RecordDecoder.parseColorString(getName());
			} else {
				color = Color2.TRANSPARENT;
			}
		}
		return color;
	}

	@Override
	final boolean isAlphaFixed() {
		return !StringUtils3.isNotEmpty(value);
	}

	@Override
	public final int getKind() {
		return 6;
	}

	@Override
	public final Color3 copyColor() {
		NamedTextValue copy = new NamedTextValue();
		copy.value = this.value;
		copy.setName(this.getName());
		copyTransformsTo(copy);
		return copy;
	}

	final void setValue(String value) {
		this.value = value;
	}

	final String getValue() {
		return this.value;
	}

	final void setName(String value) {
		this.name = value;
	}

	final String getName() {
		if (this.name == null) {
			this.name = "";
		}
		return this.name;
	}

	@Override
	public final boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		return ObjectUtils.equalsNullSafe(((NamedTextValue) obj).value, this.value);
	}

	@Override
	public final int hashCode() {
		// value must be non-null here; after setValue(null) this would throw.
		return super.hashCode() ^ this.value.hashCode();
	}

}
