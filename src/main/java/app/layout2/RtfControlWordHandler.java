/*
 * Applies document-level RTF control words to the target document's settings. matchesSecondary
 * passes the current word down a fixed chain of helpers. Each helper matches the word through a
 * lookup in RtfKeywordTables2 or through its position in the keyword table, writes one setting,
 * and returns true, or returns false so the next helper can try. Every position from 0 to 157 is
 * claimed by exactly one helper, so the first helper that matches ends the chain. Numeric
 * arguments come from reader.parseNumber, and on/off arguments from reader.startsWithNonZero.
 */
package app.layout2;

import app.core.StringIndexMap;
import app.core.StringIndexMap2;

final class RtfControlWordHandler extends TextRuleFilter {
    // RTF control words; the position of a word is the case label that handles it below
    private static final StringIndexMap2
        keywords = new StringIndexMap2(
            "\\deftab", "\\fracwidth", "\\psover", "\\doctemp", "\\doctype",
            "\\showplaceholdtext", "\\showxmlerrors", "\\validatexml",
            "\\ignoremixedcontent", "\\saveinvalidxml", "\\usexform",
            "\\stylelockqfset", "\\stylelocktheme", "\\stylesortmethod",
            "\\relyonvml", "\\tsd", "\\cts", "\\rempersonalinfo", "\\hyphauto",
            "\\hyphhotz", "\\hyphconsec", "\\hyphcaps", "\\viewkind",
            "\\viewscale", "\\viewzk", "\\viewbksp", "\\viewnobound",
            "\\ftnstart", "\\aftnstart", "\\fet", "\\linkstyles", "\\facingp",
            "\\margmirror", "\\gutterprl", "\\widowctrl", "\\twoonone",
            "\\bookfold", "\\bookfoldrev", "\\bookfoldsheets", "\\gutter",
            "\\paperw", "\\paperh", "\\margl", "\\margr", "\\margt", "\\margb",
            "\\landscape", "\\pgnstart", "\\rsidroot", "\\nocxsptable",
            "\\nospaceforul", "\\nolnhtadjtbl", "\\alntblind", "\\lyttblrtgr",
            "\\nogrowautofit", "\\oldas", "\\dntblnsbdb", "\\otblrul",
            "\\noxlattoyen", "\\wpjst", "\\notabind", "\\noextrasprl", "\\nolead",
            "\\wrppunct", "\\nocolbal", "\\transmf", "\\nobrkwrptbl",
            "\\lytexcttp", "\\expshrtn", "\\snaptogridincell", "\\asianbrkrule",
            "\\htmautsp", "\\noultrlspc", "\\truncex", "\\useltbaln",
            "\\splytwnine", "\\ftnlytwnine", "\\lytcalctblwd", "\\oldlinewrap",
            "\\bdbfhdr", "\\prcolbl", "\\allowfieldendsel", "\\wpsp", "\\brkfrm",
            "\\subfontbysize", "\\sprsbsp", "\\sprstsp", "\\sprstsm", "\\sprslnsp",
            "\\sprsspbf", "\\swpbdr", "\\cvmme", "\\truncatefontheight",
            "\\msmcap", "\\ApplyBrkRules", "\\lytprtmet", "\\newtblstyruls",
            "\\bdrrlswsix", "\\lnbrkrule", "\\wraptrsp", "\\nouicompat",
            "\\nofeaturethrottle", "\\spltpgpar", "\\noindnmbrts", "\\krnprsnet",
            "\\usenormstyforlist", "\\felnbrelev", "\\indrlsweleven", "\\noafcnsttbl",
            "\\afelev", "\\utinl", "\\hwelev", "\\notcvasp", "\\notbrkcnstfrctbl",
            "\\notvatxbx", "\\cachedcolbal", "\\formshade", "\\printdata",
            "\\revprot", "\\annotprot", "\\formprot", "\\readprot",
            "\\protlevel", "\\enforceprot", "\\stylelock",
            "\\autofmtoverride", "\\readonlyrecommended", "\\revisions",
            "\\trackformatting", "\\trackmoves", "\\nojkernpunct",
            "\\dghspace", "\\dgvspace", "\\dghorigin", "\\dgvorigin",
            "\\dghshow", "\\dgvshow", "\\dgmargin", "\\pgbrdrhead",
            "\\pgbrdrfoot", "\\pgbrdrsnap", "\\mbrkBin", "\\mbrkBinSub",
            "\\mdefJc", "\\mdispDef", "\\minterSp", "\\mintLim",
            "\\mintraSp", "\\mlMargin", "\\mmathFont", "\\mnaryLim",
            "\\mpostSp", "\\mpreSp", "\\mrMargin", "\\msmallFrac",
            "\\mwrapIndent", "\\mwrapRight", "\\donotembedsysfont" );
    /**
     * Turns widowControl on in the range set when the handler is built, before any control word
     * has been read.
     */
    RtfControlWordHandler (DocumentModel parent) {
        super(parent);
        getDocument().getTargetDocument().getRangeSet().widowControl = true;
    }
    @Override
    protected final boolean matchesPrimary (CssTokenBuffer reader) { return false; }
    @Override
    protected final boolean matchesSecondary (CssTokenBuffer reader) {
        if (isEnabled()) return false;
        // Most helpers are static and take this range set. applySpacing writes to the section
        // defaults instead, and the helpers that call getDocument() are instance methods.
        DocumentSettings4 ruleProps = getDocument().getTargetDocument().getRangeSet();
        // The order of the chain only matters for the lookup functions that run before the table
        // index in applyCoreProps and applySpacing, because keyword positions never overlap. If
        // every helper returns false, the word is left unclaimed.
        if (applyCoreProps(ruleProps, reader, getDocument())) return true;
        else if (applyTableFlags(ruleProps, reader)) return true;
        else if (applyViewProps(ruleProps, reader)) return true;
        else if (applySpacing(getDocument().getSectionDefaults(), reader)) return true;
        else if (applyFlagTrue30(ruleProps, reader)) return true;
        else if (applyDocumentSetting(reader)) return true;
        else if (applyDocumentOptions(ruleProps, reader)) return true;
        else if (applyBreakFlags(ruleProps, reader)) return true;
        else if (applySectionProps(ruleProps, reader)) return true;
        else if (applyLockFlag(ruleProps, reader)) return true;
        else if (applyFlagSet127(ruleProps, reader)) return true;
        else if (applyFlagTrue157(ruleProps, reader)) return true;
        else if (applyFlagClear130(ruleProps, reader)) return true;
        else if (applyDimensionProps(ruleProps, reader)) return true;
        else if (applyLayoutFlags(ruleProps, reader)) return true;
        else if (applyDocumentSetting(reader)) return true;
        else if (applyFrameProps(ruleProps, reader)) return true;
        else return false;
    }
    /**
     * Tries lookupJustify first, where Integer.MIN_VALUE means the word was not found, and stores
     * any other result in gutterWidth. If that lookup misses, the method handles keyword positions
     * 0 to 17.
     */
    private static boolean applyCoreProps (
        DocumentSettings4 ruleProps, CssTokenBuffer reader, DocumentModel parentModel) {
        int colorCode;
        if ((colorCode = RtfKeywordTables2.lookupJustify (reader.getStringValue())) != Integer.MIN_VALUE) {
            ruleProps.gutterWidth = colorCode; return true; }
        else switch (keywords.indexOf(reader.getStringValue())) {
            // "\deftab" sits at position 0, so its numeric argument from parseNumber is stored in
            // dpi.
            case 0: ruleProps.dpi = reader.parseNumber(); break;
            // Positions 1, 2, 11, 12 and 17 are switches: finding the word alone sets the field to
            // true, and no argument is read.
            case 1: ruleProps.showSpaces = true; break;
            case 2: ruleProps.smartQuotes = true; break;
            // Position 3 ("\doctemp") is claimed without changing anything, but it still returns
            // true and stops the chain.
            case 3: break;
            case 4: ruleProps.marginMode = reader.parseNumber(); break;
            // For positions 5, 7 to 10 and 14, a nonzero argument stores true and a zero argument
            // stores false.
            case 5: ruleProps.hyphenateCaps = reader.startsWithNonZero(); break;
            // Position 6 stores the inverse, so a nonzero argument clears showGridLines.
            case 6: ruleProps.showGridLines = !reader.startsWithNonZero(); break;
            case 7: ruleProps.showChangesInline = reader.startsWithNonZero(); break;
            case 8: ruleProps.mergeFormat = reader.startsWithNonZero(); break;
            case 9: ruleProps.saveBackup = reader.startsWithNonZero(); break;
            case 10: ruleProps.collapseTables = reader.startsWithNonZero(); break;
            case 11: ruleProps.autoSave = true; break;
            case 12: ruleProps.embedFonts = true; break;
            case 13: ruleProps.stylePaneSortMethod = reader.parseNumber(); break;
            case 14: ruleProps.highlightFields=reader.startsWithNonZero(); break;
            // The parsed number and a fixed second argument (12287 here, 0 at position 16) go
            // through parentModel.resolveId, and the resolved value, not the raw number, is
            // stored.
            case 15: ruleProps.optionMask = parentModel.resolveId (reader.parseNumber(),12287); break;
            case 16: ruleProps.clickAndTypeStyle = parentModel.resolveId (reader.parseNumber(), 0); break;
            case 17: ruleProps.hideBookmarks = true; break;
            // Any position outside 0 to 17 returns false so the rest of the chain can try the
            // word.
            default: return false;
        }
        return true; }
    /**
     * Positions 18 to 21 ("\hyphauto" to "\hyphcaps") map to hyphenationOptions setters. The table
     * position alone picks the setter; positions 18 and 21 read an on/off argument and 19 and 20
     * read a number.
     */
    private static boolean applyTableFlags (
        DocumentSettings4 ruleProps, CssTokenBuffer reader) {
        switch (keywords.indexOf(reader.getStringValue())) {
            case 18: ruleProps.hyphenationOptions.setReversed (reader.startsWithNonZero());return true;
            case 19: ruleProps.hyphenationOptions.setSweepAngle (reader.parseNumber()); return true;
            case 20: ruleProps.hyphenationOptions.setStartAngle (reader.parseNumber()); return true;
            case 21: ruleProps.hyphenationOptions.setEnabled (reader.startsWithNonZero());return true;
            default: return false; } }
    /**
     * Positions 22 to 26 ("\viewkind" to "\viewnobound") go to layoutOptions. The first three read
     * numbers and the last two read on/off arguments.
     */
    private static boolean applyViewProps (
        DocumentSettings4 ruleProps, CssTokenBuffer reader) {
        switch (keywords.indexOf(reader.getStringValue())) {
            case 22: ruleProps.layoutOptions.setView (reader.parseNumber()); return true;
            case 23: ruleProps.layoutOptions.setZoomPercent(reader.parseNumber()); return true;
            case 24: ruleProps.layoutOptions.setZoomType(reader.parseNumber()); return true;
            case 25: ruleProps.layoutOptions.setDisplayBackgroundShape (reader.startsWithNonZero()); return true;
            case 26: ruleProps.layoutOptions.setHidePageBoundaries (reader.startsWithNonZero()); return true;
            default: return false; } }
    /**
     * Six lookup functions are tried in a fixed order, and the first one that does not return
     * Integer.MIN_VALUE supplies the value and fixes the property id. For example, a word that
     * only lookupCtrlRestart recognizes is written with id 2600 and that lookup's value. The table
     * positions 27 to 29 are checked only after all six lookups miss.
     */
    private boolean applySpacing (ColumnInfo ruleProps, CssTokenBuffer reader) {
        int val; int propId;
        if ((val = RtfKeywordTables2.lookupCtrlEndnotes (reader.getStringValue())) != Integer.MIN_VALUE)
            propId = 2500;
        else if ((val = RtfKeywordTables2.lookupCtrlRestart (reader.getStringValue())) != Integer.MIN_VALUE)
            propId = 2600;
        else if ((val = RtfKeywordTables2.lookupAftnRestart (reader.getStringValue())) != Integer.MIN_VALUE)
            propId = 2510;
        else if ((val = RtfKeywordTables2.lookupFtnRestart (reader.getStringValue())) != Integer.MIN_VALUE)
            propId = 2610;
        else if ((val = RtfKeywordTables2.lookupFtnNumbering (reader.getStringValue())) != Integer.MIN_VALUE)
            propId = 2530;
        else if ((val = RtfKeywordTables2.lookupAftnNumbering (reader.getStringValue())) != Integer.MIN_VALUE)
            propId = 2630;
        else switch (keywords.indexOf (reader.getStringValue())) {
            // "\ftnstart" and "\aftnstart" take their value from the argument, under ids 2520 and
            // 2620.
            case 27: propId = 2520; val = reader.parseNumber(); break;
            case 28: propId = 2620; val = reader.parseNumber(); break;
            // Position 29 ("\fet") hands off to applyFootnoteEndnoteType and returns at once,
            // because no propId or value was chosen to write.
            case 29: getDocument().applyFootnoteEndnoteType(); return true;
            default: return false;
        }
        // This line is reached only when propId and val were both assigned, and the pair goes to
        // the section defaults rather than the range set.
        ruleProps.setValue2 (propId, val); return true; }
    private static boolean applyFlagTrue30 (
        DocumentSettings4 ruleProps, CssTokenBuffer reader) {
        // Only position 30 ("\linkstyles") is handled here, and it needs no argument.
        if (keywords.indexOf (reader.getStringValue()) != 30) return false;
        ruleProps.fitToPage = true; return true; }
    /**
     * Fetches the range set itself instead of taking it as a parameter, and covers positions 31 to
     * 48.
     */
    private boolean applyDocumentSetting (CssTokenBuffer reader) {
        DocumentSettings4 ruleProps = getDocument().getTargetDocument().getRangeSet();
        switch (keywords.indexOf(reader.getStringValue())) {
            case 31: ruleProps.hasHeader = true; return true;
            // Positions 32 and 35 to 37 all write layoutMode (values 1, 2, 3 and 4), so the last
            // of these words read decides the mode.
            case 32: ruleProps.layoutMode = 1;return true;
            case 33: ruleProps.spellCheck = true;return true;
            case 34: ruleProps.autoFormatOverride = true;return true;
            case 35: ruleProps.layoutMode = 2; return true;
            case 36: ruleProps.layoutMode = 3; return true;
            case 37: ruleProps.layoutMode = 4; return true;
            // Position 38 ("\bookfoldsheets") stores its argument in headerHeight.
            case 38: ruleProps.headerHeight = reader.parseNumber(); return true;
            // \gutter through \margb share one path. The property id comes from the word itself,
            // not from the case label, so this range and RtfKeywordTables.parsePageMargin
            // have to cover the same words. A reserved id means the two disagree, and that throws.
            case 39: case 40: case 41: case 42: case 43: case 44: case 45:
                int ftnSetting = RtfKeywordTables.parsePageMargin (reader.getStringValue());
                if (app.core.FontNameRegistry.isUnset (ftnSetting)) throw new IllegalStateException();
                int pageValue = reader.parseNumber();
                getDocument().setProperty (ftnSetting, pageValue);
                // The section being read also takes the document's page size and margins, so a first
                // section without \sectd gets them (GUESS, l2-rtf; Word applies them to every section).
                getDocument().getStates().getCurrent().getRunProps().setValue2 (ftnSetting, pageValue); return true;
            // Position 46 ("\landscape") writes the fixed value 2 under id 2210 and reads no
            // argument.
            case 46: getDocument().setProperty (2210, 2); return true;
            case 47: int sectionSize;
                // Only a positive argument is stored under id 2200. An argument of 0 or below
                // leaves it as it was, but the word is still claimed, because the return is
                // outside the if.
                if ((sectionSize=reader.parseNumber())>0)
                    getDocument().setProperty (2200, sectionSize); return true;
            // Position 48 ("\rsidroot") writes its argument to pageStart directly on the range
            // set, not through setProperty.
            case 48: getDocument().getTargetDocument().getRangeSet().pageStart = reader.parseNumber(); return true;
            default: return false; } }
    /**
     * Positions 49 to 115 each set one option on the compatibility settings. The option numbers do
     * not follow keyword order, so this table is the only mapping between them. Most cases write a
     * fixed true or false; only position 101 reads an argument.
     */
    private static boolean applyDocumentOptions (
        DocumentSettings4 ruleProps, CssTokenBuffer reader) {
        CompatSettings fontTable = ruleProps.compatibility;
        switch (keywords.indexOf (reader.getStringValue())) {
            case 49: fontTable.setOption53(false); return true;
            case 50: fontTable.setOption20(false); return true;
            case 51: fontTable.setOption35(false); return true;
            case 52: fontTable.setOption38(false); return true;
            case 53: fontTable.setOption40(false); return true;
            case 54: fontTable.setOption49(false); return true;
            case 55: fontTable.setOption37(true); return true;
            case 56: fontTable.setOption15(false); return true;
            case 57: fontTable.setOption8(true); return true;
            case 58: fontTable.setOption12(false); return true;
            case 59: fontTable.setOption30(true); return true;
            case 60: fontTable.setOption0(true); return true;
            case 61: fontTable.setOption1(true); return true;
            case 62: fontTable.setOption19(true); return true;
            case 63: fontTable.setOption46(false); return true;
            case 64: fontTable.setOption5(true); return true;
            case 65: fontTable.setOption9(true); return true;
            case 66: fontTable.setOption42(false); return true;
            case 67: fontTable.setOption27(true); return true;
            case 68: fontTable.setOption13(false); return true;
            case 69: fontTable.setOption43(false); return true;
            case 70: fontTable.setOption47(false); return true;
            case 71: fontTable.setOption34(false); return true;
            case 72: fontTable.setOption14(false); return true;
            case 73: fontTable.setOption17(true); return true;
            case 74: fontTable.setOption36(false); return true;
            case 75: fontTable.setOption32(false); return true;
            case 76: fontTable.setOption33(false); return true;
            case 77: fontTable.setOption39(false); return true;
            case 78: fontTable.setOption25(true); return true;
            case 79: fontTable.setOption18(true); return true;
            case 80: fontTable.setOption4(true); return true;
            case 81: fontTable.setOption44(false); return true;
            case 82: fontTable.setOption29(true); return true;
            case 83: fontTable.setOption10(true); return true;
            case 84: fontTable.setOption24(true); return true;
            case 85: fontTable.setOption28(true); return true;
            case 86: fontTable.setOption7(true); return true;
            case 87: fontTable.setOption16(true); return true;
            case 88: fontTable.setOption22(true); return true;
            case 89: fontTable.setOption2(true); return true;
            case 90: fontTable.setOption11(true); return true;
            case 91: fontTable.setOption6(true); return true;
            case 92: fontTable.setOption23(true); return true;
            case 93: fontTable.setOption21(true); return true;
            case 94: fontTable.setOption45(true); return true;
            case 95: fontTable.setOption31(true); return true;
            case 96: fontTable.setOption48(false); return true;
            case 97: fontTable.setOption26(true); return true;
            case 98: fontTable.setOption41(false); return true;
            case 99: fontTable.setOption3(true); return true;
            // Positions 100 and 101 both write option 66. "\nouicompat" always clears it, while
            // "\nofeaturethrottle" stores the inverse of its argument, so 0 sets it and a nonzero
            // value clears it.
            case 100: fontTable.setOption66(false); return true;
            case 101: fontTable.setOption66(!reader.startsWithNonZero()); return true;
            case 102: fontTable.setOption59(false); return true;
            case 103: fontTable.setOption51(false); return true;
            case 104: fontTable.setOption63(false); return true;
            case 105: fontTable.setOption50(false); return true;
            case 106: fontTable.setOption52(false); return true;
            case 107: fontTable.setOption54(false); return true;
            case 108: fontTable.setOption55(false); return true;
            case 109: fontTable.setOption56(false); return true;
            case 110: fontTable.setOption57(false); return true;
            case 111: fontTable.setOption58(false); return true;
            case 112: fontTable.setOption60(false); return true;
            case 113: fontTable.setOption61(false); return true;
            case 114: fontTable.setOption62(false); return true;
            case 115: fontTable.setOption64(false); return true;
            default: return false; } }
    /**
     * Position 116 ("\formshade") clears printDraft and position 117 ("\printdata") sets
     * allowOverlap. Neither reads an argument.
     */
    private static boolean applyBreakFlags ( DocumentSettings4 ruleProps,
                                             CssTokenBuffer reader) {
        switch (keywords.indexOf(reader.getStringValue())) {
            case 116: ruleProps.printDraft = false; break;
            case 117: ruleProps.allowOverlap = true; break;
            default: return false; }
        return true; }
    /**
     * Positions 118 to 121 set override levels 0 to 3 in keyword order, so "\readprot" gives level
     * 3. Position 122 ("\protlevel") is claimed with no change, and 123 reads an on/off argument.
     */
    private static boolean applySectionProps (
        DocumentSettings4 ruleProps, CssTokenBuffer reader) {
        ParagraphProps3 viewSettings = ruleProps.viewSettings;
        switch (keywords.indexOf(reader.getStringValue())) {
            case 118: viewSettings.setOverrideLevel(0); break;
            case 119: viewSettings.setOverrideLevel(1); break;
            case 120: viewSettings.setOverrideLevel(2); break;
            case 121: viewSettings.setOverrideLevel(3); break;
            case 122: break;
            case 123: viewSettings.setHasOverride(reader.startsWithNonZero()); break;
            case 124: viewSettings.setForceFlag(true); break;
            // This goes through ruleProps.viewSettings, which is the same object held in the local
            // viewSettings.
            case 125: ruleProps.viewSettings.setNoRestart(true); break;
            default: return false; }
        return true; }
    private static boolean applyLockFlag (
        DocumentSettings4 ruleProps, CssTokenBuffer reader) {
        // Only position 126 ("\readonlyrecommended") is handled, and it turns encryption on in the
        // print settings without reading an argument.
        if (keywords.indexOf(reader.getStringValue()) != 126) return false;
        ruleProps.printSettings.setEncryptionEnabled(true);
        return true; }
    private static boolean applyFlagSet127 (DocumentSettings4 ruleProps,
        CssTokenBuffer reader) {
        switch (keywords.indexOf(reader.getStringValue())) {
            case 127: ruleProps.lockAnnotations = true; break;
            // showRuler becomes true only when the argument is exactly 0; any other number clears
            // it.
            case 128: ruleProps.showRuler = reader.parseNumber() == 0; break;
            case 129: ruleProps.bidiOverride = true; break;
            default: return false; }
        return true; }
    private static boolean applyFlagClear130 (
        DocumentSettings4 ruleProps, CssTokenBuffer reader) {
        // Only position 130 ("\nojkernpunct") is handled, and it clears protectDoc.
        if (keywords.indexOf (reader.getStringValue()) != 130) return false;
        ruleProps.protectDoc = false; return true; }
    private static boolean applyFlagTrue157 (
        DocumentSettings4 ruleProps, CssTokenBuffer reader) {
        if (keywords.indexOf(reader.getStringValue()) != 157) return false;
        // Position 157 ("\donotembedsysfont") stores the inverse of its argument, so a nonzero
        // value leaves encrypted false.
        ruleProps.encrypted = !reader.startsWithNonZero(); return true; }
    private static boolean applyDimensionProps (
        DocumentSettings4 ruleProps, CssTokenBuffer reader) {
        // Positions 131 to 136 ("\dghspace" to "\dgvshow") store their numeric argument in the
        // field of the matching case, and 137 ("\dgmargin") is a switch.
        switch (keywords.indexOf(reader.getStringValue())) {
            case 131: ruleProps.marginTop = reader.parseNumber(); break;
            case 132: ruleProps.marginBottom = reader.parseNumber(); break;
            case 133: ruleProps.pageHeight = reader.parseNumber(); break;
            case 134: ruleProps.pageWidth = reader.parseNumber(); break;
            case 135: ruleProps.columnSpacing = reader.parseNumber(); break;
            case 136: ruleProps.columnStyle = reader.parseNumber(); break;
            case 137: ruleProps.autoColumns = true; break;
            default: return false; }
        return true; }
    private static boolean applyLayoutFlags (
        DocumentSettings4 ruleProps, CssTokenBuffer reader) {
        // Positions 138 and 139 clear their flags and 140 sets writeReserved. None of them reads
        // an argument.
        switch (keywords.indexOf(reader.getStringValue())) {
            case 138: ruleProps.fieldShading = false; break;
            case 139: ruleProps.showBookmarkMarks = false; break;
            case 140: ruleProps.writeReserved = true; break;
            default: return false; }
        return true; }
    /**
     * Handles positions 141 to 156 ("\mbrkBin" to "\mwrapRight") on the bookmarkTable settings.
     * This is an instance method only because position 149 resolves the parsed number to a font
     * through getDocument().getFont.
     */
    private boolean applyFrameProps (DocumentSettings4 ruleProps, CssTokenBuffer reader) {
        PageSettings2 boxProps = ruleProps.bookmarkTable;
        switch (keywords.indexOf(reader.getStringValue())) {
            case 141: boxProps.setLeftIndent(reader.parseNumber()); break;
            case 142: boxProps.setRightIndent(reader.parseNumber()); break;
            case 143: boxProps.setLineHeight(reader.parseNumber()); break;
            case 144: boxProps.setEnabled(reader.startsWithNonZero()); break;
            case 145: boxProps.setSpaceBefore(reader.parseNumber()); break;
            case 146: boxProps.setAlignment(reader.parseNumber()); break;
            case 147: boxProps.setSpaceAfter(reader.parseNumber()); break;
            case 148: boxProps.setLineSpacing(reader.parseNumber()); break;
            // The stored value is the font returned by getDocument().getFont for the parsed index,
            // not the raw number.
            case 149: boxProps.setFontName(getDocument().getFont(reader.parseNumber())); break;
            case 150: boxProps.setFontStyle(reader.parseNumber()); break;
            case 151: boxProps.setColumns(reader.parseNumber()); break;
            case 152: boxProps.setRows(reader.parseNumber()); break;
            case 153: boxProps.setFirstLineIndent(reader.parseNumber()); break;
            case 154: boxProps.setUnderlined(reader.startsWithNonZero()); break;
            case 155: boxProps.setPageLength(reader.parseNumber()); break;
            case 156: boxProps.setItalic(reader.startsWithNonZero()); break;
            default: return false; }
        return true; } }
