/*
 * Writes the workbook's application-properties XML part: a Properties root in the part's namespace
 * with a vt prefix for variant types, then application name, version, security level, optional
 * sheet heading pairs and titles, and document statistics taken from the workbook's
 * BookProperties. The constructor caches the workbook from the PartContext, and write reads its
 * save options and properties in one pass. Boolean and optional values are written only when
 * BookProperties.contains reports their key, and counts only when they are positive. write closes
 * the writer at the end, so each writer serves one call.
 */
package app.layout;

import java.util.Iterator;

class AppPropertiesWriter extends Operator
{
    private Context2 workbook;
    private PartContext document;

    /**
     * Keeps both the part context, which supplies the namespace URIs, and its workbook, which
     * supplies save options, properties and sheets.
     */
    AppPropertiesWriter(final PartContext document) {
        this.document = document;
        this.workbook = document.workbook;
    }

    @Override
    void write(final XmlWriter2 writer) {
        // When saving is suppressed the method returns before any output, so no document is
        // started and the writer is not closed.
        if (this.workbook.saveOptions.isSuppressed()) {
            return;
        }
        writer.setIndent(true);
        writer.startDocument(true);
        writer.startElement("Properties");
        writer.writeNamespacedAttribute("xmlns", (String)null, this.document.namespaces.getPropertiesNamespace());
        writer.attribute("xmlns", "vt", (String)null, this.document.namespaces.getVariantTypesNamespace());
        final BookProperties properties = this.workbook.getDocumentProperties();
        String application = properties.getApplication();
        // A name that StringUtil.isEmpty reports as empty falls back to a fixed default
        // application name.
        if (StringUtil.isEmpty(application)) {
            application = "Microsoft Excel";
        }
        writer.writeElementString("Application", application);
        String appVersion = "14.0300";
        // The stored Version needs a dot with a whole number before it: "12.0000" gives 12 and is
        // kept, while "11.5" gives 11 and "14" has no dot, so both become the default string.
        if (properties.contains("Version")) {
            appVersion = BuilderResults.asString(properties.getValue("Version"));
            final int index = appVersion.indexOf(".");
            // versions older than 12 are replaced by the default
            if (index == -1 || IntParser.parse(appVersion.substring(0, 0 + index)) < 12) {
                appVersion = "14.0300";
            }
        }
        if (StringUtil.isEmpty(appVersion)) {
            appVersion = "14.0300";
        }
        writer.writeElementString("AppVersion", appVersion);
        writer.writeElementString("DocSecurity", IntParser.format(properties.getDocSecurity()));
        if (properties.contains("ScaleCrop")) {
            writer.writeElementString("ScaleCrop", (properties.isScaleCrop() ? "true" : "false"));
        }
        // Both blocks use the same sheet count: with three sheets, HeadingPairs holds the label
        // and the number 3, and TitlesOfParts declares size 3 and lists the three names in
        // iterator order, so the vector size matches its entries.
        if (properties.hasHeadingPairs) {
            writer.startElement("HeadingPairs");
            writer.startElement("vt:vector");
            writer.writeAttribute("size", "2");
            writer.writeAttribute("baseType", "variant");
            writer.startElement("vt:variant");
            writer.writeElementString("vt:lpstr", "Worksheets");
            writer.endElement();
            writer.startElement("vt:variant");
            writer.writeElementString("vt:i4", IntParser.format(this.workbook.getSheets().getCount()));
            // Closes the second variant, the two-entry vector and HeadingPairs, matching the three
            // open start calls.
            writer.endElement();
            writer.endElement();
            writer.endElement();
            writer.startElement("TitlesOfParts");
            writer.startElement("vt:vector");
            writer.writeAttribute("size", IntParser.format(this.workbook.getSheets().getCount()));
            writer.writeAttribute("baseType", "lpstr");
            final Iterator iterator = this.workbook.getSheets().iterator();
            while (iterator.hasNext()) {
                writer.writeElementString("vt:lpstr", ((Sheet)iterator.next()).getName());
            }
            writer.endElement();
            writer.endElement();
        }
        // These three elements are written on every call, whatever their values.
        writer.writeElementString("Template", properties.getTemplate());
        writer.writeElementString("Manager", properties.getManager());
        writer.writeElementString("Company", properties.getCompany());
        if (properties.getPages() > 0) {
            writer.writeElementString("Pages", IntParser.format(properties.getPages()));
        }
        if (properties.getWords() > 0) {
            writer.writeElementString("Words", IntParser.format(properties.getWords()));
        }
        if (properties.getCharacters() > 0) {
            writer.writeElementString("Characters", IntParser.format(properties.getCharacters()));
        }
        if (properties.getLines() > 0) {
            writer.writeElementString("Lines", IntParser.format(properties.getLines()));
        }
        if (properties.getParagraphs() > 0) {
            writer.writeElementString("Paragraphs", IntParser.format(properties.getParagraphs()));
        }
        // The editing time is multiplied by 60 and truncated: 1.5 becomes 90, while 0.01 passes
        // the guard and is written as 0.
        if (properties.getTotalEditingTime() > 0.0) {
            writer.writeElementString("TotalTime", IntParser.format((int)(properties.getTotalEditingTime() * 60.0)));
        }
        if (properties.getCharactersWithSpaces() > 0) {
            writer.writeElementString("CharactersWithSpaces", IntParser.format(properties.getCharactersWithSpaces()));
        }
        // A base that is stored but empty is left out, just like a missing one.
        if (properties.contains("HyperlinkBase") && !"".equals(properties.getHyperlinkBase())) {
            writer.writeElementString("HyperlinkBase", properties.getHyperlinkBase());
        }
        if (properties.contains("LinksUpToDate")) {
            writer.writeElementString("LinksUpToDate", (properties.isLinksUpToDate() ? "true" : "false"));
        }
        if (properties.contains("SharedDoc")) {
            writer.writeElementString("SharedDoc", (properties.isSharedDoc() ? "true" : "false"));
        }
        if (properties.contains("HyperlinksChanged")) {
            writer.writeElementString("HyperlinksChanged", (properties.isHyperlinksChanged() ? "true" : "false"));
        }
        // Ends Properties, then the document, then closes the writer.
        writer.endElement();
        writer.endDocument();
        writer.close();
    }
}
