package app.layout2;

abstract class JoinedListValue extends TextRunProcessor {
	@Override
	final int getKind() {
		return 2;
	}

	@Override
	protected String joinText() {
		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < getTextParts().size(); i++) {
			app.core.StringBuilders.appendIfNotNull(builder, (String)getTextParts().get(i));

			if (i < getTextParts().size() - 1)
				builder.append('\u000b');
		}

		return builder.toString();
	}

	@Override
	final void flushText() {
		this.emitText(joinText(), false);
		getTextParts().clear();
		clearText();
	}
}
