/*
 * Holds a cell validation rule and copies it onto a FileEntry. apply first copies the flags,
 * prompt and error style. applyFormula then reads the condition name before the first '(',
 * dropping an of: or oooc: prefix, looks it up in VALIDATION_TYPES and sets the entry's type,
 * operator and formulas. matches compares every field except listSource, sheetName and errorTitle.
 */
package app.layout;


class ValidationRule {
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
		// Returns what follows the first "and ", e.g. "cell-content-is-date() and
		// cell-content()>5" gives "cell-content()>5".
		int index = this.formula.indexOf("and ");
		return this.formula.substring(index + 4).trim();
	}

	// Reads the argument of "cell-content-is-in-list(...)": either a [range] reference or a ";"-separated list.
	private void applyCellReference(FileEntry entry, int parenthesisIndex, SheetView4 sheet) {
		// Takes the text between the '(' and the last character, e.g.
		// "cell-content-is-in-list([$S.A1:.A5])" gives "[$S.A1:.A5]".
		String reference = this.formula.substring(parenthesisIndex + 1, parenthesisIndex + 1 + (this.formula.length() - parenthesisIndex - 2)).trim();
		String rangeText = null;
		if (reference.startsWith("[")) {
			reference = reference.substring(1, reference.length() - 2 + 1 + 0);
			int dotIndex = reference.indexOf(".");
			if (dotIndex != -1) {
				String refSheet;
				if (reference.charAt(0) == '$') {
					refSheet = reference.substring(1, dotIndex - 1 + 1);
				} else {
					refSheet = reference.substring(0, dotIndex + 0);
				}
				// Drops the leading '$' from the sheet and the ":." between the range ends, so
				// "$S.A1:.A5" gives sheet S and range A1:A5, written as =A1:A5 on the same sheet
				// or ='S'!A1:A5 elsewhere.
				rangeText = StringUtil.replace(reference.substring(dotIndex + 1), ":.", ":");
				reference = StringUtil.areEqual(refSheet, entry.cells.getSheet().getName()) ? "=" + rangeText : "='" + refSheet + "'!" + rangeText;
			}
		} else {
			// A list like "a";"b" becomes ="a","b".
			rangeText = StringUtil.replace(reference, "\";\"", ",");
			reference = "=" + rangeText;
		}
		entry.setFormulas(reference, null, sheet.workbook.primaryStyle);
	}

	private void applyFormula(FileEntry entry, SheetView4 sheet) {
		String[] operands;
		int operator;
		// Empty text, or text with no '(', sets type 0 and nothing else.
		if (StringUtil.isEmpty(this.formula)) {
			entry.setType(0);
			return;
		}
		int openParen = this.formula.indexOf(40);
		if (openParen == -1) {
			entry.setType(0);
			return;
		}
		String prefix = this.formula.startsWith("of:") ? "of:" : (this.formula.startsWith("oooc:") ? "oooc:" : null);
		String conditionName = prefix != null ? this.formula.substring(prefix.length(),
				prefix.length() + (openParen - prefix.length() + 0)) : this.formula.substring(0, openParen + 0);
		String condition = this.formula;
		// Whole number, decimal, time and date map to types 1, 2, 5 and 4 and keep only the text
		// after "and "; names without a case fall through to parseCondition on the full text.
		switch (VALIDATION_TYPES.indexOf(conditionName)) {
		case 5: {
			entry.setType(1);
			condition = this.textAfterAnd();
			break;
		}
		case 6: {
			entry.setType(2);
			condition = this.textAfterAnd();
			break;
		}
		case 3: {
			entry.setType(5);
			condition = this.textAfterAnd();
			break;
		}
		case 4: {
			entry.setType(4);
			condition = this.textAfterAnd();
			break;
		}
		case 7: {
			entry.setType(6);
			int closeParen = this.formula.indexOf(41);
			// Text length keeps what follows the first ')', e.g. "cell-content-text-length()<10"
			// gives "<10".
			condition = this.formula.substring(closeParen + 1).trim();
			break;
		}
		case 8:
		case 9: {
			operands = new String[2];
			ConditionSet.splitArguments(condition, openParen, operands);
			entry.setType(6);
			// Operator 0 is used for between, 7 for not-between.
			operator = "cell-content-text-length-is-between".equals(conditionName) ? 0 : 7;
			entry.setOperator(operator);
			entry.setFormulas(operands[0], operands[1], sheet.workbook.primaryStyle);
			return;
		}
		case 10: {
			entry.setType(3);
			this.applyCellReference(entry, openParen, sheet);
			return;
		}
		case 11: {
			String argument = this.formula.substring(openParen + 1, openParen + 1 + (this.formula.length() - openParen - 2));
			entry.setType(7);
			entry.setFormulas("=" + argument, null, sheet.workbook.primaryStyle);
			return;
		}
		case 2:
		case 12: {
			break;
		}
		}
		operands = new String[2];
		operator = ConditionSet.parseCondition(condition, operands);
		entry.setOperator(operator);
		entry.setFormulas(operands[0], operands[1], sheet.workbook.primaryStyle);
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
		if (this.showPrompt) {
			entry.setPromptTitle(this.promptTitle);
			entry.setPromptText(this.promptText);
			// Only set when showPrompt is true: stop maps to 1, warning to 2 and any other style
			// to 0.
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
