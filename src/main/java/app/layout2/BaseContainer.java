package app.layout2;

import app.core.TextEncoding;

public abstract class BaseContainer extends ConfigSource
{
	private boolean flagged;
	private TextEncoding defaultProps;
	private String name;
	private int columnCount;
	
	{
		// Defaults are UTF-8, a CRLF paragraph break, a single column, and no forced page breaks.
		this.defaultProps = TextEncoding.utf8();
		this.name = ControlChars.charCrLf;
		this.columnCount = 1;
	}
	
	public int getColumnCount()
	{
		return this.columnCount;
	}
	
	/** Whether a page break is written as a form feed character. */
	public boolean isForcePageBreaks()
	{
		return this.flagged;
	}
	
	/** The text written at the end of each paragraph. */
	public String getLineSeparator()
	{
		return this.name;
	}
	
	final TextEncoding getProps()
	{
		return this.defaultProps;
	}
}
