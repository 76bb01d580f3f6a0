/*
 * Writes one DrawingML color as a single element under the given prefix, choosing srgbClr,
 * schemeClr, sysClr, prstClr, scrgbClr or hslClr from the color's kind. Each writer opens the
 * element, writes its attributes, emits the color's transforms through
 * ListenerNotifier.fireChange, and closes the element. Compatibility mode 2 changes how
 * percentages are formatted and which namespace is declared for the legacy color index.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.StringUtils2;
import app.core.XmlWriter2;

final class ColorWriter {
    /**
     * A null color writes nothing; an unknown kind throws IllegalArgumentException. Each kind must
     * match the subtype it is cast to, for example kind 0 to RecordDecoder.
     */
    static void writeColor(String name, Color3 color, DocxWriter writer) {
        if (color == null) {
            return;
        }
        switch (color.getKind()) {
            case 3: {
                ColorWriter.writePlaceholderColor(name, (ChainedValue) color, writer);
                break;
            }
            case 5: {
                ColorWriter.writeSchemeColor(name, (Log2) color, writer);
                break;
            }
            case 2: {
                ColorWriter.writeScrgbColor(name, (ScRgbColor) color, writer);
                break;
            }
            case 1: {
                ColorWriter.writeHslColor(name, (HueShader) color, writer);
                break;
            }
            case 6: {
                ColorWriter.writeSysColor(name, (NamedTextValue) color, writer);
                break;
            }
            case 0: {
                ColorWriter.writeSrgbColor(name, (RecordDecoder) color, writer);
                break;
            }
            case 4: {
                ColorWriter.writePresetColor(name, (TextNode) color, writer);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unexpected Dml color type.");
            }
        }
    }

    /**
     * Writes nothing without a legacy index. Otherwise it adds the a14 attribute together with an
     * mc:Ignorable entry and the a14 and mc namespace declarations, so Markup Compatibility
     * readers that do not know a14 may skip it.
     */
    private static void writeLegacyIndex(RecordDecoder record, DocxWriter writer) {
        if (record.getLegacyIndex() == null) {
            return;
        }
        PropertyWriter properties = writer.getCurrentPart();
        String attributeName = StringUtils2.format("{0}:legacySpreadsheetColorIndex", "a14");
        String namespace = ChartUtil.namespaceUri(14, writer.getCompatibilityMode() == 2);
        properties.writeStringIfNotBlank(attributeName, record.getLegacyIndex());
        properties.writeStringIfNotBlank("mc:Ignorable", "a14");
        properties.writeStringIfNotBlank("xmlns:a14", "http://schemas.microsoft.com/office/drawing/2010/main");
        properties.writeStringIfNotBlank("xmlns:mc", namespace);
    }

    /**
     * Uses the "a" prefix, so elements come out as a:srgbClr, a:schemeClr and so on.
     */
    static void writeDefaultColor(Color3 color, DocxWriter writer) {
        ColorWriter.writeColor("a", color, writer);
    }

    /**
     * An invalid value (as judged by MathUtil.isInvalid) is written as 0.0; the mode 2 flag
     * decides the percent format.
     */
    private static void writeComponent(DocxWriter writer, String prefix, String name, double value) {
        String text = PercentUtil.formatValue(MathUtil.isInvalid(value) ? 0.0 : value, writer.getCompatibilityMode() == 2);
        writer.getCurrentPart().writeAttribute(DrawingNamespaces.qualifyName(prefix, name), text);
    }

    private static void writeSysColor(String name, NamedTextValue color, DocxWriter writer) {
        String elementName = StringUtils2.format("{0}:sysClr", name);
        AttributeWriter attributes = writer.getCurrentPart();
        attributes.startElement(elementName);
        attributes.writeAttribute(DrawingNamespaces.qualifyName(name, "val"), color.getValue());
        // The empty string is the default passed for lastClr.
        attributes.writeAttributeOrDefault(DrawingNamespaces.qualifyName(name, "lastClr"), color.getName(), "");
        ListenerNotifier.fireChange(name, color.getTransforms(), writer);
        attributes.endElement();
    }

    private static void writeSchemeColor(String name, Log2 color, DocxWriter writer) {
        String elementName = StringUtils2.format("{0}:schemeClr", name);
        AttributeWriter attributes = writer.getCurrentPart();
        attributes.startElement(elementName);
        attributes.writeAttribute(DrawingNamespaces.qualifyName(name, "val"), ThemeColors.themeColorName(color.getThemeColor()));
        ListenerNotifier.fireChange(name, color.getTransforms(), writer);
        attributes.endElement();
    }

    private static void writePresetColor(String name, TextNode color, DocxWriter writer) {
        String elementName = StringUtils2.format("{0}:prstClr", name);
        AttributeWriter attributes = writer.getCurrentPart();
        attributes.startElement(elementName);
        attributes.writeAttribute(DrawingNamespaces.qualifyName(name, "val"), color.getText());
        ListenerNotifier.fireChange(name, color.getTransforms(), writer);
        attributes.endElement();
    }

    /**
     * A placeholder color has no value of its own, so it is written as a schemeClr with the fixed
     * val "phClr".
     */
    private static void writePlaceholderColor(String name, ChainedValue color, DocxWriter writer) {
        String elementName = StringUtils2.format("{0}:schemeClr", name);
        AttributeWriter attributes = writer.getCurrentPart();
        attributes.startElement(elementName);
        attributes.writeAttribute(DrawingNamespaces.qualifyName(name, "val"), "phClr");
        ListenerNotifier.fireChange(name, color.getTransforms(), writer);
        attributes.endElement();
    }

    /**
     * Opens the element through XmlWriter2.setStyle and closes it with endInlineElement, with r, g
     * and b written as formatted attributes in between.
     */
    private static void writeScrgbColor(String name, ScRgbColor color, DocxWriter writer) {
        String elementName = StringUtils2.format("{0}:scrgbClr", name);
        XmlWriter2 xml = writer.getCurrentPart();
        xml.setStyle(elementName);
        ColorWriter.writeComponent(writer, name, "r", color.getRed());
        ColorWriter.writeComponent(writer, name, "g", color.getGreen());
        ColorWriter.writeComponent(writer, name, "b", color.getBlue());
        ListenerNotifier.fireChange(name, color.getTransforms(), writer);
        xml.endInlineElement();
    }

    private static void writeHslColor(String name, HueShader color, DocxWriter writer) {
        // Percentages are written as fractions only in compatibility mode 2; the hue is written as
        // its angle's millis.
        boolean percentAsFraction = true;
        String elementName = StringUtils2.format("{0}:hslClr", name);
        AttributeWriter attributes = writer.getCurrentPart();
        if (writer.getCompatibilityMode() != 2) {
            percentAsFraction = false;
        }
        attributes.startElement(elementName);
        attributes.writeNumber(DrawingNamespaces.qualifyName(name, "hue"), color.getHueAngle().getMillis());
        attributes.writeAttribute(DrawingNamespaces.qualifyName(name, "sat"), PercentUtil.formatValue(color.getSaturation(), percentAsFraction));
        attributes.writeAttribute(DrawingNamespaces.qualifyName(name, "lum"), PercentUtil.formatValue(color.getLightness(), percentAsFraction));
        ListenerNotifier.fireChange(name, color.getTransforms(), writer);
        attributes.endElement();
    }

    private static void writeSrgbColor(String name, RecordDecoder color, DocxWriter writer) {
        String elementName = StringUtils2.format("{0}:srgbClr", name);
        AttributeWriter attributes = writer.getCurrentPart();
        attributes.startElement(elementName);
        attributes.writeAttribute(DrawingNamespaces.qualifyName(name, "val"), color.getRgb());
        // The legacy index attributes follow val and come before the transforms are emitted.
        ColorWriter.writeLegacyIndex(color, writer);
        ListenerNotifier.fireChange(name, color.getTransforms(), writer);
        attributes.endElement();
    }
}
