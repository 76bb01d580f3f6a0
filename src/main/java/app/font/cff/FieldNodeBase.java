package app.font.cff;

/**
 * The resource dictionary of the page being written: the forms and patterns its content names.
 */
public interface FieldNodeBase {

	void register(Container2 form);

	void registerPattern(PatternResource pattern);
}
