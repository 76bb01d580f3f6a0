package app.layout;


/**
 * Holds one parsed data-validation rule. apply copies it onto a FileEntry.
 */
class ValidationRule {
	/**
	 * One lookup serves two switches. Indexes 0-2 are error styles and 3-11 are condition names,
	 * so inserting an entry shifts the case numbers in both apply and applyFormula.
	 */
	private static final AttributeIndex VALIDATION_TYPES = new AttributeIndex("stop", "warning",
			"information", "cell-content-is-time", "cell-content-is-date",
			"cell-content-is-whole-number", "cell-content-is-decimal-number", "cell-content-text-length",
			"cell-content-text-length-is-between", "cell-content-text-length-is-not-between",
			"cell-content-is-in-list", "is-true-formula");
	IntSegmentList listSource = new IntSegmentList(4);
	boolean ignoreBlank = true;
	boolean hasSecondFormula;
	boolean showPrompt;
	String formula;
	String firstFormula;
	String secondFormula;
	String errorTitle;
	String promptTitle;
	String promptText;
	String errorStyle;
	String sheetName;

	private String textAfterAnd() {
		// Returns the text after the first "and ", e.g. "cell-content-is-date() and
		// cell-content()>5" gives "cell-content()>5".
		int index = this.formula.indexOf("and ");
		return this.formula.substring(index + 4).trim();
	}

	// Reads the argument of "cell-content-is-in-list(...)": either a [range] reference or a ";"-separated list.
	private void applyCellReference(FileEntry entry, int parenthesisIndex, SheetView4 sheet) {
		// Takes the text between the opening parenthesis and the last character, so "f([a])" gives
		// "[a]".
		String string4 = this.formula.substring(parenthesisIndex + 1, parenthesisIndex + 1 + (this.formula.length() - parenthesisIndex - 2)).trim();
		String string5 = null;
		if (string4.startsWith("[")) {
			// Drops the leading '[' and the trailing ']'.
			string4 = string4.substring(1, string4.length() - 2 + 1 + 0);
			int n = string4.indexOf(".");
			if (n != -1) {
				String string6;
				if (string4.charAt(0) == '$') {
					string6 = string4.substring(1, n - 1 + 1);
				} else {
					string6 = string4.substring(0, n + 0);
				}
				// "A1:.B5" becomes "A1:B5".
				string5 = StringUtil.replace(string4.substring(n + 1), ":.", ":");
				// The reference is sheet-qualified only when it points at a sheet other than the
				// entry's own worksheet.
				string4 = StringUtil.areEqual(string6, entry.cells.getSheet().getName()) ? "=" + string5 : "='" + string6 + "'!" + string5;
			}
		} else {
			// "\"a\";\"b\"" becomes "\"a\",\"b\"".
			string5 = StringUtil.replace(string4, "\";\"", ",");
			string4 = "=" + string5;
		}
		entry.setFormulas(string4, null, sheet.workbook.primaryStyle);
	}

	private void applyFormula(FileEntry entry, SheetView4 sheet) {
		String[] stringArray;
		String string;
		int n;
		if (StringUtil.isEmpty(this.formula)) {
			entry.setType(0);
			return;
		}
		// 40 is '('. Without an argument list the rule falls back to type 0.
		int n2 = this.formula.indexOf(40);
		if (n2 == -1) {
			entry.setType(0);
			return;
		}
		// A namespace prefix is stripped before the condition name is looked up.
		String string2 = this.formula.startsWith("of:") ? "of:" : (this.formula.startsWith("oooc:") ? "oooc:" : null);
		String string3 = string2 != null ? this.formula.substring(string2.length(),
				string2.length() + (n2 - string2.length() + 0)) : this.formula.substring(0, n2 + 0);
		String string4 = this.formula;
		switch (VALIDATION_TYPES.indexOf(string3)) {
		case 5: {
			entry.setType(1);
			string4 = this.textAfterAnd();
			break;
		}
		case 6: {
			entry.setType(2);
			string4 = this.textAfterAnd();
			break;
		}
		case 3: {
			entry.setType(5);
			string4 = this.textAfterAnd();
			break;
		}
		case 4: {
			entry.setType(4);
			string4 = this.textAfterAnd();
			break;
		}
		case 7: {
			entry.setType(6);
			// 41 is ')'. For "cell-content-text-length()>3" this leaves ">3".
			int n3 = this.formula.indexOf(41);
			string4 = this.formula.substring(n3 + 1).trim();
			break;
		}
		case 8:
		case 9: {
			stringArray = new String[2];
			ConditionSet.splitArguments(string4, n2, stringArray);
			entry.setType(6);
			// Operator 0 is used for "between" and 7 for "not between".
			n = "cell-content-text-length-is-between".equals(string3) ? 0 : 7;
			entry.setOperator(n);
			entry.setFormulas(stringArray[0], stringArray[1], sheet.workbook.primaryStyle);
			return;
		}
		case 10: {
			entry.setType(3);
			this.applyCellReference(entry, n2, sheet);
			return;
		}
		case 11: {
			String string6 = this.formula.substring(n2 + 1, n2 + 1 + (this.formula.length() - n2 - 2));
			entry.setType(7);
			entry.setFormulas("=" + string6, null, sheet.workbook.primaryStyle);
			return;
		}
		case 2:
		case 12: {
			break;
		}
		}
		// Any case that breaks out of the switch, or that is not listed, ends here and is parsed
		// as an operator with up to two operands.
		stringArray = new String[2];
		string = string4;
		n = ConditionSet.parseCondition(string, stringArray);
		entry.setOperator(n);
		entry.setFormulas(stringArray[0], stringArray[1], sheet.workbook.primaryStyle);
	}

	void apply(FileEntry entry, SheetView4 sheet) {
		entry.listSource = this.listSource;
		entry.setIgnoreBlank(this.ignoreBlank);
		entry.setHasSecondFormula(this.hasSecondFormula);
		entry.sheetName = this.sheetName;
		if (this.hasSecondFormula) {
			entry.setFirstFormula(this.firstFormula);
			entry.setSecondFormula(this.secondFormula);
		}
		entry.setShowPrompt(this.showPrompt);
		// The error style is only set when the prompt is shown. Otherwise the entry keeps whatever
		// style it had.
		if (this.showPrompt) {
			entry.setPromptTitle(this.promptTitle);
			entry.setPromptText(this.promptText);
			// "stop" maps to 1, "warning" to 2, and anything else to 0.
			switch (VALIDATION_TYPES.indexOf(this.errorStyle)) {
			case 0: {
				entry.setErrorStyle(1);
				break;
			}
			case 1: {
				entry.setErrorStyle(2);
				break;
			}
			default: {
				entry.setErrorStyle(0);
			}
			}
		}
		this.applyFormula(entry, sheet);
	}

	/**
	 * listSource and sheetName are not compared.
	 */
	boolean matches(ValidationRule other) {
		return StringUtil.areEqual(this.formula, other.formula) && this.ignoreBlank == other.ignoreBlank
				&& StringUtil.areEqual(this.firstFormula, other.firstFormula)
				&& StringUtil.areEqual(this.secondFormula, other.secondFormula)
				&& this.hasSecondFormula == other.hasSecondFormula
				&& StringUtil.areEqual(this.promptTitle, other.promptTitle)
				&& StringUtil.areEqual(this.promptText, other.promptText) && this.showPrompt == other.showPrompt
				&& StringUtil.areEqual(this.errorStyle, other.errorStyle);
	}
}
