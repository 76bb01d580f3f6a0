package app.layout2;

import app.core.StringUtils3;

/**
 * The w:mailMerge settings of a DOCX package (SettingsXmlWriter2): the paths of the data source,
 * the header source and the ODSO source are external relationships of the settings part, and the
 * ODSO recipient entries go into a recipientData part of their own. The reader (TimerService)
 * skips the relationship-based children, so only what the settings hold is written.
 */
final class DocxMailMergeWriter extends MailMergeWriter {
   private static final String SOURCE_RELATIONSHIP =
      "http://schemas.openxmlformats.org/officeDocument/2006/relationships/mailMergeSource";
   private static final String HEADER_SOURCE_RELATIONSHIP =
      "http://schemas.openxmlformats.org/officeDocument/2006/relationships/mailMergeHeaderSource";
   private static final String RECIPIENT_DATA_RELATIONSHIP =
      "http://schemas.openxmlformats.org/officeDocument/2006/relationships/recipientData";
   private static final String RECIPIENT_DATA_CONTENT_TYPE =
      "application/vnd.openxmlformats-officedocument.wordprocessingml.mailMergeRecipientData+xml";

   private final DocxWriter writer;

   DocxMailMergeWriter(DocxWriter writer) {
      this.writer = writer;
   }

   /** An element whose r:id relates the settings part to an external file; nothing for an empty path. */
   private void writeExternalReference(String element, String relationshipType, String path) {
      if (!StringUtils3.isNotEmpty(path)) {
         return;
      }
      AttributeWriter part = this.writer.getCurrentPart();
      String id = part.getPart().getLinks().createRelationship(relationshipType, path, true);
      part.startElement(element);
      part.setAttribute("r:id", id);
      part.endElement();
   }

   /** w:odso/w:src: the ODSO data source file. */
   @Override
   protected void writeSourcePath(String path) {
      writeExternalReference("w:src", SOURCE_RELATIONSHIP, path);
   }

   /** w:headerSource: the file with the header record of the data source. */
   @Override
   protected void writeHeaderSource(String path) {
      writeExternalReference("w:headerSource", HEADER_SOURCE_RELATIONSHIP, path);
   }

   /** w:dataSource: the data source file of the merge. */
   @Override
   protected void writeRecipientList(String path) {
      writeExternalReference("w:dataSource", SOURCE_RELATIONSHIP, path);
   }

   /**
    * Whether the first row of the ODSO source holds the column names (w:fHdr). The ODSO source
    * type (w:type) is not written: the number the source keeps for it has no settled mapping to
    * the DOCX names here.
    */
   @Override
   protected void writeColumns(TextFormat source) {
      this.writer.getCurrentPart().writeFlagIfTrue("w:fHdr", source.isBold());
   }

   /**
    * w:recipientData: the recipient entries (active, column, unique tag) in a recipientData part
    * related to the settings part; nothing when there are none.
    */
   @Override
   protected void writeFooter(TextFormat source) {
      if (source.getChildren().getCount() == 0) {
         return;
      }
      app.core.ArrayAccessor<String> id = new app.core.ArrayAccessor<String>(null);
      AttributeWriter data = this.writer.createPartWithContext(this.writer.getCurrentPart().getPart(),
         "recipientData.xml", RECIPIENT_DATA_CONTENT_TYPE, RECIPIENT_DATA_RELATIONSHIP, id);
      data.startDocument();
      data.startElement("w:recipients");
      data.setAttribute("xmlns:w", "http://schemas.openxmlformats.org/wordprocessingml/2006/main");
      for (CloneableOptions entry : source.getChildren()) {
         data.startElement("w:recipientData");
         data.writeFlagIfTrue("w:active", entry.isEnabled());
         data.writeIntOrEmpty("w:column", entry.getIndex());
         if (entry.getData() != null) {
            data.startElement("w:uniqueTag");
            data.writeText(app.core.Base64Codec3.encode(entry.getData()));
            data.endElement();
         }
         data.endElement();
      }
      data.endElement();
      data.finishDocument();

      AttributeWriter part = this.writer.getCurrentPart();
      part.startElement("w:recipientData");
      part.setAttribute("r:id", id.get());
      part.endElement();
   }
}
