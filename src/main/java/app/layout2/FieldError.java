/*
 * An error value with kind code 7 whose text is its message. The factories build the syntax-error
 * text and the undefined-bookmark text, with the name upper-cased.
 */
package app.layout2;

import static app.core.StringUtils2.format;

final class FieldError extends AbstractEncoding {

	FieldError(String message) {
		this.message = message;
	}

	static FieldError undefinedBookmark(String bookmarkName) {
		return new FieldError(format("!Undefined Bookmark, {0}", bookmarkName.toUpperCase()));
	}

	static FieldError syntaxError() {
		return new FieldError("!Syntax Error");
	}

	@Override
	final String asText() {
		return this.message;
	}

	@Override
	final int kind() {
		return 7;
	}

	private String message;
}
