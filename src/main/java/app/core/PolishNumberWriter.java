/*
 * Spells numbers in Polish for the NumberSpeller base class, which calls the overridden hooks
 * group by group. The hooks choose among full words, compound stems and ordinal-style forms from
 * the tables below. They decide by what NumberSpeller.allZero reports for the group position, by
 * whether the position is 0, and by the boolean flags passed in. formatScale adds the thousand,
 * million and billion words, including the plural choice for thousands. The hooks pass arguments
 * to the private helpers by position, so a helper's parameter names do not always match the names
 * of the values handed to it.
 */
package app.core;

import java.util.ArrayList;

final class PolishNumberWriter extends NumberSpeller {
    /**
     * Cardinal words for one to nineteen in order; the base class gets them through
     * getUnitWordsMasculine.
     */
    private static String[] ONES = {
        "jeden",
        "dwa",
        "trzy",
        "cztery",
        "pięć",
        "sześć",
        "siedem",
        "osiem",
        "dziewięć",
        "dziesięć",
        "jedenaście",
        "dwanaście",
        "trzynaście",
        "czternaście",
        "piętnaście",
        "szesnaście",
        "siedemnaście",
        "osiemnaście",
        "dziewiętnaście"
    };
    /**
     * Ordinal forms of one to nineteen, served to the base class as its neuter unit words.
     */
    private static String[] ORDINAL_ONES = {
        "pierwszy", "drugi", "trzeci", "czwarty", "piąty", "szósty", "siódmy",
        "ósmy", "dziewiąty", "dziesiąty", "jedenasty", "dwunasty", "trzynasty",
        "czternasty", "piętnasty", "szesnasty", "siedemnasty", "osiemnasty",
        "dziewiętnasty"
    };
    /**
     * Cardinal tens from twenty to ninety; the first entry is twenty, not ten.
     */
    private static String[] TENS = {
        "dwadzieścia",
        "trzydzieści",
        "czterdzieści",
        "pięćdziesiąt",
        "sześćdziesiąt",
        "siedemdziesiąt",
        "osiemdziesiąt",
        "dziewięćdziesiąt"
    };
    /**
     * Ordinal tens from twentieth to ninetieth, served to the base class as its neuter tens words.
     */
    private static String[] ORDINAL_TENS = {
        "dwudziesty", "trzydziesty", "czterdziesty", "pięćdziesiąty", "sześćdziesiąty",
        "siedemdziesiąty", "osiemdziesiąty", "dziewięćdziesiąty"
    };
    /**
     * Compound stems for the tens, read by hundredsWord at tens digit minus 1, so entry 0 belongs
     * to ten and entry 1 to twenty.
     */
    private static String[] TENS_STEMS = {
        "dziesiącio",
        "dwudziesto",
        "trzydziesto",
        "czterdziesto",
        "pięćdziesiącio",
        "sześćdziesiącio",
        "siedemdziesiącio",
        "osiemdziesiącio",
        "dziewięćdziesiącio"
    };
    /**
     * Compound stems for one to nineteen, read by onesWord at index ones minus 1.
     */
    private static String[] ONES_STEMS = {
        "jedno",
        "dwu",
        "trzy",
        "cztero",
        "piącio",
        "szeącio",
        "siedmio",
        "óąmio",
        "dziewiącio",
        "dziesiącio",
        "jedenasto",
        "dwunasto",
        "trzynasto",
        "czternasto",
        "piętnasto",
        "szesnasto",
        "siedemnasto",
        "osiemnasto",
        "dziewiętnasto"
    };

    /**
     * Uses getTensWord(val, true) when first is set, or at a non-zero position where allZero is
     * false. Uses getTensWord(val, false) at position 0. Otherwise it uses the stem TENS_STEMS[val
     * - 1], so val must be 1 to 9 on that path.
     */
    private String hundredsWord(int val, boolean first, ArrayList<Integer> numbers, int groupPosition) {
        if (first) {
            return getTensWord(val, true);
        } else if (groupPosition == 0) {
            return getTensWord(val, false);
        } else if (!NumberSpeller.allZero(numbers, groupPosition)) {
            return getTensWord(val, true);
        } else {
            return TENS_STEMS[val - 1];
        }
    }

    /**
     * With masculine set, 2 gives "dwie". At position 0, 2 gives "dwie" if lastGroup is set and
     * "dwu" if not. Where allZero holds, 2 gives "dwu" and 6 has its own word. Otherwise 2 gives
     * "dwie". Every other case falls through to getUnitWord(ones, true).
     */
    private String twoForm(int ones, boolean masculine, boolean lastGroup, ArrayList<Integer> numbers, int groupPosition) {
        if (masculine) {
            if (ones == 2) {
                return "dwie";
            }
        } else if (groupPosition == 0) {
            if (ones == 2) {
                return lastGroup ? "dwie" : "dwu";
            }
        } else if (NumberSpeller.allZero(numbers, groupPosition)) {
            if (ones == 2) {
                return "dwu";
            }

            if (ones == 6) {
                return "szeuść";
            }
        } else if (ones == 2) {
            return "dwie";
        }
        return getUnitWord(ones, true);
    }

    /**
     * Makes the same choice as hundredsWord but for units: a full word from getUnitWord, or
     * ONES_STEMS[ones - 1] at a non-zero position where allZero holds.
     */
    private String onesWord(int ones, boolean first, ArrayList<Integer> numbers, int groupPosition) {
        if (first) {
            return getUnitWord(ones, true);
        } else if (groupPosition == 0) {
            return getUnitWord(ones, false);
        } else if (!NumberSpeller.allZero(numbers, groupPosition)) {
            return getUnitWord(ones, true);
        } else {
            return ONES_STEMS[ones - 1];
        }
    }

    /**
     * The full suffix applies when first is set, at position 0 with lastGroup set, or at a later
     * position where allZero is false. Then 1 gives "sto", 2 gives "ście", 3 and 4 give "sta", and
     * 5 and up give "set". Otherwise position 0 gives "setny", and later positions give "stu"
     * below 5 and "set" from 5.
     */
    private static String hundredsSuffix(int hundreds, boolean first, boolean lastGroup, ArrayList<Integer> numbers, int groupPosition) {
        if (first || (groupPosition == 0 && lastGroup) || (groupPosition != 0 && !NumberSpeller.allZero(numbers, groupPosition))) {
            if (hundreds != 1) {
                if (hundreds != 2) {
                    return hundreds == 3 || hundreds == 4 ? "sta" : "set";
                } else {
                    return "ście";
                }
            } else {
                return "sto";
            }
        } else if (groupPosition == 0) {
            return "setny";
        } else {
            return hundreds < 5 ? "stu" : "set";
        }
    }

    /**
     * The int parameter matters only when it is 0: then a false isTensEnding forces false. After
     * that, masculine gives true; without it the result is true at position 0 or where allZero is
     * false.
     */
    private static boolean isGroupSeparated(int lastThousandsOrders, boolean first, boolean lastGroup, boolean masculine, ArrayList<Integer> numbers, int groupPosition) {
        if (lastThousandsOrders == 0) {
            if (!isTensEnding(first, lastGroup, numbers, groupPosition)) {
                return false;
            }
        }

        if (masculine) {
            return true;
        } else {
            return groupPosition == 0 || !NumberSpeller.allZero(numbers, groupPosition);
        }
    }

    /**
     * False only when first is clear, lastGroup is set, and numbers[groupPosition + 1] ends in a
     * round ten from 20 to 90. So 120 gives false, while 115, 101 and 100 give true. That branch
     * needs an element after groupPosition.
     */
    private static boolean isTensEnding(boolean first, boolean lastGroup, ArrayList<Integer> numbers, int groupPosition) {
        if (!first) {
            if (lastGroup) {
                int lastOrdersNumber = numbers.get(groupPosition + 1);
                if ((lastOrdersNumber % 100 >= 20) && ((lastOrdersNumber % 10) == 0)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    final void appendGroup(StringBuilder buffer, int number, boolean lastThousandsOrders, boolean first, boolean lastGroup, boolean masculine, boolean onlyGroup, ArrayList<Integer> numbers, int groupPosition) {
        // lastThousandsOrders fills isTensEnding's first parameter here.
        boolean tensEnding = isTensEnding(lastThousandsOrders, lastGroup, numbers, groupPosition);
        // A hundreds digit of 1 writes no digit word, only the suffix. Any other digit gets its
        // word from twoForm, with onlyGroup in the masculine slot and first in the lastGroup slot;
        // for example, 3 gives getUnitWord(3, true) and then a suffix such as "sta".
        if (number != 1) {
            String twoFormText = twoForm(number, onlyGroup, first, numbers, groupPosition);
            appendSuffix(buffer, twoFormText, tensEnding);
        }
        String hundredsSuffix = hundredsSuffix(number, onlyGroup, first, numbers, groupPosition);
        // The flag passed with the suffix can be true only for a hundreds digit of 1, where no
        // digit word came before it.
        appendSuffix(buffer, hundredsSuffix, number == 1 && tensEnding);
    }

    @Override
    final boolean isConjunctionNeeded(boolean lastGroup, int groupPosition, ArrayList<Integer> numbers, int currentGroupPosition) {
        // The base class must agree first. After that the result is true for the last group, and
        // otherwise only where allZero is false at the current position.
        if (!super.isConjunctionNeeded(lastGroup, groupPosition, numbers, currentGroupPosition)) {
            return false;
        } else if (lastGroup) {
            return true;
        } else {
            return !NumberSpeller.allZero(numbers, currentGroupPosition);
        }
    }

    @Override
    final String getZeroWord(boolean masculine) {
        return masculine ? "zero" : "zerowy";
    }

    @Override
    protected final void appendTensOnly(StringBuilder buffer, int tensPosition, int isUnitZero, boolean lastThousandsOrders, boolean first, boolean lastGroup, boolean masculine, ArrayList<Integer> numbers, int groupPosition) {
        // isUnitZero fills isGroupSeparated's int parameter, and masculine fills hundredsWord's
        // first parameter.
        boolean separated = isGroupSeparated(isUnitZero, lastThousandsOrders, first, masculine, numbers, groupPosition);
        String hundredsWordText = hundredsWord(tensPosition, masculine, numbers, groupPosition);
        appendSuffix(buffer, hundredsWordText, separated);
    }

    @Override
    final String getLanguageCode() {
        return "i";
    }

    @Override
    final boolean isOrdinalForm() {
        return false;
    }

    @Override
    protected final String getZeroText() {
        return "";
    }

    @Override
    protected final String getHyphen() {
        return " ";
    }

    @Override
    protected final String[] getTensWordsMasculine() {
        return TENS;
    }

    @Override
    protected final String[] getTensWordsNeuter() {
        return ORDINAL_TENS;
    }

    @Override
    protected final String[] getUnitWordsMasculine() {
        return ONES;
    }

    @Override
    protected final String[] getUnitWordsNeuter() {
        return ORDINAL_ONES;
    }

    @Override
    protected final void appendUnits(StringBuilder buffer, int number, int isUnitZero, boolean lastThousandsOrders, boolean first, boolean lastGroup, boolean masculine, ArrayList<Integer> numbers, int groupPosition) {
        boolean separated = isGroupSeparated(isUnitZero, lastThousandsOrders, first, masculine, numbers, groupPosition);
        String onesWordText = onesWord(number, masculine, numbers, groupPosition);
        // The word separator goes in front only when isGroupSeparated returned true.
        NumberSpeller.appendSegment(buffer, onesWordText, true, separated ? getWordSeparator() : "");
    }

    @Override
    final String formatScale(int thousandsOrders, boolean last, int lastDigit, ArrayList<Integer> numbers) {
        // Scale 1 is thousands, 2 millions and 3 billions; any other value throws
        // IllegalArgumentException. For millions and billions the count is not used, and last
        // alone picks between the two words.
        if (thousandsOrders != 1) {
            if (thousandsOrders != 2) {
                if (thousandsOrders != 3) {
                    throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: thousandIndex");
                } else if (last) {
                    return "miliard";
                } else {
                    return "miliardowy";
                }
            } else if (last) {
                return "milion";
            } else {
                return "milionowy";
            }
        } else if (lastDigit == 1) {
            // When last is clear and the first entry of numbers is 0, the adjectival thousand
            // forms are returned.
            if (!last && numbers.get(0) == 0) {
                return "tysiączny";
            } else {
                return "tysiąc";
            }
        } else if (!last && numbers.get(0) == 0) {
            return "tysięczny";
        } else {
            // When lastDigit ends in 2, 3 or 4, the result is "tysiące" unless lastDigit % 100 is
            // 10 to 20; every other count gives "tysięcy". So 22 and 4 give "tysiące", while 12
            // and 25 give "tysięcy". 21 also gives "tysięcy", because only exactly 1 takes the
            // singular branch above.
            boolean useFewTysiace = false;
            switch (lastDigit % 10) {
                case 2:
                case 3:
                case 4:
                    if (lastDigit % 100 < 10 || lastDigit % 100 > 20) {
                        useFewTysiace = true;
                    }
                    break;
            }

            return useFewTysiace ? "tysiące" : "tysięcy";
        }
    }

    @Override
    protected final void appendTensAndUnits(StringBuilder buffer, int tensPosition, int isUnitZero, int unitZero, boolean lastThousandsOrders, boolean first, boolean lastGroup, boolean masculine, ArrayList<Integer> numbers, int groupPosition) {
        // Here unitZero is the int passed to isGroupSeparated, and isUnitZero is used below as the
        // units digit.
        boolean separated = isGroupSeparated(unitZero, lastThousandsOrders, first, masculine, numbers, groupPosition);
        // The inner separator is dropped, joining tens and units into one word, in two cases:
        // lastThousandsOrders is clear with lastGroup set, or masculine is clear at a non-zero
        // position where allZero holds. On that second path both words are stems, so tens 2 with
        // units 3 gives "dwudziesto" plus "trzy".
        String separator = !lastThousandsOrders && lastGroup || !masculine && groupPosition != 0 && NumberSpeller.allZero(numbers, groupPosition) ? "" : getWordSeparator();
        String hundredsWordText = hundredsWord(tensPosition, masculine, numbers, groupPosition);
        String onesWordText = onesWord(isUnitZero, masculine, numbers, groupPosition);
        NumberSpeller.appendSegment(buffer, hundredsWordText + separator + onesWordText, true, separated ? getWordSeparator() : "");
    }
}
