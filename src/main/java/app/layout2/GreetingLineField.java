/*
 * A greeting-line field. describe records each name part it resolves as a placeholder in a buffer
 * and remembers the BEFORE and AFTER texts. createFieldHandle uses the assembled field list only
 * when that buffer starts with one of the known templates, and otherwise falls back to the \e
 * switch value. The result is framed by the prefix and the suffix. titleMap supplies display
 * labels for the part names.
 */
package app.layout2;

import app.core.ChildList;
import app.core.StringBuilders;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

public class GreetingLineField extends FieldBase implements ExpressionSource, NameResolver2 {
	private static ChildList<String> titleMap;
	private static String[] templates;
	private static final StringIndexMap2 fieldKeys;
	private String titlePrefix;
	private String titleSuffix;
	private StringBuilder output;

	public GreetingLineField() {
	}

	static {
		titleMap = new ChildList<>(false);
		titleMap.put("TITLE0", "Courtesy Title");
		titleMap.put("NICK0", "Nickname");
		titleMap.put("FIRST0", "First Name");
		titleMap.put("LAST0", "Last Name");
		titleMap.put("SUFFIX0", "Suffix");
		titleMap.put("TITLE1", "Spouse Courtesy Title");
		titleMap.put("NICK1", "Spouse Nickname");
		titleMap.put("FIRST1", "Spouse First Name");
		titleMap.put("LAST1", "Spouse Last Name");
		// These are the accepted placeholder orders. hasContent compares the buffer against each
		// of them as a prefix.
		templates = new String[]{"<<_TITLE0_>><<_LAST0_>>", "<<_TITLE0_>><<and _TITLE1_>><<_LAST0_>>",
				"<<_TITLE0_>><<_FIRST0_>><<_LAST0_>><<_SUFFIX0_>>",
				"<<_TITLE0_>><<_NICK0_>><<_LAST0_>><<_SUFFIX0_>>", "<<_FIRST0_>><<_LAST0_>><<_SUFFIX0_>>",
				"<<_NICK0_>><<_LAST0_>><<_SUFFIX0_>>", "<<_FIRST0_>><<and _FIRST1_>><<_LAST0_>>",
				"<<_NICK0_>><<and _FIRST1_>><<_LAST0_>>", "<<_FIRST0_>>", "<<_NICK0_>>",
				"<<_FIRST0_>><<and _FIRST1_>>", "<<_NICK0_>><<and _FIRST1_>>", "<<Mr. and Mrs. _LAST0_>>"};
		// The indices used by the switches below: 0 to 2 are the \e, \f and \l switches, 3 and 4
		// are BEFORE and AFTER, and 5 and 6 are the spouse parts that take "and".
		fieldKeys = new StringIndexMap2(new String[]{"\\e", "\\f", "\\l", "BEFORE", "AFTER", "TITLE1", "FIRST1"});
	}

	/**
	 * Because the test is a prefix match, a buffer of "<<_FIRST0_>><<_LAST0_>>" matches the
	 * template "<<_FIRST0_>>" even though it does not equal it.
	 */
	private boolean hasContent() {
		String s = this.output.toString();
		String[] templatelist = templates;

		for (String template : templatelist) {
			if (StringUtils3.startsWith(s, template)) {
				return true;
			}
		}

		return false;
	}

	@Deprecated
	@Override
	public String describe(StringMapper mapper, FieldArgument argument) {
		StringIndexMap2 keys = fieldKeys;
		// The name is looked up in upper case. A lower-case "before" therefore still reaches case
		// 3 and sets the prefix, and it returns an empty string so that it adds no text.
		int index = keys.indexOf(argument.getName().toUpperCase());
		String s;
		switch (index) {
		case 3:
			this.titlePrefix = StringUtils2.trim(argument.getValue());
			return "";
		case 4:
			this.titleSuffix = StringUtils2.trim(argument.getValue());
			return "";
		default:
			s = mapper.transform(argument.getName());
			// A name that maps to empty text adds nothing to the buffer, so it cannot break the
			// template match.
			if (!StringUtils3.isNotEmpty(s)) {
				return "";
			} else {
				// Here TITLE1 or FIRST1 with the value "Jane" appends "<<and _FIRST1_>>" and
				// returns "and Jane". Any other name appends "<<_NAME_>>" and returns the value
				// unchanged.
				int secondIndex = keys.indexOf(argument.getName().toUpperCase());
				switch (secondIndex) {
				case 5:
				case 6:
					StringBuilders.appendFormatted(this.output, "<<and _{0}_>>", argument.getName());
					return StringUtils2.format("and {0}", s);
				default:
					StringBuilders.appendFormatted(this.output, "<<_{0}_>>", argument.getName());
					return s;
				}
			}
		}
	}

	@Deprecated
	@Override
	public int lookupIndex(String s) {
		StringIndexMap2 keys = fieldKeys;
		// The lookup is case-sensitive here. The three switches \e, \f and \l get 2, and every
		// other name gets 0.
		int index = keys.indexOf(s);
		switch (index) {
		case 0:
		case 1:
		case 2:
			return 2;
		default:
			return 0;
		}
	}

	@Deprecated
	@Override
	public String getLabel() {
		return this.renderSecondary();
	}

	@Deprecated
	@Override
	public Document getStyle() {
		return this.getStartNode().requireMainDocument();
	}

	@Override
	final Evaluator createFieldHandle() {
		// Without a PropertyHost for this field, it renders only the fixed placeholder text.
		PropertyHost host = (PropertyHost) this.getFieldState().getConverters().lookup(this);
		if (host == null) {
			return ItemFactory.createDefault(this, "\u00abGreetingLine\u00bb");
		} else {
			// The buffer is reused and emptied so that placeholders recorded by an earlier
			// evaluation cannot match a template this time.
			StringBuilder buf = this.output;
			if (buf == null) {
				this.output = new StringBuilder();
			} else {
				buf.setLength(0);
			}

			String s = new FieldCodeResolver(this, host).getFieldList();
			// Both conditions must hold to keep the field list: non-empty text and a buffer that
			// starts with a template. Otherwise the \e switch value replaces it.
			if (StringUtils3.isNotEmpty(s) && this.hasContent()) {
				;
			} else {
				s = this.renderPrimary();
			}

			ItemFactory.applyOptions(this, null);
			// With prefix "Dear", text "Mr. Smith" and suffix ",", this gives "Dear Mr. Smith,".
			return new TextRunBuilder(this, StringUtils2.format("{0} {1}{2}", new Object[]{this.titlePrefix, s, this.titleSuffix}));
		}
	}

	public String renderPrimary() {
		return this.getResultObject().getValue("\\e", false);
	}

	public String renderSecondary() {
		return this.getResultObject().getValue("\\f", false);
	}

	@Deprecated
	@Override
	public ChildList<String> getValues() {
		return titleMap;
	}
}
