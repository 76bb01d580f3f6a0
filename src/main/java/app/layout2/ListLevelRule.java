package app.layout2;

class ListLevelRule extends NamedRule
{
	private StyleProperties4 contentStyle;
	/**
	 * Starts as a fresh object; setDefaults accepts any value, including null.
	 */
	private LineSpacing defaults = new LineSpacing();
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

	final StyleProperties4 getContentStyle()
	{
		return this.contentStyle;
	}

	final LineSpacing getDefaults()
	{
		return this.defaults;
	}

	/**
	 * Never returns null. The base is copied first so the caller's object is not written to, and
	 * the content style is then copied into that copy. With no base and no content style, a new
	 * empty StyleProperties4 is returned.
	 */
	final StyleProperties4 resolveStyle(StyleProperties4 baseContext)
	{
		StyleProperties4 context;
		if (baseContext != null)
		{
			context = (StyleProperties4) baseContext.copy();
		}
		else
		{
			context = null;
		}

		if (this.contentStyle != null)
		{
			if (context == null)
			{
				context = (StyleProperties4) this.contentStyle.copy();
			}
			else
			{
				this.contentStyle.copyAllInto(context);
			}
		}

		if (context != null)
			return context;

		return new StyleProperties4();
	}

	final void setContentStyle(StyleProperties4 value)
	{
		this.contentStyle = value;
	}

	final void setDefaults(LineSpacing defaults)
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
