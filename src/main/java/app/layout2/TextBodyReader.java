/*
 * Parses a text shape or text body with a pull reader, dispatching each element or attribute by
 * its position in one shared tag-name table. readTextShape enters at a txSp element and hands
 * txBody to readTextBody, which splits it into paragraphs, list styles and body properties.
 * Paragraphs in turn read run content, paragraph properties and run properties, which
 * readParagraph fills from attributes first and then from child elements. Each reader walks
 * children by passing its parent element's name to moveToNextChild, and sends names it does not
 * handle to the skip or unexpected-tag helpers. Text-warp presets are expanded from a lazily
 * created preset source before the document's own adjust values are applied.
 */
package app.layout2;

import app.core.ByteReader;
import app.core.MathUtil;
import app.core.StringIndexMap2;
import app.core.StringUtils3;

/**
 * Reads the textual part of a shape (the {@code txBody} or {@code txSp}
 * trees): paragraph runs, paragraph properties, list styles and body
 * properties.
 */
final class TextBodyReader extends ShapeTagHandler {
    // The switch cases below are positions of the tag names in this map.
    private static final StringIndexMap2 tagNames = new StringIndexMap2("txBody", "useSpRect", "xfrm", "p", "lstStyle", "bodyPr", "anchor", "anchorCtr", "bIns", "lIns", "tIns", "rIns", "forceAA", "fromWordArt", "rot", "numCol", "rtlCol", "spcCol", "compatLnSpc", "spcFirstLastPara", "horzOverflow", "upright", "vert", "vertOverflow", "wrap", "noAutofit", "normAutofit", "spAutoFit", "prstTxWarp", "scene3d", "sp3d", "extLst", "flatTx", "avLst", "pathLst", "gdLst", "ahLst", "path", "gd", "defPPr", "lvl1pPr", "lvl2pPr", "lvl3pPr", "lvl4pPr", "lvl5pPr", "lvl6pPr", "lvl7pPr", "lvl8pPr", "lvl9pPr", "br", "fld", "r", "m", "pPr", "endParaRPr", "t", "rPr", "altLang", "b", "baseline", "bmk", "cap", "dirty", "err", "i", "kern", "kumimoji", "lang", "noProof", "normalizeH", "smtClean", "smtId", "spc", "strike", "sz", "u", "blipFill", "gradFill", "grpFill", "noFill", "pattFill", "solidFill", "ln", "highlight", "cs", "ea", "sym", "latin", "effectLst", "effectDag", "hlinkClick", "hlinkMouseOver", "uFill", "uFillTx", "uLn", "uLnTx", "rtl", "charset", "panose", "pitchFamily", "typeface", "algn", "defTabSz", "eaLnBrk", "hangingPunct", "fontAlgn", "indent", "latinLnBrk", "lvl", "marL", "marR", "defRPr", "lnSpc", "spcAft", "spcBef", "buAutoNum", "buBlip", "buChar", "buNone", "buClr", "buClrTx", "buFont", "buFontTx", "buSzPct", "buSzPts", "buSzTx", "tabLst", "tab", "pos", "blip", "spcPct", "spcPts");
    /**
     * Preset text-warp definitions looked up by name; created on first use by getStyleSource and
     * reused after that.
     */
    private static StringTransform styleSource;

    /**
     * Reads a run-properties element (rPr, defRPr or endParaRPr, going by its callers) into props:
     * attributes first, then children.
     */
    static void readParagraph(StyleProperties props, AbstractBodyBuilder builder) {
        ElementReader reader = builder.getReader();
        // Captured before the attribute loop because getLocalName returns attribute names while
        // attributes are walked, and moveToNextChild needs the element's own name.
        String name = reader.getLocalName();
        NumberingState numberingState = builder.getUnitMetrics();

        while(reader.moveToNextAttribute()) {
            // altLang (57) and lang (67) are turned into locale ids; b, dirty, err, i, kumimoji,
            // noProof, normalizeH and smtClean are read as on/off flags.
            switch (TextBodyReader.tagNames.indexOf(reader.getLocalName())) {
                case 57:
                    props.setAlignment(LocaleIds.getLcid(reader.getValue()));
                    break;
                case 58:
                    props.setVisible(reader.readOnOff());
                    break;
                case 59:
                    // baseline is a percentage parsed with the unit metrics.
                    props.setRatio(PercentUtil.parse(reader.getValue(), numberingState));
                    break;
                case 60:
                    props.setStyleName(reader.getValue());
                    break;
                case 61:
                    // cap, strike and u are enum keywords converted by EnumConverter.
                    props.setLineCount(EnumConverter.parseCap(reader.getValue()));
                    break;
                case 62:
                    props.setEnabled(reader.readOnOff());
                    break;
                case 63:
                    props.setUnderline(reader.readOnOff());
                    break;
                case 64:
                    props.setItalic(reader.readOnOff());
                    break;
                case 65:
                    props.setBackground(new IntValue(reader.getIntValue()));
                    break;
                case 66:
                    props.setJustified(reader.readOnOff());
                    break;
                case 67:
                    props.setSpaceAfter(LocaleIds.getLcid(reader.getValue()));
                    break;
                case 68:
                    props.setKeepNext(reader.readOnOff());
                    break;
                case 69:
                    props.setWidowControl(reader.readOnOff());
                    break;
                case 70:
                    props.setKeepLines(reader.readOnOff());
                    break;
                case 71:
                    props.setAlign(reader.getIntValue());
                    break;
                case 72:
                    // spc is read as a measure scaled by the unit metrics, while kern and sz are
                    // taken as plain integers.
                    props.setShading(new IntValue(reader.readIntMeasure(numberingState)));
                    break;
                case 73:
                    props.setSpacingBefore(EnumConverter.parseStrike(reader.getValue()));
                    break;
                case 74:
                    props.setPattern(new IntValue(reader.getIntValue()));
                    break;
                case 75:
                    props.setIndent(EnumConverter.parseUnderline(reader.getValue()));
                    break;
                default:
                    // Attributes not in the table go to the unexpected-tag helper rather than
                    // being skipped.
                    ShapeTagHandler.unexpectedTag(reader);
            }
        }

        while(reader.moveToNextChild(name)) {
            int index = TextBodyReader.tagNames.indexOf(reader.getLocalName());
            // extLst (31) is checked first and stored as items.
            if (index != 31) {
                switch (index) {
                    // Any of the six fill kinds, blipFill through solidFill, becomes the frame
                    // spec; a later fill replaces an earlier one.
                    case 76:
                    case 77:
                    case 78:
                    case 79:
                    case 80:
                    case 81:
                        props.setFrameSpec(FillParser.parseFillEntry(builder));
                        break;
                    case 82:
                        props.setRunStyle(LineStyleParser.parseLine(builder));
                        break;
                    case 83:
                        // Each color child of highlight is parsed in turn and replaces the
                        // previous one, so the last color wins.
                        while(reader.moveToNextChild("highlight")) {
                            props.setTableStyle(ColorParser2.parseColor(reader, numberingState));
                        }
                        break;
                    case 84:
                        // The cs, ea, sym and latin elements share readColorValue, which reads
                        // their charset, panose, pitchFamily and typeface attributes.
                        props.setBottomBorder(TextBodyReader.readColorValue(reader));
                        break;
                    case 85:
                        props.setLeftBorder(TextBodyReader.readColorValue(reader));
                        break;
                    case 86:
                        props.setTopBorder(TextBodyReader.readColorValue(reader));
                        break;
                    case 87:
                        props.setRightBorder(TextBodyReader.readColorValue(reader));
                        break;
                    case 88:
                        // effectLst and effectDag feed the same setter and differ only in the last
                        // flag passed to parseEffectList.
                        props.setParagraphStyle(EffectParser.parseEffectList(builder, false, false));
                        break;
                    case 89:
                        props.setParagraphStyle(EffectParser.parseEffectList(builder, false, true));
                        break;
                    case 90:
                        props.setOuterBorder(HyperlinkParser.parse(builder));
                        break;
                    case 91:
                        props.setInnerBorder(HyperlinkParser.parse(builder));
                        break;
                    case 92:
                        // uFill contains one fill; readUnderlineFill returns the last one found,
                        // or null when there is none.
                        props.setCustomFrame(TextBodyReader.readUnderlineFill(builder));
                        break;
                    case 93:
                        // uFillTx, uLnTx and rtl (93, 95, 96) carry no data read here and only set
                        // a mark.
                        props.markLocked();
                        break;
                    case 94:
                        props.setCellStyle(LineStyleParser.parseLine(builder));
                        break;
                    case 95:
                        props.markChanged();
                        break;
                    case 96:
                        props.markDirty();
                        break;
                    default:
                        ShapeTagHandler.skipUnexpected(reader);
                }
            } else {
                props.setItems(GraphicFrameReader.read(builder));
            }
        }

    }

    /**
     * Reads a paragraph-properties element (pPr, defPPr, or lvl1pPr to lvl9pPr) into container:
     * attributes first, then children.
     */
    private static void readParagraphProperties(PropertyContainer container, AbstractBodyBuilder builder) {
        ElementReader reader = builder.getReader();
        String name = reader.getLocalName();
        NumberingState numberingState = builder.getUnitMetrics();

        while(reader.moveToNextAttribute()) {
            int index = TextBodyReader.tagNames.indexOf(reader.getLocalName());
            // rtl (96) sets right-to-left; all other attributes go through the switch.
            if (index != 96) {
                switch (index) {
                    case 101:
                        container.setOrder(EnumConverter.parseAlignment(reader.getValue()));
                        break;
                    case 102:
                        // defTabSz is scaled by the unit metrics and rounded with MathUtil.toInt,
                        // while indent, lvl, marL and marR are taken as plain integers.
                        container.setDefaultTabSize(MathUtil.toInt(reader.readDouble(numberingState)));
                        break;
                    case 103:
                        container.setEastAsianLineBreak(reader.readOnOff());
                        break;
                    case 104:
                        container.setHangingPunctuation(reader.readOnOff());
                        break;
                    case 105:
                        container.setFontAlignment(EnumConverter.parseFontAlignment(reader.getValue()));
                        break;
                    case 106:
                        container.setIndent(reader.getIntValue());
                        break;
                    case 107:
                        container.setLatinLineBreak(reader.readOnOff());
                        break;
                    case 108:
                        container.setKey(reader.getIntValue());
                        break;
                    case 109:
                        container.setMarginLeft(reader.getIntValue());
                        break;
                    case 110:
                        container.setMarginRight(reader.getIntValue());
                        break;
                    default:
                        ShapeTagHandler.unexpectedTag(reader);
                }
            } else {
                container.setRightToLeft(reader.readOnOff());
            }
        }

        while(reader.moveToNextChild(name)) {
            int index = TextBodyReader.tagNames.indexOf(reader.getLocalName());
            if (index != 31) {
                switch (index) {
                    case 111:
                        // defRPr marks the container hidden and reads the nested run properties
                        // into its extra properties.
                        container.setHidden(true);
                        TextBodyReader.readParagraph(container.getExtraProps(), builder);
                        break;
                    case 112:
                        // lnSpc, spcAft and spcBef each hold one spcPct or spcPts child, parsed by
                        // readPercentValue.
                        container.setLineSpacing(TextBodyReader.readPercentValue(reader, numberingState));
                        break;
                    case 113:
                        container.setSpaceAfter(TextBodyReader.readPercentValue(reader, numberingState));
                        break;
                    case 114:
                        container.setSpaceBefore(TextBodyReader.readPercentValue(reader, numberingState));
                        break;
                    case 115:
                        // buAutoNum, buBlip, buChar and buNone share one setter, so the last
                        // bullet kind in the element wins; buNone stores an empty reference.
                        container.setBullet(TextBodyReader.readAutoNumber(reader));
                        break;
                    case 116:
                        container.setBullet(TextBodyReader.readBulletPicture(builder));
                        break;
                    case 117:
                        container.setBullet(TextBodyReader.readBulletChar(reader));
                        break;
                    case 118:
                        container.setBullet(new TypedReference());
                        break;
                    case 119:
                    // buClr reads a color list while buClrTx yields an empty holder; see
                    // readHighlight.
                    case 120:
                        container.setBulletColor(TextBodyReader.readHighlight(reader, numberingState));
                        break;
                    case 121:
                    // buFont reads font attributes while buFontTx yields an empty link; see
                    // readBulletSpacing.
                    case 122:
                        container.setBulletFont(TextBodyReader.readBulletSpacing(reader));
                        break;
                    case 123:
                    // Bullet size from buSzPct, buSzPts or buSzTx; readSizeValue decides the value
                    // and unit for each.
                    case 124:
                    case 125:
                        container.setBulletSize(TextBodyReader.readSizeValue(reader, numberingState));
                        break;
                    case 126:
                        container.setTabList(TextBodyReader.readTabList(reader, numberingState));
                        break;
                    default:
                        ShapeTagHandler.unexpectedTag(reader);
                }
            } else {
                container.setItems(GraphicFrameReader.read(builder));
            }
        }

    }

    /**
     * Reads one p element into content: run content becomes children in document order, pPr fills
     * its properties and endParaRPr fills its layout.
     */
    static void readParagraphs(ElementGroup content, AbstractBodyBuilder builder) {
        ElementReader reader = builder.getReader();

        while(reader.moveToNextChild("p")) {
            switch (TextBodyReader.tagNames.indexOf(reader.getLocalName())) {
                case 49:
                case 50:
                case 51:
                case 52:
                    // readRunContent dispatches again on the same name, so from here it sees only
                    // br, fld, r and m and never returns null to this call.
                    StatefulNode layoutNodeX = TextBodyReader.readRunContent(builder);
                    content.addChild(layoutNodeX);
                    break;
                case 53:
                    TextBodyReader.readParagraphProperties(content.getProperties(), builder);
                    break;
                case 54:
                    TextBodyReader.readParagraph(content.getLayout(), builder);
                    break;
                default:
                    ShapeTagHandler.skipUnexpected(reader);
            }
        }

    }

    /**
     * Maps defPPr to the grid's tail and lvl1pPr to lvl9pPr to rows 0 to 8, then reads each one
     * with readParagraphProperties.
     */
    static void readListStyles(AbstractBodyBuilder builder, ElementGrid grid) {
        ElementReader reader = builder.getReader();

        while(reader.moveToNextChild("lstStyle")) {
            PropertyContainer container;
            switch (TextBodyReader.tagNames.indexOf(reader.getLocalName())) {
                case 39:
                    container = grid.getTail();
                    break;
                case 40:
                    container = grid.getRow0();
                    break;
                case 41:
                    container = grid.getRow1();
                    break;
                case 42:
                    container = grid.getRow2();
                    break;
                case 43:
                    container = grid.getRow3();
                    break;
                case 44:
                    container = grid.getRow4();
                    break;
                case 45:
                    container = grid.getRow5();
                    break;
                case 46:
                    container = grid.getRow6();
                    break;
                case 47:
                    container = grid.getRow7();
                    break;
                case 48:
                    container = grid.getRow8();
                    break;
                default:
                    // Unknown children are skipped and continue past the shared call below, which
                    // needs a container.
                    reader.skip();
                    continue;
            }

            TextBodyReader.readParagraphProperties(container, builder);
        }

    }

    /**
     * Reads bodyPr: attributes set anchoring, insets, rotation and columns on docProps, then
     * children set autofit, warp, 3-D and extension data.
     */
    static void readBodyProperties(AbstractBodyBuilder builder, DocumentProperties2 docProps, NumberingState numbering) {
        ElementReader reader = builder.getReader();

        while(reader.moveToNextAttribute()) {
            switch (TextBodyReader.tagNames.indexOf(reader.getLocalName())) {
                case 6:
                    docProps.setAnchor(EnumConverter.parseAnchor(reader.getValue()));
                    break;
                case 7:
                    docProps.setHorizontallyCentered(reader.readOnOff());
                    break;
                case 8:
                    // Insets are scaled by the unit metrics and rounded to int; rot, numCol and
                    // spcCol are plain integers.
                    docProps.setBottomInset(MathUtil.toInt(reader.readDouble(numbering)));
                    break;
                case 9:
                    docProps.setLeftInset(MathUtil.toInt(reader.readDouble(numbering)));
                    break;
                case 10:
                    docProps.setTopInset(MathUtil.toInt(reader.readDouble(numbering)));
                    break;
                case 11:
                    docProps.setRightInset(MathUtil.toInt(reader.readDouble(numbering)));
                    break;
                case 12:
                    docProps.setForceAntiAlias(reader.readOnOff());
                    break;
                case 13:
                    docProps.setFromWordArt(reader.readOnOff());
                    break;
                case 14:
                    docProps.setRotation(new ClockTime(reader.getIntValue()));
                    break;
                case 15:
                    docProps.setColumnCount(reader.getIntValue());
                    break;
                case 16:
                    // rtlCol is stored as 1 or 0 rather than as a boolean.
                    docProps.setRightToLeftColumns(reader.readOnOff() ? 1 : 0);
                    break;
                case 17:
                    docProps.setColumnSpacing(reader.getIntValue());
                    break;
                case 18:
                    docProps.setCompatibleLineSpacing(reader.readOnOff());
                    break;
                case 19:
                    docProps.setSpaceFirstLastPara(reader.readOnOff());
                    break;
                case 20:
                    docProps.setHorizontalOverflow(EnumConverter.parseHorizontalOverflow(reader.getValue()));
                    break;
                case 21:
                    docProps.setUpright(reader.readOnOff());
                    break;
                case 22:
                    docProps.setVerticalType(EnumConverter.parseVerticalType(reader.getValue()));
                    break;
                case 23:
                    docProps.setVerticalOverflow(EnumConverter.parseVerticalOverflow(reader.getValue()));
                    break;
                case 24:
                    docProps.setWrap(EnumConverter.parseWrap(reader.getValue()));
                    break;
                default:
                    ShapeTagHandler.unexpectedTag(reader);
            }
        }

        while(reader.moveToNextChild("bodyPr")) {
            BaseProperty base;
            switch (TextBodyReader.tagNames.indexOf(reader.getLocalName())) {
                // noAutofit, normAutofit and spAutoFit each build a value that is stored through
                // setTabs after the switch; the remaining cases continue and never reach that
                // call.
                case 25:
                    base = new DefaultContainer();
                    break;
                case 26:
                    Scaling scaling = new Scaling();
                    // fontScale goes through parseWithCallback with 1.0 as its extra argument, and
                    // lnSpcReduction through plain parse; an absent attribute is read as an empty
                    // string.
                    scaling.setFactor(PercentUtil.parseWithCallback(reader.getAttribute("fontScale", ""), 1.0, numbering));
                    scaling.setOffset(PercentUtil.parse(reader.getAttribute("lnSpcReduction", ""), numbering));
                    base = scaling;
                    break;
                case 27:
                    base = new Spacing2();
                    break;
                case 28:
                    TextBodyReader.readPresetGeometry(docProps, reader, numbering);
                    // prstTxWarp and the cases below it store their own results and continue.
                    continue;
                case 29:
                    docProps.setShading(TextWarp.readScene3d(builder, numbering));
                    continue;
                case 30:
                    docProps.setFrame(TextWarp.readShape3d(builder, numbering));
                    continue;
                case 31:
                    docProps.setExtensions(GraphicFrameReader.read(builder));
                    continue;
                case 32:
                    // flatTx is recognised but skipped as unsupported.
                    ShapeTagHandler.skipUnsupported(reader);
                    continue;
                default:
                    ShapeTagHandler.skipUnexpected(reader);
                    continue;
            }

            docProps.setTabs(base);
        }

    }

    /**
     * Walks the children of the element named parent: each p becomes a new group item, lstStyle
     * fills the container's format and bodyPr its body properties.
     */
    static void readTextBody(AbstractBodyBuilder builder, ContainerNode4 container, String parent) {
        ElementReader reader = builder.getReader();

        while(reader.moveToNextChild(parent)) {
            switch (TextBodyReader.tagNames.indexOf(reader.getLocalName())) {
                case 3:
                    // A fresh group per p keeps paragraphs separate and in document order.
                    ElementGroup fillGroup = TextBodyReader.readFillProps(builder);
                    container.addItem(fillGroup);
                    break;
                case 4:
                    TextBodyReader.readListStyles(builder, container.getFormat());
                    break;
                case 5:
                    TextBodyReader.readBodyProperties(builder, container.getBodyProperties(), builder.getUnitMetrics());
                    break;
                default:
                    ShapeTagHandler.skipUnexpected(reader);
            }
        }

    }

    /**
     * Parses a preset definition whose root element is named presetName: its avLst, pathLst and
     * gdLst go into the borders geometry on presetGeometry, and ahLst is skipped.
     */
    private static void readPresetText(String presetName, DocumentProperties2 presetGeometry, ElementReader reader, NumberingState numberingState) {
        while(reader.moveToNextChild(presetName)) {
            switch (TextBodyReader.tagNames.indexOf(reader.getLocalName())) {
                case 33:
                    // Passes true here; readPresetGeometry passes false for the document's own
                    // avLst.
                    GeometryParser.parseAdjustValues(presetGeometry.getBorders().getGuides(), true, reader);
                    break;
                case 34:
                    TextBodyReader.readPathList(presetGeometry, reader, numberingState);
                    break;
                case 35:
                    TextBodyReader.readGuideList(true, presetGeometry, reader);
                    break;
                case 36:
                    ShapeTagHandler.skipUnsupported(reader);
                    break;
                default:
                    ShapeTagHandler.skipUnexpected(reader);
            }
        }

    }

    /**
     * Each gd child goes into the extra guides of the borders style.
     */
    private static void readGuideList(boolean fromPreset, DocumentProperties2 docProps, ElementReader reader) {
        while(reader.moveToNextChild("gdLst")) {
            if (TextBodyReader.tagNames.indexOf(reader.getLocalName()) != 38) {
                ShapeTagHandler.skipUnexpected(reader);
            } else {
                GeometryParser.parseGuideList(docProps.getBorders().getStyle().getExtraGuides(), true, reader);
            }
        }

    }

    /**
     * A br element: only its rPr child is read, into the break's run properties.
     */
    private static SourceRange readLineBreak(AbstractBodyBuilder builder) {
        SourceRange layoutNodeX = new SourceRange();

        while(builder.getReader().moveToNextChild("br")) {
            if (TextBodyReader.tagNames.indexOf(builder.getReader().getLocalName()) != 56) {
                ShapeTagHandler.skipUnexpected(builder.getReader());
            } else {
                TextBodyReader.readParagraph(layoutNodeX.getRunProperties(), builder);
            }
        }

        return layoutNodeX;
    }

    /**
     * buBlip holds a blip child whose parsed target becomes the bullet's link; other children go
     * to the unexpected-tag helper.
     */
    private static TypedReference readBulletPicture(AbstractBodyBuilder builder) {
        TypedReference typedReferenceX = new TypedReference();

        while(builder.getReader().moveToNextChild("buBlip")) {
            if (TextBodyReader.tagNames.indexOf(builder.getReader().getLocalName()) != 129) {
                ShapeTagHandler.unexpectedTag(builder.getReader());
            } else {
                typedReferenceX.setLinkTarget(FillParser.parseBlip(builder));
            }
        }

        return typedReferenceX;
    }

    /**
     * A fld element: its id and type attributes are read while the reader is still on fld, before
     * the child loop moves it; t, pPr and rPr children follow.
     */
    private static TitledItem readTextField(AbstractBodyBuilder builder) {
        ElementReader reader = builder.getReader();
        TitledItem node = new TitledItem();
        String id = reader.getAttribute("id", "");
        // An absent or empty id uses ByteReader.DEFAULT.
        node.setMode(StringUtils3.isNotEmpty(id) ? new ByteReader(id) : ByteReader.DEFAULT);
        node.setDescription(reader.getAttribute("type", ""));

        while(reader.moveToNextChild("fld")) {
            switch (TextBodyReader.tagNames.indexOf(reader.getLocalName())) {
                case 53:
                    TextBodyReader.readParagraphProperties(node.getExtras(), builder);
                    break;
                case 55:
                    // Several t children are appended to the title in order.
                    node.setTitle(node.getTitle() + reader.readElementText());
                    break;
                case 56:
                    TextBodyReader.readParagraph(node.getRunProperties(), builder);
                    break;
                default:
                    ShapeTagHandler.skipUnexpected(reader);
            }
        }

        return node;
    }

    /**
     * Returns the last fill found inside uFill, or null if it holds none.
     */
    private static LayoutBox3 readUnderlineFill(AbstractBodyBuilder builder) {
        ElementReader reader = builder.getReader();
        LayoutBox3 fill = null;

        while(reader.moveToNextChild("uFill")) {
            switch (TextBodyReader.tagNames.indexOf(reader.getLocalName())) {
                case 76:
                case 77:
                case 78:
                case 79:
                case 80:
                case 81:
                    fill = FillParser.parseFillEntry(builder);
                    break;
                default:
                    ShapeTagHandler.skipUnexpected(reader);
            }
        }

        return fill;
    }

    /**
     * An r element: t children are concatenated into the text, and rPr sets the run properties.
     */
    private static TextPart readTextRun(AbstractBodyBuilder builder) {
        ElementReader reader = builder.getReader();
        TextPart node = new TextPart();

        while(reader.moveToNextChild("r")) {
            switch (TextBodyReader.tagNames.indexOf(reader.getLocalName())) {
                case 55:
                    node.setText(node.getText() + reader.readElementText());
                    break;
                case 56:
                    TextBodyReader.readParagraph(node.getRunProperties(), builder);
                    break;
                default:
                    ShapeTagHandler.skipUnexpected(reader);
            }
        }

        return node;
    }

    /**
     * Picks the reader for the current element (br, fld, r or m); anything else is skipped and
     * gives null.
     */
    static StatefulNode readRunContent(AbstractBodyBuilder builder) {
        StatefulNode result;
        switch (TextBodyReader.tagNames.indexOf(builder.getReader().getLocalName())) {
            case 49:
                result = TextBodyReader.readLineBreak(builder);
                break;
            case 50:
                result = TextBodyReader.readTextField(builder);
                break;
            case 51:
                result = TextBodyReader.readTextRun(builder);
                break;
            case 52:
                result = TextMathReader.read(builder);
                break;
            default:
                ShapeTagHandler.skipUnexpected(builder.getReader());
                result = null;
        }

        return result;
    }

    /**
     * Creates the preset source on the first call; later calls reuse the same instance.
     */
    private static StringTransform getStyleSource() {
        if (styleSource == null) {
            styleSource = new TextWarpPresets();
        }

        return styleSource;
    }

    /**
     * Reads a p element into a new group through readParagraphs.
     */
    private static ElementGroup readFillProps(AbstractBodyBuilder builder) {
        ElementGroup group = new ElementGroup();
        TextBodyReader.readParagraphs(group, builder);
        return group;
    }

    /**
     * Returns null without reading anything when the current element is not txSp; otherwise reads
     * its txBody, useSpRect and xfrm children.
     */
    static GraphicsState4 readTextShape(AbstractBodyBuilder builder) {
        ElementReader reader = builder.getReader();
        NumberingState numberingState = builder.getUnitMetrics();
        GraphicsState4 node;
        if (!"txSp".equals(reader.getLocalName())) {
            node = null;
        } else {
            node = new GraphicsState4();

            while(reader.moveToNextChild("txSp")) {
                switch (TextBodyReader.tagNames.indexOf(reader.getLocalName())) {
                    case 0:
                        TextBodyReader.readTextBody(builder, node.getTextState(), "txBody");
                        break;
                    case 1:
                        // useSpRect has no data and only marks the node.
                        node.markDirty();
                        break;
                    case 2:
                        node.setPaintState(TransformReader.readShapeTransform(reader, numberingState));
                        break;
                    default:
                        ShapeTagHandler.skipUnexpected(reader);
                }
            }
        }

        return node;
    }

    /**
     * buFont carries font attributes; buFontTx (122) returns an empty link.
     */
    private static CopyableLink readBulletSpacing(ElementReader reader) {
        CopyableLink layoutBox = new CopyableLink();
        if (TextBodyReader.tagNames.indexOf(reader.getLocalName()) == 121) {
            layoutBox.setLink(TextBodyReader.readColorValue(reader));
        }

        return layoutBox;
    }

    private static TypedReference readBulletChar(ElementReader reader) {
        TypedReference typedReferenceX = new TypedReference();
        typedReferenceX.setStringValue(reader.getAttribute("char", ""));
        return typedReferenceX;
    }

    private static TypedReference readAutoNumber(ElementReader reader) {
        TypedReference typedReferenceX = new TypedReference();
        typedReferenceX.setMode(reader.getIntAttribute("startAt", 1));
        typedReferenceX.setKind(EnumConverter.parseAutoNumberScheme(reader.getAttribute("type", "")));
        return typedReferenceX;
    }

    /**
     * Reads the charset, panose, pitchFamily and typeface attributes of the current element; it
     * does not read children.
     */
    private static CloneableState readColorValue(ElementReader reader) {
        CloneableState cloneableState = new CloneableState();

        while(reader.moveToNextAttribute()) {
            switch (TextBodyReader.tagNames.indexOf(reader.getLocalName())) {
                case 97:
                    cloneableState.setWeight(reader.getIntValue());
                    break;
                case 98:
                    cloneableState.setFontName(reader.getValue());
                    break;
                case 99:
                    cloneableState.setIndent(reader.getIntValue());
                    break;
                case 100:
                    cloneableState.setLabel(reader.getValue());
                    break;
                default:
                    ShapeTagHandler.unexpectedTag(reader);
            }
        }

        return cloneableState;
    }

    /**
     * Reads a spacing element: spcPct gives a NumberValue and spcPts a StateHolder of its integer
     * value; the last child wins, and null means neither appeared.
     */
    private static ChainLink readPercentValue(ElementReader reader, NumberingState numberingState) {
        String name = reader.getLocalName();
        ChainLink link = null;

        while(reader.moveToNextChild(name)) {
            switch (TextBodyReader.tagNames.indexOf(reader.getLocalName())) {
                case 130:
                    double percentage = PercentUtil.parseWithCallback(reader.getAttribute("val", ""), 1.0, numberingState);
                    link = new NumberValue(percentage);
                    break;
                case 131:
                    // A missing val gives -1.
                    int token = reader.getIntAttribute("val", -1);
                    link = new StateHolder(new IntValue(token));
                    break;
                default:
                    ShapeTagHandler.skipUnexpected(reader);
            }
        }

        return link;
    }

    /**
     * buSzPct gives unit 2 with the percentage scaled by PercentUtil.scaleUp100; buSzPts gives
     * unit 1 with the raw val (default 1.0); buSzTx falls through as value 0.0, unit 0.
     */
    private static LengthUnit readSizeValue(ElementReader reader, NumberingState numberingState) {
        double value = 0.0;
        int unit = 0;
        switch (TextBodyReader.tagNames.indexOf(reader.getLocalName())) {
            case 123:
                double percentage = PercentUtil.parseWithCallback(reader.getAttribute("val", ""), 1.0, numberingState);
                value = PercentUtil.scaleUp100(percentage);
                unit = 2;
                break;
            case 124:
                value = reader.getDoubleAttribute("val", 1.0);
                unit = 1;
        }

        return new LengthUnit(value, unit);
    }

    /**
     * buClr reads its color list; buClrTx returns an empty holder.
     */
    private static ValueHolder readHighlight(ElementReader reader, NumberingState numberingState) {
        ValueHolder selector = new ValueHolder();
        if (TextBodyReader.tagNames.indexOf(reader.getLocalName()) == 119) {
            selector.setHolder(ColorParser2.parseColorList(reader, numberingState));
        }

        return selector;
    }

    /**
     * Each tab child becomes a TabStop, with align defaulting to 1 and position to 0; a tab with
     * only pos gives TabStop(pos, 1, 0).
     */
    private static TabList readTabList(ElementReader reader, NumberingState numberingState) {
        TabList tabList = new TabList();

        while(reader.moveToNextChild("tabLst")) {
            if (TextBodyReader.tagNames.indexOf(reader.getLocalName()) != 127) {
                ShapeTagHandler.unexpectedTag(reader);
            } else {
                int align = 1;
                int pos = 0;

                while(reader.moveToNextAttribute()) {
                    switch (TextBodyReader.tagNames.indexOf(reader.getLocalName())) {
                        case 101:
                            align = EnumKeywords.parseWrapMode(reader.getValue(), numberingState);
                            break;
                        case 128:
                            // pos is scaled by the unit metrics and rounded, like the other
                            // lengths.
                            pos = MathUtil.toInt(reader.readDouble(numberingState));
                            break;
                        default:
                            ShapeTagHandler.unexpectedTag(reader);
                    }
                }

                tabList.add(new TabStop(pos, align, 0));
            }
        }

        return tabList;
    }

    /**
     * Each path child is read by GeometryParser and appended to the borders geometry.
     */
    private static void readPathList(DocumentProperties2 docProps, ElementReader reader, NumberingState numbering) {
        while(reader.moveToNextChild("pathLst")) {
            if (TextBodyReader.tagNames.indexOf(reader.getLocalName()) != 37) {
                ShapeTagHandler.skipUnexpected(reader);
            } else {
                PathBuilder path = GeometryParser.readPath(reader);
                docProps.getBorders().addPath(path);
            }
        }

    }

    /**
     * Reads prstTxWarp: sets the preset, expands the named preset definition from the preset
     * source, then applies the element's own avLst.
     */
    private static void readPresetGeometry(DocumentProperties2 docProps, ElementReader reader, NumberingState numbering) {
        String ref = reader.getAttribute("prst", "");
        ModelCode geometry = new ModelCode();
        geometry.setPreset(EnumConverter.parseTextWarpPreset(ref));
        // Set before the preset text is read, because readPresetText and readPathList write into
        // docProps.getBorders().
        docProps.setBorders(geometry);
        String text = getStyleSource().apply(ref);
        if (StringUtils3.isNotEmpty(text)) {
            // The definition text gets its own ElementReader, so the main reader stays on
            // prstTxWarp for the loop below.
            TextBodyReader.readPresetText(ref, docProps, new ElementReader(text, null), numbering);
        }

        // The document's adjust values are read after the preset's, into the same guides
        // collection.
        while(reader.moveToNextChild("prstTxWarp")) {
            if (TextBodyReader.tagNames.indexOf(reader.getLocalName()) != 33) {
                ShapeTagHandler.skipUnexpected(reader);
            } else {
                GeometryParser.parseAdjustValues(docProps.getBorders().getGuides(), false, reader);
            }
        }

    }
}
