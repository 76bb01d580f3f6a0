/*
 * Spells numbers in French for a NumberSpeller base, supplying tens-and-units words in
 * appendNumber, hundreds in appendGroup and mille, million or milliard in formatScale. Tables
 * cover 1 to 16 and dix to soixante, so 17 to 19 and 70 to 99 are composed, e.g. dix-sept,
 * soixante-douze. A boolean flag picks cardinal tables when true and ième forms when false.
 */
package app.core;

import java.util.ArrayList;

final class FrenchTextualNumber extends NumberSpeller {
    private static String[] cardinalFirst19Words = new String[]{"un", "deux", "trois", "quatre", "cinq", "six", "sept", "huit", "neuf", "dix", "onze", "douze", "treize", "quatorze", "quinze", "seize"};
    private static String[] ordinalFirst19Words = new String[]{"unième", "deuxième", "troisième", "quatrième", "cinquième", "sixième", "septième", "huitième", "neuvième", "dixième", "onzième", "douzième", "treizième", "quatorzième", "quinzième", "seizième"};
    /**
     * Tens 10 to 60 only; 70, 80 and 90 are built in appendNumber from soixante and quatre-vingt.
     */
    private static String[] cardinalTensWords = new String[]{"dix", "vingt", "trente", "quarante", "cinquante", "soixante"};
    private static String[] ordinalTensWords = new String[]{"dixième", "vingtième", "trentième", "quarantième", "cinquantième", "soixantième"};
    private static String[] bigUnitWords = new String[]{"mille", "million", "milliard"};

    /**
     * Handles 1 to 69 and returns an empty string otherwise; above 16 the tens word is always
     * cardinal and only the final unit follows the flag, e.g. 21 ordinal gives vingt et unième.
     */
    private static String cardinalUnderSeventy(int value, boolean distributive) {
        if (value <= 0) {
            return "";
        } else if (value < 17) {
            return unitWord(value, distributive);
        } else if (value < 70) {
            int tens = value / 10;
            int units = value - tens * 10;
            return units == 0
                    ? tensWord(tens, distributive)
                    : tensWord(tens, true) + tensLink(tens, units) + unitWord(units, distributive);
        } else {
            return "";
        }
    }

    private static String tensWord(int tensValue, boolean distributive) {
        return distributive ? cardinalTensWords[tensValue - 1] : ordinalTensWords[tensValue - 1];
    }

    private static String unitWord(int value, boolean distributive) {
        return distributive ? cardinalFirst19Words[value - 1] : ordinalFirst19Words[value - 1];
    }

    /**
     * With the flag set, returns cent for a value of 1 or when followed is true and cents
     * otherwise, e.g. 2 unfollowed gives cents; without the flag it returns centième.
     */
    private static String centWord(int value, boolean distributive, boolean followed) {
        return distributive
                ? ((value == 1) || followed ? "cent" : "cents")
                : "centième";
    }

    /**
     * Uses ' et ' when the units digit is 1 and the tens digit is at most 7, e.g. vingt et un or
     * soixante et onze; otherwise a hyphen, as in quatre-vingt-un.
     */
    private static String tensLink(int tensValue, int unitsValue) {
        return ((tensValue <= 7) && (unitsValue == 1)) ? " et " : "-";
    }

    @Override
    final void appendNumber(
            StringBuilder builder,
            int value,
            int oneWord,
            boolean distributive,
            boolean hasPrefix,
            boolean isCardinal,
            boolean isPlural,
            ArrayList<Integer> parts,
            int position
    ) {
        if (value != 0) {
            int tens = value / 10;
            int units = value - tens * 10;
            String result;

            if (value < 70) {
                boolean isFirst = value == 1 && !distributive && !hasPrefix && !isCardinal;
                result = isFirst ? "premier" : cardinalUnderSeventy(value, distributive);
            } else if (value < 80) {
                // 70 to 79 are soixante plus 10 to 19, e.g. 77 gives soixante-dix-sept and 71
                // soixante et onze.
                result = tensWord(6, true) + tensLink(7, units) + cardinalUnderSeventy(value - 60, distributive);
            } else if (value == 80) {
                String baseWord = "quatre-vingt";
                result = isPlural
                        ? baseWord + "s"
                        : (isCardinal ? baseWord : baseWord + "ième");
                appendSuffix(builder, result, true);
                return;
            } else {
                // Above 80 the remainder after 80 is spelled by cardinalUnderSeventy, e.g. 91
                // gives quatre-vingt-onze.
                result = "quatre-vingt" + tensLink(tens, units) + cardinalUnderSeventy(value - 80, distributive);
            }

            appendSuffix(builder, result, true);
        }
    }


    @Override
    final void appendGroup(
            StringBuilder builder,
            int value,
            boolean distributive,
            boolean followed,
            boolean isCardinal,
            boolean isPlural,
            boolean isLast,
            ArrayList<Integer> parts,
            int position
    ) {
        // Digits other than 1 are spelled in cardinal form before the hundred word, e.g. 3 with
        // distributive true and followed false gives trois then cents, while 1 gives just cent.
        boolean distributiveOrFlag = distributive || followed;
        if (value != 1) {
            appendSuffix(builder, unitWord(value, true), true);
        }
        appendSuffix(builder, centWord(value, distributiveOrFlag, followed), true);
    }

    @Override
    final String formatScale(int scaleExponent, boolean distributive, int position, ArrayList<Integer> parts) {
        return bigUnitWords[scaleExponent - 1];
    }

    @Override
    final String getZeroWord(boolean isFeminine) {
        return "zéro";
    }

    @Override
    final boolean isOrdinalForm() {
        return false;
    }

    @Override
    final void appendZero(StringBuilder builder) {
        // Drops a final 'e' from the text so far, e.g. quatre becomes quatr, before the base
        // method runs; the builder must not be empty because its last character is read
        // unconditionally.
        int length = builder.length();
        if (builder.charAt(length - 1) == 'e') {
            builder.setLength(length - 1);
        }
        super.appendZero(builder);
    }

    @Override
    protected final String getZeroText() {
        return "ième";
    }

    /**
     * The word tables are private and used directly, so these base-class table getters are
     * unsupported here.
     */
    @Override
    protected final String[] getUnitWordsMasculine() {
        throw new UnsupportedOperationException("The CardinalFirst19 property not actual for FrenchTextualNumber");
    }

    @Override
    protected final String[] getUnitWordsNeuter() {
        throw new UnsupportedOperationException("The OrdinalFirst19 property not actual for FrenchTextualNumber");
    }

    @Override
    protected final String[] getTensWordsMasculine() {
        throw new UnsupportedOperationException("The CardinalTens property not actual for FrenchTextualNumber");
    }

    @Override
    protected final String[] getTensWordsNeuter() {
        throw new UnsupportedOperationException("The OrdinalTens property not actual for FrenchTextualNumber");
    }

    @Override
    final String getLanguageCode() {
        return "et";
    }
}
