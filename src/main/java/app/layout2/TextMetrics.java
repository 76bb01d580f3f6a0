/*
 * Text measurement and run collection: measureTextWidth packs a string's widest line and total
 * height into one long, and buildRuns flattens the runs of every line into one Options list.
 */
package app.layout2;

import app.core.FloatPacker;
import app.core.FontLayout;
import app.core.Options;
import app.core.PathElement;
import app.core.StrokeStyle;
import app.core.Template;
import java.util.ArrayList;

final class TextMetrics {
	/**
	 * Each newline starts a new line and resets the running width. With useSize, every character
	 * counts as the font size instead of its advance. Example: "ab\nc" with advances 5, 6 and 7
	 * gives a width of 11 over two lines. An empty string still counts as one line of width 0.
	 */
	static long measureTextWidth(String text, FontLayout fontMetrics, boolean useSize) {
		int lines = 1;
		float currentLineWidth = 0.0F;
		float maxWidth = 0.0F;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines++;
				currentLineWidth = 0.0F;
			} else {
				float widthDelta = useSize ? fontMetrics.getSize() : fontMetrics.getRawAdvance(c);
				currentLineWidth += widthDelta;
				if (maxWidth < currentLineWidth) {
					maxWidth = currentLineWidth;
				}
			}
		}
		float lineHeight = fontMetrics.getFullHeight();
		float totalHeight = lines * (useSize ? lineHeight + fontMetrics.getSize() : lineHeight);
		return FloatPacker.pack(maxWidth, totalHeight);
	}

	/**
	 * Mutates each span by setting its style and clip, then adds it, keeping line order and run
	 * order.
	 */
	static Options buildRuns(ArrayList<PathElement[]> lineTextRuns, StrokeStyle style, Template clipTemplate) {
		Options horizontalNodes = new Options();
		for (int line = 0; line < lineTextRuns.size(); line++) {
			PathElement[] runs = lineTextRuns.get(line);
			for (int runIndex = 0; runIndex < runs.length; runIndex++) {
				PathElement span = runs[runIndex];
				span.setState(style);
				span.setClip(clipTemplate);
				horizontalNodes.add(span);
			}
		}
		return horizontalNodes;
	}
}
