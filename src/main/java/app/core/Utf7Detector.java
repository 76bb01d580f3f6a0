/*
 * Scores how likely raw bytes are UTF-7 in one pass over the detector's scanned bytes. It counts
 * '+' shifts that close properly, base64-class and whitespace bytes, and bytes that fit no class.
 * isShiftEnd consumes the bytes after each '+' from the same cursor, so the main loop never
 * classifies them. These counts and a leading "+/v" signature give a confidence, and zero or below
 * yields null.
 */
package app.core;

final class Utf7Detector extends CharsetDetector2
{
	private static final class ByteCursor
	{
		private int index;
		private int count;
		private CharsetDetector source;

		ByteCursor(CharsetDetector source)
		{
			this.source = source;
		}

		public final int getCount()
		{
			return this.count;
		}

		public final int next()
		{
			if (this.index >= this.source.getScanned())
			{
				return -1;
			}
			// Counts every byte handed out, including those isShiftEnd consumes; it is the divisor
			// of failPercent.
			this.count++;
			final byte[] buffer = this.source.getBuffer();
			return buffer[this.index++] & 0xff & 0xff;
		}
	}

	/** (Consumes the characters it reads). */
	private static boolean isShiftEnd(ByteCursor source)
	{
		for (;;)
		{
			final int read = source.next();
			// Skips direct characters and consumes the byte that ends them. "+ABC-" closes (true),
			// while "+AB!" fails because '!' is not direct.
			if (read < 0 || // EOF is implicit '-'.
					read == '-' ||
					read == '\n' || read == '\r'
			)
			{
				return true;
			}
			else if (!isDirectChar(read))
			{
				return false;
			}
		}
	}

	private static boolean isDirectChar(int read)
	{
		return (read >= 'A' && read <= 'Z') || (read >= 'a' && read <= 'z')
				|| (read >= '0' && read <= '9') || read == '+' || read == '\\' ||
				read == '~' ||
				(read >= 0 && read <= 8) || read == (char) 11 || read == (char) 12 || read == 127 || (read >= 14 && read <= 31);
	}

	private static boolean isWhitespace(int read)
	{
		return read == '\r' || read == '\t' || read == '\n' || read == ' ';
	}

	private static boolean isSpecialChar(int read)
	{
		return read == '!' || read == '"' || read == '#' || read == '$' || read == '%' ||
				read == '&' || read == '*' || read == ';' || read == '<' || read == '=' ||
				read == '>' || read == '@' || read == '[' || read == ']' || read == '^' ||
				read == '_' || read == '\'' || read == '{' || read == '|' || read == '}';
	}

	private static boolean isBase64Char(int read)
	{
		return (read >= 'A' && read <= 'Z') || (read >= 'a' && read <= 'z')
				|| (read >= '0' && read <= '9') || read == '\'' || read == '(' || read == ')'
				|| read == ',' || read == '-' || read == '.' || read == '/' || read == ':'
				|| read == '?';
	}

	private static boolean isShiftChar(int read)
	{
		return read == '=' || read == '\\' || read == '~';
	}

	@Override
	public final String getCharsetName()
	{
		return "UTF-7";
	}

	@Override
	public final CharsetMatch probe(CharsetDetector unmatchedDetector)
	{
		int byteCount = 0;
		int specialChar = 0;
		int unicodeFrequency = 0;
		int bareUnicode = 0;
		int confidence = 0;
		int shiftCloseCount = 0;
		int allUnicode = 0;
		final byte[] input = unmatchedDetector.getData();
		final int length = unmatchedDetector.getDataLength();
		boolean BOMMatch = length >= 3 && input[0] == '+' && input[1] == '/' && input[2] == 'v';
		final ByteCursor source = new ByteCursor(unmatchedDetector);
		for (;;)
		{
			final int current = source.next();
			if (current < 0)
			{
				break;
			}
			// Order matters: '=' is also special but counts here, and '\'' is also special but
			// counts as base64.
			if (isShiftChar(current))
			{
				allUnicode++;
			}
			else if (current == '+')
			{
				if (isShiftEnd(source))
				{
					shiftCloseCount++;
				}
				else
				{
					unicodeFrequency++;
				}
			}
			else if (isBase64Char(current))
			{
				byteCount++;
			}
			else if (isSpecialChar(current))
			{
				specialChar++;
			}
			else if (isWhitespace(current))
			{
				byteCount++;
			}
			else
			{
				bareUnicode++;
			}
		}
		int testingCount = shiftCloseCount + byteCount;
		int failCount = bareUnicode + unicodeFrequency;
		// Example: 2 failures in 40 bytes give 5. Empty input gives 0/0 (NaN), which casts to 0,
		// and all counts stay 0, so null is returned.
		final int failPercent = (int) (((float) failCount) / source.getCount() * 100f);
		if (BOMMatch && failCount == 0)
		{
			confidence = 100;
		}
		else if (BOMMatch && testingCount > failCount * 10)
		{
			confidence = 80;
		}
		else if (BOMMatch || shiftCloseCount != 0)
		{
			// Example: no signature, 5 closed shifts, 20 base64 bytes and no failures give 100.
			if (testingCount > 3 && shiftCloseCount > 3 && failCount == 0)
			{
				confidence = 100;
			}
			else if (failPercent > 30)
			{
				confidence = 10;
			}
			else if (byteCount > 3 && shiftCloseCount > 3)
			{
				// Example: failPercent 10 gives 40.
				confidence = 50 - failPercent;
			}
		}
		// Each shift or special character costs 10, so three '=' bytes remove 30. Input that
		// matched no branch above stays at 0 or below and gets null.
		confidence = confidence - allUnicode * 10 - specialChar * 10;
		if (confidence <= 0)
		{
			return null;
		}
		return new CharsetMatch(this, confidence);
	}
}
