package app.layout2;

class ListLevelRule extends NamedRule
{
	private RunSource contentStyle;
	/**
	 * Starts as a fresh object; setDefaults accepts any value, including null.
	 */
	private DocumentProperties defaults = new DocumentProperties();
	private int level;
	private boolean flagSet;
	private double width = 0.0;

	final int getLevel()
	{
		return this.level;
	}

	final void setLevel(int value)
	{
		this.level = value;
	}

	final RunSource getContentStyle()
	{
		return this.contentStyle;
	}

	final DocumentProperties getDefaults()
	{
		return this.defaults;
	}

	/**
	 * Never returns null. The base is copied first so the caller's object is not written to, and
	 * the content style is then copied into that copy. With no base and no content style, a new
	 * empty RunSource is returned.
	 */
	final RunSource resolveStyle(RunSource baseContext)
	{
		RunSource context;
		if (baseContext != null)
		{
			context = (RunSource) baseContext.copyResolved();
		}
		else
		{
			context = null;
		}

		if (this.contentStyle != null)
		{
			if (context == null)
			{
				context = (RunSource) this.contentStyle.copyResolved();
			}
			else
			{
				this.contentStyle.copyAllInto(context);
			}
		}

		if (context != null)
			return context;

		return new RunSource();
	}

	final void setContentStyle(RunSource value)
	{
		this.contentStyle = value;
	}

	final void setDefaults(DocumentProperties defaults)
	{
		this.defaults = defaults;
	}

	final void setFlagSet(boolean flagSet)
	{
		this.flagSet = flagSet;
	}

	final void setWidth(double value)
	{
		this.width = value;
	}

	final boolean isFlagSet()
	{
		return this.flagSet;
	}


	final double getWidth()
	{
		return this.width;
	}
}
