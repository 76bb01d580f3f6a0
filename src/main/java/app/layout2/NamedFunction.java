/*
 * A CSS function value made of a name and an argument list. It keeps a text form, name followed by
 * the arguments in parentheses, which is returned as its value and written as its CSS text.
 */
package app.layout2;

import app.core.StringBuilders;
import app.core.StringUtils3;
import java.util.Objects;

final class NamedFunction extends CssValue
{
	private String functionName;
	private CssValueList arguments;
	private String signature;
	
	NamedFunction(String name, CssValueList list)
	{
		// The superclass call must come first, so the signature here is built from the caller's
		// list. It is built again below from the stored list.
		super(9, buildSignature(name, list));
		this.functionName = name;
		this.arguments = new CssValueList(list);
		this.signature = buildSignature(this.functionName, this.arguments);
	}
	
	NamedFunction(String name, CssValue item)
	{
		this(name, new CssValueList(new CssValue[] { item }));
	}
	
	private static String buildSignature(String name, CssValueList list)
	{
		final StringBuilder sb = new StringBuilder();
		appendSignature(name, list, sb);
		return sb.toString();
	}
	
	/**
	 * A null name is left out, so the text becomes just the parenthesized arguments; a null
	 * argument text gives empty parentheses.
	 */
	private static void appendSignature(String name, CssValueList list, StringBuilder sb)
	{
		StringBuilders.appendIfNotNull(sb, name);
		sb.append('(');
		StringBuilders.appendIfNotNull(sb, list.toCssString());
		sb.append(')');
	}
	
	@Override
	final Object getValue()
	{
		return this.signature;
	}
	
	@Override
	final void appendCssText(StringBuilder builder)
	{
		appendSignature(this.functionName, this.arguments, builder);
	}
	
	@Override
	protected final boolean valueEquals(CssValue other)
	{
		// Precondition: other must be a NamedFunction, or the cast throws ClassCastException.
		final NamedFunction function = (NamedFunction)other;
		// Function names are compared with full equality, and the arguments
		// must match item by item.
		return Objects.equals(this.functionName, function.functionName) && this.arguments.sameItems(function.arguments);
	}
	
	final String getFunctionName()
	{
		return this.functionName;
	}
	
	final CssValueList getArguments()
	{
		return this.arguments;
	}
}
