/*
 * Serializes a shape's text model into DrawingML XML: a text body with its a:bodyPr, a:lstStyle
 * and a:p paragraphs, and inside each paragraph the line breaks, fields, text runs and math.
 * writeShapeText and writeTextBody are the entry points. writeTextBody calls writeBodyPr,
 * writeListStyle and writeParagraph, and writeParagraph reaches writeParagraphProperties and
 * writeRuns, which both end in writeRunProperties. Most methods write into the part returned by
 * the DocxWriter's getCurrentPart, so each element opened by a caller must stay open while its
 * nested writers run and be closed before the caller moves on. Properties are looked up by numeric
 * key, and the order of the per-key calls fixes the order of attributes and child elements in the
 * output.
 */
package app.layout2;

import java.util.ArrayList;
import app.core.Casts;
import app.core.ChildList;
import app.layout2.LanguageCodes;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.XmlWriter2;

/**
 * Represents writer of DrawingML text elements
 */
final class DrawingTextWriter {

    /**
     * Writes the text of a DrawingML shape according to its object type. Type 0 yields an a:txSp
     * wrapper around the owner's text body, and type 8 yields only the body properties element.
     * Nothing is written when the shape has no owner.
     */
    static void writeShapeText(DmlShape shape, DocxWriter writer) {
        // Compliance level 2 selects the "wp" prefix for the body properties element, and any
        // other level selects "wps".
        boolean wpNamespace = writer.getCompliance() == 2;
        XmlWriter2 xml = writer.getCurrentPart();
        GraphicsState4 tai = shape.getOwner();
        // A null owner returns before any element is opened, so the output then holds no trace of
        // the shape's text.
        if (tai == null)
            return;
        switch (shape.getObjectType()) {
        case 0: // txSp
            xml.setStyle("a:txSp");
            // writeTextBody returns without output when the text state is null, which leaves an
            // a:txSp holding at most a:useSpRect.
            writeTextBody("a:txBody", tai.getTextState(), writer);
            // a:useSpRect is written as an empty child after the body, and only when the owner
            // reports itself dirty.
            if (tai.isDirty()) {
                xml.setLinkTitle("a:useSpRect", null);
            }
            xml.endInlineElement();
            break;
        case 8:
            String bodyPrName = wpNamespace ? "wp:bodyPr" : "wps:bodyPr";
            writeBodyPr(bodyPrName, tai.getTextState().getBodyProperties(), writer);
            break;
        default:
            // Any object type other than 0 and 8 stops the export with an exception rather than
            // silently skipping the text.
            throw new IllegalArgumentException("Unexpected Dml node type.");
        }
    }

    /**
     * Writes a:highlight holding the color stored under key 21, or writes nothing when that key is
     * absent.
     */
    private static void writeHighlight(StyleProperties props, DocxWriter writer, AttributeWriter xml) {
        if (!props.hasProperty(21))
            return;
        xml.startElement("a:highlight");
        // The raw value under key 21 must be a Color3, otherwise this cast throws.
        Color3 pattern = (Color3) props.getRawValue(21);
        ColorWriter.writeDefaultColor(pattern, writer);
        xml.endElement();
    }

    /**
     * Writes each node in runs as the element that matches its type. SourceRange becomes a:br,
     * TitledItem becomes a:fld, TextPart becomes a run, and ChildContainer becomes math whose
     * children are written by a recursive call. The prefix is "a" when called from writeParagraph
     * and "m" inside math, and it names only the run and text elements.
     */
    private static void writeRuns(String prefix, ArrayList<StatefulNode> runs, DocxWriter writer) {
        AttributeWriter xml = writer.getCurrentPart();
        for (StatefulNode item : runs) {
            // write as a:br
            SourceRange line = Casts.tryCast(item, SourceRange.class);
            if (line != null) {
                xml.startElement("a:br");
                // A line break carries only run properties, which keep the break formatted like
                // the surrounding text.
                DrawingTextWriter.writeRunProperties("a:rPr", line.getRunProperties(), writer);
                xml.endElement();
            }
            // write as a:fld
            TitledItem para = Casts.tryCast(item, TitledItem.class);
            if (para != null) {
                xml.startElement("a:fld");
                // The field id is taken from getMode and passed to writeIdAttribute.
                xml.writeIdAttribute("id", para.getMode());
                // The type attribute is left out when the description is empty, so a field with no
                // description gets only an id.
                if (StringUtils3.isNotEmpty(para.getDescription()))
                    xml.writeAttribute("type", para.getDescription());
                // Inside a:fld the children follow the order rPr, then pPr, then the text.
                DrawingTextWriter.writeRunProperties("a:rPr", para.getRunProperties(), writer);
                DrawingTextWriter.writeParagraphProperties("a:pPr", para.getExtras(), writer);
                DrawingTextWriter.writeText("a", para.getTitle(), xml);
                xml.endElement();
            }
            // write as a:r
            TextPart part = Casts.tryCast(item, TextPart.class);
            if (part != null) {
                // With prefix "a" this produces a:r and a:t. With prefix "m" from the math
                // recursion it produces m:r and m:t, while the properties element is still named
                // a:rPr.
                xml.startElement(StringUtils2.format("{0}:r", prefix));
                DrawingTextWriter.writeRunProperties("a:rPr", part.getRunProperties(), writer);
                DrawingTextWriter.writeText(prefix, part.getText(), xml);
                xml.endElement();
            }
            // write as math, wrapped in a14:m when needed
            ChildContainer math = Casts.tryCast(item, ChildContainer.class);
            if (math != null) {
                // Frozen math containers are wrapped in a14:m, which declares the a14 and m
                // namespaces locally on that element.
                if (math.isFrozen()) {

                    xml.startElement("a14:m");
                    xml.writeAttribute("xmlns:a14", "http://schemas.microsoft.com/office/drawing/2010/main");
                    // Compliance 2 is strict OOXML, which has its own math namespace.
                    xml.writeAttribute("xmlns:m", xml.getCompliance() == 2
                            ? "http://purl.oclc.org/ooxml/officeDocument/math"
                            : "http://schemas.openxmlformats.org/officeDocument/2006/math");
                }
                // The math element is opened from the owner and run properties, its children are
                // written as m-prefixed runs, and closeElement is then called with the same two
                // arguments so the closing tag mirrors the opening one.
                MathXmlWriter.writeMathElement(math.getOwner(), math.getRunProperties(), writer);
                DrawingTextWriter.writeRuns("m", math.getChildren(), writer);
                MathXmlWriter.closeElement(math.getOwner(), math.getRunProperties(), writer);
                // The a14:m wrapper is closed only when it was opened above, which keeps the start
                // and end tags balanced.
                if (math.isFrozen()) {
                    xml.endElement();
                }
            }
        }
    }

    /**
     * Writes one a:bodyPr attribute for the given key. The raw property value decides whether
     * anything is written. For keys 0, 4, 7 and 11 to 14 the written value comes from a typed
     * getter instead of that raw value.
     */
    private static void writeBodyProperty(int key, DocumentProperties2 value, AttributeWriter xml) {
        Object item = value.getRawProperty(key);
        // When rotation (key 8) is unset but the body is marked modified, a fixed ClockTime is
        // substituted so that a rot attribute is still written.
        if (item == null && key == 8 && value.isModified())
            item = new ClockTime(-6E07);
        // Any other key that has no raw value produces no attribute.
        if (item == null)
            return;

        switch (key) {
        case 0:
            xml.writeAttribute("anchor", EnumConverter.anchorToString(value.getAnchor()));
            break;
        case 1:
            xml.writeObjectAttribute("anchorCtr", item);
            break;
        case 2:
            xml.writeObjectAttribute("spcFirstLastPara", item);
            break;
        case 3:
            xml.writeObjectAttribute("numCol", item);
            break;
        case 4:
            // rtlCol is written as true only when getRightToLeftColumns() is 1.
            xml.writeBooleanAttribute("rtlCol", (value.getRightToLeftColumns() == 1));
            break;
        case 5:
            xml.writeObjectAttribute("forceAA", item);
            break;
        case 6:
            xml.writeObjectAttribute("fromWordArt", item);
            break;
        case 7:
            xml.writeFlagAttribute("upright", value.isUpright());
            break;
        case 8:
            // rot is written as the millisecond count of the stored ClockTime, which is the
            // fallback value when key 8 was unset.
            xml.writeNumberAttribute("rot", ((ClockTime) item).getMillis());
            break;
        case 10:
            xml.writeObjectAttribute("spcCol", item);
            break;
        case 11:
            xml.writeAttribute("horzOverflow", EnumConverter.horzOverflowToString((value.getHorizontalOverflow())));
            break;
        case 12:
            xml.writeAttribute("vertOverflow", EnumConverter.vertOverflowToString((value.getVerticalOverflow())));
            break;
        case 13:
            xml.writeAttribute("vert", EnumConverter.verticalTypeToString((value.getVerticalType())));
            break;
        case 14:
            xml.writeAttribute("wrap", EnumConverter.wrapToString((value.getWrapMode())));
            break;
        case 15:
            xml.writeObjectAttribute("compatLnSpc", item);
            break;
        case 16:
            xml.writeObjectAttribute("lIns", item);
            break;
        case 17:
            xml.writeObjectAttribute("tIns", item);
            break;
        case 18:
            xml.writeObjectAttribute("rIns", item);
            break;
        case 19:
            xml.writeObjectAttribute("bIns", item);
            break;
        }
    }

    /**
     * Writes one paragraph property for the given key, either as an a:pPr attribute (keys 0 to 10)
     * or as a child element (keys 12 to 20). It does nothing when the key has no raw value. Keys
     * 12 to 19 cast the raw value to the type their writer expects, and a mismatched value throws
     * ClassCastException.
     */
    private static void writeParagraphProperty(int key, PropertyContainer paraProps, DocxWriter writer) {
        AttributeWriter xml = writer.getCurrentPart();
        Object item = paraProps.getRaw(key);
        if (item == null)
            return;
        switch (key) {
        case 0:
            xml.writeObjectAttribute("lvl", item);
            break;
        case 1:
            // An alignment that drawing paragraphs cannot express raises an event that names the
            // original alignment and the one returned by toSupportedAlignment, and then the algn
            // attribute is still written.
            if (EnumConverter.isUnsupportedAlignment(paraProps.getOrder())) {
                String format = "The alignment {0} is not supported by drawing paragraphs. It has been replaced with the {1} value.";
                int noAlign = paraProps.getOrder();
                int withAlign = EnumConverter.toSupportedAlignment(noAlign);
                writer.emitEvent(65536, 2,
                        StringUtils2.format(format, ParagraphAlignment.alignmentName(noAlign),
                                ParagraphAlignment.alignmentName(withAlign)));
            }
            xml.writeAttribute("algn", EnumConverter.alignmentToString(paraProps.getOrder()));
            break;
        case 2:
            xml.writeObjectAttribute("defTabSz", item);
            break;
        case 3:
            xml.writeObjectAttribute("eaLnBrk", item);
            break;
        case 4:
            xml.writeAttribute("fontAlgn", EnumConverter.fontAlignmentToString((paraProps.getSlot4())));
            break;
        case 5:
            xml.writeObjectAttribute("hangingPunct", item);
            break;
        case 6:
            xml.writeObjectAttribute("indent", item);
            break;
        case 7:
            xml.writeObjectAttribute("latinLnBrk", item);
            break;
        case 8:
            xml.writeObjectAttribute("marL", item);
            break;
        case 9:
            xml.writeObjectAttribute("marR", item);
            break;
        case 10:
            xml.writeObjectAttribute("rtl", item);
            break;
        case 12:
            // Keys 12, 13 and 14 share writeSpacing and differ only in the element name: line
            // spacing, space after and space before.
            writeSpacing("a:lnSpc", (ChainLink) item, xml);
            break;
        case 13:
            writeSpacing("a:spcAft", (ChainLink) item, xml);
            break;
        case 14:
            writeSpacing("a:spcBef", (ChainLink) item, xml);
            break;
        case 15:
            writeBullet((TypedReference) item, writer);
            break;
        case 16:
            writeBulletSize((LengthUnit) item, xml);
            break;
        case 17:
            writeBulletColor((ValueHolder) item, writer);
            break;
        case 18:
            writeBulletFont((CopyableLink) item, xml);
            break;
        case 19:
            writeTabList((TabList) item, writer);
            break;
        case 20:
            // Key 20 holds the extension list, which writeParagraphProperties writes last, after
            // a:defRPr.
            ExtensionListWriter.writeExtensions((ChildList) item, writer);
            break;
        }
    }

    /**
     * Writes a:tabLst with one a:tab per stop, giving each stop's position and alignment name. A
     * null or empty list writes nothing, so no empty a:tabLst element appears.
     */
    private static void writeTabList(TabList item, DocxWriter writer) {
        if (item == null || item.getCount() == 0)
            return;
        // Unlike its siblings this method writes through writer.getWriter() rather than
        // getCurrentPart().
        PropertyWriter xml = writer.getWriter();
        xml.startElement("a:tabLst");
        for (int i = 0; i < item.getCount(); i++) {
            TabStop def = item.get(i);
            String alignment = EnumConverter.tabAlignmentToString(def.getAlignment());
            xml.writeElement("a:tab", "pos", def.getPosition(), "algn", alignment);
        }
        xml.endElement();
    }

    /**
     * Writes the a:lstStyle element with the default and the nine level paragraph properties.
     */
    static void writeListStyle(ElementGrid bodyContainer, DocxWriter writer) {
        // a:lstStyle is opened even when every level is null or empty, since
        // writeParagraphProperties skips those levels individually, so an empty list style element
        // can result.
        XmlWriter2 xml = writer.getCurrentPart();
        xml.setStyle("a:lstStyle");
        writeParagraphProperties("a:defPPr", bodyContainer.getTail(), writer);
        writeParagraphProperties("a:lvl1pPr", bodyContainer.getRow0(), writer);
        writeParagraphProperties("a:lvl2pPr", bodyContainer.getRow1(), writer);
        writeParagraphProperties("a:lvl3pPr", bodyContainer.getRow2(), writer);
        writeParagraphProperties("a:lvl4pPr", bodyContainer.getRow3(), writer);
        writeParagraphProperties("a:lvl5pPr", bodyContainer.getRow4(), writer);
        writeParagraphProperties("a:lvl6pPr", bodyContainer.getRow5(), writer);
        writeParagraphProperties("a:lvl7pPr", bodyContainer.getRow6(), writer);
        writeParagraphProperties("a:lvl8pPr", bodyContainer.getRow7(), writer);
        writeParagraphProperties("a:lvl9pPr", bodyContainer.getRow8(), writer);
        xml.endInlineElement();
    }

    /**
     * Writes the bullet size in one of three forms chosen by the unit type. Type 0 writes
     * a:buSzTx, type 1 writes a:buSzPts with the raw value, and type 2 writes a:buSzPct. Any other
     * unit type writes nothing.
     */
    private static void writeBulletSize(LengthUnit item, AttributeWriter xml) {
        boolean unscale = (xml.getCompliance() == 2);
        switch (item.getUnitType()) {
        case 0:
            xml.writeElement("a:buSzTx", null);
            break;
        case 1:
            xml.writeElementWithAttribute("a:buSzPts", "val", item.getValue());
            break;
        case 2:
            // The percentage is first passed through unscale100000 and then formatted, with the
            // unscale flag set when the part is at compliance level 2.
            xml.writeElementWithAttribute("a:buSzPct", "val", PercentUtil.formatValue(PercentUtil.unscale100000(item.getValue()), unscale));
            break;
        }
    }

    /**
     * An empty link writes a:buFontTx instead of a font element. Otherwise the linked font is
     * written as a:buFont through writeFont.
     */
    private static void writeBulletFont(CopyableLink item, AttributeWriter xml) {
        if (item.isEmpty()) {
            xml.writeElement("a:buFontTx", null);
            return;
        }
        writeFont("a:buFont", item.getLink(), xml);
    }

    /**
     * An empty holder writes the empty a:buClrTx element. Otherwise a:buClr wraps the held color.
     */
    private static void writeBulletColor(ValueHolder item, DocxWriter writer) {
        XmlWriter2 xml = writer.getCurrentPart();
        if (item.isEmpty()) {
            xml.setLinkTitle("a:buClrTx", null);
            return;
        }
        xml.setStyle("a:buClr");
        ColorWriter.writeDefaultColor(item.getHolder(), writer);
        xml.endInlineElement();
    }

    /**
     * Chooses the bullet element by checking the reference in a fixed order: no value gives
     * a:buNone, a string gives a:buChar, the other kind gives a:buAutoNum, and a link gives
     * a:buBlip. A reference that matches none of these writes nothing.
     */
    private static void writeBullet(TypedReference item, DocxWriter writer) {
        AttributeWriter xml = writer.getCurrentPart();
        if (!item.hasValue()) {
            xml.writeElement("a:buNone", null);
            return;
        }
        if (item.isString()) {
            xml.writeElementWithAttribute("a:buChar", "char", item.getStringValue());
            return;
        }
        if (item.isOther()) {
            xml.startElementWithAttribute("a:buAutoNum", "type", EnumConverter.autoNumberToString(item.getKind()));
            // startAt is omitted when the mode is 1. For example, mode 3 writes startAt="3", while
            // mode 1 writes only the type.
            if (item.getMode() != 1)
                xml.writeIntAttribute("startAt", item.getMode());
            xml.endElement();
            return;
        }
        if (item.isLink()) {
            xml.startElement("a:buBlip");
            FillWriter.writeBlipElement(item.getLinkTarget(), writer, "a:blip");
            xml.endElement();
        }
    }

    /**
     * Key 30 takes precedence: when it is present a:uFillTx is written and the fill under key 29
     * is ignored. Without key 30, a:uFill is written only when key 29 holds a LayoutBox3.
     */
    private static void writeUnderlineFill(StyleProperties props, DocxWriter writer, AttributeWriter xml) {
        if (props.hasProperty(30)) {
            xml.writeElement("a:uFillTx", null);
            return;
        }
        LayoutBox3 o = (LayoutBox3) props.getRawValue(29);
        if (o != null) {
            xml.startElement("a:uFill");
            FillWriter.writeFill(o, writer, false);
            xml.endElement();
        }
    }

    /**
     * Writes an a:p paragraph.
     */
    static void writeParagraph(ElementGroup bumodel, DocxWriter writer) {
        // Writes one a:p. The paragraph properties come first, then the runs with prefix "a", then
        // the end-of-paragraph run properties. writeParagraphProperties itself skips null or empty
        // properties.
        XmlWriter2 xml = writer.getCurrentPart();
        xml.setStyle("a:p");
        writeParagraphProperties("a:pPr", bumodel.getProperties(), writer);
        writeRuns("a", bumodel.getChildren(), writer);

        // a:endParaRPr is written only when the layout properties are not empty. An empty one
        // would add an element with no content.
        if (!bumodel.getLayout().isEmpty()) {
            writeRunProperties("a:endParaRPr", bumodel.getLayout(), writer);
        }
        xml.endInlineElement();
    }

    /**
     * Writes a language attribute by converting the Integer stored under propertyId to a culture
     * name. The attribute is omitted when the key has no value.
     */
    private static void writeLanguageAttribute(String name, int propertyId, StyleProperties props, AttributeWriter xml) {
        Object item = props.getRawValue(propertyId);
        if (item != null) {
            xml.writeAttribute(name, LanguageCodes.toCultureName((Integer) item));
        }
    }

    /**
     * Writes a spacing element holding a:spcPct when the value is a NumberValue, or a:spcPts when
     * it is a StateHolder. A null value writes nothing at all.
     */
    private static void writeSpacing(String elementName, ChainLink value, AttributeWriter xml) {
        if (value == null)
            return;
        boolean resized = (xml.getCompliance() == 2);
        xml.startElement(elementName);
        NumberValue percent = Casts.tryCast(value, NumberValue.class);
        if (percent != null) {
            // Percentages are formatted with the unscale flag set at compliance level 2, and
            // points are written unchanged from the value's attributes.
            xml.writeElementWithAttribute("a:spcPct", "val", PercentUtil.formatValue(percent.getValue(), resized));
        }
        StateHolder points = Casts.tryCast(value, StateHolder.class);
        if (points != null) {
            xml.writeElementWithAttribute("a:spcPts", "val", points.getAttributes().getValue());
        }
        xml.endElement();
    }

    /**
     * Writes the body properties element under the given name. All attribute keys come first, then
     * the preset text warp, autofit, 3D scene and shape, and extensions. This order keeps every
     * attribute on the start tag before any child element begins.
     */
    static void writeBodyPr(String elementName, DocumentProperties2 body, DocxWriter writer) {
        AttributeWriter xml = writer.getCurrentPart();
        boolean unscale = (writer.getCompliance() == 2);
        xml.startElement(elementName);

        // The order of these calls is the order of the attributes in the output. Key 9 is not
        // among them.
        writeBodyProperty(8, body, xml);
        writeBodyProperty(2, body, xml);
        writeBodyProperty(12, body, xml);
        writeBodyProperty(11, body, xml);
        writeBodyProperty(13, body, xml);
        writeBodyProperty(14, body, xml);
        writeBodyProperty(16, body, xml);
        writeBodyProperty(17, body, xml);
        writeBodyProperty(18, body, xml);
        writeBodyProperty(19, body, xml);
        writeBodyProperty(3, body, xml);
        writeBodyProperty(10, body, xml);
        writeBodyProperty(4, body, xml);
        writeBodyProperty(6, body, xml);
        writeBodyProperty(0, body, xml);
        writeBodyProperty(1, body, xml);
        writeBodyProperty(5, body, xml);
        writeBodyProperty(7, body, xml);
        writeBodyProperty(15, body, xml);

        // a:prstTxWarp is written only for a non-zero preset, and it carries the preset name and
        // the adjustment guides as a:avLst.
        boolean writePresetText = body.getBorders().getPreset() != 0;
        if (writePresetText) {
            xml.startElement("a:prstTxWarp");
            xml.writeAttribute("prst", EnumConverter.presetTextWarpToString(body.getBorders().getPreset()));
            GeometryXmlWriter.writeGuideList(body.getBorders().getAdjustments().getGuides(), xml, "a:avLst");
            xml.endElement();
        }

        // The object returned by getTabs selects the autofit element: a Spacing2 gives
        // a:spAutoFit, and a Scaling gives a:normAutofit with its factor and offset as
        // percentages.
        if (body.getTabs() instanceof Spacing2)
            xml.writeElement("a:spAutoFit", null);

        Scaling scaled = Casts.tryCast(body.getTabs(), Scaling.class);
        if (scaled != null) {
            xml.writeElementWithAttributes("a:normAutofit", "fontScale", PercentUtil.formatValue(scaled.getFactor(), unscale), "lnSpcReduction",
                    PercentUtil.formatValue(scaled.getOffset(), unscale));
        }

        // The 3D scene, the 3D shape and the extensions follow the autofit element, and each
        // delegate is given the same writer.
        Shape3dWriter.writeScene3d(body.getShading(), writer, false);
        Shape3dWriter.writeShape3d(body.getFrame(), writer, false);
        ExtensionListWriter.writeExtensions(body.getExtensions(), writer);
        xml.endElement();
    }

    /**
     * Writes a full text body under elementName: a:bodyPr, then a:lstStyle, then one a:p per item
     * in list order. A null value writes nothing.
     */
    static void writeTextBody(String elementName, ContainerNode4 value, DocxWriter writer) {
        if (value == null)
            return;
        XmlWriter2 xml = writer.getCurrentPart();
        xml.setStyle(elementName);
        // The body properties are written even when empty, so every text body that is written
        // contains an a:bodyPr.
        writeBodyPr("a:bodyPr", value.getBodyProperties(), writer);
        writeListStyle(value.getFormat(), writer);
        for (ElementGroup item : value.getItems()) {
            writeParagraph(item, writer);
        }
        xml.endInlineElement();
    }

    /**
     * Writes a run properties element under the given name. The attributes are written first,
     * taken from raw values or from typed getters gated by hasProperty. The child elements follow
     * in a fixed order: outline, fill, effects, highlight, underline line, underline fill, the
     * four fonts, hyperlinks, rtl and extensions.
     */
    static void writeRunProperties(String name, StyleProperties props, DocxWriter writer) {
        AttributeWriter xml = writer.getCurrentPart();
        boolean unscale = (writer.getCompliance() == 2);
        xml.startElement(name);
        // Raw values are handed to writeObjectAttribute directly, and that call decides how an
        // absent value is handled.
        xml.writeObjectAttribute("kumimoji", props.getRawValue(9));
        writeLanguageAttribute("lang", 10, props, xml);
        writeLanguageAttribute("altLang", 0, props, xml);
        // Size, kerning and spacing are written only when their key is present, using the value of
        // the typed getter.
        if (props.hasProperty(17))
            xml.writeIntAttribute("sz", props.getPattern().getValue());
        xml.writeObjectAttribute("b", props.getRawValue(1));
        xml.writeObjectAttribute("i", props.getRawValue(7));
        if (props.hasProperty(18)) {
            String underline = EnumConverter.underlineToString((props.getIndent()));
            xml.writeAttribute("u", underline);
        }
        if (props.hasProperty(16)) {
            xml.writeAttribute("strike", EnumConverter.strikeToString((props.getSpacingBefore())));
        }
        if (props.hasProperty(8))
            xml.writeIntAttribute("kern", props.getBackground().getValue());
        if (props.hasProperty(4)) {
            xml.writeAttribute("cap", EnumConverter.capsToString((props.getLineCount())));
        }
        if (props.hasProperty(15))
            xml.writeIntAttribute("spc", props.getFillColor().getValue());
        xml.writeObjectAttribute("normalizeH", props.getRawValue(12));
        // baseline is a percentage, formatted with the unscale flag set at compliance level 2 like
        // the other percentages here.
        if (props.hasProperty(2))
            xml.writeAttribute("baseline", PercentUtil.formatValue(props.getRatio(), unscale));
        xml.writeObjectAttribute("noProof", props.getRawValue(11));
        xml.writeObjectAttribute("dirty", props.getRawValue(5));
        xml.writeObjectAttribute("err", props.getRawValue(6));
        xml.writeObjectAttribute("smtClean", props.getRawValue(13));
        xml.writeValueAttribute("smtId", props.getRawValue(14));
        xml.writeObjectAttribute("bmk", props.getRawValue(3));

        // The outline under key 20 and the fill under key 19 are cast before they are written, so
        // these keys must hold ChartProperties and LayoutBox3 values.
        LineStyleWriter.writeIfPresent("a:ln", (ChartProperties) props.getRawValue(20), writer);
        FillWriter.writeFill((LayoutBox3) props.getRawValue(19), writer, false);
        EffectWriter.writeEffectList(props.getCharStyle(), writer, false);
        writeHighlight(props, writer, xml);
        // Key 32 selects a:uLnTx, which then replaces any underline line stored under key 31.
        if (props.hasProperty(32)) {
            xml.writeElement("a:uLnTx", null);
        } else {
            LineStyleWriter.writeIfPresent("a:uLn", (ChartProperties) props.getRawValue(31), writer);
        }
        writeUnderlineFill(props, writer, xml);
        // The fonts are written in the order latin, ea, cs and sym, although their keys are 22,
        // 23, 25 and 24.
        writeFont("a:latin", (CloneableState) props.getRawValue(22), xml);
        writeFont("a:ea", (CloneableState) props.getRawValue(23), xml);
        writeFont("a:cs", (CloneableState) props.getRawValue(25), xml);
        writeFont("a:sym", (CloneableState) props.getRawValue(24), xml);

        // The click hyperlink (key 26) and the hover hyperlink (key 27) are written separately,
        // each only when present.
        StyleSettings clickLink = (StyleSettings) props.getRawValue(26);
        if (clickLink != null) {
            HyperlinkWriter.writeHyperlink("a:hlinkClick", clickLink.getTitle(), clickLink.getAction(), clickLink.getCaption(), clickLink.getTargetFrame(),
                    writer);
        }

        StyleSettings hoverLink = (StyleSettings) props.getRawValue(27);
        if (hoverLink != null) {
            HyperlinkWriter.writeHyperlink("a:hlinkHover", hoverLink.getTitle(), hoverLink.getAction(), hoverLink.getCaption(), hoverLink.getTargetFrame(),
                    writer);
        }

        // a:rtl is an empty element whose presence alone is the flag.
        if (props.hasProperty(33)) {
            xml.writeElement("a:rtl", null);
        }
        ChildList extraList = (ChildList) props.getRawValue(34);
        if (extraList != null) {
            ExtensionListWriter.writeExtensions(extraList, writer);
        }
        xml.endElement();
    }

    /**
     * Writes paragraph properties under elementName, or nothing when they are null or empty. Keys
     * that write attributes are called before keys that write elements, and a:defRPr is written
     * between the tab list and the extensions.
     */
    private static void writeParagraphProperties(String elementName, PropertyContainer paraProps, DocxWriter writer) {
        if (paraProps == null || paraProps.isEmpty())
            return;

        XmlWriter2 xml = writer.getCurrentPart();
        xml.setStyle(elementName);
        // This call order fixes the attribute order: marL, marR, lvl, indent, algn, defTabSz, rtl,
        // eaLnBrk, fontAlgn, latinLnBrk, hangingPunct.
        writeParagraphProperty(8, paraProps, writer);
        writeParagraphProperty(9, paraProps, writer);
        writeParagraphProperty(0, paraProps, writer);
        writeParagraphProperty(6, paraProps, writer);
        writeParagraphProperty(1, paraProps, writer);
        writeParagraphProperty(2, paraProps, writer);
        writeParagraphProperty(10, paraProps, writer);
        writeParagraphProperty(3, paraProps, writer);
        writeParagraphProperty(4, paraProps, writer);
        writeParagraphProperty(7, paraProps, writer);
        writeParagraphProperty(5, paraProps, writer);
        // The child elements follow in the order line spacing, space before, space after, bullet
        // color, bullet size, bullet font, bullet, tab list.
        writeParagraphProperty(12, paraProps, writer);
        writeParagraphProperty(14, paraProps, writer);
        writeParagraphProperty(13, paraProps, writer);
        writeParagraphProperty(17, paraProps, writer);
        writeParagraphProperty(16, paraProps, writer);
        writeParagraphProperty(18, paraProps, writer);
        writeParagraphProperty(15, paraProps, writer);
        writeParagraphProperty(19, paraProps, writer);

        // The default run properties are written only when isHidden is true, using the container's
        // extra properties.
        if (paraProps.isHidden()) {
            StyleProperties props = paraProps.getExtraProps();
            writeRunProperties("a:defRPr", props, writer);
        }

        // The extension list must come after a:defRPr, so key 20 is written here rather than in
        // the loop order above.
        writeParagraphProperty(20, paraProps, writer);
        xml.endInlineElement();
    }

    /**
     * Writes a font element with its typeface (required), panose and pitchFamily. A null font
     * writes nothing.
     */
    private static void writeFont(String elementName, CloneableState o, AttributeWriter xml) {
        if (o == null)
            return;
        xml.startElement(elementName);
        xml.writeRequiredAttribute("typeface", o.getLabel());
        xml.writeAttribute("panose", o.getFontName());
        xml.writeShortAttribute("pitchFamily", o.getIndent());
        // charset is omitted when the weight is 1 and written as an int for any other value.
        if (o.getWeight() != 1)
            xml.writeIntAttribute("charset", o.getWeight());
        xml.endElement();
    }

    /**
     * Writes the text inside a prefixed t element, for example a:t for drawing runs or m:t inside
     * math.
     */
    private static void writeText(String prefix, String text, AttributeWriter xml) {
        xml.startElement(StringUtils2.format("{0}:t", prefix));
        xml.writeText(text);
        xml.endElement();
    }

}
