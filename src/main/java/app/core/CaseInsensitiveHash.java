/*
 * Hashes a string as String.hashCode would after upper-casing each char.
 */
package app.core;

public final class CaseInsensitiveHash
{
	private static char toUpperAscii(char value) {
		if (value <= 0x7f)
			return (value >= 'a' && value <= 'z') ? (char)(value ^ 0x20) : value;
		return Character.toUpperCase(value);
	}

	public static int hashIgnoreCase(String value)
	{
		var result = 0;
		
		for (var i = 0; i < value.length(); ++i) {
			result = 31 * result +  toUpperAscii(value.charAt(i));
		}

		return result;
	}
}
