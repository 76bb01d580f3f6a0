package app.layout2;

class LayoutItem extends NamedRule
{
	/** 
	 * Sets the layout.
	 */
	final void setLayout(ColumnInfo layout)
	{
		this.layout = layout;
	}

	final boolean isVisible()
	{
		return visible;
	}

	/** 
	 * Clears the visible flag; the argument is ignored.
	 */
	final void setVisibleFlag(boolean flag)
	{
		visible = false;
	}

	final ColumnInfo getLayout()
	{
		return layout;
	}

	private ColumnInfo layout;
	/**
	 * Starts true; setVisibleFlag can only turn it off.
	 */
	private boolean visible = true;

}
