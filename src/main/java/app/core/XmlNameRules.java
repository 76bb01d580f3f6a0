/*
 * Holds XML name character checks: instance methods test one char against ASCII ranges and hand
 * anything above 'z' to XmlChars, using XML 1.1 rules when xml11 is set. Static methods do the
 * same with the version and colon handling passed in, and indexOfInvalidName scans a whole string,
 * returning the first bad index or -1. It also holds scanner position state that copyFrom takes
 * from another instance.
 */
package app.core;

/**
 * Shared character checks for XML names.
 */
public class XmlNameRules
{
	/**
	 * NAME_START_FLAGS has 256 entries set to 1, 0 or -1 and NAME_CHAR_FLAGS has 128 entries set
	 * to 1 or 0, both filled once in the static block below.
	 */
	private static final byte[] NAME_START_FLAGS = new byte[256];
	private static final byte[] NAME_CHAR_FLAGS = new byte[128];

	static {
		NAME_START_FLAGS[95] = 1;
		int c;
		for(c = 0; c <= 25; ++c) {
			NAME_START_FLAGS[c + 65] = 1;
			NAME_START_FLAGS[c + 97] = 1;
		}

		for(c = 192; c < NAME_START_FLAGS.length; ++c) {
			NAME_START_FLAGS[c] = 1;
		}

		NAME_START_FLAGS[215] = 0;
		NAME_START_FLAGS[247] = 0;
		NAME_START_FLAGS[45] = NAME_START_FLAGS[46] = NAME_START_FLAGS[183] = -1;

		for(c = 48; c <= 57; ++c) {
			NAME_START_FLAGS[c] = -1;
		}

		for(c = 0; c <= 25; ++c) {
			NAME_CHAR_FLAGS[c + 65] = 1;
			NAME_CHAR_FLAGS[c + 97] = 1;
		}

		for(c = 48; c <= 57; ++c) {
			NAME_CHAR_FLAGS[c] = 1;
		}

		NAME_CHAR_FLAGS[10] = 1;
		NAME_CHAR_FLAGS[13] = 1;
		NAME_CHAR_FLAGS[32] = 1;
		NAME_CHAR_FLAGS[45] = 1;
		NAME_CHAR_FLAGS[39] = 1;
		NAME_CHAR_FLAGS[40] = 1;
		NAME_CHAR_FLAGS[41] = 1;
		NAME_CHAR_FLAGS[43] = 1;
		NAME_CHAR_FLAGS[44] = 1;
		NAME_CHAR_FLAGS[46] = 1;
		NAME_CHAR_FLAGS[47] = 1;
		NAME_CHAR_FLAGS[58] = 1;
		NAME_CHAR_FLAGS[61] = 1;
		NAME_CHAR_FLAGS[63] = 1;
		NAME_CHAR_FLAGS[59] = 1;
		NAME_CHAR_FLAGS[33] = 1;
		NAME_CHAR_FLAGS[42] = 1;
		NAME_CHAR_FLAGS[35] = 1;
		NAME_CHAR_FLAGS[64] = 1;
		NAME_CHAR_FLAGS[36] = 1;
		NAME_CHAR_FLAGS[95] = 1;
		NAME_CHAR_FLAGS[37] = 1;
	}

	protected char[] buffer;
	protected boolean xml11 = false;
	protected int position = 0;
	protected int length = 0;
	protected long hash = 0L;
	protected int level = 1;
	protected int mark = 0;

	protected final boolean isNameChar(char c) {
		// ASCII is handled inline: letters pass, below 'A' only digits, '.' and '-' pass, and
		// between 'Z' and 'a' only '_'.
		if (c <= 'z') {
			if (c >= 'a') return true;
			else if (c <= 'Z') {
				if (c >= 'A') return true;
				return c >= '0' && c <= '9' || c == '.' || c == '-';
			} else return c == '_';
		}
		if(xml11) return XmlChars.isXml11NameChar(c);
		return XmlChars.isXml10NameChar(c);
	}

	protected final boolean isNameStartChar(char ch) {
		if (ch <= 'z') {
			if (ch >= 'a') return true;
			// Anything below 'A', including digits and ':', cannot start a name here.
			if (ch < 'A') return false;
			return ch <= 'Z' || ch == '_';
		}
		if(xml11) return XmlChars.isXml11NameStartChar(ch);
		return XmlChars.isXml10NameStartChar(ch);
	}

	/** Find the first char that is invalid in this name, if any */
	public static final int indexOfInvalidNameTail(String name, boolean allowNsDeclaration, boolean checkNsMapping) {
		int len = name.length();
		// Scanning starts at index 1, so the first char is never checked; a one-char name returns
		// -1.
		int i = 1;
		for (; i < len; ++i) {
			char c = name.charAt(i);
			if (c <= 'z') {
				if (c >= 'a') continue;
				if (c <= 'Z') {
					if (c >= 'A') continue;
					// A colon passes only when allowNsDeclaration is false, since the test breaks
					// on ':' when it is true.
					if( (c < '0' || c > '9')
							&& c != '.' && c != '-' && (c != ':' || allowNsDeclaration) ) {
						break;
					}
					continue;
				}
				if (c == '_') continue;
				break;
			}
			// Above 'z', checkNsMapping picks the XML 1.1 check instead of XML 1.0.
			if (checkNsMapping) { // xml 1.1?
				if (XmlChars.isXml11NameChar(c)) continue;
			} else {
				if (XmlChars.isXml10NameChar(c)) continue;
			}
			break;
		}

		return (i == len) ? -1 : i;
	}

	/** Find the first char that is invalid in this name, if any */
	public static final int indexOfInvalidName(String name, boolean allowNsDeclaration, boolean checkNsMapping) {
		int len = name.length();
		// An empty name reports -1, the same as a valid one.
		if (len <= 0) return -1;

		// first char: name start rules
		char first = name.charAt(0);
		if (first <= 'z') {
			if (first < 'a') {
				if (first < 'A') {
					// A leading ':' is accepted only when allowNsDeclaration is false; any other
					// char below 'A' fails at index 0.
					if (first != ':' || allowNsDeclaration) {
						return 0;
					}
				} else if (first > 'Z' && first != '_') {
					return 0;
				}
			}
		} else if (checkNsMapping) { // xml 1.1?
			if (!XmlChars.isXml11NameStartChar(first)) return 0;
		} else { // no, xml 1.0
			if (!XmlChars.isXml10NameStartChar(first)) return 0;
		}

		// remaining chars: name char rules
		for (int i = 1; i < len; ++i) {
			char c = name.charAt(i);
			if (c <= 'z') {
				if (c >= 'a') continue;
				if (c <= 'Z') {
					if (c >= 'A') continue;
					if( (c < '0' || c > '9')
							&& c != '.' && c != '-' && (c != ':' || allowNsDeclaration) ) {
						return i;
					}
					continue;
				}
				if (c == '_') continue;
				return i;
			}
			if (checkNsMapping) {
				if (XmlChars.isXml11NameChar(c)) continue;
			} else {
				if (XmlChars.isXml10NameChar(c)) continue;
			}
			return i;
		}
		return -1;
	}

	protected XmlNameRules() { }

	public final void copyFrom(XmlNameRules other) {
		// The buffer array itself is shared by reference, and xml11 is left unchanged.
		buffer = other.buffer;
		position = other.position;
		length = other.length;
		hash = other.hash;
		level = other.level;
		mark = other.mark;
	}

	public static final boolean isWhitespace(char c) {
		// Every char up to the space, control chars included, counts as whitespace, e.g. tab (9)
		// and NUL (0).
		return c <= ' ';
	}

	public static String describeChar(char c) {
		StringBuilder sb;
		// Results look like "(CTRL-CHAR, code 10)" for a line feed and "'A' (code 65)" for A, and
		// add a lowercase hex code above 255, e.g. "(code 8364 / 0x20ac)".
		if (Character.isISOControl(c)) {
			sb = new StringBuilder("(CTRL-CHAR, code ");
			sb.append((int) c);
		} else if (c > (char) 255) {
			sb = new StringBuilder("'");
			sb.append(c);
			sb.append("' (code ");
			sb.append((int) c);
			sb.append(" / 0x");
			sb.append(Integer.toHexString(c));
		} else {
			sb = new StringBuilder("'");
			sb.append(c);
			sb.append("' (code ");
			sb.append((int) c);
		}
		sb.append(")");
		return sb.toString();
	}

	public static final boolean isXmlNameStartChar(char ch, boolean allowColon, boolean xml11) {
		if (ch <= 'z') {
			// Below 'A' only ':' can start a name, and only when allowColon is false.
			if (ch >= 'a') return true;
			else if (ch < 'A') return ch == ':' && !allowColon;
			return ch <= 'Z' || ch == '_';
		}
		if (xml11) return XmlChars.isXml11NameStartChar(ch);
		return XmlChars.isXml10NameStartChar(ch);
	}

	public static final boolean isXmlNameChar(char c, boolean allowColon, boolean xml11) {
		if (c <= 'z') {
			if (c >= 'a') return true;
			else if (c <= 'Z') {
				if (c >= 'A') return true;
				// As for the start char, ':' passes here only when allowColon is false.
				return c >= '0' && c <= '9' || c == '.' || c == '-' || c == ':' && !allowColon;
			} else return c == '_';
		}

		if (xml11) return XmlChars.isXml11NameChar(c);
		return XmlChars.isXml10NameChar(c);
	}
}
