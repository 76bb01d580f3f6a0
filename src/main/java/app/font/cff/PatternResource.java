package app.font.cff;

/**
 * A pattern registered in the page resources, used as a colour with scn and SCN.
 */
public class PatternResource {
	private final String name;

	public PatternResource(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
