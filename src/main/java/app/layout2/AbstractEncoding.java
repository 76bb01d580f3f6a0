/*
 * Base for values that evaluate to themselves and report a numeric kind. The text, boolean and
 * double conversions throw unless a subclass overrides them; the node and format hooks return
 * null, and applyTo writes 0.0 and returns false.
 */
package app.layout2;

abstract class AbstractEncoding implements Evaluator2
{
	@Override
	public final AbstractEncoding evaluate(ObjectStack2 stack)
	{
		return this;
	}

	abstract int kind();

	final boolean isSpecial()
	{
		return kind() == 7;
	}

	StyleDescriptor2 buildNode(ElementSequence note, int color, ValueFormatter2 total)
	{
		return null;
	}

	String formatValue(String value, int base, ValueFormatter2 positions)
	{
		return null;
	}

	boolean applyTo(ResultHolder result)
	{
		result.setValue(0.0D);
		return false;
	}

	String asText()
	{
		throw new IllegalStateException();
	}

	boolean asBoolean()
	{
		throw new IllegalStateException();
	}

	double asDouble()
	{
		throw new IllegalStateException();
	}
}
