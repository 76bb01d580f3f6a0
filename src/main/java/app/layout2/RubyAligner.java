/*
 * Collects text runs for ruby layout, recording base and annotation text in a shared TextRunPair
 * while also queueing every run in a BidiRunBuffer. emit() inserts one empty run carrying the pair
 * when both sides hold text; otherwise it flushes the buffered runs as ordinary text. setEnabled
 * chooses which side later addAnnotation calls feed.
 */
package app.layout2;

import app.core.IntArray;
import app.core.StringIndexMap2;

final class RubyAligner
{
	private static StringIndexMap2 ALIGN_VALUES;

	private DocumentBuilder owner;
	private BidiRunBuffer helper;
	private boolean enabled;
	private TextRunPair rubyState;

	RubyAligner(DocumentBuilder owner, ComputedStyle style, boolean rtl)
	{
		this.owner = owner;
		helper = new BidiRunBuffer(owner, rtl);
		enabled = false;
		rubyState = new TextRunPair();
		// The ruby-align keyword's index picks startMark: left gives 3; auto, center and line-edge
		// give 0; right gives 4; distribute-letter gives 1; distribute-space or any other index
		// gives 2.
		switch (ALIGN_VALUES.indexOf(style.getRawFontFamily("ruby-align")))
		{
		case 0:
		{
			rubyState.startMark = 3;
			break;
		}
		case 1:
		case 2:
		case 3:
		{
			rubyState.startMark = 0;
			break;
		}
		case 4:
		{
			rubyState.startMark = 4;
			break;
		}
		case 5:
		{
			rubyState.startMark = 1;
			break;
		}
		default:
		{
			rubyState.startMark = 2;
			break;
		}
		}
		
	}

	final void emit()
	{
		// When both sides are non-empty, the pair rides on an empty run as property 885, and the
		// helper is not flushed.
		if (rubyState.getRightText().getCount() > 0 && rubyState.getLeftText().getCount() > 0)
		{
			TextRunBase2 run = new TextRun2(owner.getDocument(), "", owner.getFormatCopy());
			run.getRunProps().setValue2(885, rubyState);
			owner.insertNode(run);
			return;
		}
		helper.flush();
	}

	final boolean hasPending()
	{
		return !helper.isEmpty();
	}

	final void setEnabled(boolean flag)
	{
		enabled = flag;
	}

	final void addAnnotation(String text, RunSource source, IntArray values, boolean flag)
	{
		// Enabled runs go to the left text and set endMark. Other runs go to the right text and
		// set both minMark and maxMark to the source's left indent.
		if (enabled)
		{
			CacheKey key = new CacheKey();
			key.key = text;
			key.data = source;
			rubyState.getLeftText().add(key);
			rubyState.endMark = source.getIndentLeft();
		}
		else
		{
			CacheKey key = new CacheKey();
			key.key = text;
			key.data = source;
			rubyState.getRightText().add(key);
			rubyState.minMark = source.getIndentLeft();
			rubyState.maxMark = source.getIndentLeft();
		}
		helper.enqueue(text, source, values, flag, null);
	}

	final boolean isComplete()
	{
		return helper.endsWithSpace();
	}

	static
	{
		ALIGN_VALUES = new StringIndexMap2("left", "auto", "center", "line-edge", "right", "distribute-letter", "distribute-space");
	}
}
