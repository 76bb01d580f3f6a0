/*
 * Exposes a field's result object through element and name queries: description and uri are names
 * 0 and 1, group is the "\\c" value, and hidden means "\\!" is present. The deprecated accessors
 * return only 0 or null, and FileIncludeResolver builds the field handle.
 */
package app.layout2;

import app.core.StringIndexMap2;

public class EscapeText extends FieldBase implements ElementInfo2, NameResolver2 {
	private static final StringIndexMap2 escapePattern = new StringIndexMap2("\\!", "\\c");

	@Override
	@Deprecated
	public int ordinal() {
		return 0;
	}

	@Override
	@Deprecated
	public int lookupIndex(String prefix) {
		// The position of prefix in escapePattern picks the result, so "\\!" gives 1, "\\c" gives
		// 2 and any other prefix gives 0.
		switch (escapePattern.indexOf(prefix)) {
			case 0:
				return 1;
			case 1:
				return 2;
			default:
				return 0;
		}
	}

	@Override
	@Deprecated
	public String prefix() {
		return null;
	}

	@Override
	final Evaluator createFieldHandle() {
		return FileIncludeResolver.create(this);
	}

	@Override
	public String description() {
		return getResultObject().nameAt(0);
	}

	@Override
	public String group() {
		return getResultObject().getValue("\\c", false);
	}

	@Override
	@Deprecated
	public String localName() {
		return null;
	}

	@Override
	@Deprecated
	public String qualifiedName() {
		return null;
	}

	@Override
	public boolean isHidden() {
		return getResultObject().contains("\\!");
	}

	@Override
	public String uri() {
		return getResultObject().nameAt(1);
	}

}
