/*
 * Field that tests text against the "\\s" pattern in lookupIndex and resolves its range through
 * formatting resolution.
 */
package app.layout2;

import app.core.StringIndexMap2;

public class WhitespaceElement extends FieldBase implements NameResolver2 {
	private static final StringIndexMap2 WHITESPACE_PATTERN = new StringIndexMap2("\\s");
	
	@Override
	@Deprecated
	public int lookupIndex(String text) {
		// Returns 2 only when indexOf reports 0; any other result, including a negative one, gives
		// 0.
		if (WHITESPACE_PATTERN.indexOf(text) == 0) {
			return 2;
		}
		return 0;
	}
	
	@Override
	final NodeRange getRangeOverride() {
		return ReferenceResolver2.resolveFormatting(this);
	}
	
	public String getTrimmedText() {
		return getResultObject().getValue("\\s", false);
	}
}
