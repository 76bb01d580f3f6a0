package app.layout2;

import app.core.TextEncoding;

public abstract class BaseContainer extends ConfigSource
{
	private boolean flagged;
	private TextEncoding defaultProps;
	private String name;
	private int columnCount;
	
	{
		// Defaults are UTF-8, a CRLF name, a single column, and not flagged.
		this.defaultProps = TextEncoding.utf8();
		this.name = ControlChars.charCrLf;
		this.columnCount = 1;
	}
	
	public int getColumnCount()
	{
		return this.columnCount;
	}
	
	public boolean isFlagged()
	{
		return this.flagged;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	final TextEncoding getProps()
	{
		return this.defaultProps;
	}
}
