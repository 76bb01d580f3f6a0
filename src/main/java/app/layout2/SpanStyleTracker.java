package app.layout2;

/**
 * Works out, for each run an HTML writer puts out, which inherited decorations its span must
 * switch off. Browsers underline link text, so a run inside an a element that is not underlined
 * itself gets text-decoration none (flag 4 of the run style flags); the flags are handed to the
 * span writer and cleared again when the run ends.
 */
final class SpanStyleTracker
{
	/** Flag of DefaultRunStyle.applyFlags: text-decoration none. */
	private static final int NO_DECORATION = 4;

	private final HtmlWriter writer;
	/** With round-trip information the reset is also written for runs outside links that follow one. */
	private final boolean roundTrip;
	private TextRunBase2 current;
	private boolean afterLink;

	SpanStyleTracker(HtmlWriter writer, boolean roundTrip)
	{
		this.writer = writer;
		this.roundTrip = roundTrip;
	}

	/** The flags for the run that starts now. */
	final int beginRun(TextRunBase2 run)
	{
		this.current = run;
		boolean inLink = isInsideLink();
		boolean underlined = run.getHelper().getWidthRaw() != 0;
		int flags = 0;
		if (!underlined && (inLink || (roundTrip && afterLink)))
			flags |= NO_DECORATION;
		afterLink = inLink;
		return flags;
	}

	final void endRun(TextRunBase2 run)
	{
		if (this.current == run)
			this.current = null;
	}

	/** Forgets the state at the end of a paragraph or part. */
	final void reset()
	{
		this.current = null;
		this.afterLink = false;
	}

	private boolean isInsideLink()
	{
		for (GridBuilder node = writer.getHtmlBuilder().getCurrentNode(); node != null; node = node.getParentElement())
		{
			if ("a".equals(node.getName()))
				return true;
		}
		return false;
	}
}
