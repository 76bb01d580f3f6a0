/*
 * extractTokens runs parsePattern over each pattern set that CompareInfo supplies. parsePattern
 * skips field letters and sends quoted text to parseQuoted, which splits it into words for
 * addToken. addToken drops empty words and words found in replacements, and puts a prefix char on
 * separators and on a word quoted right after a long month field. It keeps each token once, in
 * first-seen order. The remaining static methods are separate helpers that turn arrays of pattern
 * strings into integer flags.
 */
package app.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects literal words and separators from a culture's date and time patterns. The token list
 * and flags are static and shared; each call to extractTokens starts from an empty list.
 */
final class DatePatternParser
{

    /**
     * Shared by every helper. extractTokens replaces it at the start of each run and holds the
     * class lock while filling it.
     */
    private static List<String> tokens = new ArrayList<String>(100);
    private static String yearCh = "\u5e74";
    private static String monthCh = "\u6708";
    private static String dayCh = "\u65e5";
    private static String yearKo = "\uB144";
    private static String monthKo = "\uC6D4";
    private static String dayKo = "\uC77C";
    private static String hourKo = "\uC2DC";
    private static String minuteKo = "\uBD84";
    private static String secondKo = "\uCD08";
    private static String hourJa = "\u6642";
    private static String hourZh = "\u65F6";
    private static String minuteCh = "\u5206";
    private static String secondCh = "\u79D2";
    /**
     * Holds DateFlags bits for which of y, M and d have appeared since the last reset.
     * parsePattern clears it at the start of each pattern.
     */
    private static int flags = DateFlags.NONE;

    private static String EMPTY = "";
    /**
     * Only the keys matter: addToken drops any word equal to a key, whatever its value.
     */
    private static Map<String, String> replacements = new HashMap<String, String>();

    static
    {
        Map<String, String> localMap = new HashMap<String, String>();
        localMap.put("/", EMPTY);
        localMap.put("-", EMPTY);
        localMap.put(".", EMPTY);
        localMap.put(yearCh, EMPTY);
        localMap.put(monthCh, EMPTY);
        localMap.put(dayCh, EMPTY);
        localMap.put(yearKo, EMPTY);
        localMap.put(monthKo, EMPTY);
        localMap.put(dayKo, EMPTY);
        localMap.put(hourKo, EMPTY);
        localMap.put(minuteKo, EMPTY);
        localMap.put(secondKo, EMPTY);
        localMap.put(hourJa, EMPTY);
        localMap.put(hourZh, EMPTY);
        localMap.put(minuteCh, EMPTY);
        localMap.put(secondCh, EMPTY);
        replacements = localMap;
    }

    /**
     * context is "MMMM" only for the first word quoted directly after a month run of four or more
     * letters. Such a word gets a prefix and skips the trailing-dot step. With null context,
     * "abc." adds "abc." and then "abc", each only if not yet present.
     */
    private static void addToken(String context, String word)
    {
        if (word.length() <= 0)
        {
            return;
        }

        // A lone dot becomes a separator token rather than a word.
        if (".".equals(word))
        {
            addSeparator(".");
        }
        else
        {

            String replacement = replacements.get(word);

            //Ignore tokens which has replacements.
            if (replacement == null)
            {
                if (tokens == null)
                {
                    tokens = new ArrayList<String>();
                }

                if ("MMMM".equals(context))
                {
                    word = "\uE000" + word;
                    if (!tokens.contains(word))
                    {
                        tokens.add(word);
                    }
                    return;
                }

                if (!tokens.contains(word))
                {
                    tokens.add(word);
                }

                if (word.charAt(word.length() - 1) == '.')
                {
                    String withoutDot = word.substring(0, word.length() - 1);
                    if (!tokens.contains(withoutDot))
                    {
                        tokens.add(withoutDot);
                    }
                }
            }
        }
    }

    /**
     * Only the first token that starts with a digit is judged. "22" (all digits) gives false, and
     * so do digits followed by exactly one char equal to monthCh or monthKo. "22x" or "22ab" gives
     * true, and having no digit-led token gives false.
     */
    private static boolean hasDigitDate(String[] tokens)
    {
        for (int i = 0; i < tokens.length; i++)
        {
            if (tokens[i].length() > 0 && ((tokens[i]).charAt(0) >= '0') && ((tokens[i]).charAt(0) <= '9'))
            {
                //Check date in format like 22月,22日
                char ch;
                int index = 1;
                while (index < tokens[i].length() && ((tokens[i]).charAt(index) >= '0') && ((tokens[i]).charAt(index) <= '9'))
                {
                    index++;
                }
                if (index == tokens[i].length())
                {
                    return false;
                }
                else if (index == tokens[i].length() - 1)
                {
                    ch = (tokens[i]).charAt(index);
                    if (ch == '\u6708' || ch == '\uC6D4')
                    {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true at the first whitespace char per CharUtils.isWhitespace in any token. Empty
     * arrays give false.
     */
    private static boolean containsSpecialChar(String[] tokens)
    {
        for (int i = 0; i < tokens.length; i++)
        {
            for (int j = 0; j < tokens[i].length(); j++)
            {
                if (CharUtils.isWhitespace((tokens[i]).charAt(j)))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the exact string "he-IL" gives 10; null or any other string gives 0.
     */
    static int getCalendarOffset(String culture)
    {
        if (!"he-IL".equals(culture))
        {
            return 0;
        }
        else
        {
            return 10;
        }
    }

    /**
     * The leading prefix char lets a separator be told apart from a plain word with the same text.
     */
    private static void addSeparator(String s)
    {
        if (tokens == null)
        {
            tokens = new ArrayList<String>();
        }

        s = "\uE001" + s;
        if (!tokens.contains(s))
        {
            tokens.add(s);
        }
    }

    /**
     * Field letters are skipped, not stored. A '.' gives a separator only once y, M and d have all
     * been seen. In "dd.MM.yyyy." the first two dots are skipped, and only the last is added,
     * after which the flags clear. While all three are set, any non-whitespace char that no case
     * handles also clears them.
     */
    private static void parsePattern(String pattern)
    {
        flags = DateFlags.NONE;

        int i = 0;
        while (i < pattern.length())
        {
            char ch = pattern.charAt(i);

            int[] nums = new int[1]; // Array to pass info back from scanRun

            switch (ch)
            {
                case 'y': // Year
                    i = scanRun(pattern, 'y', i, nums);
                    flags |= DateFlags.YEAR;
                    continue;

                case 'M': // Month "M", "MM", "MMM" or "MMMM"
                    i = scanRun(pattern, 'M', i, nums);
                    // A quote right after four or more M's starts a quoted part that is parsed
                    // with the "MMMM" context.
                    if (nums[0] >= 4)
                    {
                        if (i < pattern.length() && pattern.charAt(i) == '\'')
                        {
                            i++;
                            i = parseQuoted(pattern, i, "MMMM");
                        }
                    }
                    flags |= DateFlags.MONTH;
                    continue;

                case 'd': // Day "d", "dd"
                    i = scanRun(pattern, 'd', i, nums);
                    // A run of three or more d's does not set DAY.
                    if (nums[0] > 2)
                    {
                        continue;
                    }
                    flags |= DateFlags.DAY;
                    continue;

                // A backslash escapes the next char, so both chars are skipped.
                case '\\':
                    i += 2;
                    continue;

                case '\'':
                    ++i;
                    i = parseQuoted(pattern, i, null);
                    continue;

                case '.':
                    if (flags == DateFlags.DATE)
                    {
                        addSeparator(".");
                        flags = DateFlags.NONE;
                    }
                    i++;
                    continue;
            }

            if (flags == DateFlags.DATE && !CharUtils.isWhitespace(ch))
            {
                flags = DateFlags.NONE;
            }
            i++;
        }

    }

    /**
     * Starts at the char after the opening quote. Returns the index after the closing quote, or
     * the pattern length if there is none, in which case the last word never reaches addToken.
     */
    private static int parseQuoted(String pattern, int i, String parsingQuoted)
    {
        int start = i;
        i = skipToToken(pattern, i);
        // If any char was skipped before the first word, the "MMMM" context is dropped.
        if (i != start && parsingQuoted != null)
        {
            parsingQuoted = null;
        }

        StringBuilder stringBuilder = new StringBuilder();
        char ch;
        while (i < pattern.length())
        {
            ch = pattern.charAt(i);
            if (ch == '\'')
            {
                // If skipToToken stopped on a quote, this runs at once with an empty word, which
                // addToken ignores.
                addToken(parsingQuoted, stringBuilder.toString());
                i++;
                break;
            }
            else if (ch == '\\')
            {
                // An escaped char is taken literally, even a quote or whitespace.
                i++;
                if (i < pattern.length())
                {
                    ch = pattern.charAt(i);
                    stringBuilder.append(ch);
                    i++;
                }
                continue;
            }
            else if (CharUtils.isWhitespace(ch))
            {
                // Whitespace ends a word. Only the first word can carry the context, so the
                // context is cleared here.
                addToken(parsingQuoted, stringBuilder.toString());
                if (parsingQuoted != null)
                {
                    parsingQuoted = null;
                }
                stringBuilder.delete(0, stringBuilder.length());
            }
            else
            {
                stringBuilder.append(ch);
            }
            i++;
        }
        return i;
    }

    /**
     * Sets bit 32 if any of the four arrays passes hasDigitDate, and bit 4 if any contains
     * whitespace. For example, if only stringArray2 holds "1 2": hasDigitDate stops at the space,
     * which is neither the end nor the last char, so it returns true. The space also sets 4,
     * giving 36.
     */
    static int computeFlags(String[] stringArray1, String[] stringArray2, String[] stringArray3, String[] stringArray4)
    {
        int returnValue = 0;

        if (hasDigitDate(stringArray1) || hasDigitDate(stringArray2) || hasDigitDate(stringArray3) || hasDigitDate(stringArray4))
        {
            returnValue |= 32;
        }

        if (containsSpecialChar(stringArray1) || containsSpecialChar(stringArray2) || containsSpecialChar(stringArray3) || containsSpecialChar(stringArray4))
        {
            returnValue |= 4;
        }

        return returnValue;
    }

    /**
     * Compares elements with equals; arrays of different length are unequal.
     */
    private static boolean sameArrays(String[] stringArray1, String[] stringArray2)
    {
        if (stringArray1.length != stringArray2.length)
        {
            return false;
        }

        for (int i = 0; i < stringArray1.length; i++)
        {
            if (!stringArray1[i].equals(stringArray2[i]))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * @param compareInfo Class to access pattern of date / time formats used in different cultures.
     */
    public static synchronized String[] extractTokens(CompareInfo compareInfo)
    {
        java.lang.String[] result = null;
        // A fresh list per run keeps tokens from an earlier CompareInfo out of this result.
        tokens = new ArrayList<String>(100);
        try
        {
            int index;

            // Sets are read in the order 'D', 'd', 'y', month-day, 'T', 't'. Since each token is
            // kept at its first appearance, this order fixes the order of the result.
            java.lang.String[] strings1 = compareInfo.getTokens('D');

            for (index = 0; index < strings1.length; index++)
            {
                parsePattern(strings1[index]);
            }

            java.lang.String[] strings2 = compareInfo.getTokens('d');

            for (index = 0; index < strings2.length; index++)
            {
                parsePattern(strings2[index]);
            }

            java.lang.String[] strings3 = compareInfo.getTokens('y');

            for (index = 0; index < strings3.length; index++)
            {
                parsePattern(strings3[index]);
            }

            parsePattern(compareInfo.getMonthDayPattern());

            java.lang.String[] strings5 = compareInfo.getTokens('T');

            for (index = 0; index < strings5.length; index++)
            {
                parsePattern(strings5[index]);
            }

            java.lang.String[] strings6 = compareInfo.getTokens('t');

            for (index = 0; index < strings6.length; index++)
            {
                parsePattern(strings6[index]);
            }

            // If no tokens were found the result stays null, the same as when an exception is
            // logged below.
            if (tokens != null && tokens.size() > 0)
            {
                result = new java.lang.String[tokens.size()];

                for (index = 0; index < tokens.size(); index++)
                {
                    result[index] = tokens.get(index);
                }
            }
        }
        catch (java.lang.Exception lgLocalException)
        {
            LogConfig.logWarningError(lgLocalException);
            return null;
        }

        return result;
    }

    // Skips ahead to the next letter, quote or '.'
    private static int skipToToken(String pattern, int index)
    {
        char ch;
        while (index < pattern.length())
        {
            ch = pattern.charAt(index);
            // After a backslash, the next char is tested like any other, and an escaped quote
            // loops back and then stops on that quote. A backslash at the very end stops at the
            // pattern length.
            if (ch == '\\')
            {
                index++;
                if (index < pattern.length())
                {
                    ch = pattern.charAt(index);

                    if (ch == '\'')
                    {
                        // Escaped quote
                        continue;
                    }
                }
                else
                {
                    // End of pattern.
                    break;
                }
            }
            if (Character.isLetter(ch) || ch == '\'')
            {
                // This is a token, so break.
                break;
            }
            else if (ch == '.')
            {
                // We stop at '.' too, because that is one of the separators in dates.
                break;
            }
            index++;
        }
        return index;
    }

    // Counts the run of the given character starting at index and returns the index past it
    private static int scanRun(String stringValue, char aChar, int index, int[] aRunRef)
    {
        // The char at index counts first, so a run is at least 1. For "MMMM'" from 0, aRunRef[0]
        // becomes 4 and 4 is returned.
        aRunRef[0] = 1;
        index++;
        while ((index < stringValue.length()) && ((stringValue).charAt(index) == aChar))
        {
            aRunRef[0]++;
            index++;
        }
        return index;
    }

    /**
     * Returns 16 when either array has a token containing whitespace, else 0.
     */
    static int localeFlag(String[] stringArray1, String[] stringArray2)
    {
        if (containsSpecialChar(stringArray1) || containsSpecialChar(stringArray2))
        {
            return 16;
        }

        return 0;
    }

    /**
     * Returns 0 only when the first array equals the second and the third equals the fourth;
     * otherwise returns 1.
     */
    static int compareFlags(String[] stringArray1, String[] stringArray2, String[] stringArray3, String[] stringArray4)
    {
        if (sameArrays(stringArray1, stringArray2) && sameArrays(stringArray3, stringArray4))
        {
            return 0;
        }

        return 1;
    }

    /**
     * Bit values for flags; DATE is 7, meaning all three fields have been seen.
     */
    private static final class DateFlags
    {
        static int NONE = 0;
        static int YEAR = 1;
        static int MONTH = 2;
        static int DAY = 4;
        static int DATE = YEAR | MONTH | DAY;
    }
}
