package app.font.cff;

import java.util.regex.Pattern;

/**
 * Regular expression helpers that take option flags as bits: 1 ignores case, 2 makes ^ and $
 * match at line ends, 16 lets . match a newline, 32 ignores white space in the pattern. Other
 * bits (such as 64, right to left) do not change whether a match exists and are ignored.
 */
public class RegexUtil {

	public static boolean containsMatch(String text, String regex, int options) {
		int flags = 0;
		if ((options & 1) != 0) {
			flags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
		}
		if ((options & 2) != 0) {
			flags |= Pattern.MULTILINE;
		}
		if ((options & 16) != 0) {
			flags |= Pattern.DOTALL;
		}
		if ((options & 32) != 0) {
			flags |= Pattern.COMMENTS;
		}
		return Pattern.compile(regex, flags).matcher(text).find();
	}
}
