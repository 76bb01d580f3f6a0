/*
 * Writes a document's mail-merge settings as a w:mailMerge element with its w:odso recipient data,
 * leaving path, column and footer output to subclasses. writeMailMerge stores settings and context
 * in fields before writeRecipients and writeField read them, so those helpers depend on it running
 * first. Most values are written only when non-blank, true or different from a default, and
 * isPackageFormat picks the name tables and the language-id form.
 */
package app.layout2;

import app.layout2.LanguageIds;
import app.core.StringUtils3;
import java.util.Iterator;

abstract class MailMergeWriter {
   private WriteContext context;
   private DocumentSettings3 settings;

   private void writeRecipients() {
      PropertyWriter writer = this.context.getWriter();
      writer.startElement("w:odso");
      TextFormat source = this.settings.getSettings();
      writer.writeValIfNotBlank("w:udl", source.getDescription());
      writer.writeValIfNotBlank("w:table", source.getTitle());
      this.writeSourcePath(source.getFontFamily());
      // A zero column delimiter is left out.
      writer.writeIntIfChanged("w:colDelim", source.getSymbol(), 0);
      this.writeColumns(source);
      Iterator fields = source.getItems().iterator();

      while(fields.hasNext()) {
         LocaleSettings field = (LocaleSettings)fields.next();
         this.writeField(field, writer);
      }

      this.writeFooter(source);
      writer.endElement();
   }

   private void writeField(LocaleSettings field, PropertyWriter writer) {
      writer.startElement("w:fieldMapData");
      writer.writeValIfNotBlank("w:type", MailMergeFieldTables.toColumnToken(field.getVersion(), (!this.context.isPackageFormat())));
      writer.writeValIfNotBlank("w:name", field.getRegion());
      writer.writeValIfNotBlank("w:mappedName", field.getLanguage());
      // Reduces to package format or a non-empty region, so outside package format a field with an
      // empty region gets no w:column.
      if (!(!this.context.isPackageFormat()) || StringUtils3.isNotEmpty(field.getRegion())) {
         writer.writeIntOrEmpty("w:column", field.getCount());
      }

      // Outside package format the bidi form of the language id is written.
      writer.writeValIfNotBlank("w:lid", (!this.context.isPackageFormat()) ? LanguageIds.toLidBidi(field.getLocaleId()) : LanguageIds.toLid(field.getLocaleId()));
      writer.writeFlagIfTrue("w:dynamicAddress", field.isFlag());
      writer.endElement();
   }

   protected abstract void writeSourcePath(String path);

   protected abstract void writeHeaderSource(String path);

   protected abstract void writeRecipientList(String path);

   protected abstract void writeColumns(TextFormat source);

   protected final void writeMailMerge(DocumentSettings3 settings, WriteContext context) {
      // With unset settings nothing is written and the stored fields keep their earlier values.
      if (settings.isUnset()) {
         return;
      }

      this.settings = settings;
      this.context = context;
      PropertyWriter writer = context.getWriter();
      writer.startElement("w:mailMerge");
      // mainDocumentType and dataType are always written, whatever the settings hold.
      writer.writeRequiredString("w:mainDocumentType", MailMergeFieldTables.toMainDocName(this.settings.getIndex(), (!context.isPackageFormat())));
      writer.writeFlagIfTrue("w:linkToQuery", this.settings.isLocked());
      writer.writeRequiredString("w:dataType", MailMergeFieldTables.toDataSourceName(this.settings.getLimit(), (!context.isPackageFormat())));
      writer.writeValIfNotNull("w:connectString", this.settings.getAuthor());
      writer.writeValIfNotBlank("w:query", this.settings.getDescription());
      this.writeRecipientList(this.settings.getLabel());
      this.writeHeaderSource(this.settings.getKeywords());
      writer.writeFlagIfTrue("w:doNotSuppressBlankLines", this.settings.isHidden());
      writer.writeValIfNotBlank("w:destination", MailMergeFieldTables.toDestinationName(this.settings.getOffset(), (!context.isPackageFormat())));
      writer.writeValIfNotBlank("w:addressFieldName", this.settings.getCaption());
      writer.writeValIfNotBlank("w:mailSubject", this.settings.getSubject());
      writer.writeFlagIfTrue("w:mailAsAttachment", this.settings.isEnabled());
      writer.writeFlagIfTrue("w:viewMergedData", this.settings.isVisible());
      // activeRecord is omitted at 0 and checkErrors at 2.
      writer.writeIntIfChanged("w:activeRecord", this.settings.getVersion(), 0);
      writer.writeIntIfChanged("w:checkErrors", this.settings.getLevel(), 2);
      // The recipient data comes last inside w:mailMerge, after every setting above.
      this.writeRecipients();
      writer.endElement();
   }

   protected abstract void writeFooter(TextFormat source);
}
