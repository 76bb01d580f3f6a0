/*
 * Splits a markup byte stream into tokens one character at a time: text runs, comments, CDATA
 * sections and tags with their attributes. The constructor copies a non-seekable stream into
 * memory so that reset can seek to offset 0 and wrap it in a new CharSource; reset must run before
 * any reading, because input is set only there. A caller asks nextTokenType for the kind of the
 * next token, then calls the matching reader or skipper. Each of these leaves the last consumed
 * character in current, and the next call resumes from it. The shared buffer is cleared and reused
 * by readTag, readText and readComment.
 */
package app.layout;

import app.text.codec.StreamUtils;

class MarkupTokenizer
{
	private StringBuilder buffer = new StringBuilder();
	/**
	 * True only when the constructor made its own in-memory copy, so close never closes a stream
	 * the caller passed in.
	 */
	private boolean ownsStream = false; 
	
	ByteStream stream;
	CharSource input;
	private TextDecoder options;
	/**
	 * Last character consumed, set by advance; most methods start from it instead of reading a
	 * fresh character.
	 */
	char current;
	
	public MarkupTokenizer(ByteStream s, TextDecoder opts)
	{
		stream = s;
		
		// A stream that cannot seek is copied whole and rewound, because reset later seeks back to
		// its start.
		if(!s.isSeekable())
		{
			ByteBuffer2 buf = new ByteBuffer2();
			StreamUtils.copyStream(s, buf);
			buf.flush();
			buf.seek(0, 0);
			stream = buf;
			ownsStream = true;
		}
		else
		{
			stream.rewind();
		}
		
		options = opts;
	}

	private void readTagName(HtmlElement element, char first, StringBuilder buf)
	{
		// kind: 0 = opening tag, 1 = closing tag, 2 = self-closing tag
		element.kind = first == '/' ? 1 : 0;
		char c;
		
		if(first >= 'A' && first <= 'Z')
		{
			// OR with 0x20 lowers ASCII capitals: 'D' (0x44) becomes 'd' (0x64). The whitespace,
			// or the '/' of a closing tag, is kept out of the name.
			buf.append((char)(first | 0x20));
		}
		else if(!CharUtils.isWhitespace(first) && first != '/')
			buf.append(first);
		
		while(!atEnd())
		{
			c = advance();
			switch(c)
			{
				case '\n':
				case '\r':
				case ' ':
				case '\t':
					return;
				// A '/' marks the tag self-closing and is not added to the name.
				case '/':
					element.kind = 2;
					break;
				case '>':
					// The '>' stays in current so readTag sees that the tag has ended.
					current = c;
					return;
				case 0x3000: case 0xA0: case 0x85:
					return;
				default:
					if (c >= 'A' && c <= 'Z')
						c |= 0x20;
				
					buf.append(c);
			}
			
		}
	}
	
	/**
	 * atEnd peeks without consuming; advance consumes and records the character in current.
	 */
	private boolean atEnd() { return input.peek() == -1; }
	private char advance() { return current = CharUtils.toChar(input.read()); }

	public char skipWhitespace()
	{
		char c = ' ';
		
		while(!atEnd())
		{
			c = advance();
			if(!CharUtils.isWhitespace(c)) break;
		}
		
		return c;
	}

	HtmlElement readTag(HtmlElement existing, boolean html5)
	{
		HtmlElement elm;
		char first = current;
		
		int capacity = buffer.length();
		int end = capacity;
		int start = 0;
		
		// Empties the shared buffer so the previous token's text does not prefix the tag name.
		if(end > start)
		{			
			buffer.delete(start, start + end);
		}
		
		readTagName(existing, first, buffer);
		existing.setTagName(BuilderResults.asString(buffer));

		if(html5 && existing.kind == 0 && (existing.flags & 0x100) != 0)
		{
			elm = new HtmlElement(existing.kind, existing.flags, existing.tagName);
		}
		else
		{
			elm = existing;
			elm.reset();
		}
		
		if(current != '>') current = skipWhitespace();
		
		// Attributes are parsed only for opening tags whose flags carry 0x1000 in HTML5 mode or
		// 0x10000 otherwise; any other tag is skipped to '>'.
		boolean readAttributes = elm.kind == 0 ? (html5 ? (elm.flags & 0x1000) != 0 : (elm.flags & 0x10000) != 0) : false;
		
		if(readAttributes)
		{
			while(current != '>' && !atEnd())
			{
				String name = readAttributeName(elm);
				// A name ending at '>' has already been stored, so no value is read.
				if(current == '>') break;
				String value = readAttributeValue(elm);
				elm.setAttribute(name, value);
			}
		}
		else
		{
			skipUntil('>');
		}
		
		return elm;
	}

	public String readAttributeName(HtmlElement element)
	{
		StringBuilder name = new StringBuilder();
		char first = current;
		
		// A leading '/' marks the element self-closing and consumes up to '>'; null means no name.
		if(first == '/')
		{
			element.kind = 2;
			while(!atEnd())
			{
				char c = advance();
				if(c == '>')
				{
					current = c;
					break;
				}
			}
			
			return null;
		}
		else if(first >= 'A' && first <= 'Z')
		{
			name.append((char)(first | 0x20));
		}
		else if(!CharUtils.isWhitespace(first))
			name.append(current);
		
		// waiting means whitespace followed the name, so the next name character first stores the
		// pending name. afterColon keeps a space after ':' inside the name: "xml: lang" gives
		// "xml:lang", and "a :b" gives "a:b".
		boolean waiting = false, afterColon = false;
		
		while(!atEnd())
		{
			char c = advance();
			
			switch(c)
			{
				case '\n':
				case '\r':
				case ' ':
				case '\t':
				case 0x3000: case 0xA0: case 0x85:
					// whitespace right after a ':' does not end the name
					if(!afterColon)
						waiting = true; 
					continue;
				case '/':
					element.kind = 2;
					afterColon = false;
					continue;
				case ':':
					name.append(':');
					if(waiting)
					{
						waiting = false;
					}
					afterColon = true;
					continue;
				case '=':
					current = c;
					return BuilderResults.asString(name);
				case '>':
					current = c;
					element.setAttribute(BuilderResults.asString(name), "");
					return null;
				default:
					if(waiting)
					{
						// Change of state
						element.setAttribute(BuilderResults.asString(name), "");
						name.delete(0, 0 + name.length());
						waiting = false;
					}
					if(c >= 'A' && c <= 'Z')
						name.append((char)(c | 0x20));
					else
						name.append(c);

					afterColon = false;
			}
		}

		return BuilderResults.asString(name).trim();
	}
	
	/**
	 * Returns at once if current already holds term; otherwise the terminating character is
	 * consumed.
	 */
	void skipUntil(char term)
	{
		if(current == term) return;
		
		while(!atEnd()) if(advance() == term) break;
	}

	/**
	 * Copies raw characters into buf until '<' is followed by the terminator, with letters
	 * lowercased before comparing, so "</SCRIPT" matches "/script". After a mismatch, scanning
	 * resumes from the following character.
	 */
	void readRawUntilEndTag(StringBuilder buf, char[] terminator, boolean trimTerminator)
	{
		while(!atEnd())
		{
			current = advance();
			buf.append(current);
			
			if(current == '<')
			{
				int i;
				boolean found = terminator.length == 0;
				
				for(i=0; i < terminator.length; i++)
				{
					current = advance();
					buf.append(current);
					
					char folded;
					
					if(Character.isLetter(current))
						folded = (char)(current | 0x20);
					else
						folded = (char)current;
					
					if(folded != terminator[i])
						break;
					if(i == terminator.length - 1)
					{
						found = true;
						break;
					}
				}

				if(found)
				{
					if(trimTerminator)
					{
						// Removes the last terminator.length + 1 characters, the '<' and the
						// terminator; for "/script" that is 8.
						buf.delete(buf.length() - terminator.length - 1, buf.length() - terminator.length - 1 + terminator.length + 1);
					}
					return;
				}
			}
		}
	}

	void skipRawUntilEndTag(char[] terminator)
	{
		while(!atEnd())
		{
			current = advance();
			
			if(current == '<')
			{
				int i;
				boolean found = terminator.length == 0;
				
				for(i=0; i < terminator.length; i++)
				{
					current = advance();
					
					char folded;
					
					if(Character.isLetter(current))
						folded = (char)(current | 0x20);
					else
						folded = (char)current;
										
					if(folded != terminator[i])
						break;
					
					if(i == terminator.length - 1)
					{
						found = true;
						break;
					}
				}

				if(found)
					return;

			}
		}
	}

	public String readAttributeValue(HtmlElement elm)
	{
		StringBuilder value = new StringBuilder();
		char string_char;
		
		// A value is read only after '='; otherwise the result is empty. A quoted value ends at
		// its matching quote, which is dropped.
		if(current == '=')
		{
			char c = advance();
	
			if(CharUtils.isWhitespace(c))
				c = skipWhitespace();
	
			string_char = c;
			
			switch(c)
			{
				case '\'':
				case '"':
					while(!atEnd())
					{
						c = advance();
						if(c == string_char) break;
						value.append(c);
					}
					break;
				default:
					value.append(c);

					scan:
					while(!atEnd())
					{
						c = advance();

						switch(c)
						{
							case 0x3000: case 0xA0: case 0x85:
							case '\t':
							case '\n':
							case '\r':
							case ' ':
								break scan;
							// peek does not consume, so the '>' after "/>" is read next and ends
							// the value.
							case '/':
								if(input.peek() == '>')
									elm.kind = 2;
								else
									value.append(c);
								break;
							case '"':
								// A double quote inside an unquoted value is stored as a single
								// quote.
								value.append('\'');
								break;
							case '>':
								current = c;
								return BuilderResults.asString(value).trim();
							default:
								value.append(c);
						}
					}
			 }
	
			// Leaves the next non-whitespace character in current as the start of the next
			// attribute name.
			current = skipWhitespace();
		}
		
		return BuilderResults.asString(value).trim();
	}

	void reset()
	{
		stream.seek(0, 0);
		input = new CharSource(stream, options);
	}
	
	void close()
	{
		if(ownsStream) stream.close();
	}

	String currentSourceText()
	{
		return input.getText();
	}

	/**
	 * Returns 0 at end of input, 1 for a comment, 2 for CDATA, 3 for text, 4 for a tag and 5 for
	 * "<>". A '<' left in current by readText is not read again. For a tag, the character after
	 * '<' stays in current as readTag's first name character, so "<!DOCTYPE" yields 4 with 'D'.
	 */
	int nextTokenType()
	{
				
		if(current != '<')
			current = advance();
		
		if(!atEnd())
		{
			if(current == '<') // check for comments or CDATA
			{
				char peek = advance();
				
				if(peek == '>')
					return 5; // "<>"
				
				char next = ' ';
				
				if(peek == '!')
				{
					next = advance();
					if(next == '-' && advance() == '-')
					{
						return 1; // comment
					}
				}
				
				if(peek == '!' && next == '[')
				{
					return 2; // CDATA
				}
				
				return 4; // tag
			}
			
			return 3; // text
		}
		
		return 0; // end of input
	}
	
	String readText()
	{
		// Returns null when the token starts at a line break or '<'. Otherwise the text runs up to
		// the next '<', which is left in current for nextTokenType.
		if(current == '\r' || current == '\n' || current == '<')
		{
			int capacity = buffer.length();
			int end = capacity;
			int start = 0;
			if(end > start)
			{			
				buffer.delete(start, start + end);
			}			
			return null;
		}
		
		
		{
			int capacity = buffer.length();
			int end = capacity;
			int start = 0;
			if(end > start)
			{			
				buffer.delete(start, start + end);
			}
		}
		
		buffer.append(current);
		
		while(!atEnd())
		{
			char c = advance();
			if(c == '<')
			{
				current = c;
				break;
			}
			
			buffer.append(c);
		}
		return BuilderResults.asString(buffer);
	}
	
	String readComment()
	{
		char c;
		
		int capacity = buffer.length();
		int end = capacity;
		int start = 0;
		if(end > start)
		{			
			buffer.delete(start, start + end);
		}

		// Ends at two or more '-' followed by '>' and drops the last three characters: "x--->"
		// yields "x-".
		while(!atEnd())
		{
			c = advance();
			buffer.append(c);
			
			if(c == '-')
			{
				int len = 1;
				while(!atEnd())
				{
					c = advance();
					buffer.append(c);
					
					if(c != '-')
						break;
					len++;
				}
				if(len > 1 && c == '>')
				{
					buffer.delete(buffer.length() - 3, buffer.length() - 3 + 3);
					break;
				}
			}
		}
		
		// Setting '>' makes nextTokenType read a fresh character.
		current = '>'; // stop at >

		return BuilderResults.asString(buffer);
	}
	
	void skipComment()
	{
		char c;
		
		while(!atEnd())
		{
			c = advance();
			
			if(c == '-')
			{
				int len = 1;
				while(!atEnd())
				{
					c = advance();
					
					if(c != '-')
						break;
					len++;
				}
				if(len > 1 && c == '>')
					break;
			}
		}

		current = '>'; // stop at >
	}
	
	void skipCdata()
	{
		
		while(!atEnd())
		{
			if(advance() != ']') continue;
			
			char c = advance();
			
			// && binds tighter than ||, so this matches "]>" or "]]>".
			if(c == '>' || c == ']' && advance() == '>')
				break;
		}
		
		current = '>';
	}
}
