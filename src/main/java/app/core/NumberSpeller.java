package app.core;

import java.util.ArrayList;

/**
 * Abstract class that implements the behavior of number spelling
 */
abstract class NumberSpeller {

    /**
     * Appends segment of sentence to buffer.
     *
     * @param buf             String buffer where we sentence composed.
     * @param segment         The segment of sentence.
     * @param needsDelimiter  Should we use separate for word.
     * @param delimiter       The delimiter for words.
     */
    protected static void appendSegment(final StringBuilder buf, final String segment, final boolean needsDelimiter, final String delimiter) {
        // No delimiter goes before the first segment, so the buffer never starts with a separator.
        if (needsDelimiter && (buf.length() != 0)) {
            StringBuilders.appendIfNotNull(buf, delimiter);
        }
        StringBuilders.appendIfNotNull(buf, segment);
    }

    /**
     * Returns the value indicating if dash symbol needs to be added.
     *
     * @param highOrder The first flag.
     * @param lowOrder The second flag.
     * @return true if both flags are set and the feminine form is not used. Otherwise false.
     */
    private boolean shouldUseHyphen(final boolean highOrder, final boolean lowOrder) {
        // True only when both flags are set and the feminine form is off; callers pass the
        // masculine flag and the grouping flag.
        return lowOrder && highOrder && !isFeminineForm();
    }

    /**
     * Checks that the starting part of the list is all-zero.
     *
     * @param keys  The list of keys that shall be processed.
     * @param count The number of initial elements to check.
     * @return true if the first count keys are all zero.
     */
    protected static boolean allZero(final ArrayList<Integer> keys, final int count) {
        for (int i = 0; i < count; i++) {
            // Unboxes to int, so equal values held in different Integer objects match. A count of
            // 0 gives true; a count beyond the list size throws.
            if (keys.get(i) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends string presentation of the number to buffer.
     *
     * @param buffer        The buffer in which need to append number.
     * @param number        The number that shall be represented.
     * @param level         Current level of scale segment.
     * @param isMasculine   True if we shall specify that the number is masculine. Otherwise false.
     * @param needsGrouping   True if number goes with grouping triads appended.
     * @param highOrder      True if the number represents high part of segment by two.
     * @param lowOrder       True if the number represents low part of segment by two.
     * @param keys         The list of keys that shall be processed.
     * @param currentKey    The index of current key.
     */
    void appendNumber(final StringBuilder buffer, final int number, final int level, final boolean isMasculine, final boolean needsGrouping, final boolean highOrder, final boolean lowOrder, final ArrayList<Integer> keys, final int currentKey) {
        // Values 1 to 19 come from the unit table, 0 writes nothing, and larger values split into
        // tens and units: 47 gives 4 and 7, while 30 writes tens 3 only.
        if (number < 0x14) { //if number less than 20
            if (number > 0) { //if digit in range [1,19]
                appendUnits(buffer, number, level, isMasculine, needsGrouping, highOrder, lowOrder, keys, currentKey);
            }
        } else {
            final int firstDigit = number / 10;
            final int secondDigit = number - (firstDigit * 10);
            if (secondDigit == 0) {//if digit is multiply of 10
                appendTensOnly(buffer, firstDigit, level, isMasculine, needsGrouping, highOrder, lowOrder, keys, currentKey);
            } else {
                appendTensAndUnits(buffer, firstDigit, secondDigit, level, isMasculine, needsGrouping, highOrder, lowOrder, keys, currentKey);
            }
        }
    }

    /**
     * Converts the segment of numbers to text.
     *
     * @param buffer The buffer to which the string must be appended.
     * @param number The number that need to be converted into words.
     * @param keys  The list of keys that shall be processed.
     * @param number2 The index of the current key.
     */
    abstract void appendGroup(StringBuilder buffer, int number, boolean isMaleEnd, boolean needsGrouping, boolean needsSpelling, boolean highOrder, boolean lowOrder, ArrayList<Integer> keys, int number2);

    /**
     * Appends a word to the given string buffer using the word separator.
     *
     * @param buffer   The buffer in which to append the word.
     * @param suffix   The word which need to append.
     * @param needsDelimiter If true the separator is written before the word.
     */
    final void appendSuffix(final StringBuilder buffer, final String suffix, final boolean needsDelimiter) {
        appendSegment(buffer, suffix, needsDelimiter, getWordSeparator());
    }

    /**
     * Checks if the conjunction has to be used.
     *
     * @param isGroupStart  The value indicating if conjunction needed by context.
     * @param number        The number that representing the digit that shall be represented.
     * @param keys          The list of integers, representing input.
     * @param number2      The current key index.
     * @return False if there is no necessity for appending of conjunction.
     */
    boolean isConjunctionNeeded(final boolean isGroupStart, final int number, final ArrayList<Integer> keys, final int number2) {
        // The other arguments are ignored here; a conjunction is needed at group start or when the
        // speller is not ordinal.
        return isGroupStart || !isOrdinal();
    }

    /**
     * Gets separator should be used between words.
     *
     * @return Separator between words.
     */
    protected String getWordSeparator() {
        return " ";
    }

    /**
     * Returns the flag indicating that number need to be displayed in neutral form.
     *
     * @return true if number need to be rendered in neuter form. Otherwise false.
     */
    boolean isGenderNeutral() {
        return false;
    }

    /**
     * Returns the flag indicating that the feminine form is used.
     *
     * @return true if the feminine form is used. Otherwise false.
     */
    protected boolean isFeminineForm() {
        return false;
    }

    /**
     * Returns the flag indicating that number need to be displayed in ordinal case.
     *
     * @return true if language supports the ordinal numerals, otherwise false.
     */
    protected boolean isOrdinal() {
        return false;
    }

    /**
     * Gets the word that represents zero.
     *
     * @return The word that represents zero.
     */
    abstract String getZeroWord(boolean nonEmptyGroup);

    /**
     * Returns the representation of the tens.
     *
     * @param number        The name of corresponding digit.
     * @param shouldWriteInMaleForm If true outputs are written in the masculine form.
     * @return Words string.
     */
    protected final String getTensWord(final int number, final boolean shouldWriteInMaleForm) {
        // The tens table starts at twenty: a tens digit of 2 reads index 0 and 4 reads index 2.
        // Digits below 2 give a negative index.
        final int currentDigit = number - 2;
        if (shouldWriteInMaleForm) {
            return getTensWordsMasculine()[currentDigit];
        } else {
            return getTensWordsNeuter()[currentDigit];
        }
    }

    /**
     * Gets the name of the number by value.
     *
     * @param number        The digit whose name is needed.
     * @param shouldWriteInMaleForm If true names i masculine form should be used.
     * @return Words string.
     */
    protected final String getUnitWord(final int number, final boolean shouldWriteInMaleForm) {
        // Index 0 is one; appendNumber passes 1 to 19 here, so the unit tables need at least 19
        // entries.
        final int currentDigit = number - 1;
        if (shouldWriteInMaleForm) {
            return getUnitWordsMasculine()[currentDigit];
        } else {
            return getUnitWordsNeuter()[currentDigit];
        }
    }

    /**
     * Appends string representation of the zero group to buffer.
     *
     * @param buffer                        The buffer in which append zero.
     */
    void appendZero(final StringBuilder buffer) {
        // Uses getZeroText, not getZeroWord.
        StringBuilders.appendIfNotNull(buffer, getZeroText());
    }

    /**
     * Returns the magnitude suffix of the number.
     *
     * @param value             Number to be checked.
     * @param needsMaleAgr gender agreement flag.
     * @return                  The suffix; empty by default.
     */
    String getMagnitudeSuffix(final long value, final boolean needsMaleAgr) {
        // The default adds no suffix.
        return "";
    }

    /**
     * Appends tens only to string buffer.
     *
     * @param buffer        The buffer where need to appended digits.
     * @param tensNumeral         The number representing one digit for the number.
     * @param level         Current level of scale segment.
     * @param isMasculine   True if we shall specify that the tens are masculine.
     * @param needsGrouping   True if number goes with grouping digits.
     * @param highOrder      True if the number represents high part of segment by two.
     * @param lowOrder       True if the number represents low part of segment by two.
     * @param keys         The list of keys that shall be processed.
     * @param currentKey    The index of current key.
     */
    protected void appendTensOnly(final StringBuilder buffer, final int tensNumeral, final int level, final boolean isMasculine, final boolean needsGrouping, final boolean highOrder, final boolean lowOrder, final ArrayList<Integer> keys, final int currentKey) {
        // Always preceded by the word separator unless the buffer is empty.
        final String tens = getTensWord(tensNumeral, isMasculine);
        appendSuffix(buffer, tens, true);
    }

    /**
     * @return Two-character string presentation of the language.
     */
    abstract String getLanguageCode();

    /**
     * Provides information about the names of the tens in the masculine form.
     *
     * @return The name of tens formatted in the masculine form.
     */
    protected abstract String[] getTensWordsMasculine();

    /**
     * Provides information about the names of the tens in the neuter form.
     *
     * @return The name of tens formatted in neutral form.
     */
    protected abstract String[] getTensWordsNeuter();

    /**
     * Provides information about the names digits in the neuter form.
     *
     * @return The name of digits formatted in the neuter form.
     */
    protected abstract String[] getUnitWordsNeuter();

    /**
     * Provides information about the names of the digits in the masculine form.
     *
     * @return The name of digits formatted in the masculine form.
     */
    protected abstract String[] getUnitWordsMasculine();

    /**
     * Returns value indicating that speller operates gender.
     *
     * @return true if language operates gender agreement, otherwise false.
     */
    boolean usesGenderAgreement() {
        return false;
    }

    /**
     * @return true if language have ordinal form. Otherwise false.
     */
    abstract boolean isOrdinalForm();

    /**
     * The delimiter that shall separate tens words.
     *
     * @return The separator between tens and units.
     */
    protected String getTensSeparator() {
        return " ";
    }

    /**
     * Returns hyphen character.
     *
     * @return Hyphen character.
     */
    protected String getHyphen() {
        return "-";
    }

    /**
     * Returns the zero constant name.
     *
     * @return Zero constant name.
     */
    protected abstract String getZeroText();

    /**
     * Returns the ordinal case specifier for the speller.
     *
     * @param value     The value to which ordinal case specifier should be added.
     * @param isMasculine   True if the value mustbe represented in masculine form.
     * @return String representing the suffix.
     */
    String getOrdinalSuffix(final long value, final boolean isMasculine) {
        return "";
    }

    /**
     * Processes the digits that need to be represented in words.
     *
     * @param buffer   The buffer to which the string must be appended.
     * @param number     The number that represents the value of digit.
     * @param level       Current level of scale segment.
     * @param isMasculine  True if the masculine form must be used.
     * @param needsGrouping            True if group of digits is starting.
     * @param highOrder         True if number goes before other numbers in group.
     * @param lowOrder          True if number goes in group of digits.
     * @param keys           The list of integers, representing input.
     * @param currentKey          The index of the current key.
     */
    protected void appendUnits(final StringBuilder buffer, final int number, final int level, final boolean isMasculine, final boolean needsGrouping, final boolean highOrder, final boolean lowOrder, final ArrayList<Integer> keys, final int currentKey) {
        // A hyphen goes before the units only when the masculine and grouping flags are both set
        // and the feminine form is off.
        final boolean needsHyphen = shouldUseHyphen(isMasculine, needsGrouping);

        // The literal "eins" replaces the table word for 1 when the feminine form is on, the
        // masculine flag is set and highOrder is false.
        final String units = number == 1 && isFeminineForm() && isMasculine && !highOrder ? "eins" : getUnitWord(number, isMasculine);
        appendSegment(buffer, units, true, needsHyphen ? getHyphen() : getWordSeparator());
    }

    /**
     * Returns the scale suffix of the number.
     *
     * @param level         Current level of scale segment.
     * @param isMasculine   True if we shall specify that the tens are masculine.
     * @param number        The number that need to be appended to the buffer.
     * @param keys         The list of keys that shall be processed.
     * @return string representation of scale segment.
     */
    abstract String formatScale(int level, boolean isMasculine, int number, ArrayList<Integer> keys);

    /**
     * Processes tens and digits that need to be represented in words.
     *
     * @param buf       The buffer to which the string must be appended.
     * @param tensNumeral        The number that represents tens value.
     * @param number    The number that represents the value of digit.
     * @param level      Current level of scale segment.
     * @param isMasculine True if the masculine form must be used.
     * @param shouldskipZero  True if group of digits is starting.
     * @param keys The list of keys that shall be processed.
     * @param fromList The index of the current key.
     */
    protected void appendTensAndUnits(final StringBuilder buf, final int tensNumeral, final int number, final int level, final boolean isMasculine, final boolean shouldskipZero,
                                      final boolean greater, final boolean greaterZero, final ArrayList<Integer> keys, final int fromList)
    {
        final boolean shouldUseHyphen = shouldUseHyphen(isMasculine, shouldskipZero);
        // The feminine form puts the unit word first. Tens and units are joined by the hyphen for
        // masculine or feminine form, otherwise by the word separator. For 4 and 7 without the
        // feminine form the text is tens index 2, the separator, then units index 6.
        final String sep = isMasculine || isFeminineForm() ? getHyphen() : getWordSeparator();
        final boolean swapped = isFeminineForm();
        final String words = swapped ? (getUnitWord(number, true) + sep + getTensWord(tensNumeral, isMasculine)) : (getTensWord(tensNumeral, isMasculine) + sep + getUnitWord(number, isMasculine));
        // The joined words are preceded by the tens separator when a hyphen is called for,
        // otherwise by the word separator.
        appendSegment(buf, words, true, shouldUseHyphen ? getTensSeparator() : getWordSeparator());
    }
}
