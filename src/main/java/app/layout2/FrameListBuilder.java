/*
 * Splits a text run's normalized text into tokens and builds one positioned text run per token.
 * Tokens are laid left to right from the run's cached start point. Each token after the first
 * moves x by the previous token's measured width plus a character spacing derived from the run,
 * and every token shares the same y. When supportsFeature is true, the tokens are placed in
 * reverse order.
 */
package app.layout2;

import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.Lists;
import app.core.PackedPoint;
import app.core.StringUtils3;
import app.core.TokenIterator;
import java.util.ArrayList;
import java.util.Collections;

final class FrameListBuilder
{
	private TextRunBase source;
	
	FrameListBuilder(TextRunBase source)
	{
		StringUtils3.isNotEmpty(source.getNormalizedText());
		this.source = source;
	}
	
	/**
	 * For a ListLevelParagraph span, the width is its spacing value in thousandths, so 12000 gives
	 * 12.0. Otherwise the document font measures the string.
	 */
	private static float measureWidth(String s, Span span)
	{
		final ListLevelParagraph paragraph = Casts.as(span, ListLevelParagraph.class);
		if (paragraph != null)
		{
			return paragraph.getSpacingValue() / 1000.0f;
		}
		return span.getDocument().getFontInfo().measureWidth(s);
	}
	
	/**
	 * The new span copies the source span's document, float context, layout flag, parents, session
	 * and content. It is placed at (f, f1) through CoordinateCodec, and the returned run gets the
	 * same point packed as its position.
	 */
	private static TextRunBase createFrame(String s, Span span, float f, float f1)
	{
		span.getTagCode();
		final Span frameSpan = NodeSpanBuilder.createSpan(9217, s, span.getDisplayType(), null);
		frameSpan.setDocument(span.getDocument());
		frameSpan.setFloatContext(span.getFloatContext());
		frameSpan.setLayoutEnabled(span.isLayoutEnabled());
		frameSpan.setParentSpan(span.getParentSpan());
		// The frame stands on the source span's line: its y and height are read from that line.
		frameSpan.setParent(span.getParent());
		frameSpan.setSession(span.getSession());
		frameSpan.setX(CoordinateCodec.encode(f));
		frameSpan.setY(CoordinateCodec.encode(f1));
		frameSpan.setContent(span.getContent());
		final TextRunBase frame = new TextRunBase(frameSpan, s);
		frame.setPosition(PackedPoint.pack(f, f1));
		return frame;
	}
	
	final ArrayList<TextRunBase> buildFrames()
	{
		final ArrayList<TextRunBase> list = new ArrayList<TextRunBase>();
		// Example: a scaled width of 2 with character spacing 50 gives 2 * 100 / 50 = 4.0 added
		// after each token.
		final float spacing = (float)(this.source.getScaledWidth() * 100.0 / this.source.getFontInfo().getCharacterSpacing());
		// The cached value cast to int supplies the float bits of the start x. Its y is read with
		// PackedPoint.getY for every frame.
		float x = Float.intBitsToFloat((int)this.source.getCachedValue());
		Iterable<String> tokens = new TokenIterator(this.source.getNormalizedText());
		// Reversing the list means the last token receives the start x.
		if (this.source.supportsFeature())
		{
			final ArrayList<String> reversed = new ArrayList<String>();
			for (final String s : tokens)
			{
				Lists.addAndGetIndex(reversed, s);
			}
			Collections.reverse(reversed);
			tokens = reversed;
		}
		final Span span = this.source.getTarget();
		span.getStyleMetrics();
		for (final String s : tokens)
		{
			final float width = measureWidth(s, span);
			Lists.addAndGetIndex(list, createFrame(s, span, x, PackedPoint.getY(this.source.getCachedValue())));
			// x advances only on a positive step; a zero or negative width plus spacing leaves the
			// next token at the same x. Example: x 10, width 6, spacing 1 puts the next token at
			// 17.
			if (width + spacing > 0.0f)
			{
				x = x + width + spacing;
			}
		}
		return list;
	}
}
