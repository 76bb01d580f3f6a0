package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import app.core.TokenReader;
import java.util.ArrayList;

final class OmmlMathParser {

    private static void parseElementProperties(EditHandler handler, PropertyDefaults properties, CountedSource initialState) {
        ElementReader result = handler.getResult();
        if (properties.getKind() == 2 && "accPr".equals(result.currentName())) {
            parseAccentPr(handler, (CombiningMark) properties, initialState);
            return;
        }
        if (properties.getKind() == 3 && "barPr".equals(result.currentName())) {
            parseBarPr(handler, (ValueRecord2) properties, initialState);
            return;
        }
        if (properties.getKind() == 4 && "borderBoxPr".equals(result.currentName())) {
            parseBorderBoxPr(handler, (LayoutFlags) properties, initialState);
            return;
        }
        if (properties.getKind() == 5 && "boxPr".equals(result.currentName())) {
            parseBoxPr(handler, (ParagraphFlags) properties, initialState);
            return;
        }
        if (properties.getKind() == 6 && "dPr".equals(result.currentName())) {
            parseDelimiterPr(handler, (CharOptions) properties, initialState);
            return;
        }
        if (properties.getKind() == 9 && "eqArrPr".equals(result.currentName())) {
            parseEqArrPr(handler, (StyleProperties2) properties, initialState);
            return;
        }
        if (properties.getKind() == 15 && "groupChrPr".equals(result.currentName())) {
            parseGroupCharPr(handler, (PaintSettings) properties, initialState);
            return;
        }
        if (properties.getKind() == 22 && "phantPr".equals(result.currentName())) {
            parsePhantomPr(handler, (TextFieldFlags) properties, initialState);
        } else {
            result.reportImportError();
        }
    }

    private static void parseGroupCharPr(EditHandler handler, PaintSettings paintSettings, CountedSource countedSource) {
        ElementReader tokenReader = handler.getResult();
        while (tokenReader.hasElement("groupChrPr")) {
            switch (tagNames.indexOf(tokenReader.currentName())) {
                case 24:
                    handler.setState(countedSource);
                    break;
                case 52:
                    paintSettings.setMarkerChar(readCharValue(handler, false));
                    break;
                case 66:
                    paintSettings.setMarkerWidth(RtfTypes.parsePosition(tokenReader.getAttribute("val", null)));
                    break;
                case 86:
                    paintSettings.setMarkerOffset(RtfTypes.parseMarkerOffset(tokenReader.getAttribute("val", null)));
                    break;
                default:
                    tokenReader.reportImportError();
                    break;
            }
        }
    }

    private static void parsePhantomPr(EditHandler handler, TextFieldFlags textFieldFlags, CountedSource countedSource) {
        ElementReader tokenReader = handler.getResult();
        while (tokenReader.hasElement("phantPr")) {
            switch (tagNames.indexOf(tokenReader.currentName())) {
                case 24:
                    handler.setState(countedSource);
                    break;
                case 87:
                    textFieldFlags.setNoSpellCheck(tokenReader.readBoolAttr());
                    break;
                case 88:
                    textFieldFlags.setComb(tokenReader.readBoolAttr());
                    break;
                case 89:
                    textFieldFlags.setPassword(tokenReader.readBoolAttr());
                    break;
                case 90:
                    textFieldFlags.setMultiline(tokenReader.readBoolAttr());
                    break;
                case 91:
                    textFieldFlags.setLocked(tokenReader.readBoolAttr());
                    break;
                default:
                    tokenReader.reportImportError();
                    break;
            }
        }
    }

    private static void parseBorderBoxPr(EditHandler handler, LayoutFlags layoutFlags, CountedSource countedSource) {
        ElementReader tokenReader = handler.getResult();
        while (tokenReader.hasElement("borderBoxPr")) {
            switch (tagNames.indexOf(tokenReader.currentName())) {
                case 24:
                    handler.setState(countedSource);
                    break;
                case 67:
                    layoutFlags.setInsideV(tokenReader.readBoolAttr());
                    break;
                case 68:
                    layoutFlags.setDiagonalUp(tokenReader.readBoolAttr());
                    break;
                case 69:
                    layoutFlags.setDiagonalDown(tokenReader.readBoolAttr());
                    break;
                case 70:
                    layoutFlags.setInsideH(tokenReader.readBoolAttr());
                    break;
                case 71:
                    layoutFlags.setRightBorder(tokenReader.readBoolAttr());
                    break;
                case 72:
                    layoutFlags.setLeftBorder(tokenReader.readBoolAttr());
                    break;
                case 73:
                    layoutFlags.setTopBorder(tokenReader.readBoolAttr());
                    break;
                case 74:
                    layoutFlags.setBottomBorder(tokenReader.readBoolAttr());
                    break;
                default:
                    tokenReader.reportImportError();
                    break;
            }
        }
    }

    private static void parseBoxPr(EditHandler handler, ParagraphFlags paragraphFlags, CountedSource countedSource) {
        ElementReader tokenReader = handler.getResult();
        while (tokenReader.hasElement("boxPr")) {
            switch (tagNames.indexOf(tokenReader.currentName())) {
                case 24:
                    handler.setState(countedSource);
                    break;
                case 75:
                    paragraphFlags.setHidden(tokenReader.readBoolAttr());
                    break;
                case 76:
                    paragraphFlags.setHyperlink(parseAlignmentChar(tokenReader));
                    break;
                case 77:
                    paragraphFlags.setCenter(tokenReader.readBoolAttr());
                    break;
                case 78:
                    paragraphFlags.setWrapText(tokenReader.readBoolAttr());
                    break;
                case 79:
                    paragraphFlags.setBulletVisible(tokenReader.readBoolAttr());
                    break;
                default:
                    tokenReader.reportImportError();
                    break;
            }
        }
    }

    private static void parseOMathParaPr(ElementReader reader, LevelSetting levelSetting) {
        while (reader.hasElement("oMathParaPr")) {
            switch (tagNames.indexOf(reader.currentName())) {
                case 2:
                    levelSetting.setLevel(AttributeValues.parseAlignment(reader.getAttribute("val", null)));
                    break;
                default:
                    reader.reportImportError();
                    continue;
            }
        }
    }

    static void parseOMath(EditHandler handler) {
        parseChildren(handler, new NullStage(), "oMath", true);
    }

    static void parseOMathPara(EditHandler handler) {
        LevelSetting levelSetting = new LevelSetting();
        handler.attach(levelSetting);
        ElementReader parser = handler.getResult();
        parser.moveToContent();
        while (parser.hasElement("oMathPara")) {
            switch (tagNames.indexOf(parser.currentName())) {
                case 0:
                    parseOMath(handler);
                    break;
                case 1:
                    parseOMathParaPr(parser, levelSetting);
                    break;
                default:
                    parser.reportImportError();
                    break;
            }
        }
        handler.flush();
    }

    private static void parseFunction(EditHandler handler) {
        OperatorElement operatorElement = new OperatorElement();
        CountedSource state = handler.getState();
        handler.update(operatorElement, state);
        ElementReader reader = handler.getResult();
        while (reader.hasElement("func")) {
            switch (tagNames.indexOf(reader.currentName())) {
                case 25:
                    parseBaseElement(handler);
                    break;
                case 30:
                    parseCtrlPr(handler, state, "funcPr");
                    break;
                case 31:
                    parseChildren(handler, new FixedKindNode(14), "fName", true);
                    break;
                default:
                    reader.reportImportError();
                    break;
            }
        }
        handler.flush();
    }

    private static void parseFraction(EditHandler handler) {
        TableCellTextRun fractionProperties = new TableCellTextRun();
        CountedSource state = handler.getState();
        handler.update(fractionProperties, state);
        ElementReader reader = handler.getResult();
        while (reader.hasElement("f")) {
            switch (tagNames.indexOf(reader.currentName())) {
                case 26:
                    parseFractionPr(handler, fractionProperties, state);
                    break;
                case 27:
                    parseChildren(handler, new FixedKindNode(11), "den", true);
                    break;
                case 28:
                    parseChildren(handler, new FixedKindNode(12), "num", true);
                    break;
                default:
                    reader.reportImportError();
                    break;
            }
        }
        handler.flush();
    }

    private static void parseFractionPr(EditHandler handler, TableCellTextRun fractionProperties, CountedSource state) {
        ElementReader reader = handler.getResult();
        while (reader.hasElement("fPr")) {
            switch (tagNames.indexOf(reader.currentName())) {
                case 24:
                    handler.setState(state);
                    break;
                case 29:
                    fractionProperties.setStyleId(RtfTypes.parseStyleId(reader.getAttribute("val", null)));
                    break;
                default:
                    reader.reportImportError();
                    break;
            }
        }
    }

    private static void parseBaseElement(final EditHandler handler) {
        parseChildren(handler, new FixedKindNode(8), "e", true);
    }

    private static void parseScript(EditHandler handler, PropertyDefaults properties, String str) {
        CountedSource state = handler.getState();
        handler.update(properties, state);
        ElementReader reader = handler.getResult();
        while (reader.hasElement(str)) {
            switch (tagNames.indexOf(reader.currentName())) {
                case 25:
                    parseBaseElement(handler);
                    break;
                case 50:
                    if (properties.getKind() != 29) {
                        parseChildren(handler, new FixedKindNode(24), "sub", true);
                        break;
                    } else {
                        reader.reportImportError();
                        break;
                    }
                case 51:
                    if (properties.getKind() != 27) {
                        parseChildren(handler, new FixedKindNode(25), "sup", true);
                        break;
                    } else {
                        reader.reportImportError();
                        break;
                    }
                case 60:
                    parseCtrlPr(handler, state, "sPrePr");
                    break;
                case 61:
                    parseCtrlPr(handler, state, "sSubPr");
                    break;
                case 62:
                    if (properties.getKind() != 28) {
                        reader.reportImportError();
                        break;
                    } else {
                        parseScriptSubSupPr(handler, (SpanBreakField) properties, state);
                        break;
                    }
                case 63:
                    parseCtrlPr(handler, state, "sSupPr");
                    break;
                default:
                    reader.reportImportError();
                    break;
            }
        }
        handler.flush();
    }

    private static void parseScriptSubSupPr(EditHandler handler, SpanBreakField spanBreakField, CountedSource countedSource) {
        ElementReader tokenReader = handler.getResult();
        while (tokenReader.hasElement("sSubSupPr")) {
            switch (tagNames.indexOf(tokenReader.currentName())) {
                case 24:
                    handler.setState(countedSource);
                    break;
                case 64:
                    spanBreakField.setAllowBreak(tokenReader.readBoolAttr());
                    break;
                default:
                    tokenReader.reportImportError();
                    break;
            }
        }
    }

    private static void parseCtrlPr(EditHandler handler, CountedSource countedSource, String str) {
        ElementReader tokenReader = handler.getResult();
        while (tokenReader.hasElement(str)) {
            String currentName = tokenReader.currentName();
            if ("ctrlPr".equals(currentName)) {
                handler.setState(countedSource);
            } else {
                tokenReader.reportImportError();
            }
        }
    }

    private static void parseContainer(final EditHandler handler, final PropertyDefaults properties, String str) {
        final CountedSource state = handler.getState();
        handler.update(properties, state);
        final TokenReader reader = handler.getResult();
        while (reader.hasElement(str)) {
            switch (tagNames.indexOf(reader.currentName())) {
                case 25:
                    parseBaseElement(handler);
                    break;
                default:
                    parseElementProperties(handler, properties, state);
                    break;
            }
        }
        handler.flush();
    }

    private static void parseRadical(EditHandler handler) {
        HiddenFlagNode radicalProperties = new HiddenFlagNode();
        CountedSource state = handler.getState();
        handler.update(radicalProperties, state);
        ElementReader reader = handler.getResult();
        while (reader.hasElement("rad")) {
            switch (tagNames.indexOf(reader.currentName())) {
                case 25:
                    parseBaseElement(handler);
                    break;
                case 57:
                    parseChildren(handler, new FixedKindNode(7), "deg", true);
                    break;
                case 58:
                    parseRadicalPr(handler, radicalProperties, state);
                    break;
                default:
                    reader.reportImportError();
                    break;
            }
        }
        handler.flush();
    }

    private static void parseRadicalPr(EditHandler handler, HiddenFlagNode radicalProperties, CountedSource countedSource) {
        ElementReader tokenReader = handler.getResult();
        while (tokenReader.hasElement("radPr")) {
            switch (tagNames.indexOf(tokenReader.currentName())) {
                case 24:
                    handler.setState(countedSource);
                    break;
                case 59:
                    radicalProperties.setFlagged(tokenReader.readBoolAttr());
                    break;
                default:
                    tokenReader.reportImportError();
                    break;
            }
        }
    }

    private static void parseNary(EditHandler handler) {
        IntegralStyle naryProperties = new IntegralStyle();
        CountedSource state = handler.getState();
        handler.update(naryProperties, state);
        ElementReader reader = handler.getResult();
        while (reader.hasElement("nary")) {
            switch (tagNames.indexOf(reader.currentName())) {
                case 25:
                    parseBaseElement(handler);
                    break;
                case 49:
                    parseNaryPr(handler, naryProperties, state);
                    break;
                case 50:
                    parseChildren(handler, new FixedKindNode(24), "sub", true);
                    break;
                case 51:
                    parseChildren(handler, new FixedKindNode(25), "sup", true);
                    break;
                default:
                    reader.reportImportError();
                    break;
            }
        }
        handler.flush();
    }

    private static void parseNaryPr(EditHandler handler, IntegralStyle naryProperties, CountedSource state) {
        ElementReader reader = handler.getResult();
        while (reader.hasElement("naryPr")) {
            switch (tagNames.indexOf(reader.currentName())) {
                case 24:
                    handler.setState(state);
                    break;
                case 52:
                    naryProperties.setCharacter(readCharValue(handler, false));
                    break;
                case 53:
                    naryProperties.setGrow(reader.readBoolAttr());
                    break;
                case 54:
                    naryProperties.setLimitLocation(RtfTypes.parseLimitLocation(reader.getAttribute("val", null)));
                    break;
                case 55:
                    naryProperties.setSubHide(reader.readBoolAttr());
                    break;
                case 56:
                    naryProperties.setSupHide(reader.readBoolAttr());
                    break;
                default:
                    reader.reportImportError();
                    break;
            }
        }
    }

    private static void parseAccentPr(EditHandler handler, CombiningMark accent, CountedSource state) {
        ElementReader reader = handler.getResult();
        while (reader.hasElement("accPr")) {
            switch (tagNames.indexOf(reader.currentName())) {
                case 24:
                    handler.setState(state);
                    break;
                case 52:
                    accent.setAccent(readCharValue(handler, true));
                    break;
                default:
                    reader.reportImportError();
                    break;
            }
        }
    }

    private static void parseBarPr(EditHandler handler, ValueRecord2 bar, CountedSource state) {
        ElementReader reader = handler.getResult();
        while (reader.hasElement("barPr")) {
            switch (tagNames.indexOf(reader.currentName())) {
                case 24:
                    handler.setState(state);
                    break;
                case 66:
                    bar.setCounter(RtfTypes.parsePosition(reader.getAttribute("val", null)));
                    break;
                default:
                    reader.reportImportError();
                    break;
            }
        }
    }

    private static void parseMatrix(EditHandler handler) {
        ParagraphProperties matrixProperties = new ParagraphProperties();
        CountedSource state = handler.getState();
        handler.update(matrixProperties, state);
        ElementReader result = handler.getResult();
        while (result.hasElement("m")) {
            switch (tagNames.indexOf(result.currentName())) {
                case 35:
                    parseMatrixRows(handler, matrixProperties.getColumns());
                    break;
                case 36:
                    parseMatrixPr(handler, matrixProperties, state);
                    break;
                default:
                    result.reportImportError();
                    break;
            }
        }
        handler.flush();
    }

    private static void parseMatrixPr(EditHandler handler, ParagraphProperties matrixProperties, CountedSource state) {
        ElementReader result = handler.getResult();
        while (result.hasElement("mPr")) {
            switch (tagNames.indexOf(result.currentName())) {
                case 24:
                    handler.setState(state);
                    break;
                case 37:
                    matrixProperties.setAlignment(readSchemeValue(result, handler.getTarget().getUnitMetrics()));
                    break;
                case 38:
                    matrixProperties.setColumnGap(result.readIntAttr());
                    break;
                case 39:
                    matrixProperties.setColumnGapRule(readClampedAlignment(result));
                    break;
                case 40:
                    matrixProperties.setColumnSpacing(result.readIntAttr());
                    break;
                case 41:
                    parseMatrixColumnsList(handler, matrixProperties.getColumns());
                    break;
                case 42:
                    matrixProperties.setPlaceholderHidden(result.readBoolAttr());
                    break;
                case 43:
                    matrixProperties.setRowSpacing(result.readIntAttr());
                    break;
                case 44:
                    matrixProperties.setRowSpacingRule(readClampedAlignment(result));
                    break;
                default:
                    result.reportImportError();
                    break;
            }
        }
    }

    private static void parseMatrixColumnsList(EditHandler handler, ItemList15 itemList15) {
        ElementReader result = handler.getResult();
        while (result.hasElement("mcs")) {
            switch (tagNames.indexOf(result.currentName())) {
                case 45:
                    parseMatrixColumns(handler, itemList15);
                    break;
                default:
                    result.reportImportError();
                    continue;
            }
        }
    }

    private static void parseMatrixColumns(EditHandler handler, ItemList15 itemList15) {
        ElementReader result = handler.getResult();
        while (result.hasElement("mc")) {
            switch (tagNames.indexOf(result.currentName())) {
                case 46:
                    parseMatrixColumnPr(handler, itemList15);
                    break;
                default:
                    result.reportImportError();
                    break;
            }
        }
    }

    private static void parseMatrixColumnPr(EditHandler handler, ItemList15 itemList15) {
        ModeHolder javaJustifyMode = new ModeHolder();
        int i = 1;
        ElementReader result = handler.getResult();
        while (result.hasElement("mcPr")) {
            switch (tagNames.indexOf(result.currentName())) {
                case 47:
                    i = readPositiveByte(result);
                    break;
                case 48:
                    javaJustifyMode.setMode(JustifyUtil.parseMode(result.getAttribute("val", null)));
                    break;
                default:
                    result.reportImportError();
                    continue;
            }
        }
        itemList15.addCopies(javaJustifyMode, i);
    }

    private static void parseMatrixRows(EditHandler handler, ItemList15 itemList15) {
        handler.attach(new BooleanFlagNode());
        ElementReader result = handler.getResult();
        int i = 0;
        while (result.hasElement("mr")) {
            i++;
            if ("e".equals(result.currentName())) {
                parseBaseElement(handler);
                continue;
            }
            result.reportImportError();
        }
        // A row with more cells than known columns widens the column list
        if (i > itemList15.size()) {
            itemList15.addCopies(new ModeHolder(), i - itemList15.size());
        }
        handler.flush();
    }

    private static void parseDelimiterPr(EditHandler handler, CharOptions charOptions, CountedSource state) {
        ElementReader result = handler.getResult();
        while (result.hasElement("dPr")) {
            switch (tagNames.indexOf(result.currentName())) {
                case 24:
                    handler.setState(state);
                    break;
                case 53:
                    charOptions.setHidden(result.readBoolAttr());
                    break;
                case 80:
                    charOptions.setSuffixChar(readCharValue(handler, false));
                    break;
                case 81:
                    charOptions.setPrefixChar(readCharValue(handler, false));
                    break;
                case 82:
                    charOptions.setHighlightChar(readCharValue(handler, false));
                    break;
                case 83:
                    charOptions.setSpacing(RtfTypes.parseSpacing(result.getAttribute("val", null)));
                    break;
                default:
                    result.reportImportError();
                    break;
            }
        }
    }

    private static void parseEqArrPr(EditHandler handler, StyleProperties2 styleProperties2, CountedSource state) {
        ElementReader result = handler.getResult();
        while (result.hasElement("eqArrPr")) {
            switch (tagNames.indexOf(result.currentName())) {
                case 24:
                    handler.setState(state);
                    break;
                case 37:
                    styleProperties2.setAlignment(readSchemeValue(result, handler.getTarget().getUnitMetrics()));
                    break;
                case 43:
                    styleProperties2.setLeftIndent(result.readIntAttr());
                    break;
                case 44:
                    styleProperties2.setRightIndent(readClampedAlignment(result));
                    break;
                case 84:
                    styleProperties2.setItalic(result.readBoolAttr());
                    break;
                case 85:
                    styleProperties2.setBold(result.readBoolAttr());
                    break;
                default:
                    result.reportImportError();
                    break;
            }
        }
    }

    private static void parseChildren(EditHandler handler, PropertyDefaults overridable, String str, boolean ownElement) {
        CountedSource state = handler.getState();
        if (ownElement) {
            handler.update(overridable, state);
        }
        TokenReader result = handler.getResult();
        while (result.hasElement(str)) {
            switch (tagNames.indexOf(result.currentName())) {
                case 3:
                    CombiningMark accent = new CombiningMark();
                    parseContainer(handler, accent, "acc");
                    break;
                case 4:
                    ValueRecord2 bar = new ValueRecord2();
                    parseContainer(handler, bar, "bar");
                    break;
                case 5:
                    LayoutFlags layoutFlags = new LayoutFlags();
                    parseContainer(handler, layoutFlags, "borderBox");
                    break;
                case 6:
                    ParagraphFlags paragraphFlags = new ParagraphFlags();
                    parseContainer(handler, paragraphFlags, "box");
                    break;
                case 7:
                    CharOptions charOptions = new CharOptions();
                    parseContainer(handler, charOptions, "d");
                    break;
                case 8:
                    StyleProperties2 styleProperties2 = new StyleProperties2();
                    parseContainer(handler, styleProperties2, "eqArr");
                    break;
                case 9:
                    parseFraction(handler);
                    break;
                case 10:
                    parseFunction(handler);
                    break;
                case 11:
                    PaintSettings paintSettings = new PaintSettings();
                    parseContainer(handler, paintSettings, "groupChr");
                    break;
                case 12:
                    EndMarkerNode endMarkerNode = new EndMarkerNode();
                    parseLimit(handler, endMarkerNode, "limLow");
                    break;
                case 13:
                    OperatorNode operatorNode = new OperatorNode();
                    parseLimit(handler, operatorNode, "limUpp");
                    break;
                case 14:
                    parseMatrix(handler);
                    break;
                case 15:
                    parseNary(handler);
                    break;
                case 17:
                    TextFieldFlags textFieldFlags = new TextFieldFlags();
                    parseContainer(handler, textFieldFlags, "phant");
                    break;
                case 18:
                    parseRadical(handler);
                    break;
                case 19:
                    NestedFieldMatcher nestedFieldMatcher = new NestedFieldMatcher();
                    parseScript(handler, nestedFieldMatcher, "sPre");
                    break;
                case 20:
                    PageFieldRun pageFieldRun = new PageFieldRun();
                    parseScript(handler, pageFieldRun, "sSub");
                    break;
                case 21:
                    SpanBreakField spanBreakField = new SpanBreakField();
                    parseScript(handler, spanBreakField, "sSubSup");
                    break;
                case 22:
                    BreakElement breakElement = new BreakElement();
                    parseScript(handler, breakElement, "sSup");
                    break;
                case 23:
                    parseArgPr(handler, overridable);
                    break;
                case 24:
                    handler.setState(state);
                    break;
                default:
                    handler.reset();
                    TextRun2 textRef = Casts.cast(handler.getTarget().getCurrentNode().getLastChild(), TextRun2.class);
                    if (textRef != null) {
                        applyCodePage(textRef.getText(), handler.getTarget());
                        break;
                    } else {
                        break;
                    }
                case 0:
                case 16:
                    // Nested math blocks are read into the same element
                    parseChildren(handler, overridable, result.currentName(), false);
                    break;
            }
        }
        if (ownElement) {
            handler.flush();
        }
    }

    private static void parseLimit(EditHandler handler, PropertyDefaults properties, String str) {
        CountedSource state = handler.getState();
        handler.update(properties, state);
        ElementReader result = handler.getResult();
        while (result.hasElement(str)) {
            switch (tagNames.indexOf(result.currentName())) {
                case 25:
                    parseBaseElement(handler);
                    break;
                case 32:
                    parseChildren(handler, new FixedKindNode(16), "lim", true);
                    break;
                case 33:
                    parseCtrlPr(handler, state, "limUppPr");
                    break;
                case 34:
                    parseCtrlPr(handler, state, "limLowPr");
                    break;
                default:
                    result.reportImportError();
                    break;
            }
        }
        handler.flush();
    }

    private static boolean isWideCharStart(String str) {
        if (str == null) {
            return false;
        }
        return CombiningMark.isCombiningMark(str.charAt(0));
    }

    private static int readClampedAlignment(ElementReader reader) {
        int intAttr = reader.readIntAttr();
        if (intAttr < 0) {
            return 0;
        }
        if (intAttr > 4) {
            return 4;
        }
        return intAttr;
    }

    private static char readCharValue(EditHandler handler, boolean isAccent) {
        String str = handler.getResult().getAttribute("val", null);
        if (str.length() > 1) {
            str = decodeWithBestCodePage(str, isAccent, handler.getTarget());
        }
        if (str.length() > 0) {
            return str.charAt(0);
        }
        return '\u0000';
    }

    private static int readPositiveByte(ElementReader reader) {
        int intAttr = reader.readIntAttr();
        if (intAttr <= 0) {
            return 1;
        }
        if (intAttr > 255) {
            return 255;
        }
        return intAttr;
    }

    private static void parseArgPr(EditHandler handler, PropertyDefaults overridable) {
        ElementReader result = handler.getResult();
        int i = 0;
        while (result.hasElement("argPr")) {
            switch (tagNames.indexOf(result.currentName())) {
                case 65:
                    i = result.readIntAttr();
                    break;
                default:
                    result.reportImportError();
                    break;
            }
        }
        if (i != 0 && (overridable instanceof FixedKindNode)) {
            ((FixedKindNode) overridable).setOffset(i);
        }
    }

    /**
     * The m:baseJc vertical justification code as ParagraphProperties.setAlignment keeps it (see
     * MathXmlWriter): 0 top, 1 bottom, 2 centre; center, inline and unknown words give 2.
     */
    private static int readSchemeValue(ElementReader reader, NumberingState numberingState) {
        String value = reader.getAttribute("val", null);
        if ("top".equals(value)) {
            return 0;
        }
        if ("bot".equals(value) || "bottom".equals(value)) {
            return 1;
        }
        return 2;
    }

    // Tries the candidate code pages in turn and keeps the first one that yields a clean UTF-8 reading
    private static String decodeWithBestCodePage(String str, boolean isAccent, ScoreLayoutBase scoreLayoutBase) {
        ArrayList<Integer> arrayList = new ArrayList<>();
        Lists.addIntArray(arrayList, new int[]{1252, 1250, 1251, 1253, 1254, 1255, 1256, 1257, 1258, 874});
        moveToFront(arrayList, TextEncoding.utf8().getCodePage());
        if (scoreLayoutBase.getLayoutListener() != null) {
            moveToFront(arrayList, scoreLayoutBase.getLayoutListener().getCodePage());
        }
        for (Integer codePage : arrayList) {
            int i = codePage;
            String convertCodePage = convertCodePage(str, i);
            if (!StringUtils2.isEmpty(convertCodePage)) {
                if (scoreLayoutBase.getLayoutListener() == null || isAccent && isWideCharStart(convertCodePage)) {
                    scoreLayoutBase.setLayoutListener(TextEncoding.forCodePage(i));
                }
                return convertCodePage;
            }
        }
        return str;
    }

    private static void applyCodePage(String str, ScoreLayoutBase scoreLayoutBase) {
        if (str.length() < 2) {
            return;
        }
        decodeWithBestCodePage(str, false, scoreLayoutBase);
    }

    private static void moveToFront(ArrayList<Integer> arrayList, int i) {
        int indexOf = arrayList.indexOf(i);
        if (indexOf > 0) {
            arrayList.remove(indexOf);
            arrayList.add(0, i);
        }
    }

    // Encodes the text with the given code page and reads the bytes back as UTF-8; null if either step reported a problem
    private static String convertCodePage(String str, int i) {
        try {
            ValueProvider valueProvider = new ValueProvider();
            ParagraphFormatSource commandBinding = new ParagraphFormatSource();
            byte[] bytes = TextEncoding.getWithHandlers(i, commandBinding, valueProvider).encode(str);
            str = TextEncoding.getWithHandlers(65001, commandBinding, valueProvider).decodeBytes(bytes);
            if (!valueProvider.isReady() && !commandBinding.isSourceEnabled()) {
                return str;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    static Level2 parseAlignmentChar(ElementReader reader) {
        Level2 level = new Level2();
        String attribute = reader.getAttribute("alnAt", null);
        level.setLevel(StringUtils3.isNotEmpty(attribute) ? NumberFormatHelper.parseIntSafe(attribute) : 0);
        return level;
    }

    // Element names; the parsers switch on an element's index in this list
    private static final StringIndexMap2 tagNames = new StringIndexMap2("oMath", "oMathParaPr", "jc", "acc", "bar", "borderBox", "box", "d", "eqArr", "f", "func", "groupChr", "limLow", "limUpp", "m", "nary", "oMathPara", "phant", "rad", "sPre", "sSub", "sSubSup", "sSup", "argPr", "ctrlPr", "e", "fPr", "den", "num", "type", "funcPr", "fName", "lim", "limUppPr", "limLowPr", "mr", "mPr", "baseJc", "cGp", "cGpRule", "cSp", "mcs", "plcHide", "rSp", "rSpRule", "mc", "mcPr", "count", "mcJc", "naryPr", "sub", "sup", "chr", "grow", "limLoc", "subHide", "supHide", "deg", "radPr", "degHide", "sPrePr", "sSubPr", "sSubSupPr", "sSupPr", "alnScr", "argSz", "pos", "hideBot", "hideLeft", "hideRight", "hideTop", "strikeBLTR", "strikeH", "strikeTLBR", "strikeV", "aln", "brk", "diff", "noBreak", "opEmu", "begChr", "endChr", "sepChr", "shp", "maxDist", "objDist", "vertJc", "show", "transp", "zeroAsc", "zeroDesc", "zeroWid");
}
