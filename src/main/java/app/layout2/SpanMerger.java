/*
 * Merges runs of neighbouring span elements that hold only text and carry the same attributes into
 * the first span of each run. It recurses into every other child element.
 */
package app.layout2;

import app.core.Casts;
import app.core.StringBuilders;
import app.core.StringKeyedMap;
import app.core.StringUtils2;

final class SpanMerger
{
	/**
	 * Builds a key="value" string per attribute so that spans can be compared; a span without
	 * attributes gives "".
	 */
	private static String buildAttributes(GridBuilder span)
	{
		if (span.getAttributes().getCount() == 0)
			return "";

		StringKeyedMap<String> additional = new StringKeyedMap<>();
		for (LabeledEntry fl : span.getAttributes())
		{
			additional.put(fl.getName(), fl.getValueText());
		}

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < additional.getCount(); i++)
		{
			StringBuilders.appendIfNotNull(builder, additional.getKeyAt(i));
			StringBuilders.appendIfNotNull(builder, "=\"");

			String item = (String) additional.valueAt(i);
			StringBuilders.appendIfNotNull(builder, item);
			StringBuilders.appendIfNotNull(builder, "\" ");

		}

		String attr = builder.toString();
		return attr;
	}

	static void mergeSpans(GridBuilder element)
	{
		StringBuilder mainBuffer = new StringBuilder();
		String at = "";
		GridBuilder main = null;
		int i = 0;
		// The loop runs one step past the last child with span set to null, so the final run is
		// written back.
		while (i <= element.getChildren().getCount())
		{
			GridBuilder span;
			if (i < element.getChildren().getCount())
			{
				span = Casts.cast(element.getChildren().get(i), GridBuilder.class);
			}
			else
			{
				span = null;
			}
			i++;

			if ((span == null) || !"span".equals(span.getTagName()) || (span.getChildren().getCount() > 1))
			{
				wrapSpan(main, mainBuffer.toString());
				if (span != null)
					mergeSpans(span);

				main = null;
				continue;
			}

			// Reading text
			String value;
			if (span.getChildren().getCount() == 1)
			{
				TextRun7 text = Casts.cast(span.getChildren().get(0), TextRun7.class);
				if (text != null)
					value = text.getText();
				else
					value = null;
			}
			else
			{
				value = "";
			}

			String spanAt = buildAttributes(span);

			if (value != null)
			{
				if ((main != null) && StringUtils2.equalsNullSafe(spanAt, at))
				{
					span.getParentElement().getChildren().remove(span);
					// Removing the span shifts the later children down, so the index steps back to
					// visit the next one.
					i--;
				}
				else
				{
					wrapSpan(main, mainBuffer.toString());
					mainBuffer.setLength(0);
					main = span;
					at = spanAt;
				}

				// Example: spans "a" and "b" with the same attributes leave one span whose text
				// becomes "ab" at the next flush.
				StringBuilders.appendIfNotNull(mainBuffer, value);
			}
			else
			{
				// A span whose single child isn't a text run ends the current run and is merged
				// internally.
				wrapSpan(main, mainBuffer.toString());
				mergeSpans(span);
				main = null;
			}

		}

	}

	private static void wrapSpan(GridBuilder span, String value)
	{
		if (span != null)
		{
			// Replaces the span's first child with one text run holding the collected text.
			if (span.getChildren().getCount() > 0)
			{
				LayoutNode7 text = span.getChildren().get(0);
				span.getChildren().remove(text);
			}

			LayoutNode7 text = new TextRun7(value);
			span.getChildren().add(text);

		}
	}

}
