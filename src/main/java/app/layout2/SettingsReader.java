/*
 * Reads a document's settings element into the styles node's range set, its layout options,
 * compatibility settings and hyphenation options. Each element or attribute name is looked up in
 * one shared name table, and its position there selects a switch case. readDocumentSettings first
 * presets several compatibility options, then walks the settings content and hands nested elements
 * to the private helpers. Most loops report names without a case through the reader, while
 * readPageSizes, readPropertyValues, readShapeBorder and the docVar attribute loop skip them
 * silently. Footnote and endnote separators are registered as context nodes keyed by their
 * separator code.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;

final class SettingsReader {
    /**
     * A name's position in this list is the case label used by every switch in the class, so
     * inserting or reordering a name shifts every later case. For example "val" sits at 80, "lang"
     * at 82, "name" at 139 and "type" at 146.
     */
    private static final StringIndexMap2 knownAttributeNames = new StringIndexMap2("alwaysMergeEmptyNamespace", "alwaysShowPlaceholderText", "autoFormatOverride", "bookFoldPrinting", "bookFoldRevPrinting", "mirrorMargins", "printTwoOnOne", "bookFoldPrintingSheets", "doNotEmbedSystemFonts", "printFractionalCharacterWidth", "printPostScriptOverText", "removePersonalInformation", "showEnvelope", "validateAgainstSchema", "saveInvalidXML", "ignoreMixedContent", "useXSLTWhenSaving", "saveThroughXSLT", "view", "zoom", "dontDisplayPageBoundaries", "displayBackgroundShape", "printFormsData", "embedTrueTypeFonts", "saveSubsetFonts", "saveFormsData", "alignBordersAndEdges", "bordersDontSurroundHeader", "bordersDontSurroundFooter", "doNotUnderlineInvalidXML", "gutterAtTop", "proofState", "formsDesign", "attachedTemplate", "linkStyles", "documentType", "mailMerge", "stylePaneFormatFilter", "trackRevisions", "documentProtection", "defaultTabStop", "autoHyphenation", "consecutiveHyphenLimit", "hyphenationZone", "doNotHyphenateCaps", "evenAndOddHeaders", "drawingGridHorizontalSpacing", "drawingGridVerticalSpacing", "displayHorizontalDrawingGridEvery", "displayVerticalDrawingGridEvery", "useMarginsForDrawingGridOrigin", "drawingGridHorizontalOrigin", "drawingGridVerticalOrigin", "doNotShadeFormData", "punctuationKerning", "characterSpacingControl", "strictFirstAndLastChars", "noLineBreaksAfter", "noLineBreaksBefore", "footnotePr", "endnotePr", "compat", "docVars", "optimizeForBrowser", "relyOnVML", "allowPNG", "doNotRelyOnCSS", "doNotSaveWebPagesAsSingleFile", "doNotOrganizeInFolder", "doNotUseLongFileNames", "pixelsPerInch", "targetScreenSz", "hideSpellingErrors", "hideGrammaticalErrors", "hdrShapeDefaults", "clickAndTypeStyle", "defaultTableStyle", "rsids", "p", "tbl", "val", "percent", "lang", "spelling", "grammar", "edit", "formatting", "enforcement", "unprotectPassword", "origWordTableRules", "wpJustification", "noTabHangInd", "noLeading", "spaceForUL", "noColumnBalance", "balanceSingleByteDoubleByteWidth", "transparentMetafiles", "noExtraLineSpacing", "doNotLeaveBackslashAlone", "ulTrailSpace", "doNotExpandShiftReturn", "spacingInWholePoints", "lineWrapLikeWord6", "printBodyTextBeforeHeader", "printColBlack", "wpSpaceWidth", "showBreaksInFrames", "subFontBySize", "suppressBottomSpacing", "suppressTopSpacing", "suppressTopSpacingMac5", "suppressTopSpacingWP", "suppressSpBfAfterPgBrk", "swapBordersFacingPages", "convMailMergeEsc", "truncateFontHeight", "mwSmallCaps", "usePrinterMetrics", "ww6BorderRules", "wrapTrailSpaces", "footnoteLayoutLikeWW8", "shapeLayoutLikeWW8", "alignTablesRowByRow", "forgetLastTabAlignment", "adjustLineHeightInTable", "autoSpaceLikeWord95", "noSpaceRaiseLower", "doNotUseHTMLParagraphAutoSpacing", "layoutRawTableWidth", "layoutTableRowsApart", "useWord97LineBreakingRules", "breakWrappedTables", "snapToGridInCell", "dontAllowFieldEndSelect", "applyBreakingRules", "wrapTextWithPunct", "useAsianBreakRules", "useWord2002TableStyleRules", "dontGrowAutofit", "name", "pos", "numFmt", "numStart", "numRestart", "footnote", "endnote", "type");

    /**
     * Pulls the reader, the styles node and its range set from the context, then dispatches each
     * name read inside "docPr" by its table position. Nested elements get their own helper loops,
     * so the outer loop only resumes once that content has been consumed.
     */
    static void readDocumentSettings(WordDocumentParser context) {
        ElementReader reader = context.getFonts();
        DocumentNode2 drawCommand = context.getStyles();
        DocumentSettings4 rangeSet = drawCommand.getRangeSet();
        LayoutOptions rules = rangeSet.layoutOptions;
        CompatSettings charInfo = rangeSet.compatibility;
        CircularOptions pathElement = rangeSet.hyphenationOptions;
        BodyElementDispatcher measureRegistry = RenderServices.getMeasureRegistry();
        // Preset so that a document without index 8 keeps encrypted true; case 8 stores the
        // inverse of its boolean, so a true value clears it.
        rangeSet.encrypted = true;
        // Compatibility defaults before the document's own settings are read
        // The Version built-in property (major version in the upper 16 bits); 0 when unknown.
        Document mainDocument = app.core.Casts.tryCast(drawCommand, Document.class);
        // The cast yields null when the styles node is not a Document, and then the version counts
        // as 0.
        int version = mainDocument != null ? mainDocument.getDocumentProps().getVersion() : 0;
        // Example: a version of 11 << 16 shifts down to 11, which is below 12, so option 42 is on;
        // 12 << 16 gives 12 and leaves it off; a version of 0 counts as old and turns it on.
        charInfo.setOption42((version >> 16) < 12);
        // Options 42, 43, 46, 47 and 49 are the ones readCompatSettings later sets from inverted
        // booleans, so these presets hold unless the compat element switches them off. Options 51,
        // 56, 59, 60 and 62 are set here and not touched by the compat reader.
        charInfo.setOption43(true);
        charInfo.setOption46(true);
        charInfo.setOption47(true);
        charInfo.setOption49(true);
        charInfo.setOption59(true);
        charInfo.setOption51(true);
        charInfo.setOption62(true);
        charInfo.setOption56(true);
        charInfo.setOption60(true);
        while (reader.hasElement("docPr")) {
            String name = reader.getName();
            // A name with no case here goes to the default branch and is reported, including table
            // entries meant only for nested readers, such as "val" at 80.
            switch (knownAttributeNames.indexOf(name)) {
                case 0:
                    rangeSet.useSmartTags = reader.readBoolAttr();
                    break;
                case 1:
                    rangeSet.hyphenateCaps = reader.readBoolAttr();
                    break;
                case 2:
                    rangeSet.viewSettings.setNoRestart(reader.readBoolAttr());
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    // Cases 3 to 6 share one parser, which gets the whole context and range set
                    // rather than a single attribute value.
                    DocSettingsParser.parseMode(context, rangeSet);
                    break;
                case 7:
                    rangeSet.headerHeight = reader.readIntAttr();
                    break;
                case 8:
                    rangeSet.encrypted = !reader.readBoolAttr();
                    break;
                case 9:
                    rangeSet.showSpaces = reader.readBoolAttr();
                    break;
                case 10:
                    rangeSet.smartQuotes = reader.readBoolAttr();
                    break;
                case 11:
                    rangeSet.hideBookmarks = reader.readBoolAttr();
                    break;
                case 12:
                    rangeSet.wrapText = reader.readBoolAttr();
                    break;
                case 13:
                    rangeSet.showChangesInline = reader.readBoolAttr();
                    break;
                case 14:
                    rangeSet.saveBackup = reader.readBoolAttr();
                    break;
                case 15:
                    rangeSet.mergeFormat = reader.readBoolAttr();
                    break;
                case 16:
                    rangeSet.collapseTables = reader.readBoolAttr();
                    break;
                case 17:
                    // Reads the "xslt" attribute, not "val", and falls back to an empty string
                    // where the other text cases fall back to null.
                    rangeSet.defaultLanguage = reader.readAttrOrDefault("xslt", "");
                    break;
                case 18:
                    rules.setView(DocumentSettingValues.parseProtectionValue(reader.readAttrOrDefault("val", null)));
                    break;
                case 19:
                    // The zoom element's attributes are read by readPropertyValues into the layout
                    // options.
                    readPropertyValues(rules, reader);
                    break;
                case 20:
                    rules.setHidePageBoundaries(reader.readBoolAttr());
                    break;
                case 21:
                    rules.setDisplayBackgroundShape(reader.readBoolAttr());
                    break;
                case 22:
                    rangeSet.allowOverlap = reader.readBoolAttr();
                    break;
                case 23:
                    rangeSet.embedded = reader.readBoolAttr();
                    break;
                case 24:
                    rangeSet.readOnly = reader.readBoolAttr();
                    break;
                case 25:
                    rangeSet.trackRevisions = reader.readBoolAttr();
                    break;
                case 26:
                    rangeSet.writeReserved = reader.readBoolAttr();
                    break;
                case 27:
                    rangeSet.fieldShading = reader.readBoolAttr();
                    break;
                case 28:
                    rangeSet.showBookmarkMarks = reader.readBoolAttr();
                    break;
                case 29:
                    rangeSet.showGridLines = reader.readBoolAttr();
                    break;
                case 30:
                    rangeSet.spellCheck = reader.readBoolAttr();
                    break;
                case 31:
                    // The proofState attributes are read by readPageSizes into zoomBaseValue and
                    // zoomStep.
                    readPageSizes(rangeSet, reader);
                    break;
                case 32:
                    rules.setFormsDesign(reader.readBoolAttr());
                    break;
                case 33:
                    rangeSet.defaultFontName = reader.readAttrOrDefault("val", null);
                    break;
                case 34:
                    rangeSet.fitToPage = reader.readBoolAttr();
                    break;
                case 35:
                    rangeSet.marginMode = DocumentSettingValues.parseZoomValue(reader.readAttrOrDefault("val", null));
                    break;
                case 36:
                    // The default store reads the mail-merge content itself from the context, into
                    // the range set's mailMerge object.
                    RenderServices.getDefaultStore().applySectionList(context, rangeSet.mailMerge);
                    break;
                case 37:
                    // The "val" text is parsed as hexadecimal and its integer is stored as bits of
                    // the tab list.
                    rangeSet.tabList.setBits(NameBuilder.hexToInt(reader.readAttrOrDefault("val", null)));
                    break;
                case 38:
                    rangeSet.lockAnnotations = reader.readBoolAttr();
                    break;
                case 39:
                    // The documentProtection attributes go to readShapeBorder, which writes them
                    // into viewSettings.
                    readShapeBorder(rangeSet.viewSettings, reader);
                    break;
                case 40:
                    rangeSet.dpi = reader.readIntAttr();
                    break;
                case 41:
                    pathElement.setReversed(reader.readBoolAttr());
                    break;
                case 42:
                    pathElement.setStartAngle(reader.readIntAttr());
                    break;
                case 43:
                    pathElement.setSweepAngle(reader.readIntAttr());
                    break;
                case 44:
                    // true ^ b equals !b, so enabled stores the inverse of the attribute.
                    pathElement.setEnabled(true ^ reader.readBoolAttr());
                    break;
                case 45:
                    rangeSet.hasHeader = reader.readBoolAttr();
                    break;
                case 46:
                    rangeSet.marginTop = reader.readIntAttr();
                    break;
                case 47:
                    rangeSet.marginBottom = reader.readIntAttr();
                    break;
                case 48:
                    rangeSet.columnSpacing = reader.readIntAttr();
                    break;
                case 49:
                    rangeSet.columnStyle = reader.readIntAttr();
                    break;
                case 50:
                    // Stored inverted: a true attribute turns autoColumns off.
                    rangeSet.autoColumns = !reader.readBoolAttr();
                    break;
                case 51:
                    rangeSet.pageHeight = reader.readIntAttr();
                    break;
                case 52:
                    rangeSet.pageWidth = reader.readIntAttr();
                    break;
                case 53:
                    rangeSet.printDraft = reader.readBoolAttr();
                    break;
                case 54:
                    rangeSet.protectDoc = reader.readBoolAttr();
                    break;
                case 55:
                    rangeSet.gutterWidth = DocumentSettingValues.parseCompressionCode(reader.readAttrOrDefault("val", null));
                    break;
                case 56:
                    rangeSet.showParagraphs = reader.readBoolAttr();
                    break;
                case 57:
                    // Returns "" when no "val" attribute is present. A "lang" attribute also sets
                    // fontFamilyText (the kinsoku language) as a side effect.
                    rangeSet.templateName = readStyleValue(reader, rangeSet);
                    break;
                case 58:
                    // Same helper as case 57, so a "lang" attribute here also overwrites
                    // fontFamilyText; when both elements carry one, the later element wins.
                    rangeSet.authorName = readStyleValue(reader, rangeSet);
                    break;
                case 59:
                case 60:
                    ColumnInfo notes = new ColumnInfo();
                    // Passing the current element name tells readNotePr whether it is reading
                    // footnotePr or endnotePr and which element its loop stays inside.
                    readNotePr(context, reader.getName(), notes);
                    // Kept in the document's section defaults, which Document.peek reads.
                    for (int i = 0; i < notes.getCount(); i++) {
                        drawCommand.getRangeSet().properties.setProperty(notes.keyAt(i), notes.valueAt(i));
                    }
                    break;
                case 61:
                    // readCompatSettings sets option 66 on entry, so a document with a compat
                    // element always has it on.
                    readCompatSettings(charInfo, reader);
                    break;
                case 62:
                    // Document variables go to the styles node's range metadata, not the range
                    // set.
                    readDocVars(drawCommand.getRangeMeta(), reader);
                    break;
                case 63:
                    rangeSet.docGrid = reader.readBoolAttr();
                    break;
                case 64:
                    rangeSet.highlightFields = reader.readBoolAttr();
                    break;
                case 65:
                    rangeSet.autoUpdateFields = reader.readBoolAttr();
                    break;
                case 66:
                    rangeSet.showHiddenText = reader.readBoolAttr();
                    break;
                case 67:
                    rangeSet.grammarCheck = reader.readBoolAttr();
                    break;
                case 68:
                    rangeSet.printFieldCodes = reader.readBoolAttr();
                    break;
                case 69:
                    rangeSet.printHiddenText = reader.readBoolAttr();
                    break;
                case 70:
                    rangeSet.defaultTabStop = reader.readIntAttr();
                    break;
                case 71:
                    rangeSet.targetScreenSize = JustifyUtil.parseScreenSize(reader.readAttrOrDefault("val", null));
                    break;
                case 72:
                    rangeSet.autoHyphenate = reader.readBoolAttr();
                    break;
                case 73:
                    rangeSet.justified = reader.readBoolAttr();
                    break;
                case 74:
                    // hdrShapeDefaults content is read into the context's staffFonts.
                    ShapeLayoutParser.readDocument(reader, context.staffFonts);
                    break;
                case 75:
                    // This value and the next are kept on the parser context, not on the range
                    // set.
                    context.titleName = reader.readAttrOrDefault("val", null);
                    break;
                case 76:
                    context.subtitleName = reader.readAttrOrDefault("val", null);
                    break;
                case 77:
                    DocSettingsParser.parseRsids(reader, rangeSet);
                    break;
                case 78:
                case 79:
                    // The "p" and "tbl" elements both go through addNoteSeparators, which parses
                    // them with the body dispatcher.
                    addNoteSeparators(context, drawCommand, measureRegistry);
                    break;
                default:
                    reader.reportImportError();
            }
        }
    }

    /**
     * Saves the current node, then looks up the child addressed by (3, 0, true). If there is none,
     * the current node is replaced by a FieldResult and then by a HeaderFooterBuilder over the
     * document; otherwise the existing child becomes current. The dispatcher then reads the
     * element's content under that node. Restoring the saved node has to come after enter, or the
     * rest of the settings would be parsed into the note node.
     */
    private static void addNoteSeparators(ScoreLayoutBase context, DocumentNode2 doc, BodyElementDispatcher dispatcher) {
        ContentNode4 current = context.getCurrentNode();
        ContentNode4 node = (ContentNode4) current.getChild(3, 0, true);
        if (node == null) {
            context.replaceCurrentNode(new FieldResult(doc));
            context.replaceCurrentNode(new HeaderFooterBuilder(doc));
        } else {
            context.setCurrentNode(node);
        }
        dispatcher.enter(context);
        context.setCurrentNode(current);
    }

    /**
     * Reads footnote or endnote properties inside the element called name and stores them in opts
     * as integers under fixed keys. Example: numStart inside endnotePr is stored under 100 + 2520
     * = 2620, and numFmt inside footnotePr under 2530.
     */
    static void readNotePr(ScoreLayoutBase context, String name, PropertySet4 opts) {
        int offset;
        int val;
        int value;
        boolean endNote = "endnotePr".equals(name);
        // Endnote properties are stored 100 keys above the footnote ones
        if (endNote) {
            offset = 100;
        } else {
            offset = 0;
        }
        ElementReader reader = context.getFonts();
        while (reader.hasElement(name)) {
            String elemName = reader.getName();
            switch (knownAttributeNames.indexOf(elemName)) {
                case 140:
                    val = offset + 2500;
                    String val2 = reader.readAttrOrDefault("val", null);
                    // The "pos" value is parsed by a different converter for endnotes than for
                    // footnotes.
                    if (endNote) {
                        value = ValueConverter2.parseNoteEnd(val2);
                    } else {
                        value = ValueConverter2.parseBeneathText(val2);
                    }
                    opts.setValue2(val, value);
                    break;
                case 141:
                    val = offset + 2530;
                    value = FormatCodeTables.getNumberingCode(reader.readAttrOrDefault("val", null));
                    opts.setValue2(val, value);
                    break;
                case 142:
                    val = offset + 2520;
                    value = reader.readIntAttr();
                    opts.setValue2(val, value);
                    break;
                case 143:
                    val = offset + 2510;
                    value = ValueConverter2.parseEachScope(reader.readAttrOrDefault("val", null));
                    opts.setValue2(val, value);
                    break;
                case 144:
                    // Child elements footnote (code 0) and endnote (code 1) describe separators;
                    // the code picks which kind getSeparatorCode reads.
                    readBookmark(context, 0);
                    break;
                case 145:
                    readBookmark(context, 1);
                    break;
                default:
                    // Any other child is reported and skipped; values already stored are kept.
                    reader.reportImportError();
            }
        }
    }

    /**
     * Reads the separator's attributes and keeps only the code from "type"; any other name posts a
     * layout event naming it. When a type repeats, the last one wins. Without a type, ch stays -1
     * and nothing is registered. Otherwise a SingleNodeHolder for that code is pushed as the
     * current context and stored in the styles state map under the same code.
     */
    private static void readBookmark(ScoreLayoutBase context, int code) {
        boolean endNote;
        ElementReader reader = context.getFonts();
        int ch = -1;
        while (reader.hasNext()) {
            String name2 = reader.getName();
            switch (knownAttributeNames.indexOf(name2)) {
                case 146:
                    if (code == 1) {
                        endNote = true;
                    } else {
                        endNote = false;
                    }
                    ch = FormatCodeTables.getSeparatorCode(reader.readText(), endNote);
                    break;
                default:
                    context.postLayoutEvent(16777216, 13, StringUtils2.format("Tag or attribute with name '{0}' is unexpected.", reader.getName()));
            }
        }
        if (ch == -1) {
            return;
        }
        SingleNodeHolder single = new SingleNodeHolder(context.getStyles(), ch);
        RenderServices.getMeasureRegistry();
        context.pushContext(single);
        context.getStyles().getStateMap().putElement(ch, single);
    }

    /**
     * Returns the "val" text, the last one if repeated, or an empty string when absent. Names
     * other than val and lang are reported together with their text.
     */
    private static String readStyleValue(ElementReader reader, DocumentSettings4 settings) {
        String valueStr = "";
        while (reader.hasNext()) {
            String elemName = reader.getName();
            switch (knownAttributeNames.indexOf(elemName)) {
                case 80:
                    valueStr = reader.readText();
                    break;
                case 82:
                    settings.fontFamilyText = reader.readText();
                    break;
                default:
                    reader.reportError(16777216, 13, reader.readText());
            }
        }
        return valueStr;
    }

    /**
     * Maps "spelling" to zoomBaseValue and "grammar" to zoomStep through the same parser; other
     * names are skipped without a report.
     */
    private static void readPageSizes(DocumentSettings4 defaults, ElementReader reader) {
        while (reader.hasNext()) {
            String elemName = reader.getName();
            switch (knownAttributeNames.indexOf(elemName)) {
                case 83:
                    defaults.zoomBaseValue = DocumentSettingValues.parseCompressionValue(reader.readText());
                    break;
                case 84:
                    defaults.zoomStep = DocumentSettingValues.parseCompressionValue(reader.readText());
                    break;
            }
        }
    }

    /**
     * Each docVar child supplies a "val" and a "name"; it is stored only when a name was read, and
     * its value stays null when "val" is missing. Children other than docVar are reported, while
     * unknown docVar attributes are skipped silently.
     */
    private static void readDocVars(AttributeMap vars, ElementReader reader) {
        while (reader.hasElement("docVars")) {
            String elemName = reader.getName();
            if ("docVar".equals(elemName)) {
                String var = null;
                String value = null;
                while (reader.hasNext()) {
                    String elemName2 = reader.getName();
                    switch (knownAttributeNames.indexOf(elemName2)) {
                        case 80:
                            value = reader.readText();
                            break;
                        case 139:
                            var = reader.readText();
                            break;
                    }
                }
                if (var != null) {
                    vars.putValue(var, value);
                }
            } else {
                reader.reportImportError();
            }
        }
    }

    /**
     * Each name from 89 to 138 sets exactly one option. Names 131, 132, 135, 136 and 138 store the
     * inverse, so they can clear options 42, 43, 46, 47 and 49, which readDocumentSettings presets
     * to true.
     */
    private static void readCompatSettings(CompatSettings defaults, ElementReader reader) {
        defaults.setOption66(true);
        while (reader.hasElement("compat")) {
            String elemName = reader.getName();
            switch (knownAttributeNames.indexOf(elemName)) {
                case 89:
                    defaults.setOption8(reader.readBoolAttr());
                    break;
                case 90:
                    defaults.setOption30(reader.readBoolAttr());
                    break;
                case 91:
                    defaults.setOption0(reader.readBoolAttr());
                    break;
                case 92:
                    defaults.setOption19(reader.readBoolAttr());
                    break;
                case 93:
                    defaults.setOption20(reader.readBoolAttr());
                    break;
                case 94:
                    defaults.setOption5(reader.readBoolAttr());
                    break;
                case 95:
                    defaults.setOption15(reader.readBoolAttr());
                    break;
                case 96:
                    defaults.setOption9(reader.readBoolAttr());
                    break;
                case 97:
                    defaults.setOption27(reader.readBoolAttr());
                    break;
                case 98:
                    defaults.setOption12(reader.readBoolAttr());
                    break;
                case 99:
                    defaults.setOption14(reader.readBoolAttr());
                    break;
                case 100:
                    defaults.setOption13(reader.readBoolAttr());
                    break;
                case 101:
                    defaults.setOption17(reader.readBoolAttr());
                    break;
                case 102:
                    defaults.setOption25(reader.readBoolAttr());
                    break;
                case 103:
                    defaults.setOption18(reader.readBoolAttr());
                    break;
                case 104:
                    defaults.setOption4(reader.readBoolAttr());
                    break;
                case 105:
                    defaults.setOption29(reader.readBoolAttr());
                    break;
                case 106:
                    defaults.setOption10(reader.readBoolAttr());
                    break;
                case 107:
                    defaults.setOption24(reader.readBoolAttr());
                    break;
                case 108:
                    defaults.setOption28(reader.readBoolAttr());
                    break;
                case 109:
                    defaults.setOption7(reader.readBoolAttr());
                    break;
                case 110:
                    defaults.setOption16(reader.readBoolAttr());
                    break;
                case 111:
                    defaults.setOption22(reader.readBoolAttr());
                    break;
                case 112:
                    defaults.setOption2(reader.readBoolAttr());
                    break;
                case 113:
                    defaults.setOption11(reader.readBoolAttr());
                    break;
                case 114:
                    defaults.setOption6(reader.readBoolAttr());
                    break;
                case 115:
                    defaults.setOption23(reader.readBoolAttr());
                    break;
                case 116:
                    defaults.setOption21(reader.readBoolAttr());
                    break;
                case 117:
                    defaults.setOption31(reader.readBoolAttr());
                    break;
                case 118:
                    defaults.setOption26(reader.readBoolAttr());
                    break;
                case 119:
                    defaults.setOption3(reader.readBoolAttr());
                    break;
                case 120:
                    defaults.setOption33(reader.readBoolAttr());
                    break;
                case 121:
                    defaults.setOption32(reader.readBoolAttr());
                    break;
                case 122:
                    defaults.setOption38(reader.readBoolAttr());
                    break;
                case 123:
                    defaults.setOption36(reader.readBoolAttr());
                    break;
                case 124:
                    defaults.setOption35(reader.readBoolAttr());
                    break;
                case 125:
                    defaults.setOption37(reader.readBoolAttr());
                    break;
                case 126:
                    defaults.setOption1(reader.readBoolAttr());
                    break;
                case 127:
                    defaults.setOption34(reader.readBoolAttr());
                    break;
                case 128:
                    defaults.setOption39(reader.readBoolAttr());
                    break;
                case 129:
                    defaults.setOption40(reader.readBoolAttr());
                    break;
                case 130:
                    defaults.setOption41(reader.readBoolAttr());
                    break;
                case 131:
                    // Inverted: a true breakWrappedTables turns option 42 off, overriding the
                    // version-based preset.
                    defaults.setOption42(!reader.readBoolAttr());
                    break;
                case 132:
                    defaults.setOption43(!reader.readBoolAttr());
                    break;
                case 133:
                    defaults.setOption44(reader.readBoolAttr());
                    break;
                case 134:
                    defaults.setOption45(reader.readBoolAttr());
                    break;
                case 135:
                    defaults.setOption46(!reader.readBoolAttr());
                    break;
                case 136:
                    defaults.setOption47(!reader.readBoolAttr());
                    break;
                case 137:
                    defaults.setOption48(reader.readBoolAttr());
                    break;
                case 138:
                    defaults.setOption49(!reader.readBoolAttr());
                    break;
                default:
                    // Unknown compat children are reported, and options already set stay as they
                    // are.
                    reader.reportImportError();
            }
        }
    }

    /**
     * Sets the zoom type from "val" and the zoom percent from "percent"; the percent is read with
     * getIntValue, unlike the readIntAttr used elsewhere. Other names are skipped.
     */
    private static void readPropertyValues(LayoutOptions defaults, ElementReader reader) {
        while (reader.hasNext()) {
            String elemName = reader.getName();
            switch (knownAttributeNames.indexOf(elemName)) {
                case 80:
                    defaults.setZoomType(DocumentSettingValues.parseViewValue(reader.readText()));
                    break;
                case 81:
                    defaults.setZoomPercent(reader.getIntValue());
                    break;
            }
        }
    }

    /**
     * Maps edit to the protection level, formatting and enforcement to two on/off flags, and
     * unprotectPassword to startAt. Other names are skipped without a report.
     */
    private static void readShapeBorder(ParagraphProps3 viewSettings, ElementReader reader) {
        while (reader.hasNext()) {
            String elemName = reader.getName();
            switch (knownAttributeNames.indexOf(elemName)) {
                case 85:
                    viewSettings.setLevel(DocumentSettingValues.parseProtectionCode(reader.readText()));
                    break;
                case 86:
                    viewSettings.setForceFlag(reader.readOnOff());
                    break;
                case 87:
                    viewSettings.setHasOverride(reader.readOnOff());
                    break;
                case 88:
                    String val = reader.readText();
                    // Only the last eight characters reach hexToInt; for a 12-character value that
                    // is characters 4 to 11.
                    viewSettings.setStartAt(NameBuilder.hexToInt(lastEightChars(val)));
                    break;
            }
        }
    }

    /**
     * Returns the last eight characters. A null string, or one of eight characters or fewer, comes
     * back unchanged. Example: for length 10, substring(2, 10).
     */
    private static String lastEightChars(String s) {
        if (s != null && s.length() > 8) {
            return s.substring(s.length() - 8, (s.length() - 8) + 8);
        }
        return s;
    }
}
