/*
 * Mutable id and name pair; a new record holds id 0 and null name.
 */
package app.layout2;

final class NamedRecord {
	private long id;
	private String name;

	public final long getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setId(long id) {
		this.id = id;
	}

	public NamedRecord() {
	}
}
