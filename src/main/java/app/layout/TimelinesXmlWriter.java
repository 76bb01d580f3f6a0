/*
 * Writes a timelines XML document: a root element with namespace declarations, then one timeline
 * element for each cached period column whose uniqueId equals the target id, then closes the
 * writer. Attribute values come from the column's fields. Each display option is written as "0"
 * only when it is off. Levels and the scroll position are converted through TimelineStyles.
 */
package app.layout;


class TimelinesXmlWriter extends Operator
{
    private PeriodColumnCollection cache;
    private String targetId;
    
    private boolean isBlank(final String s) {
        return StringUtil.isEmpty(s);
    }
    
    /**
     * Text that StringUtil.isEmpty reports as blank becomes "". As a result, the name, cache and
     * caption attributes are written for every timeline.
     */
    private String emptyIfBlank(final String s) {
        return this.isBlank(s) ? "" : s;
    }
    
    private void writeTimelineElements(final XmlWriter2 xmlWriter2) {
        for (int count = this.cache.getCount(), i = 0; i < count; ++i) {
            final PeriodColumn periodColumn = this.cache.get(i);
            // Several matching columns each get their own element. With no match, the root element
            // is left empty.
            if (StringUtil.areEqual(periodColumn.uniqueId, this.targetId)) {
                xmlWriter2.startElement("timeline");
                // name comes from the caption field, while the cache and caption attributes come
                // from getCaption and getComment.
                xmlWriter2.writeAttribute("name", this.emptyIfBlank(periodColumn.caption));
                xmlWriter2.writeAttribute("cache", this.emptyIfBlank(periodColumn.getCaption()));
                xmlWriter2.writeAttribute("caption", this.emptyIfBlank(periodColumn.getComment()));
                // An off flag is written as "0" and an on flag is omitted: enabled maps to
                // showHeader, visible to showSelectionLabel, bordered to showTimeLevel, and
                // highlightCurrent to showHorizontalScrollbar.
                if (!periodColumn.enabled) {
                    xmlWriter2.writeAttribute("showHeader", "0");
                }
                if (!periodColumn.visible) {
                    xmlWriter2.writeAttribute("showSelectionLabel", "0");
                }
                if (!periodColumn.bordered) {
                    xmlWriter2.writeAttribute("showTimeLevel", "0");
                }
                if (!periodColumn.highlightCurrent) {
                    xmlWriter2.writeAttribute("showHorizontalScrollbar", "0");
                }
                // level comes from periodType and selectionLevel from labelStyle, both mapped by
                // toPeriodLevel and formatted as integers.
                xmlWriter2.writeAttribute("level", ColorFormat.formatInteger(TimelineStyles.toPeriodLevel(periodColumn.periodType)));
                xmlWriter2.writeAttribute("selectionLevel", ColorFormat.formatInteger(TimelineStyles.toPeriodLevel(periodColumn.labelStyle)));
                final CalendarDate anchorDate = periodColumn.anchorDate;
                if (anchorDate != null) {
                    // scrollPosition is omitted when the column has no anchor date.
                    xmlWriter2.writeAttribute("scrollPosition", TimelineStyles.formatIsoDate(anchorDate));
                }
                if (!this.isBlank(periodColumn.getValueAsString())) {
                    xmlWriter2.writeAttribute("style", periodColumn.getValueAsString());
                }
                if (periodColumn.tag != null) {
                    // The tag is passed to writeRaw as it stands, inside the timeline element.
                    xmlWriter2.writeRaw(periodColumn.tag);
                }
                xmlWriter2.endElement();
            }
        }
    }
    
    private void writeNamespaces(final XmlWriter2 xmlWriter2) {
        xmlWriter2.writeAttribute("xmlns", NamespaceUris.spreadsheet2010Ns);
        xmlWriter2.writeAttribute("xmlns:mc", "http://schemas.openxmlformats.org/markup-compatibility/2006");
        // The x prefix is declared ignorable under markup compatibility.
        xmlWriter2.writeAttribute("mc:Ignorable", "x");
        xmlWriter2.writeAttribute("xmlns:x", NamespaceUris.spreadsheetMainNs);
    }
    
    @Override
    void write(final XmlWriter2 xmlWriter2) {
        xmlWriter2.startDocument(true);
        xmlWriter2.startElement("timelines");
        this.writeNamespaces(xmlWriter2);
        this.writeTimelineElements(xmlWriter2);
        xmlWriter2.endElement();
        xmlWriter2.endDocument();
        // Closing here means the XmlWriter2 cannot be used after write returns.
        xmlWriter2.close();
    }
    
    TimelinesXmlWriter(final PeriodColumnCollection cache, final String targetId) {
        this.cache = cache;
        this.targetId = targetId;
    }
}
