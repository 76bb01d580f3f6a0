package app.layout2;

public interface ResultFactory {
	/**
	 * Builds the NameGroup for a name, its prefix and display name within the given group.
	 */
	NameGroup create(String prefix, String name, String display_name, StructElement group);
}
