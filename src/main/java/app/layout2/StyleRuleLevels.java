package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

/**
 * The style rules that matched one element, filed by the pseudo-element their selector ends in:
 * level 0 for the element itself, then the ScopedName kinds (1 ::before, 2 ::after,
 * 3 ::first-letter, 4 ::first-line). Rules keep their style sheet order. The selectors that
 * matched are kept too, in the same order.
 */
final class StyleRuleLevels
{
    private static final int LEVEL_COUNT = 5;

    private ArrayList<ArrayList<PathSet>> levels = new ArrayList<ArrayList<PathSet>>(LEVEL_COUNT);
    private ArrayList<PathFactory2> entries = new ArrayList<PathFactory2>();

    StyleRuleLevels()
    {
        for (int i = 0; i < LEVEL_COUNT; i++)
        {
            Lists.addAndGetIndex(this.levels, new ArrayList<PathSet>());
        }
    }

    /**
     * Files a matched rule under its level, once per level.
     */
    final void add(int level, PathSet rule, PathFactory2 selector)
    {
        ArrayList<PathSet> rules = this.levels.get(level);
        if (!rules.contains(rule))
        {
            Lists.addAndGetIndex(rules, rule);
        }
        Lists.addAndGetIndex(this.entries, selector);
    }

    /**
     * The rules matched at a level; an empty list for a level out of range.
     */
    final ArrayList<PathSet> getRules(int level)
    {
        return level >= 0 && level < LEVEL_COUNT ? this.levels.get(level) : new ArrayList<PathSet>();
    }

    /**
     * The selectors that matched, in the order they were tested.
     */
    final ArrayList<PathFactory2> getEntries()
    {
        return this.entries;
    }
}
