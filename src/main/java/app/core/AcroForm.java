/*
 * Builds and writes a PDF interactive form dictionary. The public add methods wrap a source object
 * in a form field for a page and register it by name. writeEntries then emits the dictionary with
 * /Fields and optional /SigFlags and /DR entries, and afterWrite writes every registered field as
 * its own object. Fonts requested through getDefaultResource go into the same PageResources that
 * /DR is written from.
 */
package app.core;

import java.util.Iterator;

final class AcroForm extends PdfIndirectObject {
   /**
    * Maps each field name to its FormAnnotation; the map's value order sets both the /Fields array
    * order and the order afterWrite writes the fields in.
    */
   private SortedArrayMap fieldMap = new SortedArrayMap();
   private boolean hasSigFlags;
   private PageResources defaultResources;
   private String sigFlagsValue;

   AcroForm(PdfDocument document) {
      super(document);
      this.defaultResources = new PageResources(document);
   }

   /**
    * Adds the field's annotation to its page, then stores the field under its name; a repeated
    * name raises IllegalArgumentException instead of replacing the earlier field.
    */
   private void addField(FormAnnotation field) {
      field.getPage().addAnnotationRef(field);
      if(this.fieldMap.containsKey(field.getName())) {
         throw new IllegalArgumentException("Names must be unique.");
      } else {
         this.fieldMap.add3(field.getName(), field);
      }
   }

   /**
    * Builds the /Fields array text with one space after each reference, so fields with references
    * A and B give "[ A B  ]"; when hasSigFlags is set, sigFlagsValue follows the references inside
    * the brackets.
    */
   private String buildFieldList() {
      StringBuilder builder = new StringBuilder();
      StringBuilders.appendIfNotNull(builder, "[ ");
      Iterator iterator = this.fieldMap.valueList().iterator();

      while(iterator.hasNext()) {
         FormAnnotation field = (FormAnnotation)iterator.next();
         StringBuilders.appendIfNotNull(builder, field.getReference());
         builder.append(' ');
      }

      if(this.hasSigFlags) {
         StringBuilders.appendIfNotNull(builder, this.sigFlagsValue);
         builder.append(' ');
      }

      StringBuilders.appendIfNotNull(builder, " ]");
      return builder.toString();
   }

   @Override
   protected final void writeEntries(PdfWriter writer) {
      writer.write("<<");
      if(this.hasSigFlags) {
         writer.writeInt("/SigFlags", 3);
      }

      writer.writeValue("/Fields", this.buildFieldList());
      this.writeResourceEntry(writer, "/DR");
      writer.write(">>");
   }

   @Override
   protected final void afterWrite(PageWriter pageWriter) {
      // Runs after the form dictionary, so each field object is written once the array that refers
      // to it is out.
      Iterator iterator = this.fieldMap.valueList().iterator();

      while(iterator.hasNext()) {
         FormAnnotation field = (FormAnnotation)iterator.next();
         field.writeObject(pageWriter);
      }

   }

   final PdfFont getDefaultResource(FontLayout layout) {
      return this.defaultResources.addNamedFont(layout, null);
   }

   final void writeResourceEntry(PdfWriter writer, String key) {
      // Key and dictionary are both skipped while the resources are empty, so /DR appears only
      // after something, such as a font from getDefaultResource, has been added.
      if(this.defaultResources.hasResources()) {
         writer.write(key);
         this.defaultResources.writeResources(writer);
      }
   }

   /**
    * Each add method builds its field class for the given page from the source and registers it
    * through addField, so the same name rule applies to all four.
    */
   public final void addCheckBox(StyledTextRun source, PdfPage page) {
      this.addField(new ListBoxField(page, source));
   }

   public final void addRadioButton(AnimatedShape source, PdfPage page) {
      this.addField(new CheckBoxAppearance(page, source));
   }

   public final void addTextField(SymbolText source, PdfPage page) {
      this.addField(FormFields.createTextField(page, source));
   }

   public final void addChoiceField(StyledText source, PdfPage page) {
      this.addField(FormFields.createChoiceField(page, source));
   }
}
