package app.font.cff;

/**
 * A form XObject of the page: content drawn once and placed by name with the Do operator.
 */
public abstract class Container2 {
	private final String name;

	protected Container2(String name) {
		this.name = name;
	}

	/**
	 * The resource name, without the slash.
	 */
	public String getName() {
		return this.name;
	}
}
