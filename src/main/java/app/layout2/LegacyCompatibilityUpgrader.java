/*
 * Moves paragraph property values from source ids to target ids. upgrade works on a ParseContext
 * and mirrors alignments in a bidi context. upgradeAll runs upgradeOne on the paragraph properties
 * of each type-1 style, and upgradeOne picks each target by the store's compatibility flag, which
 * is read once.
 */
package app.layout2;

/**
 * Moves property values to one of two target ids depending on a
 * compatibility flag of the store.
 */
final class LegacyCompatibilityUpgrader
{
    /**
     * Fills property 4010 from property 5101 (or its default) and copies
     * property 5111 to 4380; the value is mapped when the context is legacy.
     */
    static void upgrade(ParseContext context)
    {
        // An existing 4010 wins, so a second call neither overwrites nor mirrors it again.
        if (context.getValue(4010) != null) return;
        Object value = context.getValue(5101);
        Object canvasSize = context.getValue(5111);

        if (canvasSize != null)
        {
            context.setProperty(4380, (Boolean)canvasSize);
            // A missing 5101 falls back to the resolved default of 4010 only when 5111 is present
            // and the context is bidi.
            if (value == null && context.isBidi())
            {
                value = ParseContext.resolve(4010);
            }
        }
        if (value == null) return;

        context.setProperty(4010, (context.isBidi())
            ? Integer.valueOf(ParseContext.mirrorAlignment((Integer)value))
            : value);
    }

    static void upgradeAll(StyleCollection defaults)
    {
        for (ElementNode node : defaults)
        {
            if (node.getStyleType() == 1)
            {
                upgradeOne(node.getParagraphProps());
            }
        }
    }

    static void upgradeOne(IndexedStore5 store)
    {
        LegacyCompatibilityUpgrader upgrader =
            new LegacyCompatibilityUpgrader(store);
        // For example, 1620 lands in 1150 in compat mode and in 1160 otherwise; the next call
        // swaps the same two targets, and 1640 goes to 1170 either way.
        upgrader.upgradeIdPair(1620, 1160, 1150);
        upgrader.upgradeIdPair(1630, 1150, 1160);
        upgrader.upgradeIdPair(1640, 1170, 1170);
        upgrader.upgradeId1610();
    }

    private LegacyCompatibilityUpgrader(IndexedStore5 store)
    {
        this.store = store;
    }

    private boolean isCompatMode()
    {
        // Key 1560 is read on the first call only, and later moves on this store reuse the cached
        // answer.
        if (!this.loaded)
        {
            Object value = this.store.getKey(1560);
            this.compatMode = (Boolean)value;
            this.loaded = true;
        }
        return this.compatMode;
    }

    private void upgradeId1610()
    {
        Object value = this.store.getValue(1610);
        if (value == null) return;
        Object mappedValue = (isCompatMode())
            ? Integer.valueOf(ParseContext.mirrorAlignment((Integer)value))
            : value;
        this.store.setItem2(1020, mappedValue);
    }

    private void upgradeIdPair(int type, int moveto, int moveFrom)
    {
        Object value = this.store.getValue(type);
        if (value == null) return;
        int targetId = (isCompatMode()) ? moveFrom : moveto;
        this.store.setItem2(targetId, value);
    }

    private boolean loaded;
    private boolean compatMode;
    private IndexedStore5 store;
}
