/*
 * Writes chart model objects as DrawingML chart XML into the current part of a DocxWriter. Each
 * method writes one element and its children, and calls the other writers for nested parts such as
 * spPr, txPr, layout, data references and caches. The isExtended flag picks the "cx" prefix
 * instead of "c", and in many methods it also changes element names, moves values into attributes
 * or drops children. Every element is opened with setStyle and closed by a later endInlineElement
 * on the same part writer, so each method must close exactly what it opens. Property bags indexed
 * by number are written by switch helpers, and the order of the calls to those helpers sets the
 * order of the output elements.
 */
package app.layout2;

import app.core.ChildList;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.XmlWriter2;
import java.util.ArrayList;

/**
 * Has only static members, so it keeps no state between calls; all output goes through
 * writer.getCurrentPart().
 */
final class ChartXmlWriter {
    /**
     * Looks up one trendline field by its number and writes it; a null field, or a number outside
     * 0 to 11, writes nothing. Element names here always use the "c" prefix, because every tagName
     * call and every nested writer gets false. Example: field 6 holding 2 gives c:order with val
     * 2. Field 10 is an integer mapped through trendlineTypeToString, and field 9 is a
     * GraphicsState written as a trendlineLbl by writeTrendline.
     */
    private static void writeTrendlineField(TrendlineProperties trendlineData, int tagId, DocxWriter writer, boolean isExtended) {
        Object fieldValue = trendlineData.getValue(tagId);
        if (fieldValue == null) {
            return;
        }
        AttributeWriter writer2 = writer.getCurrentPart();
        switch (tagId) {
            case 0 -> writer2.writeElement(tagName("backward", false), "val", fieldValue);
            case 1 -> writer2.writeElement(tagName("dispEq", false), "val", fieldValue);
            case 2 -> writer2.writeElement(tagName("dispRSqr", false), "val", fieldValue);
            case 3 -> writer2.writeElement(tagName("forward", false), "val", fieldValue);
            case 4 -> writer2.writeElement(tagName("intercept", false), "val", fieldValue);
            case 5 -> writer2.writeTextElement(tagName("name", false), (String) fieldValue);
            case 6 -> writer2.writeElement(tagName("order", false), "val", fieldValue);
            case 7 -> writer2.writeElement(tagName("period", false), "val", fieldValue);
            case 8 -> writeShapeProperties((FormatState2) fieldValue, writer, false, null);
            case 9 -> writeTrendline((GraphicsState) fieldValue, writer, false);
            case 10 -> writer2.writeElement(tagName("trendlineType", false), "val", ChartEnumTags.trendlineTypeToString((Integer) fieldValue));
            case 11 -> ExtensionListWriter.writePrefixedExtensions(namespacePrefix(false), (ChildList) fieldValue, writer);
        }
    }

    /**
     * Writes a trendlineLbl element from a GraphicsState; a null state writes nothing. The
     * children come out as layout, numFmt, spPr, tx, txPr, extLst, each taken from a getter with
     * an unrelated name: getTextState gives the layout, getLineState the numFmt, getClipState the
     * spPr, getColorState the tx and getPathState the txPr.
     */
    private static void writeTrendline(GraphicsState textState, DocxWriter writer, boolean isExtended) {
        if (textState == null) {
            return;
        }
        AttributeWriter writer2 = writer.getCurrentPart();
        writer2.setStyle(tagName("trendlineLbl", isExtended));
        // Layout is always emitted: when getTextState returns null, writeManualLayout still writes
        // an empty layout element.
        writeManualLayout(namespacePrefix(isExtended), textState.getTextState(), writer, isExtended);
        writeNumberFormat(textState.getLineState(), writer2, isExtended);
        writeShapeProperties(textState.getClipState(), writer, isExtended, null);
        writeSeriesText(textState.getColorState(), writer, isExtended);
        writeTextProperties(textState.getPathState(), writer, isExtended);
        ExtensionListWriter.writePrefixedExtensions(namespacePrefix(isExtended), textState.getItems(), writer);
        tagName("trendlineLbl", isExtended);
        // Closes the trendlineLbl opened by setStyle above; the nested writers in between each
        // close their own elements, which keeps the nesting balanced.
        writer2.endInlineElement();
    }

    /**
     * Writes spPr. A null or empty format writes nothing, so callers that wrap this call can end
     * up with an empty wrapper. elementPrefix sets only the prefix of spPr itself; when it has no
     * valid content the c/cx prefix is used, so null with isExtended true gives "cx:spPr" and "c"
     * gives "c:spPr". The extension list always uses namespacePrefix(isExtended), not
     * elementPrefix.
     */
    static void writeShapeProperties(FormatState2 shapeProperties, DocxWriter writer, boolean isExtended, String elementPrefix) {
        if (shapeProperties == null || shapeProperties.isEmpty()) {
            return;
        }
        if (!StringUtils3.hasValidContent(elementPrefix)) {
            elementPrefix = namespacePrefix(isExtended);
        }
        XmlWriter2 writer2 = writer.getCurrentPart();
        writer2.setStyle(prefixedName(elementPrefix, "spPr"));
        // A fill type of 0 selects a blip fill, and the first props are then cast to PictureChart,
        // so a fill object of that type must be one. Any other type, and null first props, go to
        // writeFill.
        if (shapeProperties.getFirstPropsOrNull() != null && shapeProperties.getFirstPropsOrNull().getFillType() == 0) {
            FillWriter.writeBlipFill("a", (PictureChart) shapeProperties.getFirstPropsOrNull(), writer);
        } else {
            FillWriter.writeFill(shapeProperties.getFirstPropsOrNull(), writer, false);
        }
        // The children come out as fill, ln, effect list, scene3d, sp3d, extLst. The getter names
        // do not follow this order: the fifth props are the effect list, the fourth scene3d and
        // the third sp3d.
        LineStyleWriter.writeIfPresent("a:ln", shapeProperties.getSecondPropsOrNull(), writer);
        EffectWriter.writeEffectList(shapeProperties.getFifthProps(), writer, false);
        Shape3dWriter.writeScene3d(shapeProperties.getFourthProps(), writer, false);
        Shape3dWriter.writeShape3d(shapeProperties.getThirdProps(), writer, false);
        ExtensionListWriter.writePrefixedExtensions(namespacePrefix(isExtended), shapeProperties.getItems(), writer);
        prefixedName(elementPrefix, "spPr");
        writer2.endInlineElement();
    }

    /**
     * Writes the cx-only layoutPr from numbered raw properties: 0 parentLabelLayout, 1
     * regionLabelLayout, 2 to 6 the visibility attributes, 7 aggregation, 8 binning, 10 the
     * statistics quartile method, 11 subtotals and 12 the extension list. An empty set writes
     * nothing. The set itself must not be null, because size() is called on it first.
     */
    static void writeLayoutProperties(PropertySet3 layoutProperties, DocxWriter writer) {
        if (layoutProperties.size() == 0) {
            return;
        }
        AttributeWriter writer2 = writer.getCurrentPart();
        writer2.setStyle(tagName("layoutPr", true));
        Object parentLabelLayout = layoutProperties.getRawProperty(0);
        if (parentLabelLayout != null) {
            // Raw values 0 and 1 are stored as Integers and mapped through different converters,
            // overlayToString and overlapToString; a value of another type fails the cast.
            writer2.writeElement(tagName("parentLabelLayout", true), "val", ChartEnumTags.overlayToString((Integer) parentLabelLayout));
        }
        Object regionLabelLayout = layoutProperties.getRawProperty(1);
        if (regionLabelLayout != null) {
            writer2.writeElement(tagName("regionLabelLayout", true), "val", ChartEnumTags.overlapToString((Integer) regionLabelLayout));
        }
        // The visibility element is written whenever the set is non-empty, with whatever
        // properties 2 to 6 hold, even when some of them are null.
        writer2.writeElement(tagName("visibility", true), "connectorLines", layoutProperties.getRawProperty(2), "meanLine", layoutProperties.getRawProperty(3), "meanMarker", layoutProperties.getRawProperty(4), "nonoutliers", layoutProperties.getRawProperty(5), "outliers", layoutProperties.getRawProperty(6));
        // Aggregation is a marker: only the presence of property 7 matters, and its value is not
        // read. The element is written with null text.
        if (layoutProperties.getRawProperty(7) != null) {
            writer2.writeTextElement(tagName("aggregation", true), null);
        }
        // Property 8 must be a PropertyMap5 or null; writeBinning returns on null or empty, so a
        // missing binning leaves no trace between aggregation and statistics.
        writeBinning((PropertyMap5) layoutProperties.getRawProperty(8), writer);
        Object quartileMethod = layoutProperties.getRawProperty(10);
        if (quartileMethod != null) {
            writer2.writeElement(tagName("statistics", true), "quartileMethod", ChartEnumTags.intervalTypeToString((Integer) quartileMethod));
        }
        // Property 11 is cast unchecked to a list of Integer; writeSubtotals unboxes each entry.
        writeSubtotals((ArrayList) layoutProperties.getRawProperty(11), writer2);
        ExtensionListWriter.writePrefixedExtensions(namespacePrefix(true), (ChildList) layoutProperties.getRawProperty(12), writer);
        tagName("layoutPr", true);
        writer2.endInlineElement();
    }

    /**
     * Maps five FlagSet2 flags to protection children: isBold to chartObject, isItalic to data,
     * isUnderline to formatting, isStrike to selection and isHidden to userInterface. A null set,
     * or one with no flag, writes nothing. Otherwise only the true flags produce children; for
     * example, only isItalic set gives a protection element holding just data with val true.
     */
    static void writeProtection(FlagSet2 protectionProperties, AttributeWriter writer, boolean isExtended) {
        if (protectionProperties == null || !protectionProperties.hasAnyFlag()) {
            return;
        }
        writer.setStyle(tagName("protection", isExtended));
        writeBooleanIfTrue(tagName("chartObject", isExtended), protectionProperties.isBold(), writer);
        writeBooleanIfTrue(tagName("data", isExtended), protectionProperties.isItalic(), writer);
        writeBooleanIfTrue(tagName("formatting", isExtended), protectionProperties.isUnderline(), writer);
        writeBooleanIfTrue(tagName("selection", isExtended), protectionProperties.isStrike(), writer);
        writeBooleanIfTrue(tagName("userInterface", isExtended), protectionProperties.isHidden(), writer);
        tagName("protection", isExtended);
        writer.endInlineElement();
    }

    /**
     * Writes pivotSource with the name as text, then fmtId from getFormatId, then the extension
     * list; a null source writes nothing.
     */
    static void writePivotSource(StyledRecord pivotSource, DocxWriter writer, boolean isExtended) {
        if (pivotSource == null) {
            return;
        }
        AttributeWriter writer2 = writer.getCurrentPart();
        writer2.setStyle(tagName("pivotSource", isExtended));
        writer2.writeTextElement(tagName("name", isExtended), pivotSource.getName());
        writer2.writeElement(tagName("fmtId", isExtended), "val", pivotSource.getFormatId());
        ExtensionListWriter.writePrefixedExtensions(namespacePrefix(isExtended), pivotSource.getExtensions(), writer);
        tagName("pivotSource", isExtended);
        writer2.endInlineElement();
    }

    /**
     * A null list writes nothing, but an empty list still writes an empty pivotFmts element. Each
     * entry becomes a pivotFmt with idx from getLevel, spPr from getShading, txPr from getTabs,
     * marker from getFrame, dLbl from getPageSetup, then extLst. getFrame must not return null,
     * because writeMarker reads its property map without a check.
     */
    static void writePivotFormats(ArrayList<PivotFormat> pivotFormats, DocxWriter writer, boolean isExtended) {
        if (pivotFormats == null) {
            return;
        }
        AttributeWriter writer2 = writer.getCurrentPart();
        writer2.setStyle(tagName("pivotFmts", isExtended));
        for (PivotFormat pivotFmt : pivotFormats) {
            writer2.setStyle(tagName("pivotFmt", isExtended));
            writer2.writeElement(tagName("idx", isExtended), "val", pivotFmt.getLevel());
            writeShapeProperties(pivotFmt.getShading(), writer, isExtended, null);
            writeTextProperties(pivotFmt.getTabs(), writer, isExtended);
            writeMarker(pivotFmt.getFrame(), writer, isExtended);
            writeDataLabel(pivotFmt.getPageSetup(), writer, isExtended);
            ExtensionListWriter.writePrefixedExtensions(namespacePrefix(isExtended), pivotFmt.getItems(), writer);
            tagName("pivotFmt", isExtended);
            writer2.endInlineElement();
        }
        tagName("pivotFmts", isExtended);
        writer2.endInlineElement();
    }

    /**
     * The three applyTo children appear only when their flag is true. pictureFormat is always
     * written, from getIndent through blipStretchToString. pictureStackUnit comes from getWidth
     * and is written only when MathUtil.isUnset says the width was set.
     */
    static void writePictureOptions(FlagSettings flags, AttributeWriter writer, boolean isExtended) {
        if (flags == null) {
            return;
        }
        writer.setStyle(tagName("pictureOptions", isExtended));
        writeBooleanIfTrue(tagName("applyToFront", isExtended), flags.isFirstFlag(), writer);
        writeBooleanIfTrue(tagName("applyToSides", isExtended), flags.isSecondFlag(), writer);
        writeBooleanIfTrue(tagName("applyToEnd", isExtended), flags.isThirdFlag(), writer);
        writer.writeElement(tagName("pictureFormat", isExtended), "val", ChartEnumTags.blipStretchToString(flags.getIndent()));
        if (!MathUtil.isUnset(flags.getWidth())) {
            writer.writeElement(tagName("pictureStackUnit", isExtended), "val", flags.getWidth());
        }
        tagName("pictureOptions", isExtended);
        writer.endInlineElement();
    }

    /**
     * Writes numFmt with attributes only. An empty or null format value falls back to "General";
     * for example, value "" with isEnabled false gives formatCode "General" and sourceLinked
     * false.
     */
    static void writeNumberFormat(NamedValue format, AttributeWriter writer, boolean isExtended) {
        if (format == null) {
            return;
        }
        writer.setStyle(tagName("numFmt", isExtended));
        writer.writeAttribute("formatCode", !StringUtils2.isEmpty(format.getValue()) ? format.getValue() : "General");
        writer.writeBoolAttribute("sourceLinked", format.isEnabled());
        tagName("numFmt", isExtended);
        writer.endInlineElement();
    }

    /**
     * Writes one marker field by number: 0 symbol through markerSymbolToString, 1 size, 2 spPr, 3
     * extLst. A null field, or any other number, writes nothing.
     */
    private static void writeMarkerField(AttributeMap2 markerProperties, int tagId, DocxWriter writer, boolean isExtended) {
        Object fieldValue = markerProperties.get(tagId);
        if (fieldValue == null) {
            return;
        }
        PropertyWriter writer2 = writer.getCurrentPart();
        switch (tagId) {
            case 0 -> writer2.writeElement(tagName("symbol", isExtended), "val", ChartEnumTags.markerSymbolToString((Integer) fieldValue));
            case 1 -> writer2.writeElement(tagName("size", isExtended), "val", fieldValue);
            case 2 -> writeShapeProperties((FormatState2) fieldValue, writer, isExtended, null);
            case 3 -> ExtensionListWriter.writePrefixedExtensions(namespacePrefix(isExtended), (ChildList) fieldValue, writer);
        }
    }

    /**
     * Writes fmtOvr with its index as the idx attribute, then spPr and extLst. formatOverride must
     * not be null; a null spPr is skipped.
     */
    static void writeFormatOverride(FormatOverride formatOverride, DocxWriter writer, boolean isExtended) {
        AttributeWriter writer2 = writer.getCurrentPart();
        writer2.setStyle(tagName("fmtOvr", isExtended));
        writer2.writeIntAttribute("idx", formatOverride.getIndex());
        if (formatOverride.getShapeProperties() != null) {
            writeShapeProperties(formatOverride.getShapeProperties(), writer, isExtended, null);
        }
        ExtensionListWriter.writePrefixedExtensions(namespacePrefix(isExtended), formatOverride.getExtensions(), writer);
        tagName("fmtOvr", isExtended);
        writer2.endInlineElement();
    }

    /**
     * Reads the view3D settings from chartSpace.getGridlines() and returns when there are none.
     * rotX and rAngAx are always written. hPercent and depthPercent are written only when not
     * nearly 100, and perspective only when not nearly 30; for example, a gap of 15.0 writes
     * perspective 15.0, while a max length of 100.0 writes no hPercent.
     */
    static void write3DView(ChartElement chartSpace, DocxWriter writer, boolean isExtended) {
        ShapeOptions view3D = chartSpace.getGridlines();
        if (view3D == null) {
            return;
        }
        AttributeWriter writer2 = writer.getCurrentPart();
        writer2.setStyle(tagName("view3D", isExtended));
        writer2.writeElement(tagName("rotX", isExtended), "val", view3D.getOffset());
        writeDoubleIfChanged(tagName("hPercent", isExtended), view3D.getMaxLength(), 100.0, writer2);
        // rotY starts from the stored angle; the override below can replace it before it is
        // written.
        int defaultRotY = view3D.getAngle();
        // Chart type 8 falls back to a rotation of 0 unless rotY was set
        if (chartSpace.getChartData().getPrimaryPlot().getType() == 8 && !view3D.isAngleSet()) {
            defaultRotY = 0;
        }
        writer2.writeElement(tagName("rotY", isExtended), "val", defaultRotY);
        writeDoubleIfChanged(tagName("depthPercent", isExtended), view3D.getMaxWidth(), 100.0, writer2);
        writer2.writeElement(tagName("rAngAx", isExtended), "val", view3D.isEnabled());
        writeDoubleIfChanged(tagName("perspective", isExtended), view3D.getGap(), 30.0, writer2);
        ExtensionListWriter.writePrefixedExtensions(namespacePrefix(isExtended), view3D.getItems(), writer);
        tagName("view3D", isExtended);
        writer2.endInlineElement();
    }

    /**
     * Writes errBars with "c" names only. errDir is left out when the value source is 1.
     * errBarType, errValType and noEndCap are always written, each from an integer or flag mapped
     * by ChartEnumTags.
     */
    static void writeErrorBars(ChartAxis errorBars, DocxWriter writer) {
        if (errorBars == null) {
            return;
        }
        AttributeWriter writer2 = writer.getCurrentPart();
        writer2.setStyle(tagName("errBars", false));
        if (errorBars.getValueSource() != 1) {
            writer2.writeElement(tagName("errDir", false), "val", ChartEnumTags.errDirToString(errorBars.getValueSource()));
        }
        writer2.writeElement(tagName("errBarType", false), "val", ChartEnumTags.errBarTypeToString(errorBars.getChartKind()));
        writer2.writeElement(tagName("errValType", false), "val", ChartEnumTags.errValTypeToString(errorBars.getScaleType()));
        writer2.writeElement(tagName("noEndCap", false), "val", errorBars.isAutoRange());
        // plus and minus come from the max and min series holders; writeAlternateSource writes
        // nothing when a holder has no value list, so either element can be missing while the
        // other is present.
        writeAlternateSource(tagName("plus", false), errorBars.getMaxSeries().getHolder(), writer, false);
        writeAlternateSource(tagName("minus", false), errorBars.getMinSeries().getHolder(), writer, false);
        // The fixed value goes in a c:val element and is written only when the scale factor is
        // set.
        if (!MathUtil.isUnset(errorBars.getScaleFactor())) {
            writer2.writeElement(tagName("val", false), "val", errorBars.getScaleFactor());
        }
        writeShapeProperties(errorBars.getLabelStyle(), writer, false, null);
        ExtensionListWriter.writePrefixedExtensions(namespacePrefix(false), errorBars.getItems(), writer);
        tagName("errBars", false);
        writer2.endInlineElement();
    }

    /**
     * Writes one data point field by number: 0 idx, 1 explosion, 2 invertIfNegative, 3 bubble3D, 4
     * marker, 5 spPr, 6 pictureOptions, 7 extLst. A null field writes nothing.
     */
    private static void writeDataPointField(PropertyBag dataPointElement, int tagId, DocxWriter writer, boolean isExtended) {
        Object fieldValue = dataPointElement.getValue(tagId);
        if (fieldValue == null) {
            return;
        }
        AttributeWriter writer2 = writer.getCurrentPart();
        switch (tagId) {
            case 0 -> writer2.writeElement(tagName("idx", isExtended), "val", fieldValue);
            case 1 -> writer2.writeElement(tagName("explosion", isExtended), "val", fieldValue);
            case 2 -> writer2.writeElement(tagName("invertIfNegative", isExtended), "val", fieldValue);
            case 3 -> writer2.writeElement(tagName("bubble3D", isExtended), "val", fieldValue);
            case 4 -> writeMarker((ChartMarker) fieldValue, writer, isExtended);
            case 5 -> writeShapeProperties((FormatState2) fieldValue, writer, isExtended, null);
            case 6 -> writePictureOptions((FlagSettings) fieldValue, writer2, isExtended);
            case 7 -> ExtensionListWriter.writePrefixedExtensions(namespacePrefix(isExtended), (ChildList) fieldValue, writer);
        }
    }

    /**
     * Writes a data element with the group index as its id. Each data part goes through
     * writeDataReference with isExtended fixed to true, whatever this method was given; only the
     * extension list follows the isExtended argument.
     */
    static void writeData(ShapeGroup dataGroup, DocxWriter writer, boolean isExtended) {
        AttributeWriter writer2 = writer.getCurrentPart();
        writer2.setStyle(tagName("data", isExtended));
        writer2.writeIntAttribute("id", dataGroup.getIndex());
        for (VersionedValue dataPart : dataGroup.getItems4()) {
            writeDataReference(dataPart.getRawValue(), writer, true);
        }
        ExtensionListWriter.writePrefixedExtensions(namespacePrefix(isExtended), dataGroup.getItems(), writer);
        tagName("data", isExtended);
        writer2.endInlineElement();
    }

    /**
     * Writes cx:binning; a null or empty map writes nothing. Raw 2 gives intervalClosed, raw 3 and
     * 4 give the underflow and overflow attributes, and raw 0 or 1 give the single binSize or
     * binCount child.
     */
    private static void writeBinning(PropertyMap5 binningParameters, DocxWriter writer) {
        if (binningParameters == null || binningParameters.size() == 0) {
            return;
        }
        AttributeWriter writer2 = writer.getCurrentPart();
        writer2.setStyle(tagName("binning", true));
        // The three attributes are written before any child element so that they land on binning
        // itself.
        Object intervalClosed = binningParameters.getRaw(2);
        if (intervalClosed != null) {
            writer2.writeAttribute("intervalClosed", ChartEnumTags.sideToString((Integer) intervalClosed));
        }
        // Raw 3 and 4 must be ValueState2 or null; writeBinValue skips null and pending values and
        // writes "auto" for locked ones.
        writeBinValue("underflow", (ValueState2) binningParameters.getRaw(3), writer2);
        writeBinValue("overflow", (ValueState2) binningParameters.getRaw(4), writer2);
        Object binSize = binningParameters.getRaw(0);
        // binSize takes priority: when both raw 0 and raw 1 are set, only binSize is written and
        // the count is ignored.
        if (binSize != null) {
            writer2.writeElement(tagName("binSize", true), "val", binSize);
        } else {
            Object binCount = binningParameters.getRaw(1);
            if (binCount != null) {
                writer2.writeElement(tagName("binCount", true), "val", binCount);
            }
        }
        tagName("binning", true);
        writer2.endInlineElement();
    }

    /**
     * Writes bandFmts; a null or empty map writes nothing. Each band gives a bandFmt with idx and
     * spPr, in the order that bands.values() returns them.
     */
    static void writeBandFormats(IndexedMatrixMap bands, DocxWriter writer, boolean isExtended) {
        if (bands == null || bands.size() == 0) {
            return;
        }
        AttributeWriter writer2 = writer.getCurrentPart();
        writer2.setStyle(tagName("bandFmts", isExtended));
        for (ColorIndexEntry band : bands.values()) {
            writer2.setStyle(tagName("bandFmt", isExtended));
            writer2.writeElement(tagName("idx", isExtended), "val", band.getIndex());
            writeShapeProperties(band.getFill(), writer, isExtended, null);
            tagName("bandFmt", isExtended);
            writer2.endInlineElement();
        }
        tagName("bandFmts", isExtended);
        writer2.endInlineElement();
    }

    /**
     * Writes a val element only when value differs from defaultValue under MathUtil.nearlyEqual,
     * so values close to the default are dropped as well.
     */
    private static void writeDoubleIfChanged(String tagName, double value, double defaultValue, AttributeWriter writer) {
        if (!MathUtil.nearlyEqual(value, defaultValue)) {
            writer.writeElement(tagName, "val", value);
        }
    }

    /**
     * Writes an element whose layout mode is converted by layoutModeToString. In extended form the
     * mode goes in a "type" attribute and the extension list follows; otherwise it goes in "val"
     * and extLst is never written, even when one is passed.
     */
    static void writeEnumValue(String tag, int enumValue, ChildList<DocumentPart> extLst, DocxWriter writer, boolean isExtended) {
        AttributeWriter writer2 = writer.getCurrentPart();
        writer2.setStyle(tagName(tag, isExtended));
        writer2.writeAttribute(isExtended ? "type" : "val", ChartEnumTags.layoutModeToString(enumValue));
        if (isExtended) {
            ExtensionListWriter.writePrefixedExtensions(namespacePrefix(isExtended), extLst, writer);
        }
        tagName(tag, isExtended);
        writer2.endInlineElement();
    }

    /**
     * Writes "auto" for an automatic bound; otherwise it writes the numeric value through
     * writeNumberAttribute.
     */
    static void writeAutoOrValue(String attributeName, AxisBound autoOrValue, AttributeWriter writer) {
        if (autoOrValue.isAuto()) {
            writer.writeAttribute(attributeName, "auto");
            return;
        }
        writer.writeNumberAttribute(attributeName, autoOrValue.getValue());
    }

    /**
     * The tagName parameter is the full element name, already prefixed; calls such as
     * tagName("formatCode", isExtended) still go to the static method. Nothing is written for
     * null, a count of zero or less, or level 0. Level 2 adds formatCode from getName when that
     * has content, and ptCount always follows.
     */
    static void writeDataCache(String tagName, ShapeList2 dataValues, DocxWriter writer, boolean isExtended) {
        if (dataValues == null || dataValues.getCount() <= 0 || dataValues.getLevel() == 0) {
            return;
        }
        AttributeWriter writer2 = writer.getCurrentPart();
        writer2.setStyle(tagName);
        if (dataValues.getLevel() == 2 && StringUtils3.hasValidContent(dataValues.getName())) {
            writer2.writeTextElement(tagName("formatCode", isExtended), dataValues.getName());
        }
        writer2.writeElement(tagName("ptCount", isExtended), "val", dataValues.getCount());
        if (dataValues.getLevel() == 3) {
            // Level 3 gets isExtended false here, so the lvl, pt and v children of a multi-level
            // cache always use "c" names.
            writeMultiLevelCache(dataValues, writer2, false);
        } else {
            // Walks indexes from 0 to getCount()-1 and skips null slots, so ptCount can exceed the
            // number of pt elements. Example: a count of 3 with slot 1 null gives ptCount 3 and
            // two pt elements, each idx taken from the point's primary rank.
            for (int count = 0; count < dataValues.getCount(); count++) {
                NumericValue2 dataPoint = dataValues.getElement(count);
                if (dataPoint != null) {
                    writeCachePoint(dataPoint, writer2, isExtended);
                }
            }
        }
        ExtensionListWriter.writePrefixedExtensions(namespacePrefix(isExtended), dataValues.getItems(), writer);
        // Closes the element opened with the caller-supplied tagName.
        writer2.endInlineElement();
    }

    /**
     * Writes a line format under the full name given. The non-extended form writes thickness from
     * getStyleLevel, spPr and pictureOptions from getFrameProperties. The extended form writes
     * only spPr and extLst. A null format writes nothing.
     */
    static void writeLineFormat(String tagName, PropertyContainer2 lineFormat, DocxWriter writer, boolean isExtended) {
        if (lineFormat == null) {
            return;
        }
        AttributeWriter writer2 = writer.getCurrentPart();
        writer2.setStyle(tagName);
        if (!isExtended) {
            writer2.writeElement(tagName("thickness", isExtended), "val", lineFormat.getStyleLevel());
        }
        writeShapeProperties(lineFormat.getBorderProperties(), writer, isExtended, null);
        if (!isExtended) {
            writePictureOptions(lineFormat.getFrameProperties(), writer2, isExtended);
        }
        ExtensionListWriter.writePrefixedExtensions(namespacePrefix(isExtended), lineFormat.getItems(), writer);
        writer2.endInlineElement();
    }

    /**
     * forceWrite keeps the wrapper element for an empty format. writeShapeProperties returns on an
     * empty format, so the wrapper is then written with no spPr inside; without forceWrite, an
     * empty format writes nothing at all.
     */
    static void writeOptionalShapeProperties(String tag, FormatState2 shapeProperties, DocxWriter writer, boolean forceWrite, boolean isExtended) {
        if (shapeProperties == null || (shapeProperties.isEmpty() && !forceWrite)) {
            return;
        }
        writer.getCurrentPart().setStyle(tag);
        writeShapeProperties(shapeProperties, writer, isExtended, null);
        writer.getCurrentPart().endInlineElement();
    }

    /**
     * The tagName parameter is a namespace prefix, formatted into "{prefix}:layout"; manualLayout
     * instead takes its prefix from isExtended. A null layout writes an empty layout element and
     * stops.
     */
    static void writeManualLayout(String tagName, Predicate layout, DocxWriter writer, boolean isExtended) {
        AttributeWriter writer2 = writer.getCurrentPart();
        if (layout == null) {
            writer2.writeTextElement(StringUtils2.format("{0}:layout", tagName), null);
            return;
        }
        writer2.setStyle(StringUtils2.format("{0}:layout", tagName));
        writer2.setStyle(tagName("manualLayout", isExtended));
        // layoutTarget is written only when the second unit is 0, and the mapped value of 0 is
        // then what appears.
        if (layout.getSecondUnit() == 0) {
            writer2.writeElement(tagName("layoutTarget", isExtended), "val", ChartEnumTags.layoutTargetToString(layout.getSecondUnit()));
        }
        // The mode units map as fourth to xMode, fifth to yMode, third to wMode and first to
        // hMode; writeLayoutMode drops mode 1.
        writeLayoutMode(layout.getFourthUnit(), writer2, tagName("xMode", isExtended));
        writeLayoutMode(layout.getFifthUnit(), writer2, tagName("yMode", isExtended));
        writeLayoutMode(layout.getThirdUnit(), writer2, tagName("wMode", isExtended));
        writeLayoutMode(layout.getFirstUnit(), writer2, tagName("hMode", isExtended));
        // x and y are written as a pair when either is set. Example: only y set still writes x,
        // from getThirdValue, beside y, from getFourthValue. w comes from the second value and h
        // from the first.
        if (layout.hasThirdValue() || layout.hasFourthValue()) {
            writer2.writeElement(tagName("x", isExtended), "val", NumberFormatHelper.formatDoubleRoundTrip(layout.getThirdValue()));
            writer2.writeElement(tagName("y", isExtended), "val", NumberFormatHelper.formatDoubleRoundTrip(layout.getFourthValue()));
        }
        if (layout.hasSecondValue()) {
            writer2.writeElement(tagName("w", isExtended), "val", NumberFormatHelper.formatDoubleRoundTrip(layout.getSecondValue()));
        }
        if (layout.hasFirstValue()) {
            writer2.writeElement(tagName("h", isExtended), "val", NumberFormatHelper.formatDoubleRoundTrip(layout.getFirstValue()));
        }
        ExtensionListWriter.writePrefixedExtensions(namespacePrefix(isExtended), layout.getItems(), writer);
        tagName("manualLayout", isExtended);
        // The first endInlineElement closes manualLayout and the second closes layout, in reverse
        // of the two setStyle calls.
        writer2.endInlineElement();
        StringUtils2.format("{0}:layout", tagName);
        writer2.endInlineElement();
    }

    /**
     * Wraps spPr and extLst from a FormatOverride in an element named by prefixing tagName; unlike
     * writeFormatOverride, no idx is written. A null override writes nothing.
     */
    static void writeTextFormat(String tagName, FormatOverride shapeElement, DocxWriter writer, boolean isExtended) {
        if (shapeElement == null) {
            return;
        }
        writer.getCurrentPart().setStyle(tagName(tagName, isExtended));
        writeShapeProperties(shapeElement.getShapeProperties(), writer, isExtended, null);
        ExtensionListWriter.writePrefixedExtensions(namespacePrefix(isExtended), shapeElement.getExtensions(), writer);
        XmlWriter2 writer2 = writer.getCurrentPart();
        tagName(tagName, isExtended);
        writer2.endInlineElement();
    }

    /**
     * Writes a formula element with the formula as its text; nothing is written for null or for
     * text with no valid content. A non-zero direction adds a dir attribute through
     * pivotAxisToString. The element is closed with closeElement after the text.
     */
    private static void writeFormulaRef(String tagName, TextFormatting formulaRef, AttributeWriter writer) {
        if (formulaRef == null || !StringUtils3.hasValidContent(formulaRef.getText())) {
            return;
        }
        writer.setStyle(tagName);
        if (formulaRef.getDirection() != 0) {
            writer.writeAttribute("dir", ChartEnumTags.pivotAxisToString(formulaRef.getDirection()));
        }
        writer.writeText(formulaRef.getText());
        writer.closeElement();
    }

    /**
     * Adds the c/cx prefix to a local name; for example, ("legend", true) gives "cx:legend" and
     * ("legend", false) gives "c:legend".
     */
    static String tagName(String localname, boolean isExtended) {
        return prefixedName(namespacePrefix(isExtended), localname);
    }

    /**
     * Writes a data source under the full name given. A non-literal raw value is written as a "c"
     * reference; other literals are written as strLit or numLit, chosen by level through
     * cacheTagName with forceCacheTagName false. A null value list writes nothing.
     */
    static void writeAlternateSource(String tagName, VersionedValue dataSource, DocxWriter writer, boolean isExtended) {
        ShapeList2 valuesList = dataSource.getValue();
        if (valuesList == null) {
            return;
        }
        AttributeWriter attributeWriter = writer.getCurrentPart();
        attributeWriter.setStyle(tagName);
        if (!dataSource.getRawValue().isLiteral()) {
            writeDataReference(dataSource.getRawValue(), writer, false);
        } else if (valuesList.getLevel() == 3) {
            // Multi-level string literals are wrapped in mc:AlternateContent with a fallback cache
            attributeWriter.setStyle("mc:AlternateContent");
            // The Choice branch declares the c16ac prefix that cacheTagName produces for a level-3
            // literal ("c16ac:multiLvlStrLit"), so the literal written inside it has that prefix
            // in scope.
            attributeWriter.writeAttribute("xmlns:mc", ChartUtil.namespaceUri(14, false));
            attributeWriter.setStyle("mc:Choice");
            attributeWriter.writeAttribute("Requires", "c16ac");
            attributeWriter.writeAttribute("xmlns:c16ac", ChartUtil.namespaceUri(39, false));
            writeDataSourceCache(valuesList, writer, false, false);
            attributeWriter.endInlineElement();
            attributeWriter.setStyle("mc:Fallback");
            // The Fallback writes dataSource.resolve() instead; its level picks the tag through
            // cacheTagName, so a level-1 or level-2 list gives strLit or numLit.
            writeDataSourceCache(dataSource.resolve(), writer, false, false);
            attributeWriter.endInlineElement();
            // The two closes end mc:Choice's sibling mc:Fallback and then mc:AlternateContent; the
            // final close below ends the caller's element.
            attributeWriter.endInlineElement();
        } else {
            writeDataSourceCache(valuesList, writer, false, false);
        }
        attributeWriter.endInlineElement();
    }

    /**
     * Wraps a DrawingML color, written under the "a" prefix, in a cx element; a null color writes
     * nothing.
     */
    private static void writeFillProperties(String tag, Color3 fillColor, DocxWriter writer) {
        if (fillColor == null) {
            return;
        }
        writer.getCurrentPart().setStyle(tagName(tag, true));
        ColorWriter.writeColor("a", fillColor, writer);
        XmlWriter2 writer2 = writer.getCurrentPart();
        tagName(tag, true);
        writer2.endInlineElement();
    }

    /**
     * The tagName parameter is the namespace prefix, so field 12 with prefix "c" gives
     * "c:showVal". Numbers: 1 delete, 2 dLblPos, 3 idx, 4 layout, 5 numFmt, 6 separator, 7
     * showBubbleSize, 8 showCatName, 9 showLegendKey, 10 showPercent, 11 showSerName, 12 showVal,
     * 13 showLeaderLines, 14 showDataLabelsRange, 15 spPr, 16 tx, 17 txPr, 18 leaderLines, 19
     * extLst, 20 xForSave. A null local value writes nothing.
     */
    private static void writeDataLabelField(String tagName, DataLabels dataLabelProperties, int tagId, DocxWriter writer, boolean isExtended) {
        AttributeWriter writer2 = writer.getCurrentPart();
        Object fieldValue = dataLabelProperties.getLocal(tagId);
        if (fieldValue == null) {
            return;
        }
        switch (tagId) {
            case 1 -> writer2.writeElement(StringUtils2.format("{0}:delete", tagName), "val", fieldValue);
            // The position is stored as an Integer and mapped by dataLabelPosToString; a value of
            // another type fails the cast.
            case 2 -> writer2.writeElement(StringUtils2.format("{0}:dLblPos", tagName), "val", ChartEnumTags.dataLabelPosToString((Integer) fieldValue));
            case 3 -> writer2.writeElement(StringUtils2.format("{0}:idx", tagName), "val", fieldValue);
            case 4 -> writeManualLayout(tagName, (Predicate) fieldValue, writer, isExtended);
            case 5 -> writeNumberFormat((NamedValue) fieldValue, writer2, isExtended);
            case 6 -> writer2.writeTextElement(StringUtils2.format("{0}:separator", tagName), (String) fieldValue);
            case 7 -> writer2.writeElement(StringUtils2.format("{0}:showBubbleSize", tagName), "val", fieldValue);
            case 8 -> writer2.writeElement(StringUtils2.format("{0}:showCatName", tagName), "val", fieldValue);
            case 9 -> writer2.writeElement(StringUtils2.format("{0}:showLegendKey", tagName), "val", fieldValue);
            case 10 -> writer2.writeElement(StringUtils2.format("{0}:showPercent", tagName), "val", fieldValue);
            case 11 -> writer2.writeElement(StringUtils2.format("{0}:showSerName", tagName), "val", fieldValue);
            case 12 -> writer2.writeElement(StringUtils2.format("{0}:showVal", tagName), "val", fieldValue);
            case 13 -> writer2.writeElement(StringUtils2.format("{0}:showLeaderLines", tagName), "val", fieldValue);
            case 14 -> writer2.writeElement(StringUtils2.format("{0}:showDataLabelsRange", tagName), "val", fieldValue);
            // The prefix is passed as elementPrefix, so spPr takes the label's prefix rather than
            // the one isExtended would choose.
            case 15 -> writeShapeProperties((FormatState2) fieldValue, writer, isExtended, tagName);
            case 16 -> writeSeriesText((TextRun8) fieldValue, writer, isExtended);
            case 17 -> writeTextProperties((SectionState2) fieldValue, writer, isExtended);
            // leaderLines is written with forceWrite false, so a non-null but empty format writes
            // no leaderLines element.
            case 18 -> writeOptionalShapeProperties(StringUtils2.format("{0}:leaderLines", tagName), (FormatState2) fieldValue, writer, false, isExtended);
            case 19 -> ExtensionListWriter.writePrefixedExtensions(namespacePrefix(isExtended), (ChildList) fieldValue, writer);
            case 20 -> writer2.writeElement(StringUtils2.format("{0}:xForSave", tagName), "val", fieldValue);
        }
    }

    /**
     * Writes rich text as bodyPr, an empty lstStyle and then each paragraph in order. The caller
     * has already checked that the rich text is present.
     */
    private static void writeRichText(TextRun8 textRun, DocxWriter writer, boolean isExtended) {
        AttributeWriter writer2 = writer.getCurrentPart();
        writer2.setStyle(tagName("rich", isExtended));
        DrawingTextWriter.writeBodyPr("a:bodyPr", textRun.getRichText().getBodyProperties(), writer);
        writer2.writeTextElement("a:lstStyle", null);
        for (ElementGroup paragraphElement : textRun.getRichText().getItems()) {
            DrawingTextWriter.writeParagraph(paragraphElement, writer);
        }
        tagName("rich", isExtended);
        writer2.endInlineElement();
    }

    /**
     * Writes a fixed subset of label fields in "c" form: layout, spPr, txPr, showDataLabelsRange,
     * showLeaderLines, leaderLines, xForSave, in that order. The tag argument is used as the
     * prefix.
     */
    static void writeDataLabelDisplay(String tag, DataLabels dataLabels, DocxWriter writer) {
        writeDataLabelField(tag, dataLabels, 4, writer, false);
        writeDataLabelField(tag, dataLabels, 15, writer, false);
        writeDataLabelField(tag, dataLabels, 17, writer, false);
        writeDataLabelField(tag, dataLabels, 14, writer, false);
        writeDataLabelField(tag, dataLabels, 13, writer, false);
        writeDataLabelField(tag, dataLabels, 18, writer, false);
        writeDataLabelField(tag, dataLabels, 20, writer, false);
    }

    /**
     * In extended form, three show flags become attributes of one visibility element: field 11
     * gives seriesName, 8 categoryName and 12 value. It is written when at least one of them is
     * set.
     */
    private static void writeDataLabelVisibility(String tagName, DataLabels dataLabelProperties, DocxWriter writer) {
        Object seriesNameField = dataLabelProperties.getLocal(11);
        Object categoryNameField = dataLabelProperties.getLocal(8);
        Object valueField = dataLabelProperties.getLocal(12);
        if (seriesNameField == null && categoryNameField == null && valueField == null) {
            return;
        }
        writer.getCurrentPart().writeElement(StringUtils2.format("{0}:visibility", tagName), "seriesName", seriesNameField, "categoryName", categoryNameField, "value", valueField);
    }

    /**
     * The call order sets the element order. The extended form writes numFmt, spPr, txPr,
     * visibility, separator, extLst. The "c" form writes idx, delete, layout, tx, numFmt, spPr,
     * txPr, dLblPos, showLegendKey, showVal, showCatName, showSerName, showPercent,
     * showBubbleSize, separator, showLeaderLines, leaderLines, extLst. For a deleted label it
     * leaves out tx and the dLblPos and show group.
     */
    private static void writeDataLabelFields(String tag, DataLabels dataLabels, DocxWriter writer, boolean isExtended, boolean isDeleted) {
        if (!isExtended) {
            writeDataLabelField(tag, dataLabels, 3, writer, isExtended);
            writeDataLabelField(tag, dataLabels, 1, writer, isExtended);
            writeDataLabelField(tag, dataLabels, 4, writer, isExtended);
            if (!isDeleted) {
                writeDataLabelField(tag, dataLabels, 16, writer, isExtended);
            }
        }
        writeDataLabelField(tag, dataLabels, 5, writer, isExtended);
        writeDataLabelField(tag, dataLabels, 15, writer, isExtended);
        writeDataLabelField(tag, dataLabels, 17, writer, isExtended);
        if (isExtended) {
            writeDataLabelVisibility(tag, dataLabels, writer);
        } else if (!isDeleted) {
            writeDataLabelField(tag, dataLabels, 2, writer, isExtended);
            writeDataLabelField(tag, dataLabels, 9, writer, isExtended);
            writeDataLabelField(tag, dataLabels, 12, writer, isExtended);
            writeDataLabelField(tag, dataLabels, 8, writer, isExtended);
            writeDataLabelField(tag, dataLabels, 11, writer, isExtended);
            writeDataLabelField(tag, dataLabels, 10, writer, isExtended);
            writeDataLabelField(tag, dataLabels, 7, writer, isExtended);
        }
        writeDataLabelField(tag, dataLabels, 6, writer, isExtended);
        if (!isExtended) {
            writeDataLabelField(tag, dataLabels, 13, writer, isExtended);
            writeDataLabelField(tag, dataLabels, 18, writer, isExtended);
        }
        writeDataLabelField(tag, dataLabels, 19, writer, isExtended);
    }

    /**
     * Returns "cx" for the extended chart form and "c" otherwise; all prefixed names in this class
     * come from here or from an explicit prefix.
     */
    static String namespacePrefix(boolean isExtended) {
        return isExtended ? "cx" : "c";
    }

    /**
     * Writes nothing for a null or pending value, "auto" for a locked one, and the number
     * otherwise.
     */
    static void writeBinValue(String attrName, ValueState2 binValue, AttributeWriter writer) {
        if (binValue == null || binValue.isPending()) {
            return;
        }
        if (binValue.isLocked()) {
            writer.writeAttribute(attrName, "auto");
            return;
        }
        writer.writeNumberAttribute(attrName, binValue.getValue());
    }

    /**
     * Picks the cache or literal element name from the data level: 1 strings, 2 numbers, 3
     * multi-level strings, and any other level throws. Example: level 2 with isCache true and
     * isExtended false gives "c:numCache", and with isCache false gives "c:numLit".
     */
    private static String cacheTagName(ShapeList2 cacheData, boolean isCache, boolean isExtended) {
        switch (cacheData.getLevel()) {
            case 1:
                return tagName(isCache ? "strCache" : "strLit", isExtended);
            case 2:
                return tagName(isCache ? "numCache" : "numLit", isExtended);
            case 3:
                // A level-3 literal outside the extended form gets the fixed name
                // "c16ac:multiLvlStrLit", whose prefix is declared only inside the mc:Choice
                // written by writeAlternateSource.
                return isCache || isExtended ? tagName("multiLvlStrCache", isExtended) : "c16ac:multiLvlStrLit";
            default:
                throw new IllegalArgumentException("Unexpected Dml Chart Value Type");
        }
    }

    /**
     * Writes a val element only for true, so an element left out stands for false.
     */
    static void writeBooleanIfTrue(String tagName, boolean flag, AttributeWriter writer) {
        if (flag) {
            writer.writeElement(tagName, "val", flag);
        }
    }

    /**
     * Layout mode 1 is left out, and any other mode is written through layoutModeToString.
     */
    private static void writeLayoutMode(int value, AttributeWriter writer, String tagname) {
        if (value == 1) {
            return;
        }
        writer.writeElement(tagname, "val", ChartEnumTags.layoutModeToString(value));
    }

    /**
     * Writes one c:trendline per entry, with fields in this order: name 5, spPr 8, trendlineType
     * 10, order 6, period 7, forward 3, backward 0, intercept 4, dispRSqr 2, dispEq 1,
     * trendlineLbl 9, extLst 11. An empty list writes nothing; a null list throws in the loop.
     */
    static void writeTrendlines(ArrayList<TrendlineFit> trendlines, DocxWriter writer) {
        XmlWriter2 writer2 = writer.getCurrentPart();
        for (TrendlineFit trendline : trendlines) {
            writer2.setStyle(tagName("trendline", false));
            TrendlineProperties trendlineData = trendline.getProperties();
            writeTrendlineField(trendlineData, 5, writer, false);
            writeTrendlineField(trendlineData, 8, writer, false);
            writeTrendlineField(trendlineData, 10, writer, false);
            writeTrendlineField(trendlineData, 6, writer, false);
            writeTrendlineField(trendlineData, 7, writer, false);
            writeTrendlineField(trendlineData, 3, writer, false);
            writeTrendlineField(trendlineData, 0, writer, false);
            writeTrendlineField(trendlineData, 4, writer, false);
            writeTrendlineField(trendlineData, 2, writer, false);
            writeTrendlineField(trendlineData, 1, writer, false);
            writeTrendlineField(trendlineData, 9, writer, false);
            writeTrendlineField(trendlineData, 11, writer, false);
            tagName("trendline", false);
            writer2.endInlineElement();
        }
    }

    /**
     * Writes dispUnits, or "units" in extended form, and returns when there is no record or it is
     * not set.
     */
    static void writeDisplayUnits(SimpleRecord displayUnitsData, DocxWriter writer, boolean isExtended) {
        if (displayUnitsData == null || !displayUnitsData.isSet()) {
            return;
        }
        AttributeWriter writer2 = writer.getCurrentPart();
        String cellTag = "dispUnits";
        if (isExtended) {
            cellTag = "units";
        }
        writer2.setStyle(tagName(cellTag, isExtended));
        // Unit type 0 writes neither a unit nor a custom value. In extended form type 1 adds no
        // unit attribute. In "c" form type 1 writes custUnit from getCustomUnit; for example,
        // 2500.0 is formatted round-trip. Any other type writes builtInUnit through
        // displayUnitToString.
        if (displayUnitsData.getUnitType() != 0) {
            if (isExtended) {
                if (displayUnitsData.getUnitType() != 1) {
                    writer2.writeAttribute("unit", ChartEnumTags.displayUnitToString(displayUnitsData.getUnitType()));
                }
            } else if (displayUnitsData.getUnitType() != 1) {
                writer2.writeElement(tagName("builtInUnit", isExtended), "val", ChartEnumTags.displayUnitToString(displayUnitsData.getUnitType()));
            } else {
                writer2.writeElement(tagName("custUnit", isExtended), "val", NumberFormatHelper.formatDoubleRoundTrip(displayUnitsData.getCustomUnit()));
            }
        }
        writeDisplayUnitsLabel(displayUnitsData.getLabel(), writer, isExtended);
        ExtensionListWriter.writePrefixedExtensions(namespacePrefix(isExtended), displayUnitsData.getExtensions(), writer);
        tagName(cellTag, isExtended);
        writer2.endInlineElement();
    }

    /**
     * Writes each subtotal index as a cx:idx inside cx:subtotals; a null or empty list writes
     * nothing.
     */
    private static void writeSubtotals(ArrayList<Integer> subtotals, AttributeWriter writer) {
        if (subtotals == null || subtotals.size() == 0) {
            return;
        }
        writer.setStyle(tagName("subtotals", true));
        for (Integer subtotal : subtotals) {
            // Unboxing here means a null entry in the list throws NullPointerException.
            int value = subtotal;
            writer.writeElement(tagName("idx", true), "val", value);
        }
        tagName("subtotals", true);
        writer.endInlineElement();
    }

    /**
     * Writes scaling: logBase only for scale type 1, orientation always, and max and min only when
     * those bounds are not automatic, each formatted round-trip. scalingParameters and both bounds
     * must not be null.
     */
    static void writeScaling(DrawingOptions scalingParameters, DocxWriter writer, boolean isExtended) {
        AttributeWriter writer2 = writer.getCurrentPart();
        writer2.setStyle(tagName("scaling", isExtended));
        if (scalingParameters.getScaleType() == 1) {
            writer2.writeElement(tagName("logBase", isExtended), "val", NumberFormatHelper.formatDoubleRoundTrip(scalingParameters.getLogBase()));
        }
        writer2.writeElement(tagName("orientation", isExtended), "val", ChartEnumTags.orientationToString(scalingParameters.getOrientation()));
        if (!scalingParameters.getMax().isAuto()) {
            writer2.writeElement(tagName("max", isExtended), "val", NumberFormatHelper.formatDoubleRoundTrip(scalingParameters.getMax().getValue()));
        }
        if (!scalingParameters.getMin().isAuto()) {
            writer2.writeElement(tagName("min", isExtended), "val", NumberFormatHelper.formatDoubleRoundTrip(scalingParameters.getMin().getValue()));
        }
        ExtensionListWriter.writePrefixedExtensions(namespacePrefix(isExtended), scalingParameters.getItems(), writer);
        tagName("scaling", isExtended);
        writer2.endInlineElement();
    }

    /**
     * Writes each split value as a secondPiePt; an empty array still writes an empty custSplit
     * element.
     */
    static void writeCustomSplit(int[] customSplitValues, AttributeWriter writer, boolean isExtended) {
        writer.setStyle(tagName("custSplit", isExtended));
        for (int splitValue : customSplitValues) {
            writer.writeElement(tagName("secondPiePt", isExtended), "val", splitValue);
        }
        tagName("custSplit", isExtended);
        writer.endInlineElement();
    }

    /**
     * Writes one label as dLbl, or dataLabel in extended form. A deleted extended label is skipped
     * here, because writeDataLabels lists it as dataLabelHidden instead. In extended form the
     * index and optional position become attributes rather than the idx and dLblPos children.
     */
    private static void writeDataLabel(ChartDataLabel dataLabelProperties, DocxWriter writer, boolean isExtended) {
        if (dataLabelProperties == null || (isExtended && dataLabelProperties.isDeleted())) {
            return;
        }
        AttributeWriter writer2 = writer.getCurrentPart();
        String tagname = "dLbl";
        if (isExtended) {
            tagname = "dataLabel";
        }
        writer2.setStyle(tagName(tagname, isExtended));
        if (isExtended) {
            writer2.writeIntAttribute("idx", dataLabelProperties.getIndex());
            Object posField = dataLabelProperties.getProperties().getLocal(2);
            if (posField != null) {
                writer2.writeAttribute("pos", ChartEnumTags.dataLabelPosToString((Integer) posField));
            }
        }
        writeDataLabelFields(namespacePrefix(isExtended), dataLabelProperties.getProperties(), writer, isExtended, dataLabelProperties.isDeleted());
        tagName(isExtended ? "dataLabel" : "dLbl", isExtended);
        writer2.endInlineElement();
    }

    /**
     * Joins a prefix and a local name with a colon, for example ("a", "ln") gives "a:ln".
     */
    private static String prefixedName(String namespacePrefix, String localName) {
        return StringUtils2.format("{0}:{1}", namespacePrefix, localName);
    }

    /**
     * Writes dLbls, or dataLabels in extended form: first each individual label, then the
     * series-level fields with isDeleted false, so all applicable fields are considered.
     * collectElements is called once and its list is used by both loops.
     */
    static void writeDataLabels(StyledElementList seriesData, DocxWriter writer, boolean isExtended) {
        DataLabels dataLabelProperties = seriesData.getProperties();
        AttributeWriter writer2 = writer.getCurrentPart();
        String dLblstagname = "dLbls";
        if (isExtended) {
            dLblstagname = "dataLabels";
        }
        writer2.setStyle(tagName(dLblstagname, isExtended));
        if (isExtended) {
            // In extended form the series-level position becomes a pos attribute, which must come
            // before the child labels.
            Object posField = dataLabelProperties.getLocal(2);
            if (posField != null) {
                writer2.writeAttribute("pos", ChartEnumTags.dataLabelPosToString((Integer) posField));
            }
        }
        ArrayList<ChartDataLabel> dataLabelList = seriesData.collectElements();
        for (ChartDataLabel dataLabel : dataLabelList) {
            writeDataLabel(dataLabel, writer, isExtended);
        }
        writeDataLabelFields(namespacePrefix(isExtended), seriesData.getProperties(), writer, isExtended, false);
        if (isExtended) {
            // After the series fields, each deleted label is listed by index as
            // cx:dataLabelHidden, which stands in for the dataLabel skipped by writeDataLabel.
            for (ChartDataLabel dataLabel : dataLabelList) {
                if (dataLabel.isDeleted()) {
                    writer2.writeElement(tagName("dataLabelHidden", true), "idx", dataLabel.getIndex());
                }
            }
        }
        tagName(isExtended ? "dataLabels" : "dLbls", isExtended);
        writer2.endInlineElement();
    }

    /**
     * Picks the reference element name from the cache level: 1 strRef, 2 numRef, 3 multiLvlStrRef,
     * or strDim in extended form. Level 4 gives numDim only in extended form; in "c" form it falls
     * through to the default and throws, as any other level does.
     */
    private static String referenceTagName(int cacheType, boolean isExtended) {
        switch (cacheType) {
            case 1:
                return tagName("strRef", isExtended);
            case 2:
                return tagName("numRef", isExtended);
            case 3:
                return tagName(isExtended ? "strDim" : "multiLvlStrRef", isExtended);
            case 4:
                if (isExtended) {
                    return tagName("numDim", isExtended);
                }
            default:
                throw new IllegalArgumentException("Unexpected Dml Chart Value Reference Type");
        }
    }

    /**
     * A null legend, or one with layout mode 0, writes no legend. The extended form puts pos and
     * align in attributes, each left out when 1, plus an overlay flag. The "c" form writes
     * legendPos, the legend entries, the layout and overlay as elements. Both forms then write
     * spPr, txPr and extLst.
     */
    static void writeLegend(DocumentContext2 legend, DocxWriter writer, boolean isExtended) {
        if (legend == null) {
            return;
        }
        if (legend.getLayoutMode() == 0) {
            return;
        }
        AttributeWriter writer2 = writer.getCurrentPart();
        writer2.setStyle(tagName("legend", isExtended));
        if (isExtended) {
            if (legend.getColumnCount() != 1) {
                writer2.writeAttribute("pos", ChartEnumTags.sidePositionToString(legend.getColumnCount()));
            }
            if (legend.getRowSpan() != 1) {
                writer2.writeAttribute("align", ChartEnumTags.orientationToString(legend.getRowSpan()));
            }
            writer2.writeFlagAttribute("overlay", legend.isAutoFit());
        } else {
            writer2.writeElement(tagName("legendPos", isExtended), "val", ChartEnumTags.legendPosAllToString(legend.getLayoutMode()));
            for (FormatBase legendEntry : legend.getPropertyBag().getItems()) {
                writeLegendEntry(legendEntry, writer, isExtended);
            }
            writeManualLayout(namespacePrefix(isExtended), legend.getTableProps(), writer, isExtended);
            writer2.writeElement(tagName("overlay", isExtended), "val", legend.isAutoFit());
        }
        writeShapeProperties(legend.getShadingProps(), writer, isExtended, null);
        writeTextProperties(legend.getBorderProps(), writer, isExtended);
        ExtensionListWriter.writePrefixedExtensions(namespacePrefix(isExtended), legend.getItems(), writer);
        tagName("legend", isExtended);
        writer2.endInlineElement();
    }

    /**
     * An entry without content writes nothing. Otherwise it writes idx from getLevel, delete only
     * when isDirty is true, then txPr and extLst.
     */
    private static void writeLegendEntry(FormatBase legendEntry, DocxWriter writer, boolean isExtended) {
        if (!legendEntry.hasContent()) {
            return;
        }
        AttributeWriter writer2 = writer.getCurrentPart();
        writer2.setStyle(tagName("legendEntry", isExtended));
        writer2.writeElement(tagName("idx", isExtended), "val", legendEntry.getLevel());
        writeBooleanIfTrue(tagName("delete", isExtended), legendEntry.isDirty(), writer2);
        writeTextProperties(legendEntry.getExtras(), writer, isExtended);
        ExtensionListWriter.writePrefixedExtensions(namespacePrefix(isExtended), legendEntry.getItems(), writer);
        tagName("legendEntry", isExtended);
        writer2.endInlineElement();
    }

    /**
     * The marker must not be null, because its property map is read without a check; an empty map
     * writes nothing. Fields are written in the order symbol, size, spPr, extLst.
     */
    static void writeMarker(ChartMarker marker, DocxWriter writer, boolean isExtended) {
        AttributeMap2 markerProperties = marker.getPropertyMap();
        if (markerProperties.size() == 0) {
            return;
        }
        writer.getCurrentPart().setStyle(tagName("marker", isExtended));
        writeMarkerField(markerProperties, 0, writer, isExtended);
        writeMarkerField(markerProperties, 1, writer, isExtended);
        writeMarkerField(markerProperties, 2, writer, isExtended);
        writeMarkerField(markerProperties, 3, writer, isExtended);
        XmlWriter2 writer2 = writer.getCurrentPart();
        tagName("marker", isExtended);
        writer2.endInlineElement();
    }

    /**
     * Entries in "c" form write idx, invertIfNegative, bubble3D, explosion, marker and
     * pictureOptions, in that order. The extended form puts the index from getOrder in an idx
     * attribute instead. Both forms then write spPr and extLst.
     */
    static void writeDataPoints(ChartContext seriesData, DocxWriter writer, boolean isExtended) {
        AttributeWriter writer2 = writer.getCurrentPart();
        for (LayerOptions dataPointProperties : seriesData.getDataPoints()) {
            if (dataPointProperties.isEmpty()) {
                writer2.setStyle(tagName(isExtended ? "dataPt" : "dPt", isExtended));
                String tagname = "dPt";
                if (isExtended) {
                    tagname = "dataPt";
                }
                PropertyBag dataPointElement = dataPointProperties.getProperties();
                if (isExtended) {
                    writer2.writeIntAttribute("idx", dataPointProperties.getOrder());
                } else {
                    writeDataPointField(dataPointElement, 0, writer, isExtended);
                    writeDataPointField(dataPointElement, 2, writer, isExtended);
                    writeDataPointField(dataPointElement, 3, writer, isExtended);
                    writeDataPointField(dataPointElement, 1, writer, isExtended);
                    writeDataPointField(dataPointElement, 4, writer, isExtended);
                    writeDataPointField(dataPointElement, 6, writer, isExtended);
                }
                writeDataPointField(dataPointElement, 5, writer, isExtended);
                writeDataPointField(dataPointElement, 7, writer, isExtended);
                tagName(tagname, isExtended);
                writer2.endInlineElement();
            }
        }
    }

    /**
     * Writes dispUnitsLbl, or unitsLabel in extended form, which has no layout child. The other
     * children are spPr, txPr, tx and extLst in that order; a null label writes nothing.
     */
    private static void writeDisplayUnitsLabel(TextPositions displayUnitsLabel, DocxWriter writer, boolean isExtended) {
        if (displayUnitsLabel == null) {
            return;
        }
        XmlWriter2 writer2 = writer.getCurrentPart();
        String tagName = "dispUnitsLbl";
        if (isExtended) {
            tagName = "unitsLabel";
        }
        writer2.setStyle(tagName(tagName, isExtended));
        if (!isExtended) {
            writeManualLayout(namespacePrefix(isExtended), displayUnitsLabel.getLayout(), writer, isExtended);
        }
        writeShapeProperties(displayUnitsLabel.getShapeProperties(), writer, isExtended, null);
        writeTextProperties(displayUnitsLabel.getTextProperties(), writer, isExtended);
        writeSeriesText(displayUnitsLabel.getText(), writer, isExtended);
        ExtensionListWriter.writePrefixedExtensions(namespacePrefix(isExtended), displayUnitsLabel.getExtensions(), writer);
        tagName(tagName, isExtended);
        writer2.endInlineElement();
    }

    /**
     * A null title, or isDeleted true, writes nothing. In extended form pos and align become
     * attributes, each left out when 1, with an overlay flag; omitPlacement drops all three. The
     * "c" form writes layout and an overlay element after tx instead.
     */
    static void writeTitle(TextPositions titleData, DocxWriter writer, boolean isDeleted, boolean isExtended, boolean omitPlacement) {
        if (titleData == null || isDeleted) {
            return;
        }
        AttributeWriter writer2 = writer.getCurrentPart();
        writer2.setStyle(tagName("title", isExtended));
        if (isExtended && !omitPlacement) {
            if (titleData.getPosition() != 1) {
                writer2.writeAttribute("pos", ChartEnumTags.sidePositionToString(titleData.getPosition()));
            }
            if (titleData.getAlignment() != 1) {
                writer2.writeAttribute("align", ChartEnumTags.orientationToString(titleData.getAlignment()));
            }
            writer2.writeFlagAttribute("overlay", titleData.isOverlay());
        }
        writeSeriesText(titleData.getText(), writer, isExtended);
        if (!isExtended) {
            writeManualLayout(namespacePrefix(isExtended), titleData.getLayout(), writer, isExtended);
            writer2.writeElement(tagName("overlay", isExtended), "val", titleData.isOverlay());
        }
        writeShapeProperties(titleData.getShapeProperties(), writer, isExtended, null);
        writeTextProperties(titleData.getTextProperties(), writer, isExtended);
        ExtensionListWriter.writePrefixedExtensions(namespacePrefix(isExtended), titleData.getExtensions(), writer);
        tagName("title", isExtended);
        writer2.endInlineElement();
    }

    /**
     * The element name comes from the cache level through referenceTagName. The extended form
     * writes a type attribute, f and nf formulas, and the cache as lvl elements. The "c" form
     * writes the formula text, which must not be null, then the cache under its Cache name
     * (forceCacheTagName true), then extLst.
     */
    private static void writeDataReference(StyleProperties3 dataReference, DocxWriter writer, boolean isExtended) {
        AttributeWriter writer2 = writer.getCurrentPart();
        writer2.setStyle(referenceTagName(dataReference.getCache().getLevel(), isExtended));
        if (isExtended) {
            writer2.writeAttribute("type", ChartEnumTags.dataLabelFieldToString(dataReference.getDataType()));
            writeFormulaRef(tagName("f", isExtended), dataReference.getFormula(), writer2);
            writeFormulaRef(tagName("nf", isExtended), dataReference.getNumberFormula(), writer2);
            writeMultiLevelCache(dataReference.getCache(), writer2, isExtended);
        } else {
            writer2.writeTextElement(tagName("f", isExtended), dataReference.getFormula().getText());
            writeDataSourceCache(dataReference.getCache(), writer, true, isExtended);
            ExtensionListWriter.writePrefixedExtensions(namespacePrefix(isExtended), dataReference.getExtensions(), writer);
        }
        writer2.endInlineElement();
    }

    /**
     * Writes cx:valueColors with minColor, midColor and maxColor from the cat, val and ser getters
     * in that order; any of the three may be missing. A null or empty scale writes nothing.
     */
    static void writeColorScale(AxisRefs colorScale, DocxWriter writer) {
        if (colorScale == null || colorScale.isEmpty()) {
            return;
        }
        XmlWriter2 writer2 = writer.getCurrentPart();
        writer2.setStyle(tagName("valueColors", true));
        writeFillProperties("minColor", colorScale.getCatAxis(), writer);
        writeFillProperties("midColor", colorScale.getValAxis(), writer);
        writeFillProperties("maxColor", colorScale.getSerAxis(), writer);
        tagName("valueColors", true);
        writer2.endInlineElement();
    }

    /**
     * With forceCacheTagName true the name is strCache, numCache or multiLvlStrCache; with false,
     * a literal name. The cache writer then applies its own skip rules.
     */
    private static void writeDataSourceCache(ShapeList2 dataSourceCache, DocxWriter writer, boolean forceCacheTagName, boolean isExtended) {
        String tagname = cacheTagName(dataSourceCache, forceCacheTagName, isExtended);
        writeDataCache(tagname, dataSourceCache, writer, isExtended);
    }

    /**
     * In extended form the number of levels is the size of the attachment list. Otherwise it is
     * the longest value list among the points; for example, points with 2 and 3 values give three
     * lvl elements, and the third holds only the longer point. Each lvl lists the points that have
     * a non-null value at that index.
     */
    private static void writeMultiLevelCache(ShapeList2 stringCacheProperties, AttributeWriter writer, boolean isExtended) {
        int maxLevelCount = 0;
        if (isExtended) {
            maxLevelCount = stringCacheProperties.getAttachments().size();
        } else {
            for (NumericValue2 pointData : stringCacheProperties) {
                maxLevelCount = Math.max(((IndexedSequenceField) pointData).getValues().size(), maxLevelCount);
            }
        }
        for (int levelIndex = 0; levelIndex < maxLevelCount; levelIndex++) {
            writer.setStyle(tagName("lvl", isExtended));
            if (isExtended) {
                TextStyleState levelInfo = stringCacheProperties.getAttachments().get(levelIndex);
                // Only in extended form does each level carry ptCount, formatCode and name
                // attributes, and only when the level's attachment is not null.
                if (levelInfo != null) {
                    writer.writeIntAttribute("ptCount", levelInfo.getWeight());
                    writer.writeAttribute("formatCode", levelInfo.getFamily());
                    writer.writeAttribute("name", levelInfo.getStyle());
                }
            }
            for (int pointIndex = 0; pointIndex < stringCacheProperties.getCount(); pointIndex++) {
                ValueListNode valuePoint = (ValueListNode) stringCacheProperties.getElement(pointIndex);
                if (valuePoint != null && valuePoint.getValues().size() > levelIndex && valuePoint.getValues().get(levelIndex) != null) {
                    writer.setStyle(tagName("pt", isExtended));
                    writer.writeIntAttribute("idx", valuePoint.getPrimaryRank());
                    if (isExtended) {
                        int valueType = stringCacheProperties.getLevel();
                        Object fieldValue = valuePoint.getValues().get(levelIndex);
                        // In extended form the value is the text of pt itself: a string when the
                        // list level is 3, otherwise a Double formatted with formatDoubleR. The
                        // "c" form wraps the string in a v child.
                        writer.writeText((valueType == 3) ? (String) fieldValue : NumberFormatHelper.formatDoubleR(((Double) fieldValue).doubleValue()));
                    } else {
                        writer.writeTextElement(tagName("v", isExtended), (String) valuePoint.getValues().get(levelIndex));
                    }
                    tagName("pt", isExtended);
                    writer.endInlineElement();
                }
            }
            tagName("lvl", isExtended);
            writer.endInlineElement();
        }
    }

    private static void writeCachePoint(NumericValue2 dataPoint, AttributeWriter writer, boolean isExtended) {
        // Point type (the secondary rank) 0 writes nothing. Type 1 writes text, and type 2 must be a
        // NumericCell.
        if (dataPoint.getSecondaryRank() == 0) {
            return;
        }
        writer.setStyle(tagName("pt", isExtended));
        writer.writeIntAttribute("idx", dataPoint.getPrimaryRank());
        if (dataPoint.getSecondaryRank() == 1) {
            writer.writeTextElement(tagName("v", isExtended), dataPoint.toText());
        }
        if (dataPoint.getSecondaryRank() == 2) {
            NumericCell numericDataPoint = (NumericCell) dataPoint;
            // A numeric point carries its own formatCode attribute only when its raw format text
            // has content.
            if (StringUtils3.hasValidContent(numericDataPoint.getRawText())) {
                writer.writeAttribute("formatCode", numericDataPoint.getRawText());
            }
            // NaN is written as "#N/A"; any other value is formatted round-trip.
            writer.writeTextElement(tagName("v", isExtended), Double.isNaN(numericDataPoint.asDouble()) ? "#N/A" : NumberFormatHelper.formatDoubleRoundTrip(numericDataPoint.asDouble()));
        }
        tagName("pt", isExtended);
        writer.endInlineElement();
    }

    /**
     * Nothing is written for null or hidden bars; gapWidth is always written from getScale.
     */
    static void writeUpDownBars(ShapeOptions3 upDownBars, DocxWriter writer, boolean isExtended) {
        if (upDownBars == null || !upDownBars.isVisible()) {
            return;
        }
        writer.getCurrentPart().setStyle(tagName("upDownBars", isExtended));
        writer.getCurrentPart().writeElement(tagName("gapWidth", isExtended), "val", upDownBars.getScale());
        // The reader keeps upBars in the left options and downBars in the right ones. Each bar
        // element is written when its format is non-empty or the element was present.
        writeOptionalShapeProperties(tagName("upBars", isExtended), upDownBars.getLeftOptions(), writer, upDownBars.isLeftEnabled(), isExtended);
        writeOptionalShapeProperties(tagName("downBars", isExtended), upDownBars.getRightOptions(), writer, upDownBars.isRightEnabled(), isExtended);
        ExtensionListWriter.writePrefixedExtensions(namespacePrefix(isExtended), upDownBars.getItems(), writer);
        XmlWriter2 writer2 = writer.getCurrentPart();
        tagName("upDownBars", isExtended);
        writer2.endInlineElement();
    }

    /**
     * Writes txPr as bodyPr, an empty lstStyle and the single paragraph from getCursor. A null or
     * empty set (isEmpty2) writes nothing.
     */
    static void writeTextProperties(SectionState2 textProps, DocxWriter writer, boolean isExtended) {
        if (textProps == null || textProps.isEmpty2()) {
            return;
        }
        AttributeWriter writer2 = writer.getCurrentPart();
        writer2.setStyle(tagName("txPr", isExtended));
        DrawingTextWriter.writeBodyPr("a:bodyPr", textProps.getActive(), writer);
        writer2.writeTextElement("a:lstStyle", null);
        DrawingTextWriter.writeParagraph(textProps.getCursor(), writer);
        tagName("txPr", isExtended);
        writer2.endInlineElement();
    }

    /**
     * Writes the extended text source: an optional cx:f formula, then an optional cx:v holding the
     * cached value. Either may be missing, which leaves an empty txData.
     */
    private static void writeTextData(TextRun8 textRun, DocxWriter writer) {
        AttributeWriter writer2 = writer.getCurrentPart();
        writer2.setStyle(tagName("txData", true));
        if (textRun.getFormula() != null) {
            writeFormulaRef(tagName("f", true), textRun.getFormula(), writer2);
        }
        if (textRun.getCachedValue() != null) {
            writer2.setStyle(tagName("v", true));
            writer2.writeText(textRun.getCachedValue());
            tagName("v", true);
            writer2.endInlineElement();
        }
        tagName("txData", true);
        writer2.endInlineElement();
    }

    /**
     * Nothing is written for null text, or for rich text (kind 1) with no paragraphs. A content
     * node is written as a "c" reference. Without one, kind 1 writes rich text, the extended form
     * writes txData, and the "c" form writes the plain value in a v element.
     */
    static void writeSeriesText(TextRun8 textRun, DocxWriter writer, boolean isExtended) {
        if (textRun == null || (textRun.getTextKind() == 1 && textRun.getRichText().getItems().size() == 0)) {
            return;
        }
        AttributeWriter writer2 = writer.getCurrentPart();
        writer2.setStyle(tagName("tx", isExtended));
        if (textRun.getContentNode() == null) {
            if (textRun.getTextKind() == 1) {
                writeRichText(textRun, writer, isExtended);
            } else if (isExtended) {
                writeTextData(textRun, writer);
            } else {
                writer2.writeTextElement(tagName("v", isExtended), textRun.getValue());
            }
        } else {
            writeDataReference(textRun.getContentNode(), writer, false);
        }
        ExtensionListWriter.writePrefixedExtensions(namespacePrefix(isExtended), textRun.getItems(), writer);
        tagName("tx", isExtended);
        writer2.endInlineElement();
    }
}
