package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class SettingsReader2 {
    // Element and attribute names; their positions are the indices used in the switches below.
    private static final StringIndexMap2 settingNames = new StringIndexMap2("doNotIncludeSubdocsInStats", "writeProtection", "alwaysMergeEmptyNamespace", "alwaysShowPlaceholderText", "autoFormatOverride", "bookFoldPrinting", "bookFoldRevPrinting", "mirrorMargins", "printTwoOnOne", "bookFoldPrintingSheets", "embedSystemFonts", "printFractionalCharacterWidth", "printPostScriptOverText", "removePersonalInformation", "removeDateAndTime", "showEnvelope", "doNotValidateAgainstSchema", "saveInvalidXml", "saveXmlDataOnly", "showXMLTags", "ignoreMixedContent", "useXSLTWhenSaving", "saveThroughXslt", "view", "zoom", "doNotDisplayPageBoundaries", "displayBackgroundShape", "printFormsData", "embedTrueTypeFonts", "saveSubsetFonts", "saveFormsData", "alignBordersAndEdges", "bordersDoNotSurroundHeader", "bordersDoNotSurroundFooter", "doNotDemarcateInvalidXml", "doNotEmbedSmartTags", "gutterAtTop", "proofState", "formsDesign", "attachedTemplate", "linkStyles", "documentType", "mailMerge", "mathPr", "styleLockQFSet", "styleLockTheme", "stylePaneFormatFilter", "stylePaneSortMethod", "trackRevisions", "doNotTrackMoves", "doNotTrackFormatting", "documentProtection", "defaultTabStop", "autoHyphenation", "consecutiveHyphenLimit", "hyphenationZone", "doNotHyphenateCaps", "evenAndOddHeaders", "drawingGridHorizontalSpacing", "drawingGridVerticalSpacing", "displayHorizontalDrawingGridEvery", "displayVerticalDrawingGridEvery", "doNotUseMarginsForDrawingGridOrigin", "drawingGridHorizontalOrigin", "drawingGridVerticalOrigin", "doNotShadeFormData", "noPunctuationKerning", "characterSpacingControl", "strictFirstAndLastChars", "noLineBreaksAfter", "noLineBreaksBefore", "footnotePr", "endnotePr", "compat", "docVars", "uiCompat97To2003", "revisionView", "themeFontLang", "clrSchemeMapping", "attachedSchema", "schemaLibrary", "hideSpellingErrors", "hideGrammaticalErrors", "shapeDefaults", "hdrShapeDefaults", "decimalSymbol", "listSeparator", "savePreviewPicture", "clickAndTypeStyle", "defaultTableStyle", "doNotAutoCompressPictures", "updateFields", "forceUpgrade", "chartTrackingRefBased", "docId", "discardImageEditingData", "defaultImageDpi", "rsids", "allStyles", "alternateStyleNames", "clearFormatting", "customStyles", "directFormattingOnNumbering", "directFormattingOnParagraphs", "directFormattingOnRuns", "directFormattingOnTables", "headingStyles", "latentStyles", "numberingStyles", "stylesInUse", "tableStyles", "top3HeadingStyles", "visibleStyles", "val", "lang", "schema", "uri", "manifestLocation", "schemaLanguage", "schemaLocation", "brkBin", "brkBinSub", "defJc", "dispDef", "interSp", "intLim", "intraSp", "lMargin", "mathFont", "naryLim", "postSp", "preSp", "rMargin", "smallFrac", "wrapIndent", "wrapRight", "percent", "spelling", "grammar", "recommended", "edit", "formatting", "enforcement", "cryptProviderType", "cryptAlgorithmClass", "cryptAlgorithmType", "cryptAlgorithmSid", "algorithmName", "cryptSpinCount", "spinCount", "hash", "hashValue", "salt", "saltValue", "adjustLineHeightInTable", "alignTablesRowByRow", "allowSpaceOfSameStyleInTable", "applyBreakingRules", "autofitToFirstFixedWidthCell", "autoSpaceLikeWord95", "balanceSingleByteDoubleByteWidth", "cachedColBalance", "convMailMergeEsc", "displayHangulFixedWidth", "doNotAutofitConstrainedTables", "doNotBreakConstrainedForcedTable", "doNotBreakWrappedTables", "doNotExpandShiftReturn", "doNotLeaveBackslashAlone", "doNotSnapToGridInCell", "doNotSuppressIndentation", "doNotSuppressParagraphBorders", "doNotUseEastAsianBreakRules", "doNotUseHTMLParagraphAutoSpacing", "doNotUseIndentAsNumberingTabStop", "doNotVertAlignCellWithSp", "doNotVertAlignInTxbx", "doNotWrapTextWithPunct", "footnoteLayoutLikeWW8", "forgetLastTabAlignment", "growAutofit", "layoutRawTableWidth", "layoutTableRowsApart", "lineWrapLikeWord6", "mwSmallCaps", "noColumnBalance", "noExtraLineSpacing", "noLeading", "noSpaceRaiseLower", "noTabHangInd", "printBodyTextBeforeHeader", "printColBlack", "selectFldWithFirstOrLastChar", "shapeLayoutLikeWW8", "showBreaksInFrames", "spaceForUL", "spacingInWholePoints", "splitPgBreakAndParaMark", "subFontBySize", "suppressBottomSpacing", "suppressSpacingAtTopOfPage", "suppressSpBfAfterPgBrk", "suppressTopSpacing", "suppressTopSpacingWP", "swapBordersFacingPages", "truncateFontHeightsLikeWP6", "ulTrailSpace", "underlineTabInNumList", "useAltKinsokuLineBreakRules", "useAnsiKerningPairs", "useFELayout", "useNormalStyleForList", "usePrinterMetrics", "useSingleBorderforContiguousCells", "useWord2002TableStyleRules", "useWord97LineBreakRules", "wpJustification", "wpSpaceWidth", "wrapTrailSpaces", "compatSetting", "name", "comments", "inkAnnotations", "insDel", "markup", "pos", "numFmt", "numStart", "numRestart", "footnote", "endnote", "bidi", "eastAsia");

    static void readSettings(AbstractBodyBuilder builder) {
        SourceNode reader = builder.createContext(builder.getFieldHelper().getSettingsName());
        if (reader == null) {
            return;
        }
        DocumentNode2 document = builder.getStyles();
        DocumentSettings4 settings = document.getRangeSet();
        LayoutOptions layout = settings.layoutOptions;
        CompatSettings compat = settings.compatibility;
        CircularOptions circularOptions = settings.hyphenationOptions;
        NumberingState numbering = builder.getUnitMetrics();
        settings.protectDoc = true;
        layout.setView(1);
        while (reader.isAt("settings")) {
            switch (settingNames.indexOf(reader.currentName())) {
                case 0:
                    settings.widowControl = reader.readBoolAttr();
                    continue;
                case 1:
                    readMarginGroup(reader, settings, builder.getUnitMetrics());
                    continue;
                case 2:
                    settings.useSmartTags = reader.readBoolAttr();
                    continue;
                case 3:
                    settings.hyphenateCaps = reader.readBoolAttr();
                    continue;
                case 4:
                    settings.viewSettings.setNoRestart(reader.readBoolAttr());
                    continue;
                case 5:
                case 6:
                case 7:
                case 8:
                    DocSettingsParser.parseMode(builder, settings);
                    continue;
                case 9:
                    settings.headerHeight = reader.readIntAttr();
                    continue;
                case 10:
                    settings.encrypted = reader.readBoolAttr();
                    continue;
                case 11:
                    settings.showSpaces = reader.readBoolAttr();
                    continue;
                case 12:
                    settings.smartQuotes = reader.readBoolAttr();
                    continue;
                case 13:
                    settings.hideBookmarks = reader.readBoolAttr();
                    continue;
                case 14:
                    settings.keepNext = reader.readBoolAttr();
                    continue;
                case 15:
                    settings.wrapText = reader.readBoolAttr();
                    continue;
                case 16:
                    settings.showChangesInline = !reader.readBoolAttr();
                    continue;
                case 17:
                    settings.saveBackup = reader.readBoolAttr();
                    continue;
                case 18:
                    settings.subsetFonts = reader.readBoolAttr();
                    continue;
                case 19:
                    settings.noSpaceBetween = reader.readBoolAttr();
                    continue;
                case 20:
                    settings.mergeFormat = reader.readBoolAttr();
                    continue;
                case 21:
                    settings.collapseTables = reader.readBoolAttr();
                    continue;
                case 22:
                    settings.defaultLanguage = builder.resolveName(reader.readAttr("id", null));
                    continue;
                case 23:
                    layout.setView(AttributeParser.parseLevel(reader.readAttr("val", null)));
                    continue;
                case 24:
                    readPaperSettings(reader, layout);
                    continue;
                case 25:
                    layout.setHidePageBoundaries(reader.readBoolAttr());
                    continue;
                case 26:
                    layout.setDisplayBackgroundShape(reader.readBoolAttr());
                    continue;
                case 27:
                    settings.allowOverlap = reader.readBoolAttr();
                    continue;
                case 28:
                    settings.embedded = reader.readBoolAttr();
                    continue;
                case 29:
                    settings.readOnly = reader.readBoolAttr();
                    continue;
                case 30:
                    settings.trackRevisions = reader.readBoolAttr();
                    continue;
                case 31:
                    settings.writeReserved = reader.readBoolAttr();
                    continue;
                case 32:
                    settings.fieldShading = reader.readBoolAttr();
                    continue;
                case 33:
                    settings.showBookmarkMarks = reader.readBoolAttr();
                    continue;
                case 34:
                    settings.showGridLines = reader.readBoolAttr();
                    continue;
                case 35:
                    settings.lockStyles = reader.readBoolAttr();
                    continue;
                case 36:
                    settings.spellCheck = reader.readBoolAttr();
                    continue;
                case 37:
                    readColorAttributes(reader, settings);
                    continue;
                case 38:
                    layout.setFormsDesign(reader.readBoolAttr());
                    continue;
                case 39:
                    settings.defaultFontName = builder.resolveName(reader.readAttr("id", null));
                    continue;
                case 40:
                    settings.fitToPage = reader.readBoolAttr();
                    continue;
                case 41:
                    settings.marginMode = AttributeParser.parseMarginMode(reader.readAttr("val", null));
                    continue;
                case 42:
                    ServiceLocator.getTimerService().applySectionList(builder, settings.mailMerge);
                    continue;
                case 43:
                    readMathProperties(reader, settings.bookmarkTable, numbering);
                    continue;
                case 44:
                    settings.autoSave = reader.readBoolAttr();
                    continue;
                case 45:
                    settings.embedFonts = reader.readBoolAttr();
                    continue;
                case 46: {
                    String value = reader.readAttr("val", null);
                    if (StringUtils3.isNotEmpty(value)) {
                        settings.tabList.setBits(NameBuilder.hexToInt(value));
                    }
                    readBorderProperties(reader, settings.tabList = new BitFlags(settings.tabList.getBits()), reader.getContext());
                    continue;
                }
                case 47:
                    settings.stylePaneSortMethod = AttributeParser.parseLinkType(reader.readAttr("val", null), builder.getUnitMetrics());
                    continue;
                case 48:
                    settings.lockAnnotations = reader.readBoolAttr();
                    continue;
                case 49:
                    settings.bidiOverride = reader.readBoolAttr();
                    continue;
                case 50:
                    settings.showRuler = reader.readBoolAttr();
                    continue;
                case 51:
                    readSectionProperties(reader, settings.viewSettings, builder.getUnitMetrics());
                    continue;
                case 52:
                    settings.dpi = reader.readIntVal(numbering);
                    continue;
                case 53:
                    circularOptions.setReversed(reader.readBoolAttr());
                    continue;
                case 54:
                    circularOptions.setStartAngle(reader.readIntAttr());
                    continue;
                case 55:
                    circularOptions.setSweepAngle(reader.readIntVal(numbering));
                    continue;
                case 56:
                    circularOptions.setEnabled(!reader.readBoolAttr());
                    continue;
                case 57:
                    settings.hasHeader = reader.readBoolAttr();
                    continue;
                case 58:
                    settings.marginTop = reader.readIntVal(numbering);
                    continue;
                case 59:
                    settings.marginBottom = reader.readIntVal(numbering);
                    continue;
                case 60:
                    settings.columnSpacing = reader.readIntAttr();
                    continue;
                case 61:
                    settings.columnStyle = reader.readIntAttr();
                    continue;
                case 62:
                    settings.autoColumns = !reader.readBoolAttr();
                    continue;
                case 63:
                    settings.pageHeight = reader.readIntVal(numbering);
                    continue;
                case 64:
                    settings.pageWidth = reader.readIntVal(numbering);
                    continue;
                case 65:
                    settings.printDraft = reader.readBoolAttr();
                    continue;
                case 66:
                    settings.protectDoc = !reader.readBoolAttr();
                    continue;
                case 67:
                    settings.gutterWidth = AttributeParser.parseGutterWidth(reader.readAttr("val", null));
                    continue;
                case 68:
                    settings.showParagraphs = reader.readBoolAttr();
                    continue;
                case 69:
                    settings.templateName = readNamedText(reader, settings);
                    continue;
                case 70:
                    settings.authorName = readNamedText(reader, settings);
                    continue;
                case 71:
                case 72:
                    readDocumentNotePr(builder, reader.currentName(), settings);
                    continue;
                case 73:
                    readCompatSettings(reader, compat, builder.getUnitMetrics());
                    continue;
                case 74:
                    readDocVars(reader, document.getRangeMeta());
                    continue;
                case 75:
                    compat.setOption66(reader.readBoolAttr());
                    continue;
                case 76:
                    readLayoutSpacing(reader, settings);
                    continue;
                case 77:
                    readDocumentParts(reader, settings.themeFonts);
                    continue;
                case 78:
                case 85:
                case 86:
                case 87:
                    reader.finishElement();
                    continue;
                case 79:
                    settings.settingsTable.put(reader.readAttr("val", null), null);
                    continue;
                case 80:
                    readSchemaLibraries(reader, settings);
                    continue;
                case 81:
                    settings.autoHyphenate = reader.readBoolAttr();
                    continue;
                case 82:
                    settings.justified = reader.readBoolAttr();
                    continue;
                case 83:
                case 84:
                    ShapeLayoutParser.readDocument(reader, builder.staffFonts);
                    continue;
                case 88:
                    builder.titleName = reader.readAttr("val", null);
                    continue;
                case 89:
                    builder.subtitleName = reader.readAttr("val", null);
                    continue;
                case 90:
                    settings.landscape = reader.readBoolAttr();
                    continue;
                case 91:
                    settings.mirrorMargins = reader.readBoolAttr();
                    continue;
                case 92:
                    settings.gutterRight = reader.readBoolAttr();
                    continue;
                case 93:
                    numbering.resetMode();
                    settings.suppressBlank = reader.readBoolAttr();
                    continue;
                case 94: {
                    // the element is only taken from one of two known namespaces
                    String namespace = reader.getNamespace();
                    int mode = numbering.getMode();
                    boolean strict = false;
                    if (!StringUtils2.equalsNullSafe(namespace, ChartUtil.namespaceUri(21, mode == 2))) {
                        String nextNamespace = reader.getNamespace();
                        if (numbering.getMode() == 2) {
                            strict = true;
                        }
                        if (!StringUtils2.equalsNullSafe(nextNamespace, ChartUtil.namespaceUri(20, strict))) {
                            break;
                        }
                        numbering.resetMode();
                        settings.fontName = reader.readAttr("val", null);
                        continue;
                    }
                    numbering.resetMode();
                    settings.language = reader.readAttr("val", null);
                    continue;
                }
                case 95:
                    numbering.resetMode();
                    settings.bidi = reader.readBoolAttr();
                    continue;
                case 96:
                    numbering.resetMode();
                    settings.tabStop = reader.readIntAttr();
                    continue;
                case 97:
                    DocSettingsParser.parseRsids(reader, settings);
                    continue;
            }
            reader.skipElement();
        }
        builder.popContext();
    }

    private static void readLayoutSpacing(ElementReader reader, DocumentSettings4 settings) {
        while (reader.moveToNextAttribute()) {
            int index = settingNames.indexOf(reader.currentName());
            if (index != 141) {
                switch (index) {
                    case 221:
                        settings.headingSpacing = reader.readOnOff();
                        break;
                    case 222:
                        settings.spacingTop = reader.readOnOff();
                        break;
                    case 223:
                        settings.spacingBottom = reader.readOnOff();
                        break;
                    case 224:
                        settings.spacingLeft = reader.readOnOff();
                        break;
                    default:
                        reader.reportError(65536, 9, reader.currentName());
                        break;
                }
            } else {
                settings.spacingRight = reader.readOnOff();
            }
        }
    }

    private static void readColorAttributes(ElementReader reader, DocumentSettings4 settings) {
        while (reader.moveToNextAttribute()) {
            int index = settingNames.indexOf(reader.currentName());
            if (index != 137) {
                if (index != 138) {
                    reader.reportError(65536, 9, reader.currentName());
                } else {
                    settings.grammarState = AttributeParser.parseProofState(reader.readText());
                }
            } else {
                settings.spellingState = AttributeParser.parseProofState(reader.readText());
            }
        }
    }

    private static byte[] toBytesOrNull(String text) {
        byte[] bytes = StringUtils3.decodeBase64(text);
        return bytes.length == 0 ? null : bytes;
    }

    private static void readSchemaLibraries(ElementReader reader, DocumentSettings4 settings) {
        String uri = null;
        String manifestLocation = null;
        String schemaLanguage = null;
        String schemaLocation = null;
        while (reader.isAt("schemaLibrary")) {
            if (settingNames.indexOf(reader.currentName()) != 115) {
                reader.skipElement();
            } else {
                while (reader.moveToNextAttribute()) {
                    switch (settingNames.indexOf(reader.currentName())) {
                        case 116:
                            uri = reader.readText();
                            break;
                        case 117:
                            manifestLocation = reader.readText();
                            break;
                        case 118:
                            schemaLanguage = reader.readText();
                            break;
                        case 119:
                            schemaLocation = reader.readText();
                            break;
                        default:
                            reader.reportError(16777216, 9, reader.readText());
                            break;
                    }
                }
                NamespaceRef namespaceRef = new NamespaceRef(uri, manifestLocation, schemaLanguage, schemaLocation);
                settings.schemaLibrary.add(namespaceRef);
            }
        }
    }

    private static String readNamedText(ElementReader reader, DocumentSettings4 settings) {
        String value = "";
        while (reader.moveToNextAttribute()) {
            int index = settingNames.indexOf(reader.currentName());
            if (index != 113) {
                if (index != 114) {
                    reader.reportError(16777216, 9, reader.readText());
                } else {
                    settings.fontFamilyText = reader.readText();
                }
            } else {
                value = reader.readText();
            }
        }
        return value;
    }

    private static void readCompatSetting(CompatSettings compat, ElementReader reader, NumberingState numbering) {
        String name = "";
        String value = "";
        String uri = "";
        while (reader.moveToNextAttribute()) {
            int index = settingNames.indexOf(reader.currentName());
            if (index != 113) {
                if (index != 116) {
                    if (index != 220) {
                        reader.reportError(65536, 9, reader.currentName());
                    } else {
                        name = reader.readText();
                    }
                } else {
                    uri = reader.readText();
                }
            } else {
                value = reader.readText();
            }
        }
        numbering.advance();
        if ("compatibilityMode".equals(name)) {
            compat.setCompatMode(NumberingState.parseCompatMode(value));
        }
        compat.getExtraElements().add(new Token(name, uri, value));
    }

    private static void readCompatSettings(ElementReader reader, CompatSettings compat, NumberingState numbering) {
        while (reader.isAt("compat")) {
            switch (settingNames.indexOf(reader.currentName())) {
                case 154:
                    compat.setOption35(reader.readBoolAttr());
                    break;
                case 155:
                    compat.setOption38(reader.readBoolAttr());
                    break;
                case 156:
                    compat.setOption53(reader.readBoolAttr());
                    break;
                case 157:
                    compat.setOption45(reader.readBoolAttr());
                    break;
                case 158:
                    compat.setOption56(reader.readBoolAttr());
                    break;
                case 159:
                    compat.setOption37(reader.readBoolAttr());
                    break;
                case 160:
                    compat.setOption15(reader.readBoolAttr());
                    break;
                case 161:
                    compat.setOption64(reader.readBoolAttr());
                    break;
                case 162:
                    compat.setOption6(reader.readBoolAttr());
                    break;
                case 163:
                    compat.setOption58(reader.readBoolAttr());
                    break;
                case 164:
                    compat.setOption55(reader.readBoolAttr());
                    break;
                case 165:
                    compat.setOption61(reader.readBoolAttr());
                    break;
                case 166:
                    compat.setOption42(reader.readBoolAttr());
                    break;
                case 167:
                    compat.setOption13(reader.readBoolAttr());
                    break;
                case 168:
                    compat.setOption12(reader.readBoolAttr());
                    break;
                case 169:
                    compat.setOption43(reader.readBoolAttr());
                    break;
                case 170:
                    compat.setOption54(reader.readBoolAttr());
                    break;
                case 171:
                    compat.setOption26(reader.readBoolAttr());
                    break;
                case 172:
                    compat.setOption47(reader.readBoolAttr());
                    break;
                case 173:
                    compat.setOption34(reader.readBoolAttr());
                    break;
                case 174:
                    compat.setOption51(reader.readBoolAttr());
                    break;
                case 175:
                    compat.setOption60(reader.readBoolAttr());
                    break;
                case 176:
                    compat.setOption62(reader.readBoolAttr());
                    break;
                case 177:
                    compat.setOption46(reader.readBoolAttr());
                    break;
                case 178:
                    compat.setOption33(reader.readBoolAttr());
                    break;
                case 179:
                    compat.setOption36(reader.readBoolAttr());
                    break;
                case 180:
                    compat.setOption49(reader.readBoolAttr());
                    break;
                case 181:
                    compat.setOption39(reader.readBoolAttr());
                    break;
                case 182:
                    compat.setOption40(reader.readBoolAttr());
                    break;
                case 183:
                    compat.setOption25(reader.readBoolAttr());
                    break;
                case 184:
                    compat.setOption21(reader.readBoolAttr());
                    break;
                case 185:
                    compat.setOption5(reader.readBoolAttr());
                    break;
                case 186:
                    compat.setOption27(reader.readBoolAttr());
                    break;
                case 187:
                    compat.setOption19(reader.readBoolAttr());
                    break;
                case 188:
                    compat.setOption1(reader.readBoolAttr());
                    break;
                case 189:
                    compat.setOption0(reader.readBoolAttr());
                    break;
                case 190:
                    compat.setOption18(reader.readBoolAttr());
                    break;
                case 191:
                    compat.setOption4(reader.readBoolAttr());
                    break;
                case 192:
                    compat.setOption44(reader.readBoolAttr());
                    break;
                case 193:
                    compat.setOption32(reader.readBoolAttr());
                    break;
                case 194:
                    compat.setOption10(reader.readBoolAttr());
                    break;
                case 195:
                    compat.setOption20(reader.readBoolAttr());
                    break;
                case 196:
                    compat.setOption17(reader.readBoolAttr());
                    break;
                case 197:
                    compat.setOption59(reader.readBoolAttr());
                    break;
                case 198:
                    compat.setOption24(reader.readBoolAttr());
                    break;
                case 199:
                    compat.setOption28(reader.readBoolAttr());
                    break;
                case 200:
                    compat.setOption16(reader.readBoolAttr());
                    break;
                case 201:
                    compat.setOption2(reader.readBoolAttr());
                    break;
                case 202:
                    compat.setOption7(reader.readBoolAttr());
                    break;
                case 203:
                    compat.setOption22(reader.readBoolAttr());
                    break;
                case 204:
                    compat.setOption11(reader.readBoolAttr());
                    break;
                case 205:
                    compat.setOption23(reader.readBoolAttr());
                    break;
                case 206:
                    compat.setOption14(reader.readBoolAttr());
                    break;
                case 207:
                    compat.setOption57(reader.readBoolAttr());
                    break;
                case 208:
                    compat.setOption52(reader.readBoolAttr());
                    break;
                case 209:
                    compat.setOption63(reader.readBoolAttr());
                    break;
                case 210:
                    compat.setOption65(reader.readBoolAttr());
                    break;
                case 211:
                    compat.setOption50(reader.readBoolAttr());
                    break;
                case 212:
                    compat.setOption31(reader.readBoolAttr());
                    break;
                case 213:
                    compat.setOption8(reader.readBoolAttr());
                    break;
                case 214:
                    compat.setOption48(reader.readBoolAttr());
                    break;
                case 215:
                    compat.setOption41(reader.readBoolAttr());
                    break;
                case 216:
                    compat.setOption30(reader.readBoolAttr());
                    break;
                case 217:
                    compat.setOption29(reader.readBoolAttr());
                    break;
                case 218:
                    compat.setOption3(reader.readBoolAttr());
                    break;
                case 219:
                    readCompatSetting(compat, reader, numbering);
                    break;
                default:
                    reader.skipElement();
                    break;
            }
        }
    }

    private static void readDocVars(ElementReader reader, AttributeMap variables) {
        while (reader.isAt("docVars")) {
            if ("docVar".equals(reader.currentName())) {
                String name = null;
                String value = null;
                while (reader.moveToNextAttribute()) {
                    int index = settingNames.indexOf(reader.currentName());
                    if (index != 113) {
                        if (index != 220) {
                            reader.reportError(65536, 9, reader.currentName());
                        } else {
                            name = reader.readText();
                        }
                    } else {
                        // escaped carriage returns and vertical tabs are restored
                        value = reader.readText().replace("_x000d_", "\r").replace("_x000D_", "\r").replace("_x000b_", "\u000b").replace("_x000B_", "\u000b");
                    }
                }
                if (name != null) {
                    variables.putValue(name, value);
                }
            } else if ("docVars".equals(reader.currentName())) {
                readDocVars(reader, variables);
            } else {
                reader.skipElement();
            }
        }
    }

    private static void readDocumentParts(ElementReader reader, ThemeFonts sizes) {
        while (reader.moveToNextAttribute()) {
            int index = settingNames.indexOf(reader.currentName());
            if (index != 113) {
                if (index != 231) {
                    if (index != 232) {
                        reader.reportError(65536, 9, reader.currentName());
                    } else {
                        sizes.sizeY = LocaleIds.getLcid(reader.readText());
                    }
                } else {
                    sizes.sizeZ = LocaleIds.getLcid(reader.readText());
                }
            } else {
                sizes.sizeX = LocaleIds.getLcid(reader.readText());
            }
        }
    }

    private static void readBorderProperties(ElementReader reader, BitFlags flags, NumberingState numbering) {
        while (reader.moveToNextAttribute()) {
            boolean readError = false;
            switch (settingNames.indexOf(reader.currentName())) {
                case 98:
                    flags.setBit0(reader.readOnOff());
                    break;
                case 99:
                    flags.setBit15(reader.readOnOff());
                    break;
                case 100:
                    flags.setBit12(reader.readOnOff());
                    break;
                case 101:
                    flags.setBit1(reader.readOnOff());
                    break;
                case 102:
                    flags.setBit10(reader.readOnOff());
                    break;
                case 103:
                    flags.setBit9(reader.readOnOff());
                    break;
                case 104:
                    flags.setBit8(reader.readOnOff());
                    break;
                case 105:
                    flags.setBit11(reader.readOnOff());
                    break;
                case 106:
                    flags.setBit5(reader.readOnOff());
                    break;
                case 107:
                    flags.setBit2(reader.readOnOff());
                    break;
                case 108:
                    flags.setBit6(reader.readOnOff());
                    break;
                case 109:
                    flags.setBit3(reader.readOnOff());
                    break;
                case 110:
                    flags.setBit7(reader.readOnOff());
                    break;
                case 111:
                    flags.setBit13(reader.readOnOff());
                    break;
                case 112:
                    flags.setBit14(reader.readOnOff());
                    break;
                default:
                    readError = true;
                    reader.reportError(16777216, 9, reader.readText());
                    break;
            }
            if (!readError) {
                numbering.advance();
            }
        }
    }

    private static void readPropertyValue(ElementReader reader, PasswordDigest digest, NumberingState numbering) {
        switch (settingNames.indexOf(reader.currentName())) {
            case 143:
            case 144:
            case 145:
                break;
            case 146:
                digest.algorithm = reader.readIntValue();
                break;
            case 147:
                numbering.advance();
                digest.algorithm = PasswordDigest.getAlgorithmId(reader.readText());
                break;
            case 148:
                digest.iterations = reader.readIntValue();
                break;
            case 149:
                numbering.advance();
                digest.iterations = reader.readIntValue();
                break;
            case 150:
                digest.derivedKey = toBytesOrNull(reader.readText());
                break;
            case 151:
                numbering.advance();
                digest.derivedKey = toBytesOrNull(reader.readText());
                break;
            case 152:
                digest.salt = toBytesOrNull(reader.readText());
                break;
            case 153:
                numbering.advance();
                digest.salt = toBytesOrNull(reader.readText());
                break;
            default:
                reader.reportError(16777216, 9, reader.currentName());
                break;
        }
    }

    private static void readMathProperties(ElementReader reader, PageSettings2 mathSettings, NumberingState numbering) {
        while (reader.isAt("mathPr")) {
            switch (settingNames.indexOf(reader.currentName())) {
                case 120:
                    mathSettings.setLeftIndent(AttributeParser.parseMathValueA(reader.readAttr("val", null)));
                    break;
                case 121:
                    mathSettings.setRightIndent(AttributeParser.parseMathValueB(reader.readAttr("val", null)));
                    break;
                case 122:
                    mathSettings.setLineHeight(AttributeValues.parseAlignment(reader.readAttr("val", null)));
                    break;
                case 123:
                    mathSettings.setEnabled(reader.readBoolAttr());
                    break;
                case 124:
                    mathSettings.setSpaceBefore(reader.readIntVal(numbering));
                    break;
                case 125:
                    mathSettings.setAlignment(AttributeValues.parseAlignment(reader.readAttr("val", null)));
                    break;
                case 126:
                    mathSettings.setSpaceAfter(reader.readIntVal(numbering));
                    break;
                case 127:
                    mathSettings.setLineSpacing(reader.readIntVal(numbering));
                    break;
                case 128:
                    mathSettings.setFontName(reader.readAttr("val", null));
                    break;
                case 129:
                    mathSettings.setFontStyle(AttributeValues.parseAlignment(reader.readAttr("val", null)));
                    break;
                case 130:
                    mathSettings.setColumns(reader.readIntVal(numbering));
                    break;
                case 131:
                    mathSettings.setRows(reader.readIntVal(numbering));
                    break;
                case 132:
                    mathSettings.setFirstLineIndent(reader.readIntVal(numbering));
                    break;
                case 133:
                    mathSettings.setUnderlined(reader.readBoolAttr());
                    break;
                case 134:
                    mathSettings.setPageLength(reader.readIntVal(numbering));
                    break;
                case 135:
                    mathSettings.setItalic(reader.readBoolAttr());
                    break;
                default:
                    reader.skipElement();
                    break;
            }
        }
    }

    private static void readSectionProperties(ElementReader reader, ParagraphProps3 viewSettings, NumberingState numbering) {
        while (reader.moveToNextAttribute()) {
            switch (settingNames.indexOf(reader.currentName())) {
                case 140:
                    viewSettings.setLevel(AttributeParser.parseHexValue(reader.readText()));
                    break;
                case 141:
                    viewSettings.setForceFlag(reader.readOnOff());
                    break;
                case 142:
                    viewSettings.setHasOverride(reader.readOnOff());
                    break;
                default:
                    readPropertyValue(reader, viewSettings.getOverrides(), numbering);
                    break;
            }
        }
    }

    private static void readMarginGroup(ElementReader reader, DocumentSettings4 settings, NumberingState numbering) {
        while (reader.moveToNextAttribute()) {
            if (settingNames.indexOf(reader.currentName()) != 139) {
                readPropertyValue(reader, settings.printSettings.getProtection(), numbering);
            } else {
                settings.printSettings.setEncryptionEnabled(reader.readOnOff());
            }
        }
    }

    private static void readPaperSettings(SourceNode reader, LayoutOptions layout) {
        while (reader.moveToNextAttribute()) {
            int index = settingNames.indexOf(reader.currentName());
            if (index != 113) {
                if (index != 136) {
                    reader.reportError(65536, 9, reader.currentName());
                } else {
                    layout.setZoomPercent(ElementReader.parseIntOrPercent(reader.readText(), reader.getContext()));
                }
            } else {
                layout.setZoomType(AttributeParser.parseText(reader.readText()));
            }
        }
    }

    /**
     * The document-wide w:footnotePr / w:endnotePr: read as section note properties, then kept
     * in the document's section defaults (DocumentSettings4.properties, which Document.peek reads).
     */
    private static void readDocumentNotePr(AbstractBodyBuilder builder, String elementName, DocumentSettings4 settings) {
        ColumnInfo notes = new ColumnInfo();
        readFootnotePr(builder, elementName, notes);
        for (int i = 0; i < notes.getCount(); i++) {
            settings.properties.setProperty(notes.keyAt(i), notes.valueAt(i));
        }
    }

    static void readFootnotePr(AbstractBodyBuilder builder, String elementName, PropertySet4 properties) {
        ElementReader reader = builder.getReader();
        boolean endnote = "endnotePr".equals(elementName);
        // endnote property keys lie 100 above the footnote ones
        int offset;
        if (endnote) {
            offset = 100;
        } else {
            offset = 0;
        }
        while (reader.isAt(elementName)) {
            int key;
            int value;
            switch (settingNames.indexOf(reader.currentName())) {
                case 225: {
                    key = offset + 2500;
                    String text = reader.readAttr("val", null);
                    value = endnote ? ValueConverter2.parseNoteEnd(text) : ValueConverter2.parseBeneathText(text);
                    break;
                }
                case 226:
                    key = offset + 2530;
                    value = AttributeValues.parseNumberFormat(reader.readAttr("val", null));
                    break;
                case 227:
                    key = offset + 2520;
                    value = reader.readIntAttr();
                    break;
                case 228:
                    key = offset + 2510;
                    value = ValueConverter2.parseEachScope(reader.readAttr("val", null));
                    break;
                case 229:
                case 230: {
                    String partName = "footnote".equals(reader.currentName()) ? builder.getFieldHelper().getFootnoteName() : builder.getFieldHelper().getEndnoteName();
                    if (builder.resolveRelative(builder.getDocumentPart(), partName) == null) {
                        builder.postLayoutEvent(16777216, 9, "Footnote/endnote document part is missing.");
                    }
                    reader.finishElement();
                    continue;
                }
                default:
                    reader.skipElement();
                    continue;
            }
            properties.setValue2(key, value);
        }
    }
}
