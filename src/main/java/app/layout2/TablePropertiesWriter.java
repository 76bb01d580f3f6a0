/*
 * Writes a table's WordprocessingML properties from a ParseContext: writeTable emits either
 * w:tblPr for the table or, for rows, w:tblPrEx and w:trPr. Values are read through a
 * PictureProperties built from a revision-free copy, while filterChangedProperties prepares the
 * prior values that writeTrackedChange emits as w:tblPrChange, w:tblPrExChange or w:trPrChange.
 * Each change element reuses the normal property writers with no change info, so nesting stops
 * after one level.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;
import app.core.StringUtils2;

final class TablePropertiesWriter
{
    /**
     * Indexes follow constructor order and drive the switch in writeTrackedChange: 0 table, 1 row
     * exceptions, 2 row.
     */
    private static final StringIndexMap2 TRACKED_CHANGE_TAGS =
        new StringIndexMap2("w:tblPrChange", "w:tblPrExChange", "w:trPrChange");

    private static ParseContext filterChangedProperties(ParseContext shapeInfo)
    {
        if (shapeInfo.isTrackedChange())
        {
            // The change element holds the values from before the change (the revision's
            // properties), on a revision-free copy.
            CellProperties shapeInfo2 = copyProperties(shapeInfo);
            CellProperties original = shapeInfo.getRevisionAuthor().getRevisionProperties();
            // Keys missing from the revision's properties are deleted, walking backwards so
            // deletions don't shift unvisited indexes; then every revision value is set, so the
            // copy ends with exactly the revision's keys and values.
            for (int i = shapeInfo2.getCount() - 1; i >= 0; i--)
            {
                if (!original.containsKey(shapeInfo2.keyAt(i)))
                    shapeInfo2.delete(shapeInfo2.keyAt(i));
            }
            for (int i = 0; i < original.getCount(); i++)
            {
                shapeInfo2.setValue(original.keyAt(i), original.valueAt(i));
            }

            // An empty result falls through to null, so no change element is written.
            if (shapeInfo2.getCount() > 0)
            {
                shapeInfo2.setRevision(shapeInfo.getRevisionAuthor());
                return (ParseContext)shapeInfo2;
            }
        }
        else if (shapeInfo.hasInsertion() || shapeInfo.hasDeletion())
        {
            // Insertions and deletions return the original unchanged; writeTableRowProperties
            // writes their content.
            return shapeInfo;
        }

        return null;
    }

    private static ParseContext copyProperties(ParseContext shapeInfo)
    {
        ParseContext copy = (ParseContext)shapeInfo.copy();
        // Revisions are cleared so the copy carries only the current values.
        copy.clearRevisions();

        return copy;
    }

    private static void writeTableRowExProperties(PictureProperties properties, ParseContext shapeInfo,
        PropertyWriter writer, boolean uncertain, WriteContext context, boolean onOff)
    {
        // Nothing is written when the flag writeTable passes as justDeleted is set or there are no
        // records.
        if (uncertain || properties.recordCount <= 0)
            return;

        if (onOff)
        {
            writer.startElement("w:tblPrEx");
        }

        writeTableLayout(properties, writer, uncertain);
        // The change is written inside w:tblPrEx, after the current layout values.
        writeTrackedChange("w:tblPrExChange", shapeInfo, writer, uncertain, context, context.isChangeTracked());

        if (onOff)
        {
            writer.endElement();
        }
    }

    private static void writeTableRowProperties(PictureProperties properties, ParseContext shapeInfo,
        PropertyWriter writer, boolean justDeleted, WriteContext context, boolean startNested)
    {
        // Rows with no flags are skipped unless the change info carries an insertion or deletion.
        if (properties.flagCount <= 0
            && (shapeInfo == null || (!shapeInfo.hasInsertion() && !shapeInfo.hasDeletion())))
        {
            return;
        }

        // Context flag 2 selects the alternate measure form for every width written below.
        boolean descending = context.getFlags() == 2;

        if (startNested)
        {
            writer.startElement("w:trPr");
        }

        writer.writeValIfNotBlank("w:divId", properties.label);

        // gridBefore is written for any non-zero colSpan, negative included, while gridAfter needs
        // a positive rowSpan.
        if (properties.colSpan != 0)
        {
            writer.writeValIfNotBlank("w:gridBefore", NumberFormatHelper.intToText(properties.colSpan));
        }

        if (properties.rowSpan > 0)
        {
            writer.writeValIfNotBlank("w:gridAfter", NumberFormatHelper.intToText(properties.rowSpan));
        }

        if (properties.columnCount > 0)
        {
            writer.writeMeasureAuto("w:wBefore", properties.columnCount, descending);
        }

        if (properties.rowCount > 0)
        {
            writer.writeMeasureAuto("w:wAfter", properties.rowCount, descending);
        }

        if (properties.hidden)
        {
            writer.writeEmptyElement("w:hidden", null);
        }

        // cantSplit and tblHeader map in opposite ways: true markup writes cantSplit through
        // writeIntOrEmpty with 0, while true enabled writes an empty tblHeader, and the reverse
        // holds for false.
        if (properties.markup != null)
        {
            if ((Boolean)properties.markup)
                writer.writeIntOrEmpty("w:cantSplit", 0);
            else
                writer.writeEmptyElement("w:cantSplit", null);
        }

        // The height-rule attribute name depends on the wide flag.
        writer.writeElement("w:trHeight", properties.wide ? "w:hRule" : "w:h-rule",
            properties.objectParam, "w:val", properties.objectName);

        if (properties.enabled != null)
        {
            if ((Boolean)properties.enabled)
                writer.writeEmptyElement("w:tblHeader", null);
            else
                writer.writeIntOrEmpty("w:tblHeader", 0);
        }

        writer.writeWidthIfSet("w:tblCellSpacing", properties.backgroundStyle, descending);
        writer.writeValIfNotBlank("w:jc", properties.rawText);

        writeTrackedChange("w:trPrChange", shapeInfo, writer, justDeleted, context, context.isChangeTracked());

        // Inserted and deleted content each get a fresh id from the context.
        if (shapeInfo != null)
        {
            if (shapeInfo.hasInsertion())
            {
                writer.writeTableContent(shapeInfo.getInsertedContent(), context.allocateId());
                writer.writeChildren();
            }

            if (shapeInfo.hasDeletion())
            {
                writer.writeTableContent(shapeInfo.getDeletedContent(), context.allocateId());
                writer.writeChildren();
            }
        }

        if (startNested)
        {
            writer.endElement();
        }
    }

    private static void writeTableLook(PictureProperties properties, PropertyWriter writer, boolean markerFlag)
    {
        boolean wide = properties.wide;
        int codePage = properties.codePage;
        String textFace = properties.textFace;

        // When neither wide nor marker is set, a missing textFace writes the default from
        // mapValue(672), and one equal to the mapValue(1536) form writes nothing.
        if (!wide && !markerFlag)
        {
            if (textFace == null)
            {
                writer.writeValIfNotBlank("w:tblLook", NumberFormatHelper.formatIntPad4(ParseContext.mapValue(672)));
                return;
            }

            if (StringUtils2.equalsNullSafe(
                textFace, NumberFormatHelper.formatIntPad4(ParseContext.mapValue(1536))))
            {
                return;
            }
        }
        else if (textFace == null)
        {
            return;
        }
        else if (wide && codePage == 2)
        {
            // With wide and code page 2, the hex textFace is parsed, mapped and written as
            // separate on/off attributes.
            int flags = ParseContext.mapValue(NameBuilder.hexToInt(textFace));
            writeTableLookFlags(flags, writer);
            return;
        }

        // Every other case writes textFace unchanged.
        writer.writeValIfNotBlank("w:tblLook", properties.textFace);
    }

    private static void writeTableLookFlags(int flags, PropertyWriter writer)
    {
        if (flags == 0)
            return;

        // Each bit switches one attribute on, but the band attributes are inverted, so a clear 512
        // or 1024 bit turns noHBand or noVBand on. For flags 160 (128 plus 32), firstColumn and
        // firstRow are on, the last ones off, and both no-band attributes on.
        writer.startElement("w:tblLook");
        writer.writeOnOffAttribute("w:firstColumn", (flags & 128) != 0);
        writer.writeOnOffAttribute("w:firstRow", (flags & 32) != 0);
        writer.writeOnOffAttribute("w:lastColumn", (flags & 256) != 0);
        writer.writeOnOffAttribute("w:lastRow", (flags & 64) != 0);
        writer.writeOnOffAttribute("w:noHBand", (flags & 512) == 0);
        writer.writeOnOffAttribute("w:noVBand", (flags & 1024) == 0);
        writer.endElement();
    }

    static void writeTable(ParseContext shapeInfo, boolean markerFlag, boolean justDeleted, WriteContext context)
    {
        if (shapeInfo == null)
            return;

        PropertyWriter writer = context.getWriter();
        // Properties come from a revision-free copy, while shapeInfo2 keeps the change
        // information.
        PictureProperties properties = new PictureProperties(copyProperties(shapeInfo), justDeleted, context);
        ParseContext shapeInfo2 = filterChangedProperties(shapeInfo);
        Object nestedTag = properties.textBoxValue;

        // textBoxValue may be null here, and only a true value marks the change properties as a
        // heading.
        if (shapeInfo2 != null
            && (nestedTag != null) && ((Boolean)nestedTag))
        {
            shapeInfo2.markAsHeading();
        }

        if (markerFlag)
        {
            // In marker mode only the table-level w:tblPr is written, with justDeleted passed on
            // as its flag.
            writeTableProperties(properties, shapeInfo2, writer, justDeleted, context, true);
            return;
        }
        else if (properties.wide)
        {
            // The rsid strings are written before the row elements are started.
            writer.writeStringIfNotBlank("w:rsidR", properties.reservedText);
            writer.writeStringIfNotBlank("w:rsidTr", properties.direction);
        }

        writeTableRowExProperties(properties, shapeInfo2, writer, justDeleted, context, true);
        writeTableRowProperties(properties, shapeInfo2, writer, justDeleted, context, true);
    }

    private static void writeTableProperties(PictureProperties properties, ParseContext shapeInfo,
        PropertyWriter writer, boolean markerFlag, WriteContext context, boolean startTag)
    {
        if (startTag)
        {
            writer.startElement("w:tblPr");
        }

        writeTableStyleInfo(properties, writer, context);
        // Layout values are written only when there is at least one record.
        Boolean descending = properties.recordCount > 0;

        if (descending)
        {
            writeTableLayout(properties, writer, markerFlag);
        }

        writeTrackedChange("w:tblPrChange", shapeInfo, writer, markerFlag, context, context.isChangeTracked());

        if (startTag)
        {
            writer.endElement();
        }
    }

    private static void writeTableStyleInfo(PictureProperties properties, PropertyWriter writer, WriteContext context)
    {
        writer.writeValIfNotBlank("w:tblStyle", properties.resolvedName);
        writer.writeValIfNotBlank("w:tblStyleRowBandSize", properties.summary);
        writer.writeValIfNotBlank("w:tblStyleColBandSize", properties.notes);

        // Caption and description need both the wide flag and non-zero context flags; the caption
        // also depends on the main document's compatibility mode.
        if (properties.wide && context.getFlags() != 0)
        {
            int altTextSource = context.getDocument().requireMainDocument().getViewSettings().getCompatMode();
            boolean altTextInSources = altTextSource != 0 && altTextSource <= 11;

            // The caption is written only when the source value is 0 or above 11
            if (!altTextInSources)
                writer.writeValIfNotBlank("w:tblCaption", properties.author);

            writer.writeValIfNotBlank("w:tblDescription", properties.subject);
        }

        // Table positioning values go as attributes on one w:tblpPr element.
        writer.writeElement(
            "w:tblpPr",
            "w:leftFromText", properties.description,
            "w:rightFromText", properties.header,
            "w:topFromText", properties.keywords,
            "w:bottomFromText", properties.footer,
            "w:vertAnchor", properties.languageCode,
            "w:horzAnchor", properties.justification,
            "w:tblpXSpec", properties.fontScheme,
            "w:tblpX", properties.altFontName,
            "w:tblpYSpec", properties.fontFamily,
            "w:tblpY", properties.fontName);

        if (!properties.visible)
        {
            // Overlap is written only when the table is not visible, with lowercase "never" for
            // wide and "Never" otherwise.
            writer.writeValIfNotBlank("w:tblOverlap", properties.wide ? "never" : "Never");
        }

        if (properties.locked)
            writer.writeEmptyElement("w:bidiVisual", null);
    }

    private static void writeTableLayout(PictureProperties properties, PropertyWriter writer, boolean markerFlag)
    {
        // Wide with code page 2 swaps the left and right border names for start and end, and is
        // passed to each width writer.
        boolean bidi = properties.wide && properties.codePage == 2;

        writer.writeWidthIfSet("w:tblW", properties.frameStyle, bidi);
        writer.writeValIfNotBlank("w:jc", properties.rawText);

        writer.writeWidthIfSet("w:tblCellSpacing", properties.backgroundStyle, bidi);
        writer.writeWidthIfSet("w:tblInd", properties.borderStyle, bidi);

        writer.writeChildProperties(
            "w:tblBorders",
            "w:top", properties.pictureData,
            (bidi ? "w:start" : "w:left"), properties.textPath,
            "w:bottom", properties.shadowPath,
            (bidi ? "w:end" : "w:right"), properties.outlinePath,
            "w:insideH", properties.fillPattern,
            "w:insideV", properties.clipPath);

        // onBeginTable runs after the borders and before the layout type, cell margins and look.
        writer.onBeginTable(properties.borderDescriptor);

        // textBoxValue is unboxed here, so it must be non-null whenever markerFlag is false.
        if (!markerFlag && !(Boolean)properties.textBoxValue)
        {
            writer.writeElement("w:tblLayout", "w:type", properties.wide ? "fixed"
                : "Fixed");
        }

        writer.writeSideWidths(
            "w:tblCellMar",
            properties.lineStyle,
            properties.colorStyle,
            properties.fillStyle,
            properties.shadowStyle,
            bidi);

        writeTableLook(properties, writer, markerFlag);
    }

    private static void writeTrackedChange(String tagName, ParseContext shapeInfo, PropertyWriter writer,
        boolean contentsTag, WriteContext context, boolean onOff)
    {
        // Only a tracked change writes anything; insertion or deletion alone stops here.
        if (shapeInfo == null || !shapeInfo.isTrackedChange())
            return;

        // The properties are re-read from the change values, not the current ones.
        PictureProperties properties = new PictureProperties(shapeInfo, contentsTag, context);

        switch (TRACKED_CHANGE_TAGS.indexOf(tagName))
        {
            case 2:
                // Each case stops when its count is zero; otherwise it opens the change with the
                // revision author and a fresh id, then writes the nested properties with no change
                // info, so no deeper change is written.
                if (properties.flagCount <= 0)
                    return;

                writer.writeParagraphContent(shapeInfo.getRevisionAuthor(), tagName, context.allocateId());
                writeTableRowProperties(properties, null, writer, contentsTag, context, onOff);
                break;

            case 1:
                if (properties.recordCount <= 0)
                    return;

                writer.writeParagraphContent(shapeInfo.getRevisionAuthor(), tagName, context.allocateId());
                writeTableRowExProperties(properties, null, writer, contentsTag, context, onOff);
                break;

            case 0:
                if (properties.recordCount <= 0)
                    return;

                writer.writeParagraphContent(shapeInfo.getRevisionAuthor(), tagName, context.allocateId());
                writeTableProperties(properties, null, writer, contentsTag, context, onOff);
                break;

            default:
                // Only the three tag names in TRACKED_CHANGE_TAGS are accepted.
                throw new IllegalArgumentException("Unexpected tag name.");
        }

        writer.writeChildren();
    }
}
