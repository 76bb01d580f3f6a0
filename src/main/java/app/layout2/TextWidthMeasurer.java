/*
 * Measures a paragraph box: width tracks the widest word or shape, height sums shape and run
 * contributions, and paragraph spacing is added at the end. measure walks the box's children,
 * tracking nesting through node types 22, 23 and 24, and measures only children at level 0. After
 * each child it flushes any open word, so a word never spans two children.
 */
package app.layout2;

import java.util.Iterator;

final class TextWidthMeasurer {
	private double width;

	private boolean inWord;

	private void flushWord(DoubleExtent size) {
		size.setWidth(Math.max(size.getWidth(), this.width));
		this.width = 0.0;
		this.inWord = false;
	}

	private static app.core.FontLayout fontFor(CharacterProperties props, Document document)
	{
		return document.getSettings().getFontLayout(props.getFontForText(), (float)props.getFontSizeHalfPt(), props.computeAutoFlags());
	}

	private void measureElement(Node2 node, DoubleExtent size) {
		switch(node.getNodeType()) {
		case 17: 
		case 18: {
			ShapeBase shape = ((ShapeBase)node);
			if(shape.isTopLevel() || shape.getWrapType() == 2 && shape.getSizeCode4098() == 0) {
				size.setWidth(Math.max(size.getWidth(), shape.getWidth()));
				size.setHeight(size.getHeight() + shape.getWidth());
			}

			break;
		}
		case 21: {
			TextRun2 run = ((TextRun2)node);
			app.core.FontLayout font = fontFor(run.getHelper(), run.requireMainDocument());
			String text = run.getText();
			this.measureText(font, text, size);
			size.setHeight(size.getHeight() + font.measureWidth(text));
		}
		}
	}

	private void measureSpan(app.core.FontLayout font, String text, int start, int len) {
		String word = text.substring(start, start+len);
		// Width builds up per span; flushWord keeps the largest width seen and resets it.
		this.width += (double)font.measureWidth(word);
	}

	private void measureText(app.core.FontLayout font, String text, DoubleExtent size) {
		int start = 0;
		int len = 0;

		for(int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			// Whitespace and '-' (char 45) both end a word, so "well-known" is measured as two
			// words.
			if(!app.core.CharUtils.isWhitespace(c) && c != 45) {
				if(!this.inWord) {
					this.inWord = true;
					start = i;
				}

				++len;
			} else if(this.inWord) {
				this.measureSpan(font, text, start, len);
				this.flushWord(size);
				len = 0;
			}
		}

		// A word still open at the end of the text is measured but not flushed here; measure
		// flushes it after the child.
		if(this.inWord)
			this.measureSpan(font, text, start, len);

	}

	final DoubleExtent measure(StyledBox box) {
		DoubleExtent size = new DoubleExtent();
		int level = 0;
		Iterator i = box.getChildNodes().iterator();

		while(i.hasNext()) {
			Node2 n = (Node2)i.next();
			
			switch(n.getNodeType()) {
				case 22:
					++level; break;
				// The level can drop below 0 if closers outnumber openers; children are then
				// skipped until it returns to 0.
				case 23:
					--level; break;
				case 24: 
					FlaggedShape flagged = (FlaggedShape)n;
					if(!flagged.isFlagged())
						--level;
					break;
				default: {
						// Children inside a nested level contribute nothing.
						if(level == 0) {
							this.measureElement(n, size);
							break;
						}
					}
			}

			if(this.inWord)
				this.flushWord(size);
		}

		ParagraphProperties3 para = box.getMetrics();
		double paraSpace = para.getSpaceAfterLines() + para.getRightIndent();

		// A negative line spacing is added on top of the paragraph spacing
		size.add(para.getLineSpacing() < 0.0?paraSpace - para.getLineSpacing():paraSpace);
		return size;
	}
}
