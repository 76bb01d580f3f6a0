/*
 * Spells numbers as Czech words by overriding NumberSpeller hooks: it supplies the unit, tens,
 * combining and ordinal word tables, the scale words, the hundreds words, and the rules for
 * joining pieces with the word separator or a conjunction. Boolean flags choose between cardinal
 * and ordinal forms, and the scale and hundreds words are inflected by the count before them.
 */
package app.core;

import java.util.ArrayList;

final class CzechNumberWords extends NumberSpeller {

    @Override
    final boolean isConjunctionNeeded(boolean cardinal, int number, ArrayList<Integer> al, int t) {
        if(super.isConjunctionNeeded(cardinal, number, al, t) == false) {
            return false;
        }
        number %= 100;
        return cardinal ? number != 0 : number != 10 && number != 70 && number != 80;
    }

    @Override
    protected final void appendTensAndUnits(StringBuilder b, int t, int u, int ot, boolean ts, boolean hs, boolean inGroup, boolean za, ArrayList<Integer> array, int position) {
        boolean spaceBefore = needsSeparator(za, ot, inGroup);
        // The tens and units words are joined with no separator only when za is false, the pair is
        // inside a group and the tens digit is 7 or 8.
        String s1 = za == false && inGroup && (t == 7 || t == 8) ? "" : getWordSeparator(); //NOI18N
        String s = getTensWord(t, za) + s1 + getUnitWord(u, za);
        appendSegment(b, s, true, spaceBefore ? getWordSeparator() : ""); //NOI18N
    }

    @Override
    protected final void appendUnits(StringBuilder b, int u, int ot, boolean ts, boolean hs, boolean inGroup, boolean za, ArrayList<Integer> array, int position) {
        boolean spaceBefore = needsSeparator(za, ot, inGroup);
        appendSegment(b, getUnitWord(u, za), true, spaceBefore ? getWordSeparator() : ""); //NOI18N
    }

    @Override
    final String getZeroWord(boolean format) {
        return format ? "nula" : "nultý"; //NOI18N
    }

    @Override
    final String formatScale(int scale, boolean hs, int t, ArrayList<Integer> al) {
        switch(scale)
        {
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: thousandIndex");

            case 1:
                if(hs == false) {
                    return "tisící"; //NOI18N
                }

                // Needed because these end in 0 and would otherwise get "tisíc".
                if(t == 200 || t == 300 || t == 400) {
                    return "tisíce"; //NOI18N
                }

                int meditasimaTens = t % 100;
                int meditasimaUnits = t % 10;

                // Example: t = 23 ends in 3 with 23 outside 10..20 and gets "tisíce"; t = 13 and t
                // = 5 fall through to "tisíc".
                switch(meditasimaUnits)
                {
                    case 2:
                    case 3:
                    case 4: {
                        if(meditasimaTens < 10 || meditasimaTens > 20) {
                            return "tisíce"; //NOI18N
                        }
                    }
                }

                return "tisíc"; //NOI18N

            case 2:
                return "miliónů"; //NOI18N

            case 3:
                return "miliarda"; //NOI18N
        }
    }

    /**
     * With format false this indexes dualPrefixes, so u must be 1 to 9 and 1 yields an empty
     * string.
     */
    private String unitWord(int u, boolean format, boolean until99) {

        if(format == false) {
            return dualPrefixes[u - 1];
        }

        if((until99 == false) && u == 2) {
            return "dvě"; //NOI18N
        } else {
            return getUnitWord(u, true);
        }
    }

    private static boolean needsSeparator(boolean cardinal, int t, boolean inGroup) {
        // A separator is added unless the first flag is true, t is nonzero and the piece is inside
        // a group.
        return (cardinal == false || t == 0) || (inGroup == false);
    }

    private static String hundredWord(int hundreds, boolean format, boolean ta) {
        if(format == false) {
            return "stý"; //NOI18N
        } else
        if(ta) {
            return "sto"; //NOI18N
        }

        // Count-based form: 1 "sto", 2 "stě", 3 or 4 "sta", anything else "set".
        switch(hundreds)
        {
            default:
                return "set"; //NOI18N

            case 1:
                return "sto"; //NOI18N

            case 3:
            case 4:
                return "sta"; //NOI18N

            case 2:
                return "stě"; //NOI18N
        }
    }

    @Override
    protected final String[] getUnitWordsMasculine() {
        return cardinalUnits;
    }

    @Override
    protected final String[] getUnitWordsNeuter() {
        return ordinalUnits;
    }

    @Override
    final boolean isOrdinalForm() {
        return false;
    }

    @Override
    final String getLanguageCode() {
        return "a";
    }

    @Override
    protected final void appendTensOnly(StringBuilder b, int t, int u, boolean ts, boolean ot, boolean hs, boolean ws, ArrayList<Integer> al, int x) {
        boolean spaceBefore = needsSeparator(ws, u, hs);
        appendSuffix(b, getTensWord(t, ws), spaceBefore);
    }

    @Override
    protected final String[] getTensWordsMasculine() {
        return tensWords;
    }

    @Override
    protected final String[] getTensWordsNeuter() {
        return ordinalTensWords;
    }

    @Override
    protected final String getHyphen() {
        return " "; //NOI18N
    }

    @Override
    protected final String getZeroText() {
        return ""; //NOI18N
    }

    @Override
    final void appendGroup(StringBuilder b, int u, boolean ws, boolean ot, boolean all, boolean ts, boolean hs, ArrayList<Integer> array, int position) {
        boolean include = true;

        if(u != 1 || (hs && ts)) {
            appendSuffix(b, unitWord(u, hs, ts), true);
        }

        // include becomes !ts when hs is set and u == 1 otherwise. Example: u = 3, hs true, ts
        // false writes the unit word then "sta" with include true; u = 5, hs false writes "pěti"
        // then "stý" with include false.
        include = (hs ? ts : u != 1) ? false : include;

        appendSuffix(b, hundredWord(u, hs, ts), include);
    }

    private static String[] cardinalUnits = { //NOI18N
        "jedna",    //NOI18N
        "dva",      //NOI18N
        "tři",      //NOI18N
        "čtyři",    //NOI18N
        "pět",      //NOI18N
        "šest",     //NOI18N
        "sedm",     //NOI18N
        "osm",      //NOI18N
        "devět",    //NOI18N
        "deset",    //NOI18N
        "jedenáct", //NOI18N
        "dvanáct",  //NOI18N
        "třináct",  //NOI18N
        "čtrnáct",  //NOI18N
        "patnáct",  //NOI18N
        "šestnáct", //NOI18N
        "sedmnáct", //NOI18N
        "osmnáct",  //NOI18N
        "devatenáct", //NOI18N
    };

    private static String[] ordinalUnits = {
        "první",    //NOI18N
        "druhý",    //NOI18N
        "třetí",    //NOI18N
        "čtvrtý",   //NOI18N
        "pátý",     //NOI18N
        "šestý",    //NOI18N
        "sedmý",    //NOI18N
        "osmý",     //NOI18N
        "devátý",   //NOI18N
        "desátý",       //NOI18N
        "jedenáctý",    //NOI18N
        "dvanáctý",     //NOI18N
        "třináctý",     //NOI18N
        "čtrnáctý",     //NOI18N
        "patnáctý",     //NOI18N
        "šestnáctý",    //NOI18N
        "sedmnáctý",    //NOI18N
        "osmnáctý",     //NOI18N
        "devatenáctý",  //NOI18N
    };

    private static String[] dualPrefixes = {
        "",         //NOI18N
        "dvou",     //NOI18N
        "tří",      //NOI18N
        "čtyř",     //NOI18N
        "pěti",     //NOI18N
        "šesti",    //NOI18N
        "sedmi",    //NOI18N
        "osmi",     //NOI18N
        "devíti"    //NOI18N
    };

    private static String[] tensWords =
    {
        "dvacet",       //NOI18N
        "třicet",       //NOI18N
        "čtyřicet",     //NOI18N
        "padesát",      //NOI18N
        "šedesát",      //NOI18N
        "sedmdesát",    //NOI18N
        "osmdesát",     //NOI18N
        "devadesát"     //NOI18N
    };

    private static String[] ordinalTensWords = {
        "dvacátý",      //NOI18N
        "třicátý",      //NOI18N
        "čtyřicátý",    //NOI18N
        "padesátý",     //NOI18N
        "šedesátý",     //NOI18N
        "sedmdesátý",   //NOI18N
        "osmdesátý",    //NOI18N
        "devadesátý",   //NOI18N
    };
}
