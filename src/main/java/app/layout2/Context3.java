/*
 * Holds named guide values and evaluates the guides' formulas against each other, with this object
 * serving as the name lookup. recalculate clears earlier results and seeds w and h. It then
 * evaluates the factory's base guides, the adjust guides and the extra guides in that order,
 * storing each result under its name so later formulas can read earlier ones through parse. copy
 * builds a new instance with copied guide lists and computed values, so the copy can be
 * recalculated on its own.
 */
package app.layout2;

import app.core.KeyDoubleDictionary;
import app.core.Lists;
import app.layout2.NumberFormatHelper;
import app.core.StringUtils2;
import java.util.ArrayList;
import java.util.Iterator;

final class Context3 implements DoubleLookup {
    private ItemSource2 guideFactory;
    private app.core.KeyDoubleDictionary<String> values;
    private ArrayList<FormulaEntry> extraGuides;
    private ArrayList<FormulaEntry> adjustGuides;
    private ArrayList<FormulaEntry> baseGuides;

    /**
     * Each formula is measured with this object as its lookup. An entry can therefore read any
     * value stored by entries evaluated before it, in this list or an earlier one, through parse.
     */
    private void evaluateAll(ArrayList<FormulaEntry> list) {
        Iterator<FormulaEntry> iterator = (Iterator<FormulaEntry>) list
            .iterator();

        while (iterator.hasNext()) {
            FormulaEntry current = iterator.next();
            this.values.put(
                    current.getName(),
                    current.getFormula().measure(this)
                );
        }

    }

    @Override
    public final double parse(String name) {
        // A missing name comes back as a sentinel value rather than an exception. It is tested
        // with isMissing, and an unknown guide name is turned into an IllegalArgumentException
        // that names it.
        double val = values.get(name);
        if (KeyDoubleDictionary.isMissing(val)) {
            throw new IllegalArgumentException(
                    StringUtils2
                        .format("Guide with name '{0}' not found.", name) +
                        "\r\nParameter name: " + name);
        } else {
            return val;
        }
    }

    /**
     * The factory receives the kind first and the name second, the same order addAdjust uses when
     * it passes its formula text before its key.
     */
    final void addExtra(String name, String kind, boolean op) {
        FormulaEntry child = guideFactory.createItem(kind, name, op);
        Lists.addAndGetIndex(extraGuides, child);
    }

    final void addAdjust(String key, String val, boolean p) {
        FormulaEntry e = guideFactory.createItem(val, key, p);
        Lists.addAndGetIndex(adjustGuides, e);
    }

    /**
     * Registers a constant as an adjust guide whose formula text is "val " followed by the number
     * as formatDoubleR writes it. For example, key adj with 0.5 gives an entry named adj with a
     * val formula for 0.5.
     */
    final void addValue(String key, double val) {
        this.addAdjust(key,
                StringUtils2.format("val {0}",
                    NumberFormatHelper.formatDoubleR(val)),
                false);
    }

    final ArrayList<FormulaEntry> getExtraGuides() {
        return extraGuides;
    }

    final ArrayList<FormulaEntry> getAdjustGuides() {
        return adjustGuides;
    }

    /**
     * The copy keeps the default guide source its constructor creates rather than this object's
     * factory. baseGuides stays null in the copy when it is null here, that is, before the first
     * recalculate.
     */
    public final Context3 copy() {
        Context3 copy = new Context3();
        copy.extraGuides = new ArrayList();
        Iterator<FormulaEntry> cloned = extraGuides.iterator();

        while (cloned.hasNext()) {
            FormulaEntry guide = cloned.next();
            Lists.addAndGetIndex(copy.extraGuides, guide.deepCopy());
        }

        copy.adjustGuides = new ArrayList();
        for (FormulaEntry guide : adjustGuides) {
            Lists.addAndGetIndex(copy.adjustGuides, guide.deepCopy());
        }

        copy.values = new app.core.KeyDoubleDictionary();
        app.core.KeyDoubleDictionary<String>.Enumerator cloned2 = values.enumerator();

        while (cloned2.moveNext()) {
            copy.values.add(
                cloned2.currentKey(),
                cloned2.currentValue()
            );
        }

        if (this.baseGuides != null) {
            copy.baseGuides = new ArrayList();

            for (FormulaEntry base : baseGuides) {
                copy.baseGuides.add(base.deepCopy());
            }
        }

        return copy;
    }

    /**
     * Clears earlier results so that names from a previous size do not survive. w and h are stored
     * before any guide because formulas may refer to them. The factory's item list is also kept as
     * baseGuides.
     */
    final void recalculate(double width, double height) {
        this.values.clear();
        this.values.put("w", width);
        this.values.put("h", height);
        ArrayList<FormulaEntry> items = this.guideFactory.getItems();
        this.baseGuides = items;
        this.evaluateAll(items);
        this.evaluateAll(this.adjustGuides);
        this.evaluateAll(this.extraGuides);
    }

    Context3() {
        this.adjustGuides = new ArrayList<FormulaEntry>();
        this.guideFactory = new DefaultGuideSource();
        this.values = new app.core.KeyDoubleDictionary();
        this.extraGuides = new ArrayList<FormulaEntry>();
    }
}
