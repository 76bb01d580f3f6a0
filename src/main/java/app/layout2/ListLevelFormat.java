/*
 * Copies list-level settings from a ListLevelSource. Separators and header text are cut to 15
 * characters or defaulted when null, the level count is clamped to 0–4, and the letter range
 * shrinks to two uppercase end characters. After marking the source read and resetting its cursor,
 * it parses the format descriptor into either a literal string or a pattern with one {0} slot,
 * which formatPattern fills with a letter.
 */
package app.layout2;

import app.core.CharUtils;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class ListLevelFormat {
	private String name;
	private int levelCount;
	private String headerText;
	private String midSeparator;
	private int alignment;
	private String rangeSeparator;
	private String trailingSeparator;
	private String leadingSeparator;
	private String letterRange;
	private boolean flagEnabled;
	private String descriptor;
	private String literalFormat;
	private String pattern;

	ListLevelFormat(ListLevelSource source) {
		name = source.getName();
		levelCount = readLevelCount(source);
		headerText = truncateOrDefault(source.getHeaderText(), "-");
		midSeparator = truncateOrDefault(source.getMidSeparator(), ", ");
		alignment = ShapeTextHelper.indexOfChar(source.getAlignment());
		rangeSeparator = truncateOrDefault(source.getRangeSeparator(), "\u2013");
		trailingSeparator = truncateOrDefault(source.getTrailingSeparator(), ". ");
		leadingSeparator = truncateOrDefault(source.getLeadingSeparator(), ", ");
		letterRange = buildLetterRange(source.getLetterRange());
		flagEnabled = source.isFlagEnabled();
		descriptor = source.getDescriptor();

		source.markRead();
		source.resetCursor();
		
		String format = source.getFormatDescriptor();
		parseFormat(format);
	}
	
	private void parseFormat(String format) {
		// A null or empty format leaves literalFormat and pattern null, so hasPattern is false and
		// formatPattern returns null.
		if (!StringUtils3.isNotEmpty(format)) {
			return;
		}
		
		boolean placeHolderSet = false;
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			
			switch (c) {
			case 'A':
			case 'a':
				// Only the first A or a becomes the {0} slot; later ones fall through to be
				// appended as plain letters.
				if (!placeHolderSet) {
					placeHolderSet = true;
					StringBuilders.appendIfNotNull(builder, "{0}");
					continue;
				} 
				break;
				
			case '{':
				// Braces are doubled, so "{A}" becomes "{{{0}}}".
				StringBuilders.appendIfNotNull(builder, "{{");
				continue;
				
			case '}':
				StringBuilders.appendIfNotNull(builder, "}}");
				continue;
			
			default:				
				// Any other letter before the slot turns the whole format into
				// ControlChars.charSpace and stops, as with "xA". After the slot, letters are
				// kept, so "A-b" becomes pattern "{0}-b".
				if (!placeHolderSet && Character.isLetter(c)) {
					literalFormat = ControlChars.charSpace;
					return;
				}
			}
			
			builder.append(c);
		}
		
		if (placeHolderSet) {
			pattern = builder.toString();
		} else {
			// A format without letters, such as "1.", is kept verbatim as the literal.
			literalFormat = format;
		}
	}

	private static String buildLetterRange(String letterRange2) {
		if (letterRange2 == null) {
			return null;
		}

		letterRange2 = StringUtils2.trim(letterRange2);

		// After trimming, fewer than two characters give "", which differs from the null returned
		// when the source had no range.
		if (letterRange2.length() < 2) {
			return "";
		}

		// Only the first and last characters count: " a-z " gives "AZ", while "z-a" gives ""
		// because Z sorts after A.
		char fromChar = CharUtils.toUpper(letterRange2.charAt(0));
		char toChar = CharUtils.toUpper(letterRange2.charAt(letterRange2.length() - 1));

		if (fromChar > toChar) {
			return "";
		}

		return new String(new char[] { fromChar, toChar });
	}

	private static int readLevelCount(ListLevelSource source) {
		// A missing count reads as 0; the clamp then maps 7 to 4 and −2 to 0.
		int count = !source.hasLevelCount() ? 0 : source.getLevelCount();
		count = Math.max(0, count);

		count = Math.min(4, count);
		return count;
	}

	private static String truncateOrDefault(String text, String defaultValue) {
		if (text == null) {
			return defaultValue;
		}

		if (text.length() > 15) {
			return text.substring(0, 15);
		}

		return text;
	}

	final String getName() {
		return name;
	}

	final String getTrailingSeparator() {
		return trailingSeparator;
	}

	final String getHeaderText() {
		return headerText;
	}

	final String getLeadingSeparator() {
		return leadingSeparator;
	}

	final String getMidSeparator() {
		return midSeparator;
	}

	final String getRangeSeparator() {
		return rangeSeparator;
	}

	final boolean isFlagEnabled() {
		return flagEnabled;
	}

	final String getDescriptor() {
		return descriptor;
	}

	final String getLetterRange() {
		return letterRange;
	}

	final boolean hasDescriptor() {
		return descriptor != null;
	}

	/**
	 * A literal takes precedence; otherwise the pattern is formatted with the letter as its single
	 * argument.
	 */
	final String formatPattern(char letter) {
		if (literalFormat != null) {
			return literalFormat;
		}
		
		if (pattern != null) {
			return StringUtils2.format(pattern, letter);
		}
		
		return null;
	}

	final boolean hasLetterRangeText() {
		return StringUtils3.isNotEmpty(letterRange);
	}

	final boolean hasLetterRange() {
		return letterRange != null;
	}

	final boolean hasLevels() {
		return levelCount > 0;
	}

	final int getLevelCount() {
		return levelCount;
	}

	final boolean hasName() {
		return name != null;
	}

	final boolean hasPattern() {
		return literalFormat != null || pattern != null;
	}

	final int getAlignment() {
		return alignment;
	}
}
