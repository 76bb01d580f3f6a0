package app.layout2;

import java.util.ArrayList;

/**
 * The guide source a shape geometry starts with: the built-in guides of DrawingML shape
 * definitions (angles, edges, centres and fractions of the width, height and shorter/longer side,
 * all derived from w and h), and formula entries parsed from DrawingML guide formulas.
 */
final class DefaultGuideSource implements ItemSource2 {
    /** Name and formula of each built-in guide, in an order where each uses only earlier names. */
    private static final String[][] BUILT_IN = {
        {"3cd4", "val 16200000"}, {"3cd8", "val 8100000"}, {"5cd8", "val 13500000"},
        {"7cd8", "val 18900000"}, {"cd2", "val 10800000"}, {"cd4", "val 5400000"},
        {"cd8", "val 2700000"},
        {"l", "val 0"}, {"t", "val 0"}, {"r", "val w"}, {"b", "val h"},
        {"hc", "*/ w 1 2"}, {"vc", "*/ h 1 2"},
        {"ss", "min w h"}, {"ls", "max w h"},
        {"hd2", "*/ h 1 2"}, {"hd3", "*/ h 1 3"}, {"hd4", "*/ h 1 4"}, {"hd5", "*/ h 1 5"},
        {"hd6", "*/ h 1 6"}, {"hd8", "*/ h 1 8"},
        {"wd2", "*/ w 1 2"}, {"wd3", "*/ w 1 3"}, {"wd4", "*/ w 1 4"}, {"wd5", "*/ w 1 5"},
        {"wd6", "*/ w 1 6"}, {"wd8", "*/ w 1 8"}, {"wd10", "*/ w 1 10"}, {"wd12", "*/ w 1 12"},
        {"wd32", "*/ w 1 32"},
        {"ssd2", "*/ ss 1 2"}, {"ssd4", "*/ ss 1 4"}, {"ssd6", "*/ ss 1 6"}, {"ssd8", "*/ ss 1 8"},
        {"ssd16", "*/ ss 1 16"}, {"ssd32", "*/ ss 1 32"},
    };

    private final FormulaFactory formulas = new FormulaFactory();

    /** A fresh list of the built-in guides; Context3 evaluates it right after w and h. */
    @Override
    public ArrayList<FormulaEntry> getItems() {
        ArrayList<FormulaEntry> items = new ArrayList<FormulaEntry>(BUILT_IN.length);
        for (String[] guide : BUILT_IN) {
            items.add(new FormulaEntry(guide[0], this.formulas.resolve(guide[1]), false));
        }
        return items;
    }

    /**
     * The entry of one guide: formula is the DrawingML guide formula ("*&#47; w 1 2", "val 0",
     * ...), name the guide's name; the flag is kept on the entry.
     */
    @Override
    public FormulaEntry createItem(String formula, String name, boolean flag) {
        return new FormulaEntry(name, this.formulas.resolve(formula), flag);
    }
}
