/*
 * Reports whether a property store holds any non-default layout value by testing fixed integer
 * keys against fixed defaults.
 */
package app.layout2;

/**
 Checks a property store for values that need special formatting.
 */
public class PropertyChecks {
    private IndexedStore5 properties;

    PropertyChecks(IndexedStore5 properties)
    {
        this.properties = properties;
    }

    private static boolean hasAdvancedLayout(IndexedStore5 properties)
    {
        // Key 1302 counts when positive, 1300 unless it is 0 or -1, and 1330 unless it is 0 or 1.
        if ((Integer)properties.getKey(1302) > 0)
            return true;

        int lvl = (Integer)properties.getKey(1300);
        if (lvl != 0 && lvl != -1)
            return true;

        int indentTableCount = (Integer)properties.getKey(1330);
        return indentTableCount != 0 && indentTableCount != 1;
    }

    private static boolean hasBasicLayout(IndexedStore5 properties)
    {
        // Key 1292 counts when positive, 1290 unless it is 0 or 1, and 1320 unless it is exactly
        // 2, so a store with 1320 set to 0 reports true.
        if ((Integer)properties.getKey(1292) > 0)
            return true;

        int lineSpacing = (Integer)properties.getKey(1290);
        if (lineSpacing != 0 && lineSpacing != 1)
            return true;

        int alignment = (Integer)properties.getKey(1320);
        return alignment != 2;
    }

    static boolean hasSpecialFormatting(IndexedStore5 properties)
    {
        // The remaining keys count when the border value is above 0, when 1310 is above 0, or when
        // 1340 or 1440 is non-zero. A store at every tested default returns false.
        if (hasBasicLayout(properties) || hasAdvancedLayout(properties))
            return true;

        IntPair5 borders = (IntPair5)properties.getKey(1430);
        if (borders.getValue() > 0)
            return true;

        int shading = (Integer)properties.getKey(1310);
        if (shading > 0)
            return true;

        int indentLeftTableCount = (Integer)properties.getKey(1340);
        int indentRightTableCount = (Integer)properties.getKey(1440);

        return indentLeftTableCount != 0 || indentRightTableCount != 0;
    }

    public boolean needsSpecialFormatting()
    {
        return hasSpecialFormatting(properties);
    }
}
