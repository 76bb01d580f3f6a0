/*
 * Static helpers converting between Strings and bytes: ASCII-only case mapping, Latin-1 conversion
 * one byte per char in both directions, and UTF-8 decoding via Utf8Decoder. A static initializer
 * also resolves the platform line separator once, falling back step by step if the privileged
 * property read fails.
 */
package app.core;

import java.security.AccessController;
import java.security.PrivilegedAction;

public final class PdfStrings
	{
	private static String LINE_SEPARATOR;

	public static String toLowerCaseAscii(String str)
		{
		char[] chars = str.toCharArray();
		boolean changed = false;

		for (int i = 0; i != chars.length; i++)
			{
			int ch = chars[i];
			// Only A to Z change; other characters, including non-ASCII letters, stay as they are,
			// and the original String is returned when nothing changed.
			if ('A' <= ch && 'Z' >= ch)
				{
				chars[i] = (char)(ch + ('a' - 'A'));
				changed = true;
				}
			}
		return changed ? new String(chars) : str;
		}

	public static String toUpperCaseAscii(String str)
		{
		char[] chars = str.toCharArray();
		boolean changed = false;

		for (int i = 0; i != chars.length; i++)
			{
			int ch = chars[i];
			if ('a' <= ch && 'z' >= ch)
				{
				chars[i] = (char)(ch - ('a' - 'A'));
				changed = true;
				}
			}
		return changed ? new String(chars) : str;
		}

	private static char[] bytesToChars(byte[] bytes)
		{
		int len = bytes.length;
		char[] chars = new char[len];
		for (int i = 0; i != len; i++)
			{
			// Masking maps negative bytes to 128 to 255, e.g. (byte)0xE9 becomes char 0xE9 rather
			// than a negative value.
			chars[i] = (char)(bytes[i] & 0xff);
			}
		return chars;
		}

	public static String bytesToLatin1String(byte[] bytes)
		{
		return new String(bytesToChars(bytes));
		}

	public static String decodeUtf8(byte[] data)
		{
		// Sized to the byte count, which is enough because UTF-8 never yields more UTF-16 units
		// than input bytes.
		char[] chars = new char[data.length];
		int cLen = Utf8Decoder.decode(data, chars);
		if (cLen < 0) throw new IllegalArgumentException("Invalid UTF-8 input");
		return new String(chars, 0, cLen);
		}

	public static byte[] toLatin1Bytes(String source)
		{
		int length = source.length();
		byte[] output = new byte[length];
		for (int i = 0; i != length; i++)
			{
			// The cast keeps only the low 8 bits, so chars above 0xFF are not preserved, e.g.
			// 0x20AC becomes 0xAC.
			output[i] = (byte)source.charAt(i);
			}
		return output;
		}

	static
	{
	try
		{
		// Use privileged calls only once during static initialization of this class
		LINE_SEPARATOR = (String)AccessController.doPrivileged (
									   new PrivilegedAction()
									   {
									   @Override
									   public Object run()
										   {
										   return System.getProperty("line.separator");
										   }
									   }
		);
		}
	catch (Exception ex)
		{
		try {
			LINE_SEPARATOR = String.format("%n");
			}
		catch (Exception ignored)
			{
			LINE_SEPARATOR = "\n";
			}
		}
	}
}
