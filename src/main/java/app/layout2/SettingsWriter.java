/*
 * Writes the w:docPr settings block of a WordprocessingML 2003 document through the context's
 * PropertyWriter, which every helper shares. write reads the settings, their layout options and
 * the document variables from the document, opens w:docPr and emits each child in a fixed order.
 * The page layout flags, protection, hyphenation, compatibility options and document variables are
 * written by private helpers at their places in that order, and they all write into the still open
 * w:docPr. Many children appear only when their value differs from a default, so a document with
 * default settings gives a short block.
 */
package app.layout2;

/**
 * Writes the document settings of a WordprocessingML 2003 document (w:docPr), the inverse of
 * SettingsReader.readDocumentSettings: each element is written from the DocumentSettings4 field
 * that reader fills, and a flag only when it differs from the value an absent element means.
 */
final class SettingsWriter {
    /** The compatibility options (w:compat children) in the order of SettingsReader's names. */
    private static final String[] COMPAT_NAMES = { "origWordTableRules", "wpJustification", "noTabHangInd",
        "noLeading", "spaceForUL", "noColumnBalance", "balanceSingleByteDoubleByteWidth", "transparentMetafiles",
        "noExtraLineSpacing", "doNotLeaveBackslashAlone", "ulTrailSpace", "doNotExpandShiftReturn",
        "spacingInWholePoints", "lineWrapLikeWord6", "printBodyTextBeforeHeader", "printColBlack", "wpSpaceWidth",
        "showBreaksInFrames", "subFontBySize", "suppressBottomSpacing", "suppressTopSpacing", "suppressTopSpacingMac5",
        "suppressTopSpacingWP", "suppressSpBfAfterPgBrk", "swapBordersFacingPages", "convMailMergeEsc",
        "truncateFontHeight", "mwSmallCaps", "usePrinterMetrics", "ww6BorderRules", "wrapTrailSpaces",
        "footnoteLayoutLikeWW8", "shapeLayoutLikeWW8", "alignTablesRowByRow", "forgetLastTabAlignment",
        "adjustLineHeightInTable", "autoSpaceLikeWord95", "noSpaceRaiseLower", "doNotUseHTMLParagraphAutoSpacing",
        "layoutRawTableWidth", "layoutTableRowsApart", "useWord97LineBreakingRules", "breakWrappedTables",
        "snapToGridInCell", "dontAllowFieldEndSelect", "applyBreakingRules", "wrapTextWithPunct", "useAsianBreakRules",
        "useWord2002TableStyleRules", "dontGrowAutofit" };

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private SettingsWriter() {
    }

    /**
     * Each call writes one complete w:docPr element: the startElement here is matched by the
     * endElement at the end, and each helper in between closes whatever it opens.
     */
    static void write(WordMlWriter context) {
        DocumentNode2 document = context.getDocument();
        DocumentSettings4 settings = document.getRangeSet();
        LayoutOptions view = settings.layoutOptions;
        PropertyWriter writer = context.getWriter();

        writer.startElement("w:docPr");
        writer.writeValIfNotBlank("w:view", DocumentSettingValues.formatViewValue(view.getView()));
        // A zoom type of 0 passes null for w:val instead of a formatted name; the percent is
        // passed whatever the type is.
        writer.writeElement("w:zoom", "w:val", view.getZoomType() != 0 ? DocumentSettingValues.formatCompressionValue(view.getZoomType()) : null,
                "w:percent", view.getZoomPercent());
        writer.writeFlagIfTrue("w:removePersonalInformation", settings.hideBookmarks);
        writer.writeFlagIfTrue("w:dontDisplayPageBoundaries", view.hidesPageBoundaries());
        writer.writeFlagIfTrue("w:displayBackgroundShape", view.showsBackgroundShape());
        writer.writeFlagIfTrue("w:printPostScriptOverText", settings.smartQuotes);
        writer.writeFlagIfTrue("w:printFractionalCharacterWidth", settings.showSpaces);
        writer.writeFlagIfTrue("w:printFormsData", settings.allowOverlap);
        writer.writeFlagIfTrue("w:embedTrueTypeFonts", settings.embedded);
        // The flag is negated, so w:doNotEmbedSystemFonts is written when encrypted is false.
        writer.writeFlagIfTrue("w:doNotEmbedSystemFonts", !settings.encrypted);
        writer.writeFlagIfTrue("w:saveSubsetFonts", settings.readOnly);
        writer.writeFlagIfTrue("w:saveFormsData", settings.trackRevisions);
        // Turns the single layoutMode number into the four separate printing flags.
        writeLayoutMode(settings.layoutMode, writer);
        // A sheet count of 0 is left out; any other count is written.
        if (settings.headerHeight != 0) {
            writer.writeIntOrEmpty("w:bookFoldPrintingSheets", settings.headerHeight);
        }
        writer.writeFlagIfTrue("w:alignBordersAndEdges", settings.writeReserved);
        writer.writeFlagIfTrue("w:bordersDontSurroundHeader", settings.fieldShading);
        writer.writeFlagIfTrue("w:bordersDontSurroundFooter", settings.showBookmarkMarks);
        writer.writeFlagIfTrue("w:gutterAtTop", settings.spellCheck);
        writer.writeFlagIfTrue("w:hideSpellingErrors", settings.autoHyphenate);
        writer.writeFlagIfTrue("w:hideGrammaticalErrors", settings.justified);
        // Both attributes are written once either value is nonzero; for example zoomBaseValue 3
        // with zoomStep 0 still formats 0 for w:grammar.
        if (settings.zoomBaseValue != 0 || settings.zoomStep != 0) {
            writer.writeElement("w:proofState", "w:spelling", DocumentSettingValues.formatZoomValue(settings.zoomBaseValue),
                    "w:grammar", DocumentSettingValues.formatZoomValue(settings.zoomStep));
        }
        writer.writeFlagIfTrue("w:formsDesign", view.isFormsDesign());
        writer.writeValIfNotBlank("w:attachedTemplate", settings.defaultFontName);
        writer.writeFlagIfTrue("w:linkStyles", settings.fitToPage);
        writer.writeValIfNotBlank("w:documentType", DocumentSettingValues.formatProtectionValue(settings.marginMode));
        // Bits equal to 0x5024 are left out; any other value is written through formatIntPad4.
        if (settings.tabList.getBits() != 0x5024) {
            writer.writeValIfNotBlank("w:stylePaneFormatFilter", NumberFormatHelper.formatIntPad4(settings.tabList.getBits()));
        }
        writer.writeFlagIfTrue("w:trackRevisions", settings.lockAnnotations);
        writeProtection(settings.viewSettings, writer);
        // Unlike the guarded integers above, this and the grid spacings and origins below go to
        // writeIntOrEmpty with no check for 0.
        writer.writeIntOrEmpty("w:defaultTabStop", settings.dpi);
        writeHyphenation(settings.hyphenationOptions, writer);
        writer.writeFlagIfTrue("w:showEnvelope", settings.wrapText);
        writer.writeFlagIfTrue("w:evenAndOddHeaders", settings.hasHeader);
        writer.writeIntOrEmpty("w:drawingGridHorizontalSpacing", settings.marginTop);
        writer.writeIntOrEmpty("w:drawingGridVerticalSpacing", settings.marginBottom);
        writer.writeIntOrEmpty("w:displayHorizontalDrawingGridEvery", settings.columnSpacing);
        writer.writeIntOrEmpty("w:displayVerticalDrawingGridEvery", settings.columnStyle);
        // Negated, so the flag is written when autoColumns is false.
        writer.writeFlagIfTrue("w:useMarginsForDrawingGridOrigin", !settings.autoColumns);
        writer.writeIntOrEmpty("w:drawingGridHorizontalOrigin", settings.pageHeight);
        writer.writeIntOrEmpty("w:drawingGridVerticalOrigin", settings.pageWidth);
        writer.writeFlagIfTrue("w:doNotShadeFormData", settings.printDraft);
        writer.writeFlagIfTrue("w:punctuationKerning", settings.protectDoc);
        writer.writeValIfNotBlank("w:characterSpacingControl", DocumentSettingValues.formatCompressionName(settings.gutterWidth));
        writer.writeFlagIfTrue("w:strictFirstAndLastChars", settings.showParagraphs);
        writer.writeValIfNotBlank("w:noLineBreaksAfter", settings.templateName);
        writer.writeValIfNotBlank("w:noLineBreaksBefore", settings.authorName);
        writer.writeFlagIfTrue("w:optimizeForBrowser", settings.docGrid);
        writer.writeFlagIfTrue("w:relyOnVML", settings.highlightFields);
        writer.writeFlagIfTrue("w:allowPNG", settings.autoUpdateFields);
        writer.writeFlagIfTrue("w:doNotRelyOnCSS", settings.showHiddenText);
        writer.writeFlagIfTrue("w:doNotSaveWebPagesAsSingleFile", settings.grammarCheck);
        writer.writeFlagIfTrue("w:doNotOrganizeInFolder", settings.printFieldCodes);
        writer.writeFlagIfTrue("w:doNotUseLongFileNames", settings.printHiddenText);
        writer.writeIntOrEmpty("w:pixelsPerInch", settings.defaultTabStop);
        writer.writeValIfNotBlank("w:targetScreenSz", JustifyUtil.formatScreenSize(settings.targetScreenSize));
        writer.writeFlagIfTrue("w:validateAgainstSchema", settings.showChangesInline);
        writer.writeFlagIfTrue("w:saveInvalidXML", settings.saveBackup);
        writer.writeFlagIfTrue("w:ignoreMixedContent", settings.mergeFormat);
        writer.writeFlagIfTrue("w:alwaysShowPlaceholderText", settings.hyphenateCaps);
        writer.writeFlagIfTrue("w:doNotUnderlineInvalidXML", settings.showGridLines);
        writer.writeFlagIfTrue("w:useXSLTWhenSaving", settings.collapseTables);
        // w:saveThroughXSLT is written only when defaultLanguage is not empty, and it carries that
        // string as its w:xslt attribute.
        if (app.core.StringUtils3.isNotEmpty(settings.defaultLanguage)) {
            writer.writeElement("w:saveThroughXSLT", "w:xslt", settings.defaultLanguage);
        }
        writer.writeFlagIfTrue("w:alwaysMergeEmptyNamespace", settings.useSmartTags);
        // The compatibility options and the document variables come last, just before w:docPr is
        // closed.
        writeCompat(settings.compatibility, writer);
        writeDocVars(document.getRangeMeta(), writer);
        writer.endElement();
    }

    /**
     * The one page layout flag the settings keep (layoutMode): 1 mirror margins, 2 two pages on
     * one, 3 book fold, 4 reverse book fold.
     */
    private static void writeLayoutMode(int layoutMode, PropertyWriter writer) {
        // Each comparison tests a different value, so at most one flag is written; a layoutMode of
        // 0, or of any number above 4, writes none of them.
        writer.writeFlagIfTrue("w:mirrorMargins", layoutMode == 1);
        writer.writeFlagIfTrue("w:printTwoOnOne", layoutMode == 2);
        writer.writeFlagIfTrue("w:bookFoldPrinting", layoutMode == 3);
        writer.writeFlagIfTrue("w:bookFoldRevPrinting", layoutMode == 4);
    }

    /** w:documentProtection: the protection kind, whether it is enforced and the password hash. */
    private static void writeProtection(ParagraphProps3 protection, PropertyWriter writer) {
        // Protection is written only when an override is set, so the w:enforcement attribute
        // written below is always on.
        if (!protection.hasOverride()) {
            return;
        }
        writer.startElement("w:documentProtection");
        // The protection level is turned into its w:edit name by DocumentSettingValues.
        writer.writeStringIfNotBlank("w:edit", DocumentSettingValues.formatProtectionName(protection.getLevel()));
        writer.writeOnOffAttribute("w:formatting", protection.isForceFlag());
        writer.writeOnOffAttribute("w:enforcement", protection.hasOverride());
        // A hash of 0 is left out; any other is written as eight padded digits by formatIntPad8.
        if (protection.getStartAt() != 0) {
            writer.writeStringIfNotBlank("w:unprotectPassword", NumberFormatHelper.formatIntPad8(protection.getStartAt()));
        }
        writer.endElement();
    }

    /** Automatic hyphenation, the limit of consecutive hyphens, the zone and capitals. */
    private static void writeHyphenation(CircularOptions hyphenation, PropertyWriter writer) {
        writer.writeFlagIfTrue("w:autoHyphenation", hyphenation.isReversed());
        // The limit and the zone are each left out when 0 and written as plain integers otherwise.
        if (hyphenation.getStartAngle() != 0) {
            writer.writeIntOrEmpty("w:consecutiveHyphenLimit", hyphenation.getStartAngle());
        }
        if (hyphenation.getSweepAngle() != 0) {
            writer.writeIntOrEmpty("w:hyphenationZone", hyphenation.getSweepAngle());
        }
        // Negated, so w:doNotHyphenateCaps is written when hyphenation reports that it is not
        // enabled.
        writer.writeFlagIfTrue("w:doNotHyphenateCaps", !hyphenation.isEnabled());
    }

    /**
     * w:compat with the options that are on; the five options SettingsReader stores negated
     * (42, 43, 46, 47 and 49) are written when off.
     */
    private static void writeCompat(CompatSettings compat, PropertyWriter writer) {
        // Entry i of this array decides whether COMPAT_NAMES[i] is written, so the two arrays must
        // keep the same order and the same count of 50; the getters are not in numeric order, for
        // example values[0] is getOption8 and goes with origWordTableRules. A negated getter such
        // as getOption42 returning false gives true here and writes breakWrappedTables.
        boolean[] values = { compat.getOption8(), compat.getOption30(), compat.getOption0(), compat.getOption19(),
            compat.getOption20(), compat.getOption5(), compat.getOption15(), compat.getOption9(), compat.getOption27(),
            compat.getOption12(), compat.getOption14(), compat.getOption13(), compat.getOption17(), compat.getOption25(),
            compat.getOption18(), compat.getOption4(), compat.getOption29(), compat.getOption10(), compat.getOption24(),
            compat.getOption28(), compat.getOption7(), compat.getOption16(), compat.getOption22(), compat.getOption2(),
            compat.getOption11(), compat.getOption6(), compat.getOption23(), compat.getOption21(), compat.getOption31(),
            compat.getOption26(), compat.getOption3(), compat.getOption33(), compat.getOption32(), compat.getOption38(),
            compat.getOption36(), compat.getOption35(), compat.getOption37(), compat.getOption1(), compat.getOption34(),
            compat.getOption39(), compat.getOption40(), compat.getOption41(), !compat.getOption42(), !compat.getOption43(),
            compat.getOption44(), compat.getOption45(), !compat.getOption46(), !compat.getOption47(), compat.getOption48(),
            !compat.getOption49() };
        // w:compat is opened only at the first option that is on, so when every entry is false no
        // empty w:compat element is written.
        boolean open = false;
        for (int i = 0; i < values.length; i++) {
            if (!values[i]) {
                continue;
            }
            if (!open) {
                writer.startElement("w:compat");
                open = true;
            }
            // Each option that is on is written as a flag element named after its entry in
            // COMPAT_NAMES.
            writer.writeFlagIfTrue("w:" + COMPAT_NAMES[i], true);
        }
        if (open) {
            // The element is closed only if it was opened above, which keeps the start and end
            // calls paired.
            writer.endElement();
        }
    }

    /** w:docVars: each document variable with its name and value. */
    private static void writeDocVars(AttributeMap variables, PropertyWriter writer) {
        // A null map and a map with no entries both write nothing, not even an empty w:docVars.
        if (variables == null || variables.getCount() == 0) {
            return;
        }
        writer.startElement("w:docVars");
        // The variables are written in the order the map's iterator returns them, one w:docVar
        // element each with the key as w:name and the value as w:val.
        for (java.util.Iterator<java.util.Map.Entry<String, String>> it = variables.iterator(); it.hasNext();) {
            java.util.Map.Entry<String, String> entry = it.next();
            writer.writeElement("w:docVar", "w:name", entry.getKey(), "w:val", entry.getValue());
        }
        writer.endElement();
    }
}
