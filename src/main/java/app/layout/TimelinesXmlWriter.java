package app.layout;


class TimelinesXmlWriter extends Operator
{
    private PeriodColumnCollection cache;
    private String targetId;
    
    private boolean isBlank(final String s) {
        return StringUtil.isEmpty(s);
    }
    
    private String emptyIfBlank(final String s) {
        return this.isBlank(s) ? "" : s;
    }
    
    /**
     * Writes one timeline element for each column whose unique id equals targetId, so the result
     * can hold zero, one or several elements.
     */
    private void writeTimelineElements(final XmlWriter2 xmlWriter2) {
        for (int count = this.cache.getCount(), i = 0; i < count; ++i) {
            final PeriodColumn periodColumn = this.cache.get(i);
            if (StringUtil.areEqual(periodColumn.uniqueId, this.targetId)) {
                xmlWriter2.writeStartElement("timeline");
                // Attribute names differ from the getters: caption feeds name, getCaption feeds
                // cache, getComment feeds caption. Blank values are written as empty strings, not
                // omitted.
                xmlWriter2.writeAttributeString("name", this.emptyIfBlank(periodColumn.caption));
                xmlWriter2.writeAttributeString("cache", this.emptyIfBlank(periodColumn.getCaption()));
                xmlWriter2.writeAttributeString("caption", this.emptyIfBlank(periodColumn.getComment()));
                // These flags are written only when false, as 0, and are omitted when true.
                if (!periodColumn.enabled) {
                    xmlWriter2.writeAttributeString("showHeader", "0");
                }
                if (!periodColumn.visible) {
                    xmlWriter2.writeAttributeString("showSelectionLabel", "0");
                }
                if (!periodColumn.bordered) {
                    xmlWriter2.writeAttributeString("showTimeLevel", "0");
                }
                if (!periodColumn.highlightCurrent) {
                    xmlWriter2.writeAttributeString("showHorizontalScrollbar", "0");
                }
                xmlWriter2.writeAttributeString("level", ColorFormat.toXmlValue(TimelineStyles.toPeriodLevel(periodColumn.periodType)));
                xmlWriter2.writeAttributeString("selectionLevel", ColorFormat.toXmlValue(TimelineStyles.toPeriodLevel(periodColumn.labelStyle)));
                final CalendarDate anchorDate = periodColumn.anchorDate;
                if (anchorDate != null) {
                    xmlWriter2.writeAttributeString("scrollPosition", TimelineStyles.formatIsoDate(anchorDate));
                }
                // Unlike name, cache and caption, style is left out entirely when blank.
                if (!this.isBlank(periodColumn.getValueAsString())) {
                    xmlWriter2.writeAttributeString("style", periodColumn.getValueAsString());
                }
                // The tag goes in verbatim as raw markup after every attribute, because attributes
                // cannot follow content; it has to be well-formed XML itself.
                if (periodColumn.tag != null) {
                    xmlWriter2.writeRaw(periodColumn.tag);
                }
                xmlWriter2.writeEndElement();
            }
        }
    }
    
    private void writeNamespaces(final XmlWriter2 xmlWriter2) {
        // The main namespace is bound to prefix x and marked ignorable through markup
        // compatibility, so readers that do not know it can skip x-prefixed content.
        xmlWriter2.writeAttributeString("xmlns", NamespaceUris.spreadsheet2010Ns);
        xmlWriter2.writeAttributeString("xmlns:mc", "http://schemas.openxmlformats.org/markup-compatibility/2006");
        xmlWriter2.writeAttributeString("mc:Ignorable", "x");
        xmlWriter2.writeAttributeString("xmlns:x", NamespaceUris.spreadsheetMainNs);
    }
    
    @Override
    void write(final XmlWriter2 xmlWriter2) {
        xmlWriter2.writeStartDocument(true);
        xmlWriter2.writeStartElement("timelines");
        this.writeNamespaces(xmlWriter2);
        this.writeTimelineElements(xmlWriter2);
        xmlWriter2.writeEndElement();
        xmlWriter2.writeEndDocument();
        // The writer is closed here, so it cannot be used for anything after this document.
        xmlWriter2.close();
    }
    
    TimelinesXmlWriter(final PeriodColumnCollection cache, final String targetId) {
        this.cache = cache;
        this.targetId = targetId;
    }
}
