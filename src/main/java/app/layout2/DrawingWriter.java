/*
 * Writes the WordprocessingML drawing wrapper for a shape into the writer's current part: a
 * w:drawing element holding either wp:inline or wp:anchor, with placement, extent, wrap mode,
 * document properties and frame locks. writeDrawing loads the shape's property table into a
 * PointFactory. Every other private helper reads its fields, so each helper takes that same object
 * plus the DocxWriter whose current part receives the XML. writeDrawingContainer emits this
 * wrapper only for root-level shapes and then the graphic. writeDrawingElement writes the shape
 * and, for root-level shapes, the wp14 relative sizes and the element ends that follow them.
 * Several helpers pick namespace URIs or percent formatting by whether the writer's compatibility
 * mode equals 2.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.layout2.NumberFormatHelper;
import app.core.XmlWriter2;

final class DrawingWriter {
    /**
     * Emits a:graphicFrameLocks only when at least one of the six lock flags is set, and skips
     * each flag that is still null. The element declares the a: namespace itself, with the URI
     * variant chosen by compatibility mode.
     */
    private static void writeGraphicFrameLocks(PointFactory drawing, DocxWriter writer) {
        if (drawing.noChangeAspect != null || drawing.noGroup != null || drawing.noMove != null || drawing.noSelect != null || drawing.noDrilldown != null || drawing.noResize != null) {
            AttributeWriter xmlWriterImpl = writer.getCurrentPart();
            xmlWriterImpl.startElement("a:graphicFrameLocks");
            xmlWriterImpl.writeStringIfNotBlank("xmlns:a", ChartUtil.namespaceUri(6, writer.getCompatibilityMode() == 2));
            xmlWriterImpl.writeOptionalAttribute("noChangeAspect", drawing.noChangeAspect);
            xmlWriterImpl.writeOptionalAttribute("noGrp", drawing.noGroup);
            xmlWriterImpl.writeOptionalAttribute("noMove", drawing.noMove);
            xmlWriterImpl.writeOptionalAttribute("noSelect", drawing.noSelect);
            xmlWriterImpl.writeOptionalAttribute("noDrilldown", drawing.noDrilldown);
            xmlWriterImpl.writeOptionalAttribute("noResize", drawing.noResize);
            xmlWriterImpl.endElement();
        }
    }
    
    /**
     * Opens w:drawing and then wp:inline or wp:anchor, and leaves both open so the graphic written
     * afterwards lands inside them. Canvas snapshot flags are assigned after load, so when present
     * they replace any extension list the property table supplied.
     */
    private static void writeDrawing(ShapeBase shapeSpec, DocxWriter writer) {
        AttributeWriter xmlWriterImpl = writer.getCurrentPart();
        xmlWriterImpl.startElement("w:drawing");
        PointFactory drawing = new PointFactory();
        drawing.load(shapeSpec.getPropertyTable());
        if (shapeSpec.getCanvasSnapshot() != null && shapeSpec.getCanvasSnapshot().getFlags() != null) {
            drawing.extensionList = shapeSpec.getCanvasSnapshot().getFlags();
        }

        xmlWriterImpl.startElement(shapeSpec.isInline() ? "wp:inline" : "wp:anchor");
        xmlWriterImpl.writeOptionalAttribute("distT", drawing.distTop);
        xmlWriterImpl.writeOptionalAttribute("distB", drawing.distBottom);
        xmlWriterImpl.writeOptionalAttribute("distL", drawing.distLeft);
        xmlWriterImpl.writeOptionalAttribute("distR", drawing.distRight);
        // Placement attributes and children are written only for anchored shapes; inline shapes go
        // straight to the extent.
        if (!shapeSpec.isInline()) {
            xmlWriterImpl.writeBooleanAttribute("simplePos", false);
            // relativeHeight is always non-negative: a negative size code is shifted up by 2^31,
            // so -1 becomes 2147483647 and Integer.MIN_VALUE becomes 0, while non-negative codes
            // pass through unchanged.
            xmlWriterImpl.writeIntAttribute("relativeHeight", shapeSpec.getSizeCode4154() < 0 ? shapeSpec.getSizeCode4154() - Integer.MIN_VALUE : shapeSpec.getSizeCode4154());
            // Each flag is passed with its default (FALSE for behindDoc and locked, TRUE for
            // layoutInCell and allowOverlap) so the attribute can be left out when it matches.
            xmlWriterImpl.writeAttributeIfNotDefault("behindDoc", drawing.behindDoc, Boolean.FALSE);
            xmlWriterImpl.writeAttributeIfNotDefault("locked", drawing.locked, Boolean.FALSE);
            xmlWriterImpl.writeAttributeIfNotDefault("layoutInCell", drawing.layoutInCell, Boolean.TRUE);
            xmlWriterImpl.writeAttributeIfNotDefault("allowOverlap", drawing.allowOverlap, Boolean.TRUE);
            // simplePos is always the origin and simplePos=false is declared above, so the real
            // placement comes from positionH and positionV.
            CoordinateWriter.writePosition2D("wp:simplePos", 0, 0, xmlWriterImpl);
            writeHorizontalPositionChoice(drawing, writer);
            writeVerticalPositionChoice(drawing, writer);
        }

        // These calls emit the children in the sequence the wp:anchor content model expects after
        // the positions (extent, effectExtent, wrap, docPr, cNvGraphicFramePr), so reordering them
        // changes the element order in the output.
        writeExtent(drawing, writer);
        writeEffectExtent(drawing, writer);
        writeWrapType(drawing, writer);
        writeDocPr(drawing, writer);
        writeGraphicFrameProperties(drawing, writer);
    }
    
    /**
     * The wp:cNvGraphicFramePr wrapper is written even when no lock flag is set, in which case it
     * stays empty.
     */
    private static void writeGraphicFrameProperties(PointFactory drawing, DocxWriter writer) {
        XmlWriter2 xml = writer.getCurrentPart();
        xml.setStyle("wp:cNvGraphicFramePr");
        writeGraphicFrameLocks(drawing, writer);
        xml.endElement();
    }
    
    /**
     * For root-level shapes the relative size elements follow the shape, and writeRelativeSizes
     * then ends two elements on the current part.
     */
    static void writeDrawingElement(ShapeBase shapeSpec, DocxWriter writer) {
        DrawingMlWriter.writeShape(shapeSpec, writer);
        if (shapeSpec.isRootLevel()) {
            writeRelativeSizes(writer, shapeSpec);
        }
    }
    
    private static void writeEffectExtent(PointFactory drawing, DocxWriter writer) {
        // effectExtent is skipped entirely when all four sides are null; sides equal to 0 are left
        // off the element.
        if (drawing.effectLeft != null || drawing.effectTop != null || drawing.effectRight != null || drawing.effectBottom != null) {
            AttributeWriter xmlWriterImpl = writer.getCurrentPart();
            xmlWriterImpl.startElement("wp:effectExtent");
            xmlWriterImpl.writeAttributeIfNotDefault("l", drawing.effectLeft, 0);
            xmlWriterImpl.writeAttributeIfNotDefault("t", drawing.effectTop, 0);
            xmlWriterImpl.writeAttributeIfNotDefault("r", drawing.effectRight, 0);
            xmlWriterImpl.writeAttributeIfNotDefault("b", drawing.effectBottom, 0);
            xmlWriterImpl.endElement();
        }
    }

    /**
     * Both extents are cast to Double before conversion to EMU, so the property table must hold
     * them as Double values.
     */
    private static void writeExtent(PointFactory drawing, DocxWriter writer) {
        AttributeWriter xmlWriterImpl = writer.getCurrentPart();
        int val1 = CoordinateCodec.toEmu((Double) drawing.extentX);
        int val2 = CoordinateCodec.toEmu((Double) drawing.extentY);
        CoordinateWriter.writeCenter2D("wp:extent", val1, val2, xmlWriterImpl);
    }

    private static void writeDocPr(PointFactory drawing, DocxWriter writer) {
        AttributeWriter xmlWriterImpl = writer.getCurrentPart();
        boolean compatMode = writer.getCompatibilityMode() == 2;
        xmlWriterImpl.startElement("wp:docPr");
        // id is dropped when 0, but name is always written, as an empty string when none is
        // stored.
        xmlWriterImpl.writeAttributeIfNotDefault("id", drawing.docPrId, 0);
        Object docPrName = drawing.docPrName;
        xmlWriterImpl.writeAttribute("name", docPrName != null ? (String) docPrName : "");
        xmlWriterImpl.writeOptionalAttribute("descr", drawing.docPrDescr);
        xmlWriterImpl.writeOptionalAttribute("title", drawing.docPrTitle);
        if (drawing.docPrHidden != null) {
            xmlWriterImpl.writeBoolean("hidden", (Boolean) drawing.docPrHidden);
        }
        
        // The hyperlink relationship id, action and tooltip are always handed to HyperlinkWriter,
        // even when null.
        HyperlinkWriter.writeHyperlink("a:hlinkClick", (String) drawing.hlinkRid, (String) drawing.hlinkAction, (String) drawing.hlinkTooltip, null, writer);
        if (drawing.extensionList != null) {
            String ns = ChartUtil.namespaceUri(6, compatMode);
            ExtensionListWriter.writeExtensionList("a", ns, drawing.extensionList, writer);
        }
        
        xmlWriterImpl.endElement();
    }

    /**
     * A stored polygon must hold at least one point because points[0] is read directly. With
     * points A, B, C the output is start A, lineTo B, lineTo C, lineTo A. Without a stored polygon
     * a fixed five-point outline is written instead.
     */
    private static void writeWrapPolygon(PointFactory drawing, DocxWriter writer) {
        AttributeWriter xmlWriterImpl = writer.getCurrentPart();
        xmlWriterImpl.startElement("wp:wrapPolygon");
        xmlWriterImpl.writeOptionalAttribute("edited", drawing.edited);
        if (drawing.wrapPolygon != null) {
            Point2[] points = (Point2[]) drawing.wrapPolygon;
            writeWrapPolygonStart(points[0], xmlWriterImpl);
            for (int i = 1; i < points.length; i++) {
                writeWrapPolygonLine(points[i], xmlWriterImpl);
            }

            // Close the polygon back at its first point.
            writeWrapPolygonLine(points[0], xmlWriterImpl);
        } else {
            // Default polygon used when the shape has none.
            CoordinateWriter.writePosition2D("wp:start", -389, 0, xmlWriterImpl);
            CoordinateWriter.writePosition2D("wp:lineTo", -389, 21340, xmlWriterImpl);
            CoordinateWriter.writePosition2D("wp:lineTo", 21795, 21340, xmlWriterImpl);
            CoordinateWriter.writePosition2D("wp:lineTo", 21795, 0, xmlWriterImpl);
            CoordinateWriter.writePosition2D("wp:lineTo", -389, 0, xmlWriterImpl);
        }

        xmlWriterImpl.endElement();
    }

    private static void writeWrapText(PointFactory drawing, DocxWriter writer) {
        PropertyWriter xml = writer.getCurrentPart();
        Object o = drawing.wrapText;
        // A missing wrapText value is treated as 0 before conversion; a blank converted string
        // leaves the attribute out.
        int wrapTextEnum = o != null ? (Integer) o : 0;
        xml.writeStringIfNotBlank("wrapText", EnumConverter.wrapTextToString(wrapTextEnum));
    }

    /**
     * Writes relativeFrom (0 when unset) and exactly one child: wp:align for a non-zero alignment,
     * else the percent offset when isFallback is false, else an absolute wp:posOffset in EMU, 0
     * when no offset is stored. The percent branch unboxes pctHorizontalOffset, so it is reached
     * only through writeAlternateContent, which runs only when that value is non-null.
     */
    private static void writePositionH(PointFactory drawing, PropertyWriter xml, boolean isFallback, boolean isCompat) {
        xml.startElement("wp:positionH");
        xml.writeStringIfNotBlank("relativeFrom", EnumConverter.horizontalRelativeFromToString(drawing.horizontalRelativeFrom != null ? (Integer) drawing.horizontalRelativeFrom : 0));
        if (drawing.horizontalAlign != null && (Integer) drawing.horizontalAlign != 0) {
            xml.setLinkTitle("wp:align", EnumConverter.horizontalAlignToString((Integer) drawing.horizontalAlign));
        } else if (!isFallback) {
            writePctOffset("wp14:pctPosHOffset", (Integer) drawing.pctHorizontalOffset, xml, isCompat);
        } else {
            String posOffset = NumberFormatHelper.intToText(drawing.horizontalOffset != null ? CoordinateCodec.toEmu(((Double) drawing.horizontalOffset).doubleValue()) : 0);
            xml.setLinkTitle("wp:posOffset", posOffset);
        }

        xml.closeElement();
    }

    private static void writePositionV(PointFactory drawing, PropertyWriter xml, boolean isFallback, boolean isCompat) {
        xml.startElement("wp:positionV");
        xml.writeStringIfNotBlank("relativeFrom", EnumConverter.verticalRelativeFromToString(drawing.verticalRelativeFrom != null ? (Integer) drawing.verticalRelativeFrom : 0));
        // Unlike the horizontal case, an alignment of -1 also counts as unset here and falls
        // through to the offset branches.
        if (drawing.verticalAlign != null && (Integer) drawing.verticalAlign != 0
                && (Integer) drawing.verticalAlign != -1) {
            xml.setLinkTitle("wp:align", EnumConverter.verticalAlignToString((Integer) drawing.verticalAlign));
        } else if (!isFallback) {
            writePctOffset("wp14:pctPosVOffset", (Integer) drawing.pctVerticalOffset, xml, isCompat);
        } else {
            String posOffset = NumberFormatHelper.intToText(drawing.verticalOffset != null ? CoordinateCodec.toEmu(((Double) drawing.verticalOffset).doubleValue()) : 0);
            xml.setLinkTitle("wp:posOffset", posOffset);
        }

        xml.closeElement();
    }

    /**
     * A missing wrap code defaults to 3, which writes wp:wrapNone, and codes outside 1 to 5 write
     * no wrap element. Square, tight and through wrapping add a wrapText attribute; tight and
     * through also nest the wrap polygon before the element is ended.
     */
    private static void writeWrapType(PointFactory drawing, DocxWriter writer) {
        XmlWriter2 xwt = writer.getCurrentPart();
        int wrapType = drawing.wrapType != null ? (Integer) drawing.wrapType : 3;
        switch (wrapType) {
            case 1:
                xwt.setStyle("wp:wrapTopAndBottom");
                xwt.endElement();
                break;
            case 2:
                xwt.setStyle("wp:wrapSquare");
                writeWrapText(drawing, writer);
                xwt.endElement();
                break;
            case 3:
                xwt.setLinkTitle("wp:wrapNone", null);
                break;
            case 4:
                xwt.setStyle("wp:wrapTight");
                writeWrapText(drawing, writer);
                writeWrapPolygon(drawing, writer);
                xwt.endElement();
                break;
            case 5:
                xwt.setStyle("wp:wrapThrough");
                writeWrapText(drawing, writer);
                writeWrapPolygon(drawing, writer);
                xwt.endElement();
        }
    }
        
    /**
     * With a percent vertical offset the position is written twice inside mc:AlternateContent, as
     * a percent Choice and an absolute Fallback; otherwise only the absolute or aligned form is
     * written.
     */
    private static void writeVerticalPositionChoice(PointFactory drawing, DocxWriter writer) {
        AttributeWriter xml = writer.getCurrentPart();
        boolean useMC2010Variant = writer.getCompatibilityMode() == 2;
        if (drawing.pctVerticalOffset != null) {
            writeAlternateContent(drawing, xml, false, useMC2010Variant);
        } else {
            writePositionV(drawing, xml, true, useMC2010Variant);
        }

    }
    
    private static void writeRelativeHeight(FontFaceParser shapeProperties, DocxWriter writer) {
        // wp14:sizeRelV is written only when both property 1989, which supplies relativeFrom, and
        // property 1985, the percent value, are present; either one alone writes nothing.
        if (shapeProperties.hasProperty(1989) && shapeProperties.hasProperty(1985)) {
            AttributeWriter xmlWriterImpl = writer.getCurrentPart();
            xmlWriterImpl.startElement("wp14:sizeRelV");
            xmlWriterImpl.writeStringIfNotBlank("relativeFrom", EnumConverter.sizeRelativeVToString((Integer) shapeProperties.get(1989)));
            boolean useMC2010Variant = writer.getCompatibilityMode() == 2;
            writePctOffset("wp14:pctHeight", (Integer) shapeProperties.get(1985), xmlWriterImpl, useMC2010Variant);
            xmlWriterImpl.endElement();
        }
    }

    private static void writeWrapPolygonLine(Point2 pt, PropertyWriter xml) {
        int xVal = pt.getX().getValue();
        int yVal = pt.getY().getValue();
        CoordinateWriter.writePosition2D("wp:lineTo", xVal, yVal, xml);
    }

    /**
     * Only root-level shapes get the w:drawing wrapper; nested shapes write just their graphic
     * into whatever element is already open.
     */
    static void writeDrawingContainer(ShapeBase shapeSpec, DocxWriter writer) {
        if (shapeSpec.isRootLevel()) {
            writeDrawing(shapeSpec, writer);
        }
        DrawingMlWriter.writeGraphic(shapeSpec, writer);
    }
    
    /**
     * The third flag picks the axis: true writes positionH and false writes positionV, in both
     * branches. The Choice, which requires c14, passes false to the position writer so it can emit
     * the percent offset. The Fallback passes true so it emits an absolute posOffset. The three
     * opened elements are closed in reverse order.
     */
    private static void writeAlternateContent(PointFactory drawing, PropertyWriter xml, boolean isFallback, boolean isCompat) {
        xml.startElement("mc:AlternateContent");
        String mcUri = ChartUtil.namespaceUri(14, isCompat);
        xml.writeStringIfNotBlank("xmlns:mc", mcUri);
        xml.startElement("mc:Choice");
        xml.writeStringIfNotBlank("Requires", "c14");
        String c14Uri = ChartUtil.namespaceUri(25, isCompat);
        xml.writeStringIfNotBlank("xmlns:c14", c14Uri);
        if (isFallback) {
            writePositionH(drawing, xml, false, isCompat);
        } else {
            writePositionV(drawing, xml, false, isCompat);
        }

        xml.closeElement();
        xml.startElement("mc:Fallback");
        if (isFallback) {
            writePositionH(drawing, xml, true, isCompat);
        } else {
            writePositionV(drawing, xml, true, isCompat);
        }

        xml.closeElement();
        xml.closeElement();
    }
    
    /**
     * Mirrors writeVerticalPositionChoice for the horizontal axis, keyed on pctHorizontalOffset.
     */
    private static void writeHorizontalPositionChoice(PointFactory drawing, DocxWriter writer) {
        AttributeWriter xml = writer.getCurrentPart();
        boolean useMC2010Variant = writer.getCompatibilityMode() == 2;
        if (drawing.pctHorizontalOffset != null) {
            writeAlternateContent(drawing, xml, true, useMC2010Variant);
        } else {
            writePositionH(drawing, xml, true, useMC2010Variant);
        }

    }

    private static void writeRelativeWidth(FontFaceParser shapeProperties, DocxWriter writer) {
        // Follows the same rule as writeRelativeHeight: wp14:sizeRelH needs both property 1988 and
        // property 1984.
        if (shapeProperties.hasProperty(1988) && shapeProperties.hasProperty(1984)) {
            AttributeWriter xmlWriterImpl = writer.getCurrentPart();
            xmlWriterImpl.startElement("wp14:sizeRelH");
            xmlWriterImpl.writeStringIfNotBlank("relativeFrom", EnumConverter.sizeRelativeHToString((Integer) shapeProperties.get(1988)));
            boolean useMC2010Variant = writer.getCompatibilityMode() == 2;
            writePctOffset("wp14:pctWidth", (Integer) shapeProperties.get(1984), xmlWriterImpl, useMC2010Variant);
            xmlWriterImpl.endElement();
        }
    }

    private static void writeWrapPolygonStart(Point2 pt, PropertyWriter xml) {
        int xVal = pt.getX().getValue();
        int yVal = pt.getY().getValue();
        CoordinateWriter.writePosition2D("wp:start", xVal, yVal, xml);
    }

    /**
     * Width is written before height. Then one endElement and one closeElement end elements that
     * were already open on the current part before this call.
     */
    private static void writeRelativeSizes(DocxWriter writer, ShapeBase shapeSpec) {
        writeRelativeWidth(shapeSpec.getPropertyTable(), writer);
        writeRelativeHeight(shapeSpec.getPropertyTable(), writer);
        writer.getCurrentPart().endElement();
        writer.getCurrentPart().closeElement();
    }
    
    /**
     * The stored integer passes through PercentUtil.scaleUp100 and then unscale100000 before
     * formatting, and compatMode selects the formatting variant of the text written under pctName.
     */
    private static void writePctOffset(String pctName, int pctValue, PropertyWriter xml, boolean compatMode) {
        double pct = pctValue;
        pct = PercentUtil.scaleUp100(pct);
        pct = PercentUtil.unscale100000(pct);
        String pctStr = PercentUtil.formatValue(pct, compatMode);
        xml.setLinkTitle(pctName, pctStr);
    }
}
