package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.Map;

/**
 * Writes the settings.xml part in the DOCX format.
 */
final class SettingsXmlWriter2 {

   private static void writeFontEmbedding(DocxWriter wr) {
      DocumentNode2 doc = wr.getDocument();
      PropertyWriter w = wr.getCurrentPart();
      final DocumentSettings4 ds = doc.getRangeSet();
      w.writeFlagIfTrue("w:embedTrueTypeFonts", ds.embedded);
      w.writeFlagIfTrue("w:embedSystemFonts", ds.encrypted);
      w.writeFlagIfTrue("w:saveSubsetFonts", ds.readOnly);
   }

   /**
    * Write the settings.xml part to the package.
    */
   static void writeSettings(final DocxWriter wr) {
      final DocumentNode2 doc = wr.getDocument();
      final DocumentSettings4 settings = doc.getRangeSet();
      final LayoutOptions viewState = settings.layoutOptions;
      final int compatVersion = wr.getCompatibilityMode();
      final boolean hasWord14Ns = compatVersion != 0;

      AttributeWriter aw = wr.createPart("settings.xml",
         "application/vnd.openxmlformats-officedocument.wordprocessingml.settings+xml",
         wr.getFileContext().getRelationshipType());
      wr.pushPart(aw);
      aw.startDocument();

      aw.writeFlagIfTrue("w:hideSpellingErrors", settings.autoHyphenate);
      aw.writeFlagIfTrue("w:hideGrammaticalErrors", settings.justified);

      writeProtectionBlock(settings.printSettings, aw);

      aw.writeValIfNotBlank("w:view", OptionValues.viewName(viewState.getView()));
      writeZoom(viewState, aw,  compatVersion);
      aw.writeFlagIfTrue("w:removePersonalInformation", settings.hideBookmarks);
      aw.writeFlagIfTrue("w:removeDateAndTime", settings.keepNext);
      aw.writeFlagIfTrue("w:doNotDisplayPageBoundaries", viewState.hidesPageBoundaries());
      aw.writeFlagIfTrue("w:displayBackgroundShape", viewState.showsBackgroundShape());
      aw.writeFlagIfTrue("w:printPostScriptOverText", settings.smartQuotes);
      aw.writeFlagIfTrue("w:printFractionalCharacterWidth", settings.showSpaces);
      aw.writeFlagIfTrue("w:printFormsData", settings.allowOverlap);
      writeFontEmbedding(wr);

      aw.writeFlagIfTrue("w:saveFormsData", settings.trackRevisions);
      aw.writeFlagIfTrue( "w:mirrorMargins", settings.layoutMode == 1);

      aw.writeFlagIfTrue( "w:alignBordersAndEdges", settings.writeReserved);
      aw.writeFlagIfTrue( "w:bordersDoNotSurroundHeader", settings.fieldShading);
      aw.writeFlagIfTrue( "w:bordersDoNotSurroundFooter", settings.showBookmarkMarks);
      aw.writeFlagIfTrue( "w:gutterAtTop", settings.spellCheck);

      writeProofState(settings, aw);

      aw.writeFlagIfTrue("w:formsDesign", viewState.isFormsDesign());
      writeRelationshipRef(aw, "w:attachedTemplate", settings.defaultFontName,
         wr.getFileContext().getOfficeRelationshipUri());

      aw.writeFlagIfTrue("w:linkStyles", settings.fitToPage);  
      if (settings.tabList.getBits() != 0x5024) {
         aw.startElement("w:stylePaneFormatFilter");
         if (compatVersion < 2) {
            String binHex = NumberFormatHelper.formatIntPad4(settings.tabList.getBits());
            aw.setAttribute("w:val", binHex);
         }
         if (hasWord14Ns) {
            writePaneFilterInfo(aw, settings.tabList);
         }
         aw.endElement();
      }
      int sortMethod = settings.stylePaneSortMethod;
      if (sortMethod != 0x02) {
         aw.writeValIfNotBlank("w:stylePaneSortMethod", (hasWord14Ns) ?
            OptionValues.sortMethodName(sortMethod) :
            NumberFormatHelper.formatIntPad4(
              sortMethod));
      }

      aw.writeValIfNotBlank("w:documentType", 
        OptionValues.documentTypeName(settings.marginMode));

      new DocxMailMergeWriter(wr).writeMailMerge(settings.mailMerge, wr);

      if (hasRevisionMarks(settings)) {
         aw.startElement("w:revisionView");
         aw.writeOnOffAttribute( "w:comments", settings.headingSpacing);
         aw.writeOnOffAttribute( "w:formatting", settings.spacingRight);
         aw.writeOnOffAttribute( "w:inkAnnotations", settings.spacingTop);
         aw.writeOnOffAttribute( "w:insDel", settings.spacingBottom);
         aw.writeOnOffAttribute( "w:markup", settings.spacingLeft);
         aw.endElement();
      }

      aw.writeFlagIfTrue("w:trackRevisions", settings.lockAnnotations);
      aw.writeFlagIfTrue("w:doNotTrackMoves", 
          wr.isChangeTracked() ? settings.bidiOverride : true);
      aw.writeFlagIfTrue("w:doNotTrackFormatting",settings.showRuler);
      writeDocumentProtection(settings.viewSettings, aw);
      aw.writeFlagIfTrue("w:autoFormatOverride",
          settings.viewSettings.isNoRestart());
      aw.writeFlagIfTrue("w:styleLockTheme", settings.embedFonts);
      aw.writeFlagIfTrue("w:styleLockQFSet", settings.autoSave);

      aw.writeIntOrEmpty("w:defaultTabStop", settings.dpi);

      int clickStyleId = settings.clickAndTypeStyle;
      if (clickStyleId != 0 && doc.getAttachments().findStyleByStyleId(clickStyleId, false) != null) {
         aw.writeValIfNotBlank ("w:clickAndTypeStyle",
           wr.getStyleId(clickStyleId));
      }
      int tableStyleId = settings.optionMask;
      if (tableStyleId != 0x2FFF && doc.getAttachments().findStyleByStyleId(tableStyleId, false) != null) {
         aw.writeValIfNotBlank("w:defaultTableStyle",
            wr.getStyleId(tableStyleId));
      }

      aw.writeFlagIfTrue("w:updateFields", settings.mirrorMargins);

      aw.writeFlagIfTrue("w:forceUpgrade", settings.gutterRight);
      CircularOptions autoHypenationOptions = settings.hyphenationOptions; 
      aw.writeFlagIfTrue("w:autoHyphenation", autoHypenationOptions.isReversed());
      aw.writeIntIfPositive("w:consecutiveHyphenLimit", autoHypenationOptions.getStartAngle());
      aw.writeIntIfChanged("w:hyphenationZone", autoHypenationOptions.getSweepAngle(), 360);
      aw.writeFlagIfTrue("w:doNotHyphenateCaps", ! autoHypenationOptions.isEnabled());
      aw.writeFlagIfTrue("w:showEnvelope", settings.wrapText);

      aw.writeFlagIfTrue("w:evenAndOddHeaders", settings.hasHeader);

      final boolean bookFold = settings.layoutMode == 3;
      final boolean bookFoldRev = settings.layoutMode == 4;
      aw.writeFlagIfTrue("w:bookFoldRevPrinting", bookFoldRev);
      aw.writeFlagIfTrue("w:bookFoldPrinting", bookFold);

      if (bookFold || bookFoldRev) {
         aw.writeIntOrEmpty("w:bookFoldPrintingSheets", settings.headerHeight);
      }

      aw.writeIntIfChanged("w:drawingGridHorizontalSpacing", settings.marginTop, 180);
      aw.writeIntIfChanged("w:drawingGridVerticalSpacing", settings.marginBottom, 180);
      aw.writeIntIfChanged("w:displayHorizontalDrawingGridEvery", settings.columnSpacing, 1);
      aw.writeIntIfChanged("w:displayVerticalDrawingGridEvery", settings.columnStyle, 1);
      boolean offAutoMargins = ! settings.autoColumns;
      aw.writeFlagIfTrue("w:doNotUseMarginsForDrawingGridOrigin", offAutoMargins);
      if (! settings.autoColumns) {
         aw.writeIntIfChanged("w:drawingGridHorizontalOrigin", settings.pageHeight, 1800);
         aw.writeIntIfChanged("w:drawingGridVerticalOrigin", settings.pageWidth, 1440);
      }

      aw.writeFlagIfTrue("w:doNotShadeFormData", settings.printDraft);
      aw.writeFlagIfTrue("w:noPunctuationKerning", ! settings.protectDoc);
      String charSpacingControl = OptionValues.spacingControlName(
        settings.gutterWidth); 
      aw.writeValIfNotBlank("w:characterSpacingControl", charSpacingControl);

      aw.writeFlagIfTrue("w:printTwoOnOne", settings.layoutMode ==2);

      aw.writeFlagIfTrue("w:strictFirstAndLastChars", settings.showParagraphs); 

      int docWithFeLanguage = settings.themeFonts.sizeY; 
      String tag = docWithFeLanguage == 0 ? "en-US" :
         LocaleIds.getLocaleName(docWithFeLanguage);
      KinsokuSettingsWriter.write(settings, aw, tag);

      aw.writeFlagIfTrue("w:doNotEmbedSmartTags", settings.lockStyles);

      aw.writeFlagIfTrue("w:doNotValidateAgainstSchema", ! settings.showChangesInline);
      aw.writeFlagIfTrue("w:saveInvalidXml", settings.saveBackup);
      aw.writeFlagIfTrue("w:ignoreMixedContent", settings.mergeFormat);
      aw.writeFlagIfTrue("w:alwaysShowPlaceholderText", settings.hyphenateCaps);
      aw.writeFlagIfTrue("w:doNotDemarcateInvalidXml", settings.showGridLines);
      aw.writeFlagIfTrue("w:saveXmlDataOnly", settings.subsetFonts);
      aw.writeFlagIfTrue("w:useXSLTWhenSaving", settings.collapseTables);
      writeRelationshipRef(aw, "w:saveThroughXslt", settings.defaultLanguage,
         wr.getFileContext().getXsltRelationshipUri());
      aw.writeFlagIfTrue("w:showXMLTags", settings.noSpaceBetween);
      aw.writeFlagIfTrue("w:alwaysMergeEmptyNamespace", settings.useSmartTags);

      writeNoteProperties(doc, aw);

      writeCompat(settings.compatibility, aw, compatVersion);

      if (settings.numberingScheme.size() > 0) {
         DivisionWriter.writeRsids(settings, aw, 20);
      }

      writeDocVars(doc.getRangeMeta(), aw);

      if (StringUtils3.isNotEmpty(settings.bookmarkTable.getFontName())) {
         writeMathProperties(settings.bookmarkTable, aw);
      }

      if (compatVersion == 0) {
         aw.writeFlagIfTrue("w:uiCompat97To2003", settings.compatibility.getOption66());
      }

      writeThemeFonts(settings.themeFonts, aw);

      if (doc.getTheme() != null) {
         writeColorSchemeMapping(aw);
      }

      if (doc instanceof Document && !((Document) doc).getSubDocuments().isEmpty()) {
         aw.writeFlagIfTrue("w:doNotIncludeSubdocsInStats", settings.widowControl);
      }

      aw.writeFlagIfTrue("w:doNotAutoCompressPictures", settings.landscape);

      if (compatVersion < 2) {
         ShapeDefaultsWriter.writeShapeDefaults(aw, wr.getExportState(), false);
         ShapeDefaultsWriter.writeShapeDefaults(aw, wr.getExportState(), true);
      }

      if (hasWord14Ns) {
         aw.writeFlagIfTrue("w14:discardImageEditingData", settings.bidi);
         if (settings.tabStop > 0) {
            aw.writeElement("w14:defaultImageDpi", "w14:val", settings.tabStop);
         }
         if (StringUtils3.isNotEmpty(settings.fontName)) {
            aw.writeElement("w14:docId", "w14:val", settings.fontName);
         }

         aw.writeFlagIfTrue("w15:chartTrackingRefBased", settings.suppressBlank);
         aw.writeElement("w15:docId", "w15:val", settings.language);
         }

      aw.finishDocument();
      wr.popPart();
   }

   private static void writeColorSchemeMapping(AttributeWriter aw) {
      aw.startElement("w:clrSchemeMapping");
      aw.writeStringIfNotBlank("w:bg1", "light1");
      aw.writeStringIfNotBlank("w:t1", "dark1");
      aw.writeStringIfNotBlank("w:bg2", "light2");
      aw.writeStringIfNotBlank("w:t2", "dark2");
      aw.writeStringIfNotBlank("w:accent1", "accent1");
      aw.writeStringIfNotBlank("w:accent2", "accent2");
      aw.writeStringIfNotBlank("w:accent3", "accent3");
      aw.writeStringIfNotBlank("w:accent4", "accent4");
      aw.writeStringIfNotBlank("w:accent5", "accent5");
      aw.writeStringIfNotBlank("w:accent6", "accent6");
      aw.writeStringIfNotBlank("w:hyperlink", "hyperlink");
      aw.writeStringIfNotBlank("w:followedHyperlink", "followedHyperlink");
      aw.endElement();
   }

   private static boolean hasRevisionMarks(DocumentSettings4 settings) {
      return (! (settings.headingSpacing && settings.spacingRight &&
                  settings.spacingTop && settings.spacingBottom &&
                    settings.spacingLeft));

   }

   // Write the extra compatibility settings, in their stored order
   private static void writeCompatSettings(CompatSettings compat, 
    int compatVersion, PropertyWriter wr) {
      if (compat.getExtraElements().getCount() != 0 && compatVersion != 0) {
         ElementList el = compat.getExtraElements();
         for (int j = 0; j < el.getCount(); j++) {
            wr.startElement("w:compatSetting");
            wr.writeStringIfNotBlank("w:name", el.itemAt(j).getFirst());
            wr.writeStringIfNotBlank("w:uri", el.itemAt(j).getSecond());
            wr.writeStringIfNotBlank("w:val", el.itemAt(j).getThird());
            wr.endElement();
         }
      }
   }

   private static void writeCompat(CompatSettings compat, PropertyWriter wr, int compatVersion) {
      wr.startElement("w:compat");
      if (compatVersion == 2) {
         wr.writeFlagIfTrue("w:spaceForUL", compat.getOption20());
         wr.writeFlagIfTrue("w:balanceSingleByteDoubleByteWidth", compat.getOption15());
         wr.writeFlagIfTrue("w:doNotLeaveBackslashAlone", compat.getOption12());
         wr.writeFlagIfTrue("w:ulTrailSpace", compat.getOption14());
         wr.writeFlagIfTrue("w:doNotExpandShiftReturn", compat.getOption13());
         wr.writeFlagIfTrue("w:adjustLineHeightInTable", compat.getOption35());
         wr.writeFlagIfTrue("w:applyBreakingRules", compat.getOption45());

      }
      else {
         wr.writeFlagIfTrue("w:useSingleBorderforContiguousCells", compat.getOption8());
         wr.writeFlagIfTrue("w:wpJustification", compat.getOption30());
         wr.writeFlagIfTrue("w:noTabHangInd", compat.getOption0());
         wr.writeFlagIfTrue("w:noLeading", compat.getOption19());
         wr.writeFlagIfTrue("w:spaceForUL", compat.getOption20());
         wr.writeFlagIfTrue("w:noColumnBalance", compat.getOption5());
         wr.writeFlagIfTrue("w:balanceSingleByteDoubleByteWidth", compat.getOption15());
         wr.writeFlagIfTrue("w:noExtraLineSpacing", compat.getOption27());
         wr.writeFlagIfTrue("w:doNotLeaveBackslashAlone", compat.getOption12());
         wr.writeFlagIfTrue("w:ulTrailSpace", compat.getOption14());
         wr.writeFlagIfTrue("w:doNotExpandShiftReturn", compat.getOption13());
         wr.writeFlagIfTrue("w:spacingInWholePoints", compat.getOption17());
         wr.writeFlagIfTrue("w:lineWrapLikeWord6", compat.getOption25());
         wr.writeFlagIfTrue("w:printBodyTextBeforeHeader", compat.getOption18());
         wr.writeFlagIfTrue("w:printColBlack", compat.getOption4());
         wr.writeFlagIfTrue("w:showBreaksInFrames", compat.getOption10());
         wr.writeFlagIfTrue("w:subFontBySize", compat.getOption24());
         wr.writeFlagIfTrue("w:suppressBottomSpacing", compat.getOption28());
         wr.writeFlagIfTrue("w:suppressTopSpacing", compat.getOption7());
         wr.writeFlagIfTrue("w:suppressSpacingAtTopOfPage", compat.getOption16());
         wr.writeFlagIfTrue("w:suppressTopSpacingWP", compat.getOption22());
         wr.writeFlagIfTrue("w:suppressSpBfAfterPgBrk", compat.getOption2());
         wr.writeFlagIfTrue("w:swapBordersFacingPages", compat.getOption11());
         wr.writeFlagIfTrue("w:convMailMergeEsc", compat.getOption6());
         wr.writeFlagIfTrue("w:truncateFontHeightsLikeWP6", compat.getOption23());
         wr.writeFlagIfTrue("w:mwSmallCaps", compat.getOption21());
         wr.writeFlagIfTrue("w:usePrinterMetrics", compat.getOption31());
         wr.writeFlagIfTrue("w:doNotSuppressParagraphBorders", compat.getOption26());
         wr.writeFlagIfTrue("w:wrapTrailSpaces", compat.getOption3());
         wr.writeFlagIfTrue("w:footnoteLayoutLikeWW8", compat.getOption33());
         wr.writeFlagIfTrue("w:shapeLayoutLikeWW8", compat.getOption32());
         wr.writeFlagIfTrue("w:alignTablesRowByRow", compat.getOption38());
         wr.writeFlagIfTrue("w:forgetLastTabAlignment", compat.getOption36());
         wr.writeFlagIfTrue("w:adjustLineHeightInTable", compat.getOption35());
         wr.writeFlagIfTrue("w:autoSpaceLikeWord95", compat.getOption37());
         wr.writeFlagIfTrue("w:noSpaceRaiseLower", compat.getOption1());
         wr.writeFlagIfTrue("w:doNotUseHTMLParagraphAutoSpacing", compat.getOption34());
         wr.writeFlagIfTrue("w:layoutRawTableWidth", compat.getOption39());
         wr.writeFlagIfTrue("w:layoutTableRowsApart", compat.getOption40());
         wr.writeFlagIfTrue("w:useWord97LineBreakRules", compat.getOption41());
         wr.writeFlagIfTrue("w:doNotBreakWrappedTables", compat.getOption42());
         wr.writeFlagIfTrue("w:doNotSnapToGridInCell", compat.getOption43());
         wr.writeFlagIfTrue("w:selectFldWithFirstOrLastChar", compat.getOption44());
         wr.writeFlagIfTrue("w:applyBreakingRules", compat.getOption45());
         wr.writeFlagIfTrue("w:doNotWrapTextWithPunct", compat.getOption46());
         wr.writeFlagIfTrue("w:doNotUseEastAsianBreakRules", compat.getOption47());
         wr.writeFlagIfTrue("w:useWord2002TableStyleRules", compat.getOption48());
         wr.writeFlagIfTrue("w:growAutofit", compat.getOption49());
         wr.writeFlagIfTrue("w:useFELayout", compat.getOption65());
         wr.writeFlagIfTrue("w:useNormalStyleForList", compat.getOption50());
         wr.writeFlagIfTrue("w:doNotUseIndentAsNumberingTabStop", compat.getOption51());
         wr.writeFlagIfTrue("w:useAltKinsokuLineBreakRules", compat.getOption52());
         wr.writeFlagIfTrue("w:allowSpaceOfSameStyleInTable", compat.getOption53());
         wr.writeFlagIfTrue("w:doNotSuppressIndentation", compat.getOption54());
         wr.writeFlagIfTrue("w:doNotAutofitConstrainedTables", compat.getOption55());
         wr.writeFlagIfTrue("w:autofitToFirstFixedWidthCell", compat.getOption56());
         wr.writeFlagIfTrue("w:underlineTabInNumList", compat.getOption57());
         wr.writeFlagIfTrue("w:displayHangulFixedWidth", compat.getOption58());
         wr.writeFlagIfTrue("w:splitPgBreakAndParaMark", compat.getOption59());
         wr.writeFlagIfTrue("w:doNotVertAlignCellWithSp", compat.getOption60());
         wr.writeFlagIfTrue("w:doNotBreakConstrainedForcedTable", compat.getOption61());
         wr.writeFlagIfTrue("w:doNotVertAlignInTxbx", compat.getOption62());
         wr.writeFlagIfTrue("w:useAnsiKerningPairs", compat.getOption63());
         wr.writeFlagIfTrue("w:cachedColBalance", compat.getOption64());
         wr.writeFlagIfTrue("w:wpSpaceWidth", compat.getOption29());
      }
      writeCompatSettings(compat, compatVersion, wr);
      wr.endElement(); // w:compat
   }

   private static void writeDocVars(AttributeMap docVars, PropertyWriter wr) {
      if (docVars.getCount() > 0) {
         wr.startElement("w:docVars");
         for (Map.Entry docVar : docVars) {
            String value = (docVar.getValue() != null) ? ((String)docVar.getValue()).replace("\u000B", "_x000b_") : null;
            wr.writeElement("w:docVar", "w:name", docVar.getKey(), "w:val", value);
         }
         wr.endElement();
      }
   }

   private static void writeZoom(LayoutOptions viewState, PropertyWriter wr, int compatVersion) {
      wr.startElement("w:zoom");
      if (viewState.getZoomType() != 0) {
         wr.writeStringIfNotBlank("w:val", OptionValues.zoomTypeName(viewState.getZoomType()));
      }
      String zoomLevel = NumberFormatHelper.intToText(viewState.getZoomPercent());
      // Compat version 2 takes a % suffix
      wr.writeStringIfNotBlank("w:percent", (compatVersion == 2) ? StringUtils2.concatNullSafe(zoomLevel, "%") : zoomLevel);
      wr.endElement(); // w:zoom
   }

   private static void writeProtectionBlock(EncryptionSettings esettings, AttributeWriter wr) {
      if (esettings.isEncryptionEnabled() || esettings.isProtected()) {
         wr.startElement("w:writeProtection");
         wr.writeBoolIfTrue("w:recommended", esettings.isEncryptionEnabled());
         esettings.applyPassword();
         writeCryptoProtection(esettings.getProtection(), wr);
         wr.endElement(); // w:writeProtection
      }
   }

   private static void writeThemeFonts(ThemeFonts sizes, PropertyWriter wr) {
      String bidi = LocaleIds.getLocaleName(sizes.sizeZ);
      String asia = LocaleIds.getLocaleName(sizes.sizeY);
      wr.writeElement("w:themeFontLang", "w:val", LocaleIds.getLocaleName(sizes.sizeX),
           "w:eastAsia", asia,
           "w:bidi", bidi);
   }

   private static void writeCryptoProtection(PasswordDigest pwd, AttributeWriter wr) {
      if (pwd.isUninitialized()) {
         return;
        }

      boolean useAlgorithmName = (wr.getCompliance() == 2);
      int algorithmId = pwd.algorithm;

      if (useAlgorithmName)
      {
         wr.writeStringIfNotBlank("w:algorithmName",
            PasswordDigest.getAlgorithmName(algorithmId));
      }
      else
      {
         String cryptProviderType;
         if (algorithmId == PasswordDigest.getAlgorithmId("SHA-512") || algorithmId ==
           PasswordDigest.getAlgorithmId("SHA-256"))
            cryptProviderType = "rsaAES";
         else
            cryptProviderType = "rsaFull";

         wr.writeStringIfNotBlank("w:cryptProviderType", cryptProviderType);
         wr.writeStringIfNotBlank("w:cryptAlgorithmClass", "hash");
         wr.writeStringIfNotBlank("w:cryptAlgorithmType", "typeAny");
         wr.writeIntValue("w:cryptAlgorithmSid", pwd
            .algorithm);
      }

      wr.writeIntValue(useAlgorithmName? "w:spinCount" : "w:cryptSpinCount",
         pwd.iterations);
      wr.writeBase64Attribute(useAlgorithmName? "w:hashValue" : "w:hash",
         pwd.derivedKey);
      wr.writeBase64Attribute(useAlgorithmName? "w:saltValue" : "w:salt",
         pwd.salt);
   }

   // Math properties
   private static void writeMathProperties(PageSettings2 margins, PropertyWriter wr) {
      wr.startElement("m:mathPr");
      wr.writeValIfNotBlank("m:mathFont", margins.getFontName());
      if (margins.getLeftIndent() != 0)
         wr.writeValIfNotBlank("m:brkBin", OptionValues.breakBinName(margins.getLeftIndent()));
      if (margins.getRightIndent() != 0)
         wr.writeValIfNotBlank("m:brkBinSub", OptionValues.breakBinSubName(margins.getRightIndent()));
      wr.writeFlagIfTrue("m:smallFrac", margins.isUnderlined());
      if (! margins.isEnabled())
         wr.writeValIfNotBlank("m:dispDef", margins.isEnabled() ? "1" : "0");
      wr.writeIntIfChanged("m:lMargin", margins.getLineSpacing(), 0);
      wr.writeIntIfChanged("m:rMargin", margins.getFirstLineIndent(), 0);
      if (margins.getLineHeight() != 1)
         wr.writeValIfNotBlank("m:defJc", AttributeValues.justificationValue(margins.getLineHeight()));
      wr.writeIntIfChanged("m:preSp", margins.getRows(), 0);
      wr.writeIntIfChanged("m:postSp", margins.getColumns(), 0);
      wr.writeIntIfChanged("m:interSp", margins.getSpaceBefore(), 0);
      wr.writeIntIfChanged("m:intraSp", margins.getSpaceAfter(), 0);
      wr.writeIntIfChanged("m:wrapIndent", margins.getPageLength(), 1440);
      wr.writeFlagIfTrue("m:wrapRight", margins.isItalic());
      if (margins.getAlignment() != 0)
         wr.writeValIfNotBlank("m:intLim", AttributeValues.getLimitLocationName(margins.getAlignment()));
      if (margins.getFontStyle() != 1)
         wr.writeValIfNotBlank("m:naryLim", AttributeValues.getLimitLocationName(margins.getFontStyle()));
      wr.endElement(); // m:mathPr
   }

   private static void writePaneFilterInfo(AttributeWriter wr, BitFlags filter) {
      wr.writeOnOffAttribute("w:allStyles", filter.hasBit1());
      wr.writeOnOffAttribute("w:alternateStyleNames", filter.hasBit15());
      wr.writeOnOffAttribute("w:clearFormatting", filter.hasBit12());
      wr.writeOnOffAttribute("w:customStyles", filter.hasBit2());
      wr.writeOnOffAttribute("w:directFormattingOnNumbering", filter.hasBit10());
      wr.writeOnOffAttribute("w:directFormattingOnParagraphs", filter.hasBit9());
      wr.writeOnOffAttribute("w:directFormattingOnRuns", filter.hasBit8Set());
      wr.writeOnOffAttribute("w:directFormattingOnTables", filter.hasBit11());
      wr.writeOnOffAttribute("w:headingStyles", filter.hasBit5());
      wr.writeOnOffAttribute("w:latentStyles", filter.hasBit4());
      wr.writeOnOffAttribute("w:numberingStyles", filter.hasBit6());
      wr.writeOnOffAttribute("w:stylesInUse", filter.hasBit8());
      wr.writeOnOffAttribute("w:tableStyles", filter.hasBit7());
      wr.writeOnOffAttribute("w:top3HeadingStyles", filter.hasBit13());
      wr.writeOnOffAttribute("w:visibleStyles", filter.hasBit14());
   }

   private static void writeRelationshipRef(AttributeWriter wr, String elemName,
    String relId, String relType) {
      if (StringUtils3.isNotEmpty(relId)) {
         String id = wr.getPart().getLinks()
           .createRelationship(relType, relId, true)
           .toString();
         wr.startElement(elemName);
         wr.setAttribute("r:id", id);
         wr.endElement();
      }
   }

   private static void writeDocumentProtection(ParagraphProps3 prot, AttributeWriter aw) {
      if (prot.getLevel() != -1 || prot.isForceFlag()) {
         aw.startElement("w:documentProtection");
         if (prot.getLevel() != -1) {
            aw.writeStringIfNotBlank("w:edit", OptionValues.editValueName(prot.getLevel()));
         }
         aw.writeBoolIfTrue("w:formatting", prot.isForceFlag());
         aw.writeOnOffAttribute("w:enforcement", prot.hasOverride());
         prot.applyOverrides();
         writeCryptoProtection(prot.getOverrides(), aw);
         aw.endElement();
      }
   }

   private static void writeProofState(DocumentSettings4 setting, 
      PropertyWriter wr)
   {
      String spelling = OptionValues.proofStateName(
         setting.spellingState);
      String grammar = OptionValues.proofStateName(
         setting.grammarState);
      wr.writeElement("w:proofState","w:spelling", spelling, "w:grammar", grammar);
   }

   /**
    * The document's footnote and endnote settings (w:footnotePr, w:endnotePr, in the schema's place
    * before w:compat): position, number format, start number and restart rule, each only when it
    * differs from Word's default (footnotes at the page bottom in decimal, endnotes at the document
    * end in lower roman, starting at 1, continuous).
    */
   private static void writeNoteProperties(DocumentNode2 doc, AttributeWriter aw) {
      if (!(doc instanceof Document)) {
         return;
      }
      writeNoteProperties(((Document) doc).getFontHelper(), "w:footnotePr", false, aw);
      writeNoteProperties(((Document) doc).getLayoutHelper(), "w:endnotePr", true, aw);
   }

   private static void writeNoteProperties(Locatable notes, String element, boolean endnotes, AttributeWriter aw) {
      int position = notes.getLocation();
      int format = notes.getIndex();
      int start = notes.getDepth();
      int restart = notes.getOffset();
      boolean defaultPosition = endnotes ? position == 3 : position == 1;
      boolean defaultFormat = endnotes ? format == 2 : format == 0;
      if (defaultPosition && defaultFormat && start == 1 && restart == 0) {
         return;
      }
      aw.startElement(element);
      if (!defaultPosition) {
         aw.writeValIfNotBlank("w:pos", endnotes ? ValueConverter2.formatNoteEnd(position, true)
            : ValueConverter2.formatBeneath(position, true));
      }
      if (!defaultFormat) {
         aw.writeValIfNotBlank("w:numFmt", AttributeValues.numberFormatName(format));
      }
      if (start != 1) {
         aw.writeIntOrEmpty("w:numStart", start);
      }
      if (restart != 0) {
         aw.writeValIfNotBlank("w:numRestart", restart == 1 ? "eachSect" : "eachPage");
      }
      aw.endElement();
   }
}
