/*
 * Adds naming, emptiness, text lookup and EmptyValue comparison to MatchRule.
 */
package app.layout;

interface Matcher2 extends MatchRule {

	public boolean isEmpty();

	public String getName();

	int compare(EmptyValue v);

	boolean matches(EmptyValue v);

	public int indexOf(String text);

}
