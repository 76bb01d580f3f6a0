/*
 * Renders four box-side values in the shortest space-separated shorthand. The four parts' first
 * values are kept both in the base value list and in the four side fields, and appendTo reads only
 * the side fields.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class FourPartExpression extends ValueList {
	private CssValue top;
	private CssValue right;
	private CssValue bottom;
	private CssValue left;

	FourPartExpression(ValueList topPart, ValueList rightPart, ValueList bottomPart, ValueList leftPart) {
		super(new CssValueList(topPart.first(), rightPart.first(), bottomPart.first(), leftPart.first()));
		topPart.getCount();
		rightPart.getCount();
		bottomPart.getCount();
		leftPart.getCount();
		top = topPart.first();
		right = rightPart.first();
		bottom = bottomPart.first();
		left = leftPart.first();
	}

	// Writes the shortest shorthand form of the four values.
	@Override
	protected final void appendTo(StringBuilder sb) {
		ArrayList<CssValue> values = new ArrayList<>();
		CssValue last = null;
		// Picks the fewest values that restore all four sides, for example 1 1 1 1 gives "1", 1 2
		// 1 2 gives "1 2", 1 2 3 2 gives "1 2 3", and 1 2 3 4 keeps all four.
		if (top.isEqualTo(right) && top.isEqualTo(bottom) && top.isEqualTo(left)) {
			last = top;
		} else if (top.isEqualTo(bottom) && right.isEqualTo(left)) {
			Lists.addAndGetIndex(values, top);
			last = right;
		} else if (right.isEqualTo(left)) {
			Lists.addAndGetIndex(values, top);
			Lists.addAndGetIndex(values, right);
			last = bottom;
		} else {
			Lists.addAndGetIndex(values, top);
			Lists.addAndGetIndex(values, right);
			Lists.addAndGetIndex(values, bottom);
			last = left;
		}
		// Every branch leaves the final side in last, so values always ends up with one to four
		// entries.
		Lists.addAndGetIndex(values, last);
		boolean first = true;
		// The first flag puts a single space between values, with none before the first or after
		// the last.
		for (CssValue value : values) {
			if (!first) {
				sb.append(' ');
			}
			value.appendCssText(sb);
			first = false;
		}
	}

}
