/*
 * Supplies Italian words and spelling rules to the NumberSpeller base: unit and tens tables, scale
 * words for thousands, millions and billions, and ordinal endings. Each override that delegates to
 * the base passes gender as true. When the incoming gender is false, a whole word from ORDINALS or
 * decimo may be used; otherwise the cardinal is trimmed of a final vowel, and a final é loses its
 * accent, before a suffix such as esimo. Words are joined with no separator.
 */
package app.core;

import java.util.ArrayList;

final class ItalianNumberWords extends NumberSpeller
{
    /**
     * Index n - 1 holds the word for n, from 1 to 19.
     */
    private static String[] UNITS = {"uno", "due", "tre", "quattro", "cinque", "sei", "sette", "otto", "nove", "dieci", "undici", "dodici", "tredici", "quattordici", "quindici", "sedici", "diciassette", "diciotto", "diciannove"};
    /**
     * Twenty to ninety in steps of ten, with index 0 for twenty.
     */
    private static String[] TENS = {"venti", "trenta", "quaranta", "cinquanta", "sessanta", "settanta", "ottanta", "novanta"};

    /**
     * Ordinals for 1 to 9, looked up at tValue - 1.
     */
    private static String[] ORDINALS = {"primo", "secondo", "terzo", "quarto", "quinto", "sesto", "settimo", "ottavo", "nono"};

    /**
     * Letters that isVowel and stripTrailingChars treat as vowels; u and é are not included.
     */
    private static char[] VOWELS = {'a', 'o', 'i', 'e'};

    /**
     * Only the last character is checked; a trailing é becomes plain e, so ventitré becomes
     * ventitre.
     */
    private static void replaceAccentedE(StringBuilder sb)
    {
        char c = sb.charAt(sb.length() - 1);
        if (c == '\u00e9')
        {
            c = 'e';
            sb.setCharAt(sb.length() - 1, c);
        }
    }

    /**
     * Removes one trailing vowel unless the character before it is also a vowel: otto becomes ott,
     * but sei stays. The builder needs at least two characters when its last one is a vowel.
     */
    private static void dropFinalVowel(StringBuilder sb)
    {
        char lastChar = sb.charAt(sb.length() - 1);
        if (ItalianNumberWords.isVowel(lastChar))
        {
            lastChar = sb.charAt(sb.length() - 2);
            if (ItalianNumberWords.isVowel(lastChar))
            {
                return;
            }

            sb.setLength(sb.length() - 1);
        }
    }

    private static String hundredWord(ArrayList<Integer> remainders, int index, boolean preCentury)
    {
        // Reads the last two digits of the group at index. Example: group 180 gives remainder 80
        // and digit 8, so the result is cent; group 150 gives 50 and cento.
        int remainder = remainders.get(index) % 100;

        // "cent" before the eighties, before eight and for a remainder of 0 or 1
        int digit = remainder / 10;
        String result;
        if (preCentury)
        {
            result = "cento";
        }
        else if (digit != 8 && remainder > 1 && remainder != 8)
        {
            result = "cento";
        }
        else
        {
            result = "cent";
        }

        return result;
    }    

    /**
     * Returns true only when it has appended a whole ordinal word. That is an ORDINALS entry for a
     * single group at index 0 with tValue 1 to 9, or decimo for a tValue of 10 in any position. On
     * false the caller falls back to the cardinal plus a suffix. tValue must be at least 1 on the
     * first branch.
     */
    private boolean appendOrdinal(StringBuilder sb, int tValue, int thousandIndex, ArrayList<Integer> remainders)
    {
        String good;
        if (remainders.size() == 1 && thousandIndex == 0 && tValue < 10)
        {
            good = ORDINALS[tValue - 1];
        }
        else if (tValue == 10)
        {
            good = "decimo";
        }
        else
        {
            return false;
        }

        appendSuffix(sb, good, false);

        return true;
    }

    private static boolean isVowel(char c)
    {
        return ArrayUtils.indexOfChar(VOWELS, c, 0, VOWELS.length) != -1;
    }

    @Override
	final void appendNumber(StringBuilder sb, int magnitudeLength, int thousandIndex, boolean gender, boolean any, boolean nominativePlural, boolean atEndOfMagnitude, ArrayList<Integer> remainders, int index)
    {
        // When gender is false, a whole ordinal word ends the call; otherwise the cardinal is
        // built by the base with gender true.
        if (!gender && this.appendOrdinal(sb, magnitudeLength, thousandIndex, remainders))
        {
            return;
        }

        super.appendNumber(sb, magnitudeLength, thousandIndex, true, any, nominativePlural, atEndOfMagnitude, remainders, index);

        if (gender)
        {
            return;
        }

        // The order matters. Since é is not in VOWELS, ventitré keeps its last letter here and
        // then becomes ventitre; done the other way round, it would lose the e. In the same way
        // undici becomes undic.
        ItalianNumberWords.dropFinalVowel(sb);

        ItalianNumberWords.replaceAccentedE(sb);
    }

    @Override
	final void appendGroup(StringBuilder sb, int magnitude, boolean interior, boolean any, boolean gender, boolean isFirst, boolean atEndOfMagnitude, ArrayList<Integer> remainders, int magnitudeIndex)
    {
        // The multiplier word goes before the hundred word only when magnitude is not 1, so a
        // magnitude of 1 gives the hundred word alone.
        if (magnitude != 1)
        {
            String unitWord = this.getUnitWord(magnitude, true);
            appendSuffix(sb, unitWord, false);
        }

        // interior is passed as preCentury, which forces cento.
        String tensWord = ItalianNumberWords.hundredWord(remainders, magnitudeIndex, interior);

        appendSuffix(sb, tensWord, false);
    }

    @Override
	protected final String getWordSeparator()
    {
        // Empty separator, so the number words form one run of letters.
        return "";
    }

    @Override
	final String getZeroWord(boolean nominativePlural)
    {
        return "zero";
    }

    @Override
	final String getMagnitudeSuffix(long value0, boolean gender)
    {
        if (gender)
        {
            return "";
        }

        String suffix;
        // esimo is returned only above 10 and not for values ending in 10: 11 gets it, while 10
        // and 110 get an empty suffix.
        if (value0 > 10 && (value0 % 100) != 10)
        {
            suffix = "esimo";
        }
        else
        {
            suffix = "";
        }

        return suffix;
    }

    @Override
	final boolean isOrdinalForm()
    {
        return false;
    }

    @Override
	final String getLanguageCode()
    {
        return "e";
    }

    /**
     * Neuter tables are not supported here; both neuter getters throw IllegalStateException, so
     * the base has to use the masculine tables for this class.
     */
    @Override
	protected final String[] getTensWordsNeuter()
    {
        throw new IllegalStateException();
    }

    @Override
	protected final String[] getTensWordsMasculine()
    {
        return ItalianNumberWords.TENS;
    }

    @Override
	protected final String getTensSeparator()
    {
        return "";
    }

    @Override
	protected final String[] getUnitWordsNeuter()
    {
        throw new IllegalStateException();
    }

    @Override
	protected final String[] getUnitWordsMasculine()
    {
        return ItalianNumberWords.UNITS;
    }

    @Override
	protected final String getHyphen()
    {
        return "";
    }

    @Override
	protected final String getZeroText()
    {
        return "";
    }

    @Override
	protected final void appendUnits(StringBuilder sb, int magnitudeLength, int endingHundreds, boolean gender, boolean any, boolean nominativePlural, boolean atEndOfMagnitude, ArrayList<Integer> remainders, int magnitudeIndex)
    {
        // With nominativePlural unset, a magnitudeLength of 3 and either a nonzero endingHundreds
        // or any set, the word tré is appended in place of the base's unit word.
        if (!nominativePlural && (magnitudeLength == 3 && (endingHundreds != 0 || any)))
        {
            appendSuffix(sb, "tré", false);
            return;
        }

        super.appendUnits(sb, magnitudeLength, endingHundreds, true, any, nominativePlural, atEndOfMagnitude, remainders, magnitudeIndex);

    }

    @Override
	final String formatScale(int thousandIndex, boolean any, int preMillenniumRemainder, ArrayList<Integer> remainders)
    {
        // Index 1 is thousands, 2 millions and 3 billions; any other index throws. For thousands,
        // mill is used when any is false and group 0 is 0. Otherwise a preMillenniumRemainder of 1
        // gives mille, and any other count gives mila, as in duemila.
        switch (thousandIndex)
        {
            case 1:
                int eighteenHundreds = remainders.get(0);
                if (!any && eighteenHundreds == 0)
                {
                    return "mill";
                }
                else
                {
                    if (preMillenniumRemainder == 1)
                    {
                        return "mille";
                    }
                    else
                    {
                        return "mila";
                    }
                }
            case 2:
                // The full words milione and miliardo are returned only when any is set; otherwise
                // the stems milion and miliard are returned.
                if (any)
                {
                    return "milione";
                }
                return "milion";
            case 3:
                if (any)
                {
                    return "miliardo";
                }
                return "miliard";
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: thousandIndex");
        }
    }

    @Override
	protected final void appendTensAndUnits(StringBuilder sb, int endingTens, int endingHundreds, int magnitudeLength, boolean gender, boolean any, boolean nominativePlural, boolean atEndOfMagnitude, ArrayList<Integer> remainders, int magnitudeIndex)
    {
        // Example: with venti as the tens word, vent plus otto gives ventotto.
        if (endingHundreds == 1 || endingHundreds == 8)
        {
            // the tens word loses its final vowel before "uno" and "otto"
            appendSuffix(sb, StringUtils2.stripTrailingChars(this.getTensWord(endingTens, true), ItalianNumberWords.VOWELS) + this.getUnitWord(endingHundreds, true), false);
        }
        else if (!nominativePlural && endingHundreds == 3)
        {
            // With nominativePlural unset, a unit of 3 is written tré after the tens word, giving
            // for example trentatré.
            String temp = this.getTensWord(endingTens, true) + "tré";
            appendSuffix(sb, temp, false);
        }
        else
        {
            super.appendTensAndUnits(sb, endingTens, endingHundreds, magnitudeLength, true, any, nominativePlural, atEndOfMagnitude, remainders, magnitudeIndex);
        }
    }
}
