/*
 * Writes diagram layout settings and lists into the current part of a DocxWriter. writeChartSpec
 * opens an element named by its caller and passes slots 0 to 8 of a ChartSettings to
 * writeChartProp in a fixed order, which fixes the order of the child elements. writeLangVals and
 * writeCategories write repeated elements from arrays and do nothing when given null or an empty
 * array.
 */
package app.layout2;

import app.core.StringUtils2;

final class LayoutVarsWriter {
    /**
     * Each slot becomes one element with a single val attribute, named by the prefix plus a fixed
     * local name, and a null slot writes nothing. Slots 0 and 3 are written as stored, slots 1 and
     * 2 are unwrapped from IndexValue, and slots 4 to 8 are Integer ids turned into tokens by
     * FormatUtil; for example, slot 5 holding 3 gives hierBranch val std.
     */
    private static void writeChartProp(final int propType, final ChartSettings settings, final AttributeWriter writer, final String prefix) {
        final Object value = settings.getRawSlot(propType);
        if (value == null) {
            return;
        }
        switch (propType) {
        case 0: {
            writer.writeElement(StringUtils2.format("{0}:orgChart", prefix), "val", value);
            break;
        }
        case 1: {
            writer.writeElement(StringUtils2.format("{0}:chMax", prefix), "val", ((IndexValue)value).getValue());
            break;
        }
        case 2: {
            writer.writeElement(StringUtils2.format("{0}:chPref", prefix), "val", ((IndexValue)value).getValue());
            break;
        }
        case 3: {
            writer.writeElement(StringUtils2.format("{0}:bulletEnabled", prefix), "val", value);
            break;
        }
        case 4: {
            writer.writeElement(StringUtils2.format("{0}:dir", prefix), "val", FormatUtil.formatFlowDir((Integer)value));
            break;
        }
        case 5: {
            writer.writeElement(StringUtils2.format("{0}:hierBranch", prefix), "val", FormatUtil.formatTreeAlign((Integer)value));
            break;
        }
        case 6: {
            writer.writeElement(StringUtils2.format("{0}:animOne", prefix), "val", FormatUtil.formatBranchMode((Integer)value));
            break;
        }
        case 7: {
            writer.writeElement(StringUtils2.format("{0}:animLvl", prefix), "val", FormatUtil.formatAlignBase((Integer)value));
            break;
        }
        case 8: {
            writer.writeElement(StringUtils2.format("{0}:resizeHandles", prefix), "val", FormatUtil.formatRelMode((Integer)value));
            break;
        }
        }
    }

    static void writeChartSpec(final String specName, final ChartSettings settings, final DocxWriter docWriter) {
        if (settings == null) {
            return;
        }
        final AttributeWriter writer = docWriter.getCurrentPart();
        // The prefix is the piece before the first colon, so a spec name 'dgm:x' gives prefix
        // 'dgm' and children such as dgm:orgChart and dgm:chMax.
        final String[] chartNameParts = StringUtils2.splitChar(specName, ':');
        final String prefix = chartNameParts[0];
        writer.startElement(specName);
        writeChartProp(0, settings, writer, prefix);
        writeChartProp(1, settings, writer, prefix);
        writeChartProp(2, settings, writer, prefix);
        writeChartProp(3, settings, writer, prefix);
        writeChartProp(4, settings, writer, prefix);
        writeChartProp(5, settings, writer, prefix);
        writeChartProp(6, settings, writer, prefix);
        writeChartProp(7, settings, writer, prefix);
        writeChartProp(8, settings, writer, prefix);
        writer.endElement();
    }

    static void writeLangVals(final String tag, final KeyValuePair[] pairs, final DocxWriter docWriter) {
        if (pairs == null || pairs.length == 0) {
            return;
        }
        final AttributeWriter writer = docWriter.getCurrentPart();
        for (final KeyValuePair pair : pairs) {
            writer.startElement(tag);
            writer.setAttribute("lang", pair.getKey());
            writer.writeAttribute("val", pair.getValue());
            writer.endElement();
        }
    }

    /**
     * The dgm:catLst wrapper is written only when at least one category exists. Each entry becomes
     * a dgm:cat, with type taken from its text and pri from its number.
     */
    static void writeCategories(final NamedValue3[] categories, final DocxWriter docWriter) {
        if (categories == null || categories.length == 0) {
            return;
        }
        final AttributeWriter writer = docWriter.getCurrentPart();
        writer.startElement("dgm:catLst");
        for (final NamedValue3 category : categories) {
            writer.writeElement("dgm:cat", "type", category.getText(), "pri", category.getNumber());
        }
        writer.endElement();
    }

}
