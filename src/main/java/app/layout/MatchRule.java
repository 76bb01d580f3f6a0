package app.layout;

/**
 * A text condition, such as a criteria pattern with wildcards.
 */
interface MatchRule {

	/** Whether the whole text satisfies the condition. */
	public boolean matches(String text);
}
