/*
 * Writes revision records as aml:annotation elements, each opened by a shared header with an id,
 * author, optional creation date and w:type. The setting, run and row overrides close the
 * annotation at once. The paragraph, table and run-revision writers also open aml:content and
 * leave both elements open for writeChildren to close later. Borders and shading are written as
 * single elements with attributes, and section edits are only logged to the parent table handler.
 */
package app.layout2;

import app.core.IntFormat;
import app.core.ByteSink2;
import app.core.CalendarDate;
import app.core.CoordinateCodec;
import app.layout2.NumberFormatHelper;
import app.core.OdfOptions;

final class RevisionAnnotationWriter extends PropertyWriter {
    private EventHandler parentTable;

    RevisionAnnotationWriter(ByteSink2 inner, boolean writeOnAttribute, EventHandler parentTable) {
        super(inner, new OdfOptions(false), writeOnAttribute, true);
        this.parentTable = parentTable;
    }

    /**
     * Leaves aml:annotation open, so every caller must end it, either directly or through
     * writeChildren. Author and type are skipped when blank, and the date is skipped when it
     * equals CalendarDate.MIN_VALUE.
     */
    private void writeAnnotationHeader(int id, String author, CalendarDate date, String typeName) {
        writeStartElement("aml:annotation");
        writeIntValue("aml:id", id);
        this.writeStringIfNotBlank("aml:author", author);
        if (!CalendarDate.areEqual(date, CalendarDate.MIN_VALUE)) {
            writeStringIfNotBlank("aml:createdate", IntFormat.formatIsoDateZone(date));
        }

        writeStringIfNotBlank("w:type", typeName);
    }

    @Override
    final void writeRunContent(Registry2 attributes, int id) {
        // The bold flag chooses between the insertion and numbering type names.
        String typeString = attributes.isBold() ? "Word.Insertion" : "Word.Numbering";
        writeAnnotationHeader(id, attributes.getAuthor(), attributes.getDateTime(), typeString);
        if (attributes.hasCustomSizes()) {
            // w:original is written only when the attributes report custom sizes.
            this.writeAttribute("w:original", NameBuilder.formatPairs(attributes));
        }

        endElement();
    }

    @Override
    final void writeParagraphContent(RevisionAuthor data, String originalUser, int documentOrderId) {
        String typeString = "Word.Formatting";
        writeAnnotationHeader(documentOrderId, data.getName(), data.getValue(), typeString);
        this.writeStartElement("aml:content");
    }

    @Override
    final void writeTableContent(CloneableNode tableNode, int documentOrderId) {
        // Index 0 is an insertion, and any other index is a deletion.
        String typeString = tableNode.getIndex() == 0 ? "Word.Insertion" : "Word.Deletion";
        writeAnnotationHeader(documentOrderId, tableNode.getName(), tableNode.getValue(), typeString);
        this.writeStartElement("aml:content");
    }

    @Override
    protected final void writeAttributeValue(String name, LineFormat border) {
        // w:shadow is written from isVisible and w:frame from isShadow, each passed through
        // toBooleanOrNull.
        this.writeElement(name, "w:val", FormatCodeTables.getBorderStyleName(border.getStyle()), "w:sz", border.getWeightRaw(), "wx:bdrwidth", CoordinateCodec.pointToTwip(border.getEffectiveWidth()), "w:space", border.getDistanceRaw(), "w:color", border.getTheme(), "w:shadow", toBooleanOrNull(border.isVisible()), "w:frame", toBooleanOrNull(border.isShadow()));
    }

    @Override
    final void writeChildren() {
        // Closes aml:content and then aml:annotation, matching the two elements left open by the
        // paragraph, table and run-revision writers.
        endElement();
        endElement();
    }

    final void writeRunRevision(IndexedStyle style, int documentOrderId) {
        String tagName = style.getStyleIndex() == 1 ? "Word.Insertion" : "Word.Deletion";
        writeAnnotationHeader(documentOrderId, style.getName(), style.getValue(), tagName);
        this.writeStartElement("aml:content");
    }

    @Override
    final void onBeginTable(BorderDescriptor borderDescriptor) {
        // A null or empty descriptor writes no w:shd element.
        if (borderDescriptor != null && !borderDescriptor.isEmpty()) {
            this.writeElement("w:shd", "w:val", JustifyUtil.formatShadingPattern(borderDescriptor.getTexture(), false), "w:color", borderDescriptor.getForegroundColor(), "w:fill", borderDescriptor.getBackgroundColor());
        }

    }

    @Override
    final void writeSectionContent(CloneableNode sectionNode, int documentOrderId) {
        // Nothing is written for a section edit. When a parent table handler exists, the loss is
        // logged to it with codes 65536 and 13.
        if (this.parentTable != null) {
            DiagnosticLog.logMessage(this.parentTable, 65536, 13, "Table cell edit revisions are lost.");
        }

    }

    @Override
    final void writeSettingContent(IndexedStyle style, int documentOrderId) {
        // Style index 2 writes nothing, 1 is an insertion and any other value is a deletion. The
        // annotation closes at once with no content.
        if (style.getStyleIndex() != 2) {
            String typeString = style.getStyleIndex() == 1 ? "Word.Insertion" : "Word.Deletion";
            writeAnnotationHeader(documentOrderId, style.getName(), style.getValue(), typeString);
            endElement();
        }
    }

    @Override
    final void writeRowContent(CloneableNode rowNode, int documentOrderId) {
        String typeString = rowNode.getIndex() == 0 ? "Word.Insertion" : "Word.Deletion";
        writeAnnotationHeader(documentOrderId, rowNode.getName(), rowNode.getValue(), typeString);
        endElement();
    }
}
