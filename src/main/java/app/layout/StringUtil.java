package app.layout;

import java.text.Collator;
import java.util.ArrayList;

/**
 * Null-safe string helpers. Comparisons are ordinal; split keeps empty parts, trailing ones
 * included; substring and remove take a start and a length.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * True for null and for the empty string.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * True for null, the empty string and a string of white space only.
     */
    public static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when s holds at least one character that is not white space.
     */
    public static boolean hasText(String s) {
        return !isBlank(s);
    }

    /**
     * True when both are null or both hold the same characters.
     */
    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * True when both are null or both hold the same text without regard to case, as names
     * (defined names, function names) compare.
     */
    public static boolean sameText(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Orders null before every string, and strings by their characters.
     */
    public static int compare(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }

    /**
     * Compares by the default culture's collation rules; with ignoreCase true, "a" and "A" compare
     * equal.
     */
    public static int compare(String a, String b, boolean ignoreCase) {
        return compare(a, b, !ignoreCase, CodecRegistry.getDefault());
    }

    /**
     * Compares by the collation rules of the culture's language; with caseSensitive false, "a"
     * and "A" compare equal.
     */
    public static int compare(String a, String b, boolean caseSensitive, CodecRegistry culture) {
        if (a == null || b == null) {
            return compare(a, b);
        }
        Collator collator = Collator.getInstance(culture.getLocale());
        collator.setStrength(caseSensitive ? Collator.TERTIARY : Collator.SECONDARY);
        return collator.compare(a, b);
    }

    /**
     * Replaces every occurrence of target in s; the text is taken as is, not as a pattern.
     */
    public static String replace(String s, String target, String replacement) {
        return s.replace(target, replacement);
    }

    /**
     * Splits at every separator. "a,,b," gives "a", "", "b" and "".
     */
    public static String[] split(String s, char separator) {
        return split(s, new char[] {separator});
    }

    /**
     * Splits at every one of the separators, keeping empty parts.
     */
    public static String[] split(String s, char[] separators) {
        ArrayList<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            if (indexOf(separators, s.charAt(i)) >= 0) {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(s.substring(start));
        return parts.toArray(new String[0]);
    }

    private static int indexOf(char[] chars, char c) {
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == c) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Drops white space from both ends.
     */
    public static String trim(String s) {
        int start = 0;
        int end = s.length();
        while (start < end && Character.isWhitespace(s.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(s.charAt(end - 1))) {
            end--;
        }
        return s.substring(start, end);
    }

    /**
     * Drops every c from both ends: trim("''a''", '\'') gives "a".
     */
    public static String trim(String s, char c) {
        int start = 0;
        int end = s.length();
        while (start < end && s.charAt(start) == c) {
            start++;
        }
        while (end > start && s.charAt(end - 1) == c) {
            end--;
        }
        return s.substring(start, end);
    }

    /**
     * Drops every c from the end: trimEnd("a..", '.') gives "a".
     */
    public static String trimEnd(String s, char c) {
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == c) {
            end--;
        }
        return s.substring(0, end);
    }

    /**
     * Drops white space from the start.
     */
    public static String trimStart(String s) {
        int start = 0;
        while (start < s.length() && Character.isWhitespace(s.charAt(start))) {
            start++;
        }
        return s.substring(start);
    }

    /**
     * Drops white space from the end.
     */
    public static String trimTrailing(String s) {
        int end = s.length();
        while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) {
            end--;
        }
        return s.substring(0, end);
    }

    /**
     * The length characters from start.
     */
    public static String substring(String s, int start, int length) {
        return s.substring(start, start + length);
    }

    /**
     * s without the count characters from start: remove("#abc", 0, 1) gives "abc".
     */
    public static String remove(String s, int start, int count) {
        return s.substring(0, start) + s.substring(start + count);
    }

    /**
     * s with text put in before the character at index.
     */
    public static String insert(String s, int index, String text) {
        return s.substring(0, index) + text + s.substring(index);
    }
}
