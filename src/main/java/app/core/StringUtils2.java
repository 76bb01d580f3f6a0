/*
 * Static string helpers for trimming, searching, comparing, splitting, padding and case
 * conversion. An int comparisonMode picks one of SequenceConstants.ONE to SIX. In search and
 * equality methods TWO, FOUR and SIX lower-case both strings and the rest match exactly. In
 * comparison methods ONE and TWO use Collation's default comparers, THREE and FOUR the collated
 * ones and FIVE and SIX String.compareTo, with odd modes case-sensitive. Unknown modes act as ONE.
 * Splitting first records separator positions with findSeparators or findSeparatorStrings, then
 * cuts with buildSplit, which keeps empty pieces, or splitWithLimit, which drops them when
 * removeBehavior equals FieldFlags.VALUE_TWO.
 */
package app.core;

import java.text.MessageFormat;

public class StringUtils2
{
    public static String EMPTY = "";
    
    /**
     * Strips every leading and trailing character found in chars and leaves inner ones. For
     * "--a-b--" with '-', j stops at 2 and length drops to 5, giving "a-b". When nothing is
     * removed the same instance is returned.
     */
    public static String stripChars(final String s, final char... chars) {
        int j;
        int length;
        for (j = 0, length = s.length(); j < length && containsChar(chars, s.charAt(j)); ++j) {}
        // The j < length bound stops the backward scan where the forward one ended, so a string
        // made only of stripped characters yields "".
        while (j < length && containsChar(chars, s.charAt(length - 1))) {
            --length;
        }
        return (j > 0 || length < s.length()) ? s.substring(j, length) : s;
    }
    
    public static int lastIndexOfMode(final String str, final String searchStr, final int comparisonMode) {
        switch (comparisonMode) {
            case SequenceConstants.ONE:
            case SequenceConstants.THREE:
            case SequenceConstants.FIVE:
                return str.lastIndexOf(searchStr);
            case SequenceConstants.TWO:
            case SequenceConstants.FOUR:
            case SequenceConstants.SIX:
                // The index is taken in the lower-cased copy of str, which lines up with str
                // position for position only while lower-casing keeps the length.
                return str.toLowerCase().lastIndexOf(searchStr.toLowerCase());
            default:
                return str.lastIndexOf(searchStr);
        }
    }
    
    /**
     * startIndex goes straight to String.indexOf, so a negative value searches from 0, and a value
     * past the end finds no non-empty searchStr.
     */
    public static int indexOfFromMode(final String str, final String searchStr, final int startIndex, final int comparisonMode) {
        switch (comparisonMode) {
            case SequenceConstants.ONE:
            case SequenceConstants.THREE:
            case SequenceConstants.FIVE:
                return str.indexOf(searchStr, startIndex);
            case SequenceConstants.TWO:
            case SequenceConstants.FOUR:
            case SequenceConstants.SIX:
                return str.toLowerCase().indexOf(searchStr.toLowerCase(), startIndex);
            default:
                return str.indexOf(searchStr, startIndex);
        }
    }
    
    /**
     * Only a startIndex past the end is checked here. startIndex equal to the length appends, so
     * insertAt("ab", 2, "c") gives "abc". A negative one reaches StringBuilder.insert, which
     * throws StringIndexOutOfBoundsException.
     */
    public static String insertAt(final String str, final int startIndex, final String newValue) {
        if (startIndex > str.length()) {
            throw new IndexOutOfBoundsException(MessageFormat.format("String length = {0}, but startIndex = {1}", str.length(), startIndex));
        }
        return new StringBuilder(str).insert(startIndex, newValue).toString();
    }
    
    /**
     * i walks back from the length while the character before it is in chars. For "ab;;" with ';',
     * i stops at 2 and "ab" is returned. Nothing removed returns str itself.
     */
    public static String stripTrailingChars(final String str, final char... chars) {
        int i;
        for (i = str.length(); i > 0 && containsChar(chars, str.charAt(i - 1)); --i) {}
        return (i < str.length()) ? str.substring(0, i) : str;
    }
    
    /**
     * Each string is cut to at most length characters from its own index, or fewer if fewer
     * remain, and the two pieces are ordered by the collated comparer. Index 3 into "hello" with
     * length 4 takes "lo". Nulls sort first.
     */
    private static int compareRegionCollated(final String str1, int index1, final String str2, int index2, int length, final boolean ignoreCase) {
        if (str1 == str2) {
            return 0;
        }
        if (str1 == null) {
            return -1;
        }
        if (str2 == null) {
            return 1;
        }
        final int len1 = (str1.length() - index1 < length) ? (str1.length() - index1) : length;
        final int len2 = (str2.length() - index2 < length) ? (str2.length() - index2) : length;
        final String substr1 = str1.substring(index1, index1 + len1);
        final String substr2 = str2.substring(index2, index2 + len2);
        return compareCollated(substr1, substr2, ignoreCase);
    }
    
    // endIndex is added to the start index, so it acts as the length of the searched range
    private static int indexOfPattern(final String sourceString, final String searchString, int index, final int endIndex) {
        final int patternLength = searchString.length();
        // An empty source matches only an empty pattern, and then at 0.
        if (sourceString.length() == 0) {
            return (patternLength == 0) ? 0 : -1;
        }
        final char searchChar = searchString.charAt(0);
        // end is the last start position at which the whole pattern still fits inside [index,
        // index + endIndex). Index 1, endIndex 4 and a two-character pattern give end 3.
        final int end = endIndex - patternLength + index;
        for (; index <= end; ++index) {
            if (sourceString.charAt(index) != searchChar) {
                // Skips ahead to the next occurrence of the pattern's first character. If none is
                // left, index passes end and the match test below is skipped.
                while (++index <= end && sourceString.charAt(index) != searchChar) {}
            }
            if (index <= end) {
                // j walks the source and k the pattern from their second characters, and reaching
                // end2 means all patternLength - 1 remaining characters matched. Searching
                // "abcabc" for "ca" from index 1 with endIndex 4: index 2 holds 'c', j moves from
                // 3 to 4, which equals end2, and 2 is returned.
                int j = index + 1;
                final int end2 = j + patternLength - 1;
                int k = 1;
                while (j < end2 && sourceString.charAt(j) == searchString.charAt(k)) {
                    ++j;
                    ++k;
                }
                if (j == end2) {
                    return index;
                }
            }
        }
        return -1;
    }
    
    /**
     * Removes the run of characters from chars at the start. "::a" with ':' stops i at 2 and gives
     * "a". An empty chars array strips nothing.
     */
    public static String stripLeadingChars(final String str, final char[] chars) {
        int i;
        for (i = 0; i < str.length() && containsChar(chars, str.charAt(i)); ++i) {}
        return (i > 0) ? str.substring(i) : str;
    }
    
    public static boolean endsWithMode(final String str, final String searchStr, final int comparisonMode) {
        switch (comparisonMode) {
            case SequenceConstants.ONE:
            case SequenceConstants.THREE:
            case SequenceConstants.FIVE:
                return str.endsWith(searchStr);
            case SequenceConstants.TWO:
            case SequenceConstants.FOUR:
            case SequenceConstants.SIX:
                return str.toLowerCase().endsWith(searchStr.toLowerCase());
            default:
                return str.endsWith(searchStr);
        }
    }
    
    /**
     * Compares up to length characters of str1 from offset1 with str2 from its first character, as
     * UTF-16 code units. The first difference returns c1 - c2. "xabc" at offset 1 against "abd"
     * with length 3 differs at 'c' against 'd' and returns -1.
     */
    public static int compareRegionChars(final String str1, final int offset1, final String str2, final int length) {
        if (str1 == str2) {
            return 0;
        }
        if (str1 == null) {
            return -1;
        }
        if (str2 == null) {
            return 1;
        }
        // j stays 0, so str2 is always read from index 0.
        int j = 0;
        int len1 = str1.length() - offset1;
        if (len1 > length) {
            len1 = length;
        }
        int len2 = str2.length() - j;
        if (len2 > length) {
            len2 = length;
        }
        for (int count = Math.min(len1, len2), i = 0; i < count; ++i) {
            final char c1 = str1.charAt(i + offset1);
            final char c2 = str2.charAt(i + j);
            if (c1 != c2) {
                return c1 - c2;
            }
        }
        // When one region is a prefix of the other, the clamped lengths decide, so "ab" against
        // "abc" with a large length gives 2 - 3 = -1.
        return len1 - len2;
    }
    
    /**
     * Clamps the two regions as compareRegionCollated does, then orders them with compareOrdered,
     * that is compareTo or compareToIgnoreCase.
     */
    private static int compareRegionOrdered(final String str1, int index1, final String str2, int index2, int length, final boolean ignoreCase) {
        if (str1 == str2) {
            return 0;
        }
        if (str1 == null) {
            return -1;
        }
        if (str2 == null) {
            return 1;
        }
        final int len1 = (str1.length() - index1 < length) ? (str1.length() - index1) : length;
        final int len2 = (str2.length() - index2 < length) ? (str2.length() - index2) : length;
        final String substr1 = str1.substring(index1, index1 + len1);
        final String substr2 = str2.substring(index2, index2 + len2);
        return compareOrdered(substr1, substr2, ignoreCase);
    }
    
    /**
     * startPos is where the backward search begins, so a match may start at startPos or anywhere
     * before it.
     */
    public static int lastIndexOfFromMode(final String str, final String searchStr, final int startPos, final int comparisonMode) {
        switch (comparisonMode) {
            case SequenceConstants.ONE:
            case SequenceConstants.THREE:
            case SequenceConstants.FIVE:
                return str.lastIndexOf(searchStr, startPos);
            case SequenceConstants.TWO:
            case SequenceConstants.FOUR:
            case SequenceConstants.SIX:
                return str.toLowerCase().lastIndexOf(searchStr.toLowerCase(), startPos);
            default:
                return str.lastIndexOf(searchStr, startPos);
        }
    }
    
    /**
     * Scans from the last character backward and returns the highest index whose character is in
     * chars. Null or empty input on either side gives -1.
     */
    public static int lastIndexOfAny(final String str, final char[] chars) {
        if (str == null || str.length() <= 0 || chars == null || chars.length <= 0) {
            return -1;
        }
        for (int i = str.length() - 1; i >= 0; --i) {
            for (int j = 0; j < chars.length; ++j) {
                if (str.charAt(i) == chars[j]) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    /**
     * Null entries count as empty but still get their delimiters, so {"a", null, "b"} joined with
     * "," gives "a,,b". An empty array gives "".
     */
    public static String joinWith(final String delimiter, final String[] strings) {
        if (strings.length == 0) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (String s : strings) {
            if (isFirst) {
                isFirst = false;
            }
            else {
                sb.append(delimiter);
            }
            s = ((s == null) ? "" : s);
            sb.append(s);
        }
        return sb.toString();
    }
    
    /**
     * The same reference, including two nulls, is equal, and a single null is unequal in every
     * mode.
     */
    public static boolean equalsMode(final String str1, final String str2, final int comparisonMode) {
        if (str1 == str2) {
            return true;
        }
        if (str1 == null || str2 == null) {
            return false;
        }
        switch (comparisonMode) {
            case SequenceConstants.ONE:
            case SequenceConstants.THREE:
            case SequenceConstants.FIVE:
                return str1.equals(str2);
            case SequenceConstants.TWO:
            case SequenceConstants.FOUR:
            case SequenceConstants.SIX:
                return str1.toLowerCase().equals(str2.toLowerCase());
            default:
                return str1.equals(str2);
        }
    }
    
    /**
     * With an empty chars array nothing matches, so the strip helpers return their input
     * unchanged. A null array throws NullPointerException at chars.length.
     */
    private static boolean containsChar(final char[] chars, final char c) {
        for (int i = 0; i < chars.length; ++i) {
            if (chars[i] == c) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Puts no limit on the number of pieces. removeBehavior equal to FieldFlags.VALUE_TWO drops
     * empty pieces, and any other value keeps them.
     */
    public static String[] splitByChars(final String str, final char[] chars, final int removeBehavior) {
        return splitInternal(str, chars, Integer.MAX_VALUE, removeBehavior);
    }
    
    private static String[] splitInternal(final String str, final char[] chars, int maxElements, final int removeBehavior) {
        assert maxElements >= 0;
        final boolean trimEnd = removeBehavior == FieldFlags.VALUE_TWO;
        // An empty string under VALUE_TWO gives no pieces. Under any other behaviour it comes back
        // as a single "" entry through the separatorCount == 0 case below.
        if (maxElements == 0 || (trimEnd && str.length() == 0)) {
            return new String[0];
        }
        // A string holds at most one separator per character, so an array as long as str can hold
        // every separator index.
        final int[] separatorIndices = new int[str.length()];
        final int separatorCount = findSeparators(str, chars, separatorIndices);
        // No separator, or a limit of one, returns the whole string as the only piece, even under
        // VALUE_TWO.
        if (separatorCount == 0 || maxElements == 1) {
            return new String[] { str };
        }
        if (trimEnd) {
            return splitWithLimit(str, separatorIndices, null, separatorCount, maxElements);
        }
        return buildSplit(str, separatorIndices, null, separatorCount, maxElements);
    }
    
    /**
     * Cuts str at the first limit - 1 separators, keeps empty pieces, and puts everything after
     * the last cut, later separators included, in the final entry. A null separatorLengths means
     * every separator is one character long. "a,,b" cut at 1 and 2 gives "a", "" and "b", and with
     * limit 2 it gives "a" and ",b".
     */
    private static String[] buildSplit(final String str, final int[] separatorIndices, final int[] separatorLengths, final int separatorCount, final int limit) {
        assert limit >= 2;
        int actualCount = (separatorCount < limit - 1) ? separatorCount : (limit - 1);
        String[] result = new String[actualCount + 1];
        int arrayIndex = 0;
        int start = 0;
        for (int index = 0; index < actualCount && start < str.length(); ++index) {
            result[arrayIndex++] = str.substring(start, separatorIndices[index]);
            start = separatorIndices[index];
            start += ((separatorLengths == null) ? 1 : separatorLengths[index]);
        }
        if (start < str.length() && actualCount >= 0) {
            result[arrayIndex++] = str.substring(start);
        }
        else if (arrayIndex == actualCount) {
            result[arrayIndex++] = "";
        }
        return result;
    }
    
    private static String[] splitByStringSet(final String str, final String[] separators, final int removeBehavior) {
        final boolean trimEnd = removeBehavior == FieldFlags.VALUE_TWO;
        if (trimEnd && str.length() == 0) {
            return new String[0];
        }
        if (separators == null || separators.length == 0) {
            // Without separator strings the text goes to splitByCharsAll with null chars, which
            // splits on whitespace.
            return splitByCharsAll(str, null);
        }
        // Matches never overlap and each is at least one character long, so str.length() slots are
        // enough for both the index array and the length array.
        final int[] indices = new int[str.length()];
        final int[] lengths = new int[str.length()];
        final int separatorCount = findSeparatorStrings(str, separators, indices, lengths);
        if (separatorCount == 0) {
            return new String[] { str };
        }
        if (trimEnd) {
            return splitWithLimit(str, indices, lengths, separatorCount, Integer.MAX_VALUE);
        }
        return buildSplit(str, indices, lengths, separatorCount, Integer.MAX_VALUE);
    }
    
    /**
     * endIndex is the length of the searched range, not an end position. indexOfChar("abcabc",
     * 'c', 3, 3) scans indices 3 to 5 and returns 5.
     */
    public static int indexOfChar(final String sourceString, final char searchChar, final int startIndex, final int endIndex) {
        return indexOfPattern(sourceString, String.valueOf(searchChar), startIndex, endIndex);
    }
    
    /**
     * Compares str1 from offset1 with str2 from 0, both clamped to length2 characters, using the
     * comparer family that the mode selects.
     */
    public static int compareMode(final String str1, final int offset1, final String str2, final int length2, final int comparisonMode) {
        switch (comparisonMode) {
            case SequenceConstants.ONE: {
                return compareRegion(str1, offset1, str2, 0, length2, false);
            }
            case SequenceConstants.TWO: {
                return compareRegion(str1, offset1, str2, 0, length2, true);
            }
            case SequenceConstants.THREE: {
                return compareRegionCollated(str1, offset1, str2, 0, length2, false);
            }
            case SequenceConstants.FOUR: {
                return compareRegionCollated(str1, offset1, str2, 0, length2, true);
            }
            case SequenceConstants.FIVE: {
                return compareRegionOrdered(str1, offset1, str2, 0, length2, false);
            }
            case SequenceConstants.SIX: {
                return compareRegionOrdered(str1, offset1, str2, 0, length2, true);
            }
            default: {
                return compareRegion(str1, offset1, str2, 0, length2, false);
            }
        }
    }
    
    /**
     * Both regions are clamped to length characters from their offsets, as in
     * compareRegionCollated. The pieces are then ordered by compareWithCase, so the result follows
     * Collation's default comparers.
     */
    public static int compareRegion(final String str1, final int offset1, final String str2, final int offset2, int length, final boolean ignoreCase) {
        if (str1 == str2) {
            return 0;
        }
        if (str1 == null) {
            return -1;
        }
        if (str2 == null) {
            return 1;
        }
        final int len1 = (str1.length() - offset1 < length) ? (str1.length() - offset1) : length;
        final int len2 = (str2.length() - offset2 < length) ? (str2.length() - offset2) : length;
        final String substr1 = str1.substring(offset1, offset1 + len1);
        final String substr2 = str2.substring(offset2, offset2 + len2);
        return compareWithCase(substr1, substr2, ignoreCase);
    }
    
    /**
     * The case-folded modes lower-case both strings before indexOfPattern, so startIndex and
     * endIndex apply to the lower-cased copies.
     */
    public static int indexOfRangeMode(final String sourceString, final String searchString, final int startIndex, final int endIndex, final int comparisonMode) {
        switch (comparisonMode) {
            case SequenceConstants.ONE:
            case SequenceConstants.THREE:
            case SequenceConstants.FIVE: {
                return indexOfPattern(sourceString, searchString, startIndex, endIndex);
            }
            case SequenceConstants.TWO:
            case SequenceConstants.FOUR:
            case SequenceConstants.SIX: {
                return indexOfPattern(sourceString.toLowerCase(), searchString.toLowerCase(), startIndex, endIndex);
            }
            default: {
                return indexOfPattern(sourceString, searchString, startIndex, endIndex);
            }
        }
    }
    
    public static int indexOfAny(final String str, final char[] chars) {
        return indexOfAnyFrom(str, chars, 0);
    }
    
    /**
     * Passes length - startIndex as the count, so the scan runs from startIndex to the end of the
     * string.
     */
    public static int indexOfAnyFrom(final String sourceString, final char[] chars, final int startIndex) {
        return indexOfAnyRange(sourceString, chars, startIndex, sourceString.length() - startIndex);
    }
    
    /**
     * A null sorts before any string, and two different non-null strings go to
     * Collation.defaultComparer().
     */
    private static int compareDefault(final String str1, final String str2) {
        if (str1 == str2) {
            return 0;
        }
        if (str1 == null) {
            return -1;
        }
        if (str2 == null) {
            return 1;
        }
        return Collation.defaultComparer().compare(str1, str2);
    }
    
    /**
     * Returns the first index in [startIndex, startIndex + count) whose character is in chars. An
     * empty string, an empty chars array or a negative startIndex gives -1 without scanning. A
     * range past the end makes charAt throw.
     */
    public static int indexOfAnyRange(final String sourceString, final char[] chars, final int startIndex, final int count) {
        if (sourceString.length() > 0 && chars.length > 0 && startIndex >= 0) {
            for (int i = startIndex; i < startIndex + count; ++i) {
                final char currentChar = sourceString.charAt(i);
                for (int j = 0; j < chars.length; ++j) {
                    if (chars[j] == currentChar) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }
    
    /**
     * Two nulls are equal and one null is not; otherwise String.equals decides.
     */
    public static boolean equalsNullSafe(final String thisString, final String that) {
        if (thisString == that) {
            return true;
        }
        if (thisString == null || that == null) {
            return false;
        }
        return thisString.equals(that);
    }
    
    /**
     * Fills separatorIndices with the ascending positions of separator characters and returns how
     * many there are. The count check keeps every write inside the array.
     */
    private static int findSeparators(final String str, final char[] chars, final int[] separatorIndices) {
        int separatorCount;
        if (chars == null || chars.length == 0) {
            // no separators given: split on whitespace
            separatorCount = 0;
            for (int i = 0; i < str.length() && separatorCount < separatorIndices.length; ++i) {
                if (CharUtils.isWhitespace(str.charAt(i))) {
                    separatorIndices[separatorCount++] = i;
                }
            }
        }
        else {
            separatorCount = 0;
            for (int i = 0; i < str.length() && separatorCount < separatorIndices.length; ++i) {
                char cp = str.charAt(i);
                for (int j = 0; j < chars.length; ++j) {
                    if (cp == chars[j]) {
                        separatorIndices[separatorCount++] = i;
                        // The break records a position once, even when chars lists the same
                        // character twice.
                        break;
                    }
                }
            }
        }
        return separatorCount;
    }
    
    /**
     * A null formatString throws IllegalArgumentException. A null args array, as passed by
     * format(s, (Object[]) null), is replaced by one null argument. The builder starts at the
     * format length plus eight characters per argument.
     */
    public static String format(final String formatString, Object... args) {
        if (formatString == null) {
            throw new IllegalArgumentException("format");
        }
        if (args == null) {
            args = new Object[] { null };
        }
        final StringBuilder result = new StringBuilder(formatString.length() + args.length * 8);
        StringBuilders.appendFormatted(result, formatString, args);
        return result.toString();
    }
    
    /**
     * At each position the first non-empty separator in array order that matches is recorded with
     * its length, and i jumps past it, so matches never overlap. With {"ab", "a"}, a match of "ab"
     * at 1 in "xaby" keeps "a" from also being recorded there. The sepLength <= str.length() - i
     * test keeps the compared region inside str.
     */
    private static int findSeparatorStrings(final String str, final String[] separators, final int[] indices, final int[] lengths) {
        assert separators != null && separators.length > 0;
        int separatorCount = 0;
        for (int i = 0; i < str.length() && separatorCount < indices.length; ++i) {
            for (int j = 0; j < separators.length; ++j) {
                final String separator = separators[j];
                if (!isEmpty(separator)) {
                    final int sepLength = separator.length();
                    if (str.charAt(i) == separator.charAt(0) && sepLength <= str.length() - i) {
                        // A one-character separator has already matched through the charAt test,
                        // so the region comparison is skipped for it.
                        if (sepLength == 1 || compareRegion(str, i, separator, 0, sepLength, false) == 0) {
                            indices[separatorCount] = i;
                            lengths[separatorCount] = sepLength;
                            ++separatorCount;
                            // Together with the loop's ++i, this moves i to the first character
                            // after the separator.
                            i += sepLength - 1;
                            break;
                        }
                    }
                }
            }
        }
        return separatorCount;
    }
    
    /**
     * Null parts count as empty, and no parts at all give "".
     */
    public static String concat(final String... parts) {
        if (parts.length == 0) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        for (String s : parts) {
            s = ((s == null) ? "" : s);
            sb.append(s);
        }
        return sb.toString();
    }
    
    public static String replaceChar(final String str, final char oldChar, final char newChar) {
        return str.replace(oldChar, newChar);
    }
    
    /**
     * A null str becomes "", so appendChar(null, 'x') gives "x".
     */
    public static String appendChar(String str, final char c) {
        str = ((str == null) ? "" : str);
        return str + c;
    }
    
    /**
     * A culture whose locale prints as an empty string is upper-cased one char at a time with
     * Character.toUpperCase, which keeps the length, so ß stays ß. Any other locale goes to
     * String.toUpperCase with that locale, which can expand ß to SS.
     */
    public static String toUpperCaseLocale(final String str, CultureInfo currentCulture) {
        if ("".equals(currentCulture.getLocale().toString())) {
            return toUpperCaseSimple(str);
        }
        return str.toUpperCase(currentCulture.getLocale());
    }
    
    /**
     * repeat('-', 3) gives "---". With assertions off, a negative count passes the assert and new
     * char[count] throws NegativeArraySizeException.
     */
    public static String repeat(final char c, final int count) {
        assert count >= 0 : "count must be greater than zero, but count = " + count;
        if (count == 0) {
            return "";
        }
        final char[] chars = new char[count];
        for (int i = 0; i < count; ++i) {
            chars[i] = c;
        }
        return new String(chars);
    }
    
    /**
     * length becomes the end index that String.getChars expects, so length characters from
     * sourceBegin land at dst[dstBegin]. Bounds errors come from getChars.
     */
    public static void getCharsInto(final String str, final int sourceBegin, final char[] dst, final int dstBegin, final int length) {
        str.getChars(sourceBegin, length + sourceBegin, dst, dstBegin);
    }
    
    /**
     * Always returns separatorCount + 1 pieces and keeps empty ones. "a::b" on ':' gives "a", ""
     * and "b", and a leading or trailing separator gives an empty first or last piece.
     */
    public static String[] splitChar(final String str, final char separator) {
        final int[] indices = new int[str.length()];
        int separatorCount = 0;
        for (int i = 0; i < str.length(); ++i) {
            if (str.charAt(i) == separator) {
                indices[separatorCount++] = i;
            }
        }
        String[] result = new String[separatorCount + 1];
        if (separatorCount == 0) {
            result[0] = str;
            return result;
        }
        int i = 0;
        int start = 0;
        int pos = 0;
        // Each step cuts from start to the current separator and then moves start just past it.
        // The last piece runs from the final start to the end.
        for (; i < separatorCount; ++pos, start = indices[i++] + 1) {
            result[pos] = str.substring(start, indices[i]);
        }
        result[pos] = str.substring(start, str.length());
        return result;
    }
    
    // like buildSplit, but empty entries are skipped
    private static String[] splitWithLimit(final String str, final int[] separatorIndices, final int[] separatorLengths, final int separatorCount, final int maxElements) {
        assert maxElements >= 2;
        // There are at most separatorCount + 1 pieces and never more than maxElements, so this
        // sizes the array before empty pieces are dropped.
        final String[] splits = new String[(separatorCount < maxElements) ? (separatorCount + 1) : maxElements];
        int splitCount = 0;
        int arrayIndex;
        int start;
        int separatorStart;
        for (arrayIndex = 0, start = 0, separatorStart = 0; separatorStart < separatorCount; ++separatorStart) {
            final String splitString = str.substring(start, separatorIndices[separatorStart]);
            if (splitString.length() > 0) {
                splits[splitCount++] = splitString;
            }
            start = separatorIndices[separatorStart];
            start += ((separatorLengths == null) ? 1 : separatorLengths[separatorStart]);
            // Once maxElements - 1 non-empty pieces exist, separators directly after the last cut
            // are consumed and the loop ends. The rest of the string, later separators included,
            // becomes the final piece.
            if (splitCount == maxElements - 1) {
                while (separatorStart < separatorCount - 1 && start == separatorIndices[separatorStart + 1]) {
                    ++separatorStart;
                    start += ((separatorLengths == null) ? 1 : separatorLengths[separatorStart]);
                }
                break;
            }
        }
        assert splitCount < splits.length;
        // Splitting ",a,,b" at 0, 2 and 3 yields the pieces "", "a" and "", then the tail "b".
        // That leaves splitCount at 2, so the result is "a" and "b".
        if (start < str.length()) {
            splits[splitCount++] = str.substring(start);
        }
        if (splitCount == splits.length) {
            return splits;
        }
        // Dropped empty pieces leave unused slots, so the first splitCount entries are copied into
        // an exact-size array; arrayIndex is still 0 here.
        final String[] shrunkSplits = new String[splitCount];
        System.arraycopy(splits, arrayIndex, shrunkSplits, arrayIndex, splitCount);
        return shrunkSplits;
    }
    
    /**
     * ignoreCase picks Collation's collated ignore-case comparer instead of the plain collated
     * one. Nulls sort first.
     */
    private static int compareCollated(final String str1, final String str2, final boolean ignoreCase) {
        if (str1 == str2) {
            return 0;
        }
        if (str1 == null) {
            return -1;
        }
        if (str2 == null) {
            return 1;
        }
        return (ignoreCase ? Collation.collatedIgnoreCaseComparer() : Collation.collatedComparer()).compare(str1, str2);
    }
    
    /**
     * Splits on any of several separator strings with no limit on pieces, and removeBehavior works
     * as in splitByChars.
     */
    public static String[] splitByStrings(final String str, final String[] separators, final int removeBehavior) {
        return splitByStringSet(str, separators, removeBehavior);
    }
    
    /**
     * Does the same two-ended strip as stripChars for a single character, so "xxaxx" with 'x'
     * gives "a".
     */
    public static String stripRepeatedChar(final String str, final char c) {
        int j;
        int length;
        for (j = 0, length = str.length(); j < length && str.charAt(j) == c; ++j) {}
        while (j < length && str.charAt(length - 1) == c) {
            --length;
        }
        return (j > 0 || length < str.length()) ? str.substring(j, length) : str;
    }
    
    /**
     * Either null counts as empty, so two nulls give "".
     */
    public static String concatNullSafe(final String str1, final String str2) {
        return ((str1 == null) ? "" : str1) + ((str2 == null) ? "" : str2);
    }
    
    /**
     * Only the end is checked against the length, and the kept prefix and suffix are copied into a
     * new array. For "abcdef" with startIndex 1 and count 3, endIndex is 4 and the result is "a"
     * plus "ef", that is "aef".
     */
    public static String removeRange(final String str, final int startIndex, final int count) {
        final int origLength = str.length();
        final int endIndex = startIndex + count;
        if (endIndex > origLength) {
            throw new IndexOutOfBoundsException(MessageFormat.format("String length = {0}, but startIndex = {1} and count = {2}", str.length(), startIndex, count));
        }
        final int newStringLength = origLength - count;
        final char[] newString = new char[newStringLength];
        final char[] chars = str.toCharArray();
        System.arraycopy(chars, 0, newString, 0, startIndex);
        System.arraycopy(chars, endIndex, newString, startIndex, newStringLength - startIndex);
        return new String(newString);
    }
    
    /**
     * Uses plain String.compareTo ordering, code unit by code unit, not the Collation comparers.
     */
    public static int compareCaseSensitive(final String str1, final String str2) {
        return compareOrdered(str1, str2, false);
    }
    
    /**
     * An empty searchString is found at index 0, so contains returns true for it in every mode.
     */
    public static boolean contains(final String str, final String searchString, final int comparisonMode) {
        return indexOfMode(str, searchString, comparisonMode) >= 0;
    }
    
    /**
     * Prepends spaces up to length, so "42" padded to 5 gives "   42". A string that is already
     * long enough comes back as is.
     */
    private static String padLeftInternal(final String str, final int length) {
        if (str.length() >= length) {
            return str;
        }
        final StringBuilder newString = new StringBuilder(length);
        for (int i = str.length(); i < length; ++i) {
            newString.append(' ');
        }
        return newString.append(str).toString();
    }
    
    /**
     * A limit of 2 splits at the first separator only, so "k=v=w" on '=' gives "k" and "v=w".
     */
    public static String[] splitAtMost(final String str, final char[] separatorChars) {
        return splitInternal(str, separatorChars, 2, FieldFlags.VALUE_ONE);
    }
    
    public static String padLeft(final String str, final int paddedLength) {
        return padLeftInternal(str, paddedLength);
    }
    
    public static int indexOfMode(final String str, final String searchStr, final int comparisonMode) {
        switch (comparisonMode) {
            case SequenceConstants.ONE:
            case SequenceConstants.THREE:
            case SequenceConstants.FIVE:
                return str.indexOf(searchStr);
            case SequenceConstants.TWO:
            case SequenceConstants.FOUR:
            case SequenceConstants.SIX:
                return str.toLowerCase().indexOf(searchStr.toLowerCase());
            default:
                return str.indexOf(searchStr);
        }
    }
    
    /** As {@link #indexOfMode(String, String, int)}, searching from startIndex on. */
    public static int indexOfMode(final String str, final String searchStr, final int startIndex, final int comparisonMode) {
        switch (comparisonMode) {
            case SequenceConstants.TWO:
            case SequenceConstants.FOUR:
            case SequenceConstants.SIX:
                return str.toLowerCase().indexOf(searchStr.toLowerCase(), startIndex);
            default:
                return str.indexOf(searchStr, startIndex);
        }
    }

    /**
     * endIndex must lie in [0, length). A value equal to the length is rejected as well, so the
     * whole string is never returned. prefix("abc", 2) gives "ab".
     */
    public static String prefix(final String str, final int endIndex) {
        if (endIndex < 0 || endIndex >= str.length()) {
            throw new IndexOutOfBoundsException(MessageFormat.format("String length = {0}, but startIndex = {1}", str.length(), endIndex));
        }
        return str.substring(0, endIndex);
    }
    
    /**
     * compareToIgnoreCase folds case one character at a time, so no locale rules apply.
     */
    private static int compareOrdered(final String str1, final String str2, final boolean ignoreCase) {
        if (str1 == str2) {
            return 0;
        }
        if (str1 == null) {
            return -1;
        }
        if (str2 == null) {
            return 1;
        }
        if (ignoreCase) {
            return str1.compareToIgnoreCase(str2);
        }
        return str1.compareTo(str2);
    }
    
    /**
     * Removes the run of stripChar at the end, so "a//" with '/' gives "a".
     */
    public static String stripTrailingChar(final String str, final char stripChar) {
        int i;
        for (i = str.length(); i > 0 && str.charAt(i - 1) == stripChar; --i) {}
        return (i < str.length()) ? str.substring(0, i) : str;
    }
    
    /**
     * Puts no limit on the number of pieces and passes FieldFlags.VALUE_ONE as removeBehavior.
     * Null or empty chars split on whitespace.
     */
    public static String[] splitByCharsAll(final String str, final char[] chars) {
        return splitInternal(str, chars, Integer.MAX_VALUE, FieldFlags.VALUE_ONE);
    }
    
    public static String trim(final String str) {
        // No characters given means white space, as .NET's Trim() (this used to strip nothing).
        return stripWhiteSpace(str, true, true);
    }
    
    public static String trimTrailing(final String str) {
        return stripWhiteSpace(str, false, true);
    }
    
    public static String trimLeading(final String str) {
        return stripWhiteSpace(str, true, false);
    }

    /** .NET's Char.IsWhiteSpace: the Unicode space separators, tab to carriage return, U+0085. */
    private static boolean isWhiteSpace(final char c) {
        return Character.isSpaceChar(c) || (c >= '\t' && c <= '\r') || c == '\u0085';
    }

    /**
     * start moves forward and end moves back over isWhiteSpace characters as the two flags allow.
     * The end > start bound stops the trailing scan where the leading one ended, so an
     * all-white-space string gives "". The input instance comes back when nothing is removed.
     */
    private static String stripWhiteSpace(final String str, final boolean leading, final boolean trailing) {
        int start = 0;
        int end = str.length();
        while (leading && start < end && isWhiteSpace(str.charAt(start))) {
            start++;
        }
        while (trailing && end > start && isWhiteSpace(str.charAt(end - 1))) {
            end--;
        }
        return (start > 0 || end < str.length()) ? str.substring(start, end) : str;
    }
    
    /**
     * Maps each UTF-16 unit on its own with Character.toUpperCase, so the length never changes and
     * no locale is consulted.
     */
    private static String toUpperCaseSimple(final String str) {
        final StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            c = Character.toUpperCase(c);
            sb.append(c);
        }
        return sb.toString();
    }
    
    /**
     * Null passes through. Every character goes through CharUtils.toUpper, and a new string is
     * built even when nothing changes.
     */
    public static String toUpperAscii(final String str) {
        if (str == null) {
            return str;
        }
        final char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            chars[i] = CharUtils.toUpper(chars[i]);
        }
        return new String(chars);
    }
    
    /**
     * Null passes through. Every character goes through CharUtils.toLower, and the length is kept.
     */
    public static String toLowerAscii(final String str) {
        if (str == null) {
            return str;
        }
        final char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            chars[i] = CharUtils.toLower(chars[i]);
        }
        return new String(chars);
    }
    
    /** True when value is neither null nor "". */
    public static boolean isNotEmpty(final String value) {
        return value != null && !value.isEmpty();
    }
    
    /** True when value is null, "" or only white space. */
    public static boolean isBlank(final String value) {
        // String.trim removes only characters up to U+0020. A string of no-break spaces (U+00A0)
        // is therefore not blank here, although trim in this class strips it to "".
        return value == null || value.trim().isEmpty();
    }
    
    /** True when str starts with searchStr under one of the six comparison modes of SequenceConstants. */
    public static boolean startsWith(final String str, final String searchStr, final int comparisonMode) {
        switch (comparisonMode) {
            case SequenceConstants.TWO:
            case SequenceConstants.FOUR:
            case SequenceConstants.SIX:
                // regionMatches returns false when searchStr is longer than str, instead of
                // throwing.
                return str.regionMatches(true, 0, searchStr, 0, searchStr.length());
            default:
                return str.startsWith(searchStr);
        }
    }
    
    /** Same as {@link #endsWithMode(String, String, int)}. */
    public static boolean endsWith(final String str, final String searchStr, final int comparisonMode) {
        return endsWithMode(str, searchStr, comparisonMode);
    }
    
    /** Same as {@link #indexOfFromMode(String, String, int, int)}. */
    public static int indexOfFrom(final String str, final String searchStr, final int startIndex, final int comparisonMode) {
        return indexOfFromMode(str, searchStr, startIndex, comparisonMode);
    }
    
    /** Same as {@link #removeRange(String, int, int)}. */
    public static String remove(final String str, final int startIndex, final int count) {
        return removeRange(str, startIndex, count);
    }
    
    /** The string in lower case by the rules of the invariant culture. */
    public static String toLowerCase(final String str) {
        return str.toLowerCase(java.util.Locale.ROOT);
    }
    
    /** Writes a message, formatted as by {@link #format(String, Object...)}, to the debug log. */
    public static void printDebug(final String formatString, Object... args) {
        System.err.println(format(formatString, args));
    }
    
    public static boolean isEmpty(final String value) {
        return value == null || value.isEmpty();
    }

    /** Same as {@link #isEmpty(String)}: null or no characters. */
    public static boolean isNullOrEmpty(final String value) {
        return value == null || value.isEmpty();
    }
    
    /**
     * Works as the whole-string counterpart of compareMode, with the same mapping from mode to
     * comparer.
     */
    public static int compareWithMode(final String str1, final String str2, final int comparisonMode) {
        switch (comparisonMode) {
            case SequenceConstants.ONE: {
                return compareWithCase(str1, str2, false);
            }
            case SequenceConstants.TWO: {
                return compareWithCase(str1, str2, true);
            }
            case SequenceConstants.THREE: {
                return compareCollated(str1, str2, false);
            }
            case SequenceConstants.FOUR: {
                return compareCollated(str1, str2, true);
            }
            case SequenceConstants.FIVE: {
                return compareOrdered(str1, str2, false);
            }
            case SequenceConstants.SIX: {
                return compareOrdered(str1, str2, true);
            }
            default: {
                return compareWithCase(str1, str2, false);
            }
        }
    }
    
    /**
     * The case-sensitive path goes through compareDefault. The ignore-case path repeats the same
     * null handling before using Collation.defaultIgnoreCaseComparer().
     */
    public static int compareWithCase(final String string1, final String string2, final boolean ignoreCase) {
        if (!ignoreCase) {
            return compareDefault(string1, string2);
        }
        if (string1 == string2) {
            return 0;
        }
        if (string1 == null) {
            return -1;
        }
        if (string2 == null) {
            return 1;
        }
        return Collation.defaultIgnoreCaseComparer().compare(string1, string2);
    }
    
    /**
     * Removes the run of stripChar at the start, so "00a" with '0' gives "a". The same instance
     * comes back when nothing matches.
     */
    public static String stripLeadingChar(final String str, final char stripChar) {
        int i;
        for (i = 0; i < str.length() && str.charAt(i) == stripChar; ++i) {}
        return (i > 0) ? str.substring(i) : str;
    }
    
    static {
        // A static final field may be assigned in a static initializer placed before its
        // declaration. One empty array then serves every use of EMPTY_CHARS.
        EMPTY_CHARS = new char[0];
    }
    
    static final char[] EMPTY_CHARS;

    /** The text in Unicode normalization form C (composed). */
    public static String normalize(final String str) {
        return java.text.Normalizer.normalize(str, java.text.Normalizer.Form.NFC);
    }
}
