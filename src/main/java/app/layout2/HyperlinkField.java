/*
 * Produces the text of a field that shows the document's name. resolveFieldText tries the alias,
 * then the file name, then the last source name, and keeps the full path only when the switches
 * include \\p. createFieldHandle puts that text into a TextRunBuilder, and the static factory puts
 * the same text into a FontRef2.
 */
package app.layout2;

import app.core.PathUtils;
import app.core.StringIndexMap2;
import app.core.StringUtils3;

public class HyperlinkField extends FieldBase implements NameResolver2 {
	static ElementProcessor2 factory;
	private static final StringIndexMap2 pagePattern;

	static {
		factory = new FieldFactory();
		pagePattern = new StringIndexMap2("\\p");
	}

	static int getCodeKind(final String tableName) {
		// Returns 1 only when pagePattern gives index 0 for the name; any other index yields 0.
		if (pagePattern.indexOf(tableName) != 0) {
			return 0;
		}
		return 1;
	}

	private static String resolveFieldText(final Document document, final NameTable2 names) {
		FieldSettings helper = document.getTableHelper();
		String value = helper.getAlias();
		if (!(StringUtils3.isNotEmpty(value))) {
			value = document.getFileName();
		}
		if (!(StringUtils3.isNotEmpty(value))) {
			value = document.getLastSourceName();
		}
		// Without the \\p switch a non-empty value is cut down to PathUtils.getFileName of it; an
		// empty result is returned as it is.
		if (StringUtils3.isNotEmpty(value) && !(names.contains("\\p"))) {
			value = PathUtils.getFileName(value);
		}
		return value;
	}

	public HyperlinkField() {
		super();
	}

	@Deprecated
	@Override
	public int lookupIndex(final String name) {
		return getCodeKind(name);
	}

	@Override
	final Evaluator createFieldHandle() {
		String name = resolveFieldText(getStartNode().requireMainDocument(), getResultObject());
		return new TextRunBuilder(this, name);
	}

	private static final class FieldFactory implements ElementProcessor2 {
		@Override
		public final AbstractEncoding createProcessor(final Document document, final NameTable2 names) {
			return new FontRef2(resolveFieldText(document, names));
		}
	}
}
