/*
 * Accepts only a well-formed counters call and keeps its name, separator and optional style code;
 * visit passes all three unchanged to RtfWriter.writeBorder.
 */
package app.layout2;

// CSS counters(name, separator[, style]) function.
final class CountersFunction extends CounterStyle {

	private String separator;

	private CountersFunction(String name, String separator, int code) {
		super(name, code);
		this.separator = separator;
	}

	static CountersFunction parse(NamedFunction function) {
		// Argument 0 is the name, 2 the separator and 4 the optional style. Counts of 3 and 5 are
		// therefore the only shapes read, and any other count or function name gives null.
		boolean flag = !"counters".equals(function.getFunctionName())?false:(!CounterStyle.isSevenPairs(function.getArguments())?false:function.getArguments().getCount() == 3 || function.getArguments().getCount() == 5);
		if(!flag) return null;

		String name = CounterStyle.extractString(function.getArguments().get(0));
		if(name == null) return null;

		// Read separator
		CssValue value = function.getArguments().get(2);
		// The separator must be type 1, read as QuotedText; any other type rejects the whole call.
		if(value.getType() != 1) return null;
		String separator = ((QuotedText)value).getText();

		// Parse style
		int code = 0;
		if(function.getArguments().getCount() == 5) {
			String style = CounterStyle.extractString(function.getArguments().get(4));
			if(style == null) return null;
			code = CounterStyle.toCounterCode(style);
		}

		return new CountersFunction(name, separator, code);
	}

	@Override
	final void visit(RtfWriter writer) {
		writer.writeBorder(getName(), this.separator, this.getCode());
	}
}
