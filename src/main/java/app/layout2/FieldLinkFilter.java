/*
 * Rewrites FontRef2 tokens produced while parsing field text. A stack holding a single entry has
 * that entry rewritten, as an ExpressionValueSource of its text or as a FontRef2 rebuilt from the
 * raw text. In a list, each FontRef2 item is swapped for whatever resolveField returns, and the
 * item is kept when that result is null. The filter accepts no characters.
 */
package app.layout2;

import java.util.ArrayList;
import app.core.Casts;
import app.core.Lists;
import app.core.StringUtils3;

final class FieldLinkFilter implements CharFilter {
	private boolean wrapAll;
	private boolean wrapUnknown;
	private boolean useDefault;

	FieldLinkFilter(boolean wrapAll) {
		this(wrapAll, true);
	}

	FieldLinkFilter(boolean wrapAll, boolean useDefault) {
		this.wrapAll = wrapAll;
		this.wrapUnknown = true;
		this.useDefault = useDefault;
	}

	/**
	 * A name whose first character is a digit never becomes an ExpressionValueSource; it gets only
	 * the default resolver's result, or null when useDefault is off. Any other name that the
	 * context knows as a named item is wrapped, and wrapping takes precedence over the default
	 * result.
	 */
	private Evaluator2 resolveField(String name, ContextHelper context) {
		Evaluator2 source;
		if (this.useDefault) {
			source = FormulaResolver.resolveWith(context, name, false, false);
		} else {
			source = null;
		}

		if (StringUtils3.isNotEmpty(name) && Character.isDigit(name.charAt(0))) {
			return source;
		} else {
			return this.wrapUnknown && context.hasNamedItem(name) ? new ExpressionValueSource(context, name) : source;
		}
	}

	@Override
	public final TokenStack transform(TokenStack stack, ContextHelper context, String text) {
		// Only a stack of exactly one entry is rewritten. Deeper stacks, and a single entry that
		// is not a FontRef2, come back unchanged.
		if (stack.size() == 1) {
			Evaluator2 source = stack.top();
			FontRef2 fontRef = Casts.cast(source, FontRef2.class);
			if (fontRef != null) {
				if (this.wrapAll) {
					source = new ExpressionValueSource(context, fontRef.asText());
				} else {
					source = new FontRef2(text);
				}
			}
			stack.setTop(source);
		}
		return stack;
	}

	@Override
	public final ArrayList<Object> transformList(ArrayList<Object> list, ContextHelper context) {
		// An empty list, or one where neither option is on, is returned as the same instance.
		// Otherwise the result is always a new list of the same length.
		if (list.size() == 0) {
			return list;
		} else if (!this.wrapUnknown && !this.useDefault) {
			return list;
		} else {
			ArrayList result = new ArrayList<>(list.size());
			for (Object item : list) {
				FontRef2 fontRef = Casts.cast(item, FontRef2.class);
				if (fontRef != null) {
					Evaluator2 source = resolveField(fontRef.asText(), context);
					if (source != null) {
						Lists.addAndGetIndex(result, source);
						continue;
					}
				}
				Lists.addAndGetIndex(result, item);
			}
			return result;

		}
	}

	@Override
	public final boolean acceptChar(char c, String s, int i, StringBuilder builder) {
		// Always declines, so this filter never consumes a character from the text.
		return false;
	}
}
