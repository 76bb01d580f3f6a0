package app.layout2;

/**
 * Renders the format of an ADDRESSBLOCK or GREETINGLINE field for the current mail merge record.
 * Text outside the <<...>> elements is kept; each element is described by the field itself with
 * a mapper that gives the record's value of an address part (the part's name is first mapped to
 * its merge field name through the field's value table, e.g. FIRST0 to "First Name").
 */
final class FieldCodeResolver {
	private final ExpressionSource source;
	private final PropertyHost host;

	FieldCodeResolver(ExpressionSource source, PropertyHost host) {
		this.source = source;
		this.host = host;
	}

	/**
	 * The rendered format.
	 */
	final String renderText() {
		String format = this.source.getLabel();
		if (format == null) {
			return "";
		}
		StringBuilder result = new StringBuilder();
		int pos = 0;
		while (pos < format.length()) {
			int open = format.indexOf("<<", pos);
			int close = open < 0 ? -1 : format.indexOf(">>", open + 2);
			if (open < 0 || close < 0) {
				result.append(format, pos, format.length());
				break;
			}
			result.append(format, pos, open);
			FieldArgument argument = parseElement(format.substring(open + 2, close));
			if (argument != null) {
				result.append(this.source.describe(this::valueOf, argument));
			}
			pos = close + 2;
		}
		return result.toString();
	}

	/**
	 * Same as renderText: the format with the record's values filled in.
	 */
	final String getFieldList() {
		return renderText();
	}

	/**
	 * Splits prefix_NAME_suffix at its first two underscores; null when the element has no name.
	 */
	private static FieldArgument parseElement(String body) {
		int first = body.indexOf('_');
		int second = first < 0 ? -1 : body.indexOf('_', first + 1);
		if (second < 0) {
			return null;
		}
		return new FieldArgument(body.substring(first + 1, second), body.substring(0, first),
				body.substring(second + 1));
	}

	/**
	 * The record's value of an address part: looked up by its merge field name, then by its own
	 * name; empty when the record has neither.
	 */
	private String valueOf(String name) {
		String mapped = this.source.getValues() == null ? null : this.source.getValues().get(name);
		String value = mapped == null ? null : lookup(mapped);
		if (value == null) {
			value = lookup(name);
		}
		return value == null ? "" : value;
	}

	private String lookup(String fieldName) {
		app.core.ArrayAccessor<Object> value = new app.core.ArrayAccessor<Object>(null);
		if (this.host.setByName(fieldName, value) && value.getValue() != null) {
			return value.getValue().toString();
		}
		return null;
	}
}
