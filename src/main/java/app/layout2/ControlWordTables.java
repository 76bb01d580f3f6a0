package app.layout2;

import app.core.FontNameRegistry;

/**
 * Two-way tables between RTF control words and integer codes. The parse methods go from word to
 * code, and the get*Keyword methods go from code to word. Each cell table has a table-level twin
 * holding the same codes, so a flag picks which prefix a code is written with.
 */
final class ControlWordTables
{
    // ===== Cell Vertical Alignment Table =====
    private static FontNameRegistry cellVerticalAlignTable = new FontNameRegistry();
    // ===== Table Vertical Alignment Table =====
    private static FontNameRegistry tableVerticalAlignTable = new FontNameRegistry();
    // ===== Cell Text Flow Table =====
    private static FontNameRegistry textFlowTable = new FontNameRegistry();
    // ===== Cell Shading Table =====
    private static FontNameRegistry cellShadingTable = new FontNameRegistry();
    // ===== Table Shading Table =====
    private static FontNameRegistry tableShadingTable = new FontNameRegistry();
    // ===== Table Condition Table =====
    private static FontNameRegistry tableConditionTable = new FontNameRegistry();
    // ===== Cell Border Table =====
    private static FontNameRegistry cellBorderTable = new FontNameRegistry();
    // ===== Table Border Table =====
    private static FontNameRegistry tableBorderTable = new FontNameRegistry();

    /**
     * Runs once when the class loads, so every table is filled before any lookup method can be
     * reached.
     */
    static 
    {
        // --- cellVerticalAlignTable (\clvert*) ---
        cellVerticalAlignTable.register("\\clvertalt", 0);   // vertical align: top
        cellVerticalAlignTable.register("\\clvertalc", 1);   // vertical align: center
        cellVerticalAlignTable.register("\\clvertalb", 2);   // vertical align: bottom
        // --- tableVerticalAlignTable (\tsvert*) ---
        tableVerticalAlignTable.register("\\tsvertalt", 0);  // vertical align: top
        tableVerticalAlignTable.register("\\tsvertalc", 1);  // vertical align: center
        tableVerticalAlignTable.register("\\tsvertalb", 2);  // vertical align: bottom
        // --- textFlowTable (\cltxDIR) ---
        textFlowTable.register("\\cltxlrtb",   0);  // text direction: left-to-right top-to-bottom
        // Codes are not in keyword order, and code 2 is never registered, so a flow value of 2 has
        // no keyword in this table.
        textFlowTable.register("\\cltxbtlr",   3);  // text direction: bottom-to-top left-to-right
        textFlowTable.register("\\cltxtbrl",   1);  // text direction: top-to-bottom right-to-left
        textFlowTable.register("\\cltxlrtbv",  4);  // text direction: left-to-right top-to-bottom (vertical)
        textFlowTable.register("\\cltxtbrlv",  5);  // text direction: top-to-bottom right-to-left (vertical)
        // --- cellShadingTable (\clbg*) ---
        cellShadingTable.register("\\clbghoriz",   20);  // horizontal pattern
        cellShadingTable.register("\\clbgvert",    21);  // vertical pattern
        cellShadingTable.register("\\clbgfdiag",   22);  // forward diagonal pattern
        cellShadingTable.register("\\clbgbdiag",   23);  // backward diagonal pattern
        cellShadingTable.register("\\clbgcross",   24);  // cross pattern
        cellShadingTable.register("\\clbgdcross",  25);  // diagonal cross pattern
        // Dark patterns use 14 to 19 and plain ones 20 to 25, in matching order. Table shading
        // reuses exactly these codes, so the two lists must change together.
        cellShadingTable.register("\\clbgdkhor",   14);  // dark horizontal pattern
        cellShadingTable.register("\\clbgdkvert",  15);  // dark vertical pattern
        cellShadingTable.register("\\clbgdkfdiag", 16);  // dark forward diagonal pattern
        cellShadingTable.register("\\clbgdkbdiag", 17);  // dark backward diagonal pattern
        cellShadingTable.register("\\clbgdkcross", 18);  // dark cross pattern
        cellShadingTable.register("\\clbgdkdcross",19);  // dark diagonal cross pattern
        // --- tableShadingTable (\tsbg*) ---
        tableShadingTable.register("\\tsbghoriz",   20);  // horizontal pattern
        tableShadingTable.register("\\tsbgvert",    21);  // vertical pattern
        tableShadingTable.register("\\tsbgfdiag",   22);  // forward diagonal pattern
        tableShadingTable.register("\\tsbgbdiag",   23);  // backward diagonal pattern
        tableShadingTable.register("\\tsbgcross",   24);  // cross pattern
        tableShadingTable.register("\\tsbgdcross",  25);  // diagonal cross pattern
        tableShadingTable.register("\\tsbgdkhor",   14);  // dark horizontal pattern
        tableShadingTable.register("\\tsbgdkvert",  15);  // dark vertical pattern
        tableShadingTable.register("\\tsbgdkfdiag", 16);  // dark forward diagonal pattern
        tableShadingTable.register("\\tsbgdkbdiag", 17);  // dark backward diagonal pattern
        tableShadingTable.register("\\tsbgdkcross", 18);  // dark cross pattern
        tableShadingTable.register("\\tsbgdkdcross",19);  // dark diagonal cross pattern
        // --- tableConditionTable (\tscX) ---
        tableConditionTable.register("\\tscbandhorzodd",   5);  // odd horizontal band
        tableConditionTable.register("\\tscbandvertodd",   6);  // odd vertical band
        tableConditionTable.register("\\tscbandhorzeven",  7);  // even horizontal band
        tableConditionTable.register("\\tscbandverteven",  8);  // even vertical band
        tableConditionTable.register("\\tscfirstcol",      2);  // first column
        tableConditionTable.register("\\tscfirstrow",      1);  // first row
        tableConditionTable.register("\\tsclastcol",       4);  // last column
        tableConditionTable.register("\\tsclastrow",       3);  // last row
        tableConditionTable.register("\\tscnecell",        10); // northeast corner cell
        tableConditionTable.register("\\tscnwcell",        9);  // northwest corner cell
        tableConditionTable.register("\\tscsecell",        12); // southeast corner cell
        tableConditionTable.register("\\tscswcell",        11); // southwest corner cell
        // The empty word maps to 0 in both directions, so "no condition" parses to 0 and is
        // written as nothing.
        tableConditionTable.register("",                   0);  // no condition
        // --- cellBorderTable (\cl*) and tableBorderTable (\ts*) ---
        cellBorderTable.register("\\clbrdrl",  3120);  // cell left border
        cellBorderTable.register("\\clbrdrr",  3140);  // cell right border
        cellBorderTable.register("\\clbrdrt",  3110);  // cell top border
        cellBorderTable.register("\\clbrdrb",  3130);  // cell bottom border
        // Diagonals are numbered after the four sides. The table list repeats all six codes, so
        // cell and table borders share one numbering.
        cellBorderTable.register("\\cldgll",   3160);  // cell diagonal / (BL->TR)
        cellBorderTable.register("\\cldglu",   3150);  // cell diagonal \ (TL->BR)
        tableBorderTable.register("\\tsbrdrl",  3120);  // table left border
        tableBorderTable.register("\\tsbrdrr",  3140);  // table right border
        tableBorderTable.register("\\tsbrdrt",  3110);  // table top border
        tableBorderTable.register("\\tsbrdrb",  3130);  // table bottom border
        tableBorderTable.register("\\tsbrdrdgr",3160);  // table diagonal /
        tableBorderTable.register("\\tsbrdrdgl",3150);  // table diagonal \
        // Inside borders exist only at table level, so the cell table has no entry for 3200 or
        // 3210.
        tableBorderTable.register("\\tsbrdrh",  3200);  // table horizontal inside border
        tableBorderTable.register("\\tsbrdrv",  3210);  // table vertical inside border
    }
    // --- Lookup methods ---
    /** Parse \clvert* or \tsvert* keyword to its vertical alignment value. */
    static int parseVerticalAlign(String word, boolean isTableLevel)
    {
        // The flag picks one table, so a word with the other prefix is not found: a \ts word is
        // absent from the cell table, and the reverse.
        FontNameRegistry table = isTableLevel ? tableVerticalAlignTable : cellVerticalAlignTable;
        return table.lookupId(word);
    }
    /** Parse \clbg* keyword to its shading pattern value. */
    static int parseCellShading(String word) { return cellShadingTable.lookupId(word); }
    /** Parse text flow \cltxDIR keyword to its value. */
    static int parseTextFlow(String word) {return textFlowTable.lookupId(word); }
    /** Get RTF keyword for cell/table border. */
    static String getBorderKeyword(int type, boolean tableBorder)
    {
        // A code registered in both tables yields the \cl or \ts spelling depending only on this
        // flag. For example, 3110 gives \clbrdrt or \tsbrdrt.
        FontNameRegistry table = tableBorder ? tableBorderTable : cellBorderTable;
        return table.lookupName(type);
    }
    /** Get RTF keyword for cell/table shading pattern. */
    static String getShadingKeyword(int paintType, boolean tableShading)
    {
        FontNameRegistry table = tableShading ? tableShadingTable : cellShadingTable;
        return table.lookupName(paintType);
    }
    /** Get RTF keyword for vertical alignment. */
    static String getVerticalAlignKeyword(int vertAlign, boolean tableVert)
    {
        FontNameRegistry table = tableVert ? tableVerticalAlignTable : cellVerticalAlignTable;
        return table.lookupName(vertAlign);
    }
    /** Get RTF keyword for table condition, or an empty string. */
    static String getTableConditionKeyword(int condition)
    {
        // Unlike the other getters, this one falls back to an empty string for unknown codes,
        // which matches the entry registered for 0.
        return tableConditionTable.nameOrDefault(condition, "");
    }
    /** Get RTF keyword for text flow direction. */
    static String getTextFlowKeyword(int flow) { return textFlowTable.lookupName(flow); }
}
