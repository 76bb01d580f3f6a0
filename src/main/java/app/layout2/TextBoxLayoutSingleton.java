/*
 * Provides one lazily created run-properties writer that adds a math break through MathXmlWriter.
 * It writes only when the context is a WordMlWriter with the math namespace in use, and tryCast's
 * null result for any other context turns writing off.
 */
package app.layout2;

import app.core.Casts;

final class TextBoxLayoutSingleton extends RunPropertiesWriter {
	private static TextBoxLayoutSingleton instance;

	static TextBoxLayoutSingleton getInstance() {
		if (instance == null)
			instance = new TextBoxLayoutSingleton();
		return instance;
	}

	private TextBoxLayoutSingleton() {
	}

	@Override
	protected boolean shouldWriteProperties(WriteContext context) {
		WordMlWriter writer = Casts.tryCast(context, WordMlWriter.class);
		return (writer != null) && writer.isMathNamespaceUsed();
	}

	@Override
	protected void writeExtraProperties(Level2 run,
			PropertyWriter writer) {
		MathXmlWriter.writeBreak(run, writer);
	}
}
