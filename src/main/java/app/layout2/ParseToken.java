/*
 * Plain mutable token record whose flags start false, index at -1, and symbol and text empty; two
 * factories build a character token and an end token.
 */
package app.layout2;

final class ParseToken
{
	boolean isPresent;
	boolean isFlagged;
	boolean isMarked;
	boolean isSet;
	int index;
	char symbol;
	String text;
	BoolExpr value;
	
	ParseToken()
	{
		this.reset();
	}
	
	private void reset()
	{
		this.isPresent = false;
		this.isFlagged = false;
		this.isMarked = false;
		this.isSet = false;
		this.index = -1;
		this.symbol = 0;
		this.text = null;
	}
	
	static ParseToken ofChar(char ch, String text)
	{
		ParseToken token = new ParseToken();
		token.isPresent = false;
		token.index = -1;
		token.symbol = ch;
		token.text = text;
		return token;
	}
	
	/**
	 * The end token is the only factory result marked present, and its index is 0.
	 */
	static ParseToken ofEnd()
	{
		ParseToken token = new ParseToken();
		token.isPresent = true;
		token.index = 0;
		return token;
	}
}
