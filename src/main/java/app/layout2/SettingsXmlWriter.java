/*
 * Writes the /settings.xml part opened in the constructor. writeSettings emits the document start
 * and office:settings, then the view settings followed by the compatibility settings, and finishes
 * the document. Every item goes through writeConfigItem as a config:config-item with name and type
 * attributes and the value as text.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;

final class SettingsXmlWriter
{
    private DocumentContext5 context;
    private OdfXmlWriter writer;

    SettingsXmlWriter(DocumentContext5 model)
    {
        context = model;
        writer = model.openPart("/settings.xml");
    }

    private void writeCompatSettings()
    {
        Document ms = context.getDocument();
        CompatSettings cs = context.getDocument().getRangeSet().compatibility;

        writer.startElement("config:config-item-set");
        writer.writeAttribute("config:name", "ooo:configuration-settings");

        writeConfigItem("UseFormerObjectPositioning", "boolean", "false");

        CompatSettings docSettings = cs;
        // w15 is true only when compatibility settings exist and both the mode check and the level
        // check pass; only then is UseFormerTextWrapping omitted.
        boolean w15 = docSettings != null && docSettings.isModeSetAtLeast12() && 
            docSettings.isCompatAtLeast15();

        if (w15 == false)
        {
            writeConfigItem("UseFormerTextWrapping", "boolean", "false");
        }

        writeConfigItem("PrinterIndependentLayout", "string", "high-resolution");

        writeConfigItem("DoNotJustifyLinesWithManualBreak", "boolean", "false");

        writeConfigItem("IgnoreTabsAndBlanksForLineCalculation", "boolean", "true");

        // The value is the inverse of option 19: option 19 true writes "false".
        writeConfigItem("AddExternalLeading", "boolean", NumberFormatHelper.booleanToString(!cs.getOption19()));

        writeConfigItem("IgnoreFirstLineIndentInNumbering", "boolean", "false");

        // Omitted when compatibility is at level 15 or above.
        if (!cs.isCompatAtLeast15())
        {
            writeConfigItem("AddParaSpacingToTableCells", "boolean", "true");
        }

        writeConfigItem("UseFormerLineSpacing", "boolean", cs.getOption45() ? "true" : "false");

        // Written, always as "false", only when option 3 is off; otherwise the item is omitted.
        if (cs.getOption3() == false)
        {
            writeConfigItem("AddParaTableSpacing", "boolean", "false");
        }

        writer.endElement();
    }

    private void writeViewSettings()
    {
        Document ms = context.getDocument();

        writer.startElement("config:config-item-set");
        writer.writeAttribute("config:name", "ooo:view-settings");
        writeConfigItem("ShowRedlineChanges", "boolean", NumberFormatHelper.booleanToString(ms.getRangeSet().showInsertions));
        // Opened elements nest as set, then indexed map, then map entry. The three endElement
        // calls below close them innermost first.
        writer.startElement("config:config-item-map-indexed");
        writer.writeAttribute("config:name", "Views");
        writer.startElement("config:config-item-map-entry");
        writeConfigItem("VisibleLeft", "int", "0");
        writeConfigItem("VisibleRight", "int", "0");
        writeConfigItem("VisibleTop", "int", "0");
        writeConfigItem("VisibleBottom", "int", "0");
        writeConfigItem("ZoomType", "short", NumberFormatHelper.intToString(ms.getNotesSettings().getZoomType()));
        writeConfigItem("ZoomFactor", "short", Integer.toString(ms.getNotesSettings().getZoomPercent()));
        writer.endElement();
        writer.endElement();
        writer.endElement();
    }

    private void writeConfigItem(String name, String type, String value)
    {
        writer.startElement("config:config-item");
        writer.writeAttribute("config:name", name);
        writer.writeAttribute("config:type", type);
        writer.writeText(value);
        writer.endElement();
    }

    final void writeSettings()
    {
        writer.writeSettingsStart(context);
        writer.startElement("office:settings");

        // View settings are written before compatibility settings.
        writeViewSettings();
        writeCompatSettings();

        writer.endElement();
        writer.finishDocument();
    }
}
