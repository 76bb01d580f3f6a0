/*
 * Reads an OpenDocument content.xml part into the import context. readContent walks the top-level
 * children, readBody the body, and readTextBody each text block, handing styled flow to
 * ContentDispatcher and forms to the form readers. Those readers walk an element's attributes with
 * reader.next() and its children with readChildOf. They branch on each name's index in
 * KNOWN_ELEMENTS and report unsupported names to the context. Only checkbox controls are kept, as
 * TextAttribute objects held in a StyleContextHolder registered with the table context. After the
 * body, collected shapes are attached to a section and sections are completed.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.TokenReader;

final class FormParser {
   /**
    * The positions in this list are the case labels of the switches below, so inserting or
    * reordering names shifts every branch. 0 to 3 are content.xml children, 4 to 10 body children,
    * 11 to 33 form attributes, 34 to 56 form children and 57 to 73 control attributes.
    */
   private static final StringIndexMap2 KNOWN_ELEMENTS = new StringIndexMap2(
      "font-face-decls", "automatic-styles", "body", "scripts", "text",
      "chart", "database", "drawing", "image", "presentation",
      "spreadsheet", "allow-deletes", "allow-inserts", "allow-updates",
      "apply-filter", "command", "command-type", "control-implementation",
      "datasource", "detail-fields", "enctype", "escape-processing",
      "filter", "ignore-result", "master-fields", "method", "name",
      "navigation-mode", "order", "tab-cycle", "target-frame", "actuate",
      "href", "type", "checkbox", "button", "combobox",
      "connection-resource", "date", "file", "fixed-text", "form",
      "formatted-text", "frame", "generic-control", "grid", "hidden",
      "image-frame", "listbox", "number", "password", "properties",
      "radio", "textarea", "time", "value-range", "event-listeners",
      "id", "current-state", "label", "data-field", "disabled",
      "image-align", "image-position", "is-tristate", "linked-cell",
      "printable", "state", "tab-index", "tab-stop", "title", "value",
      "visual-effect", "bind"
   );

   /**
    * Walks the checkbox's child elements: properties and event-listeners are reported as
    * unsupported, and any other child is skipped.
    */
   private static void readCheckboxes(OdtImportContext context) {
      TokenReader reader = context.getCurrentElement();

      while (reader.readChildOf("checkbox")) {
         if ("properties".equals(reader.getName()) || "event-listeners".equals(reader.getName())) {
            context.reportUnsupportedNode(1, true, "form:checkbox");
         } else {
            reader.skip();
         }
      }
   }

   /**
    * Reads the checkbox's attributes into a fresh TextAttribute, then walks its children, and
    * returns the attribute for registration.
    */
   private static app.layout2.TextAttribute readFormFields(OdtImportContext context) {
      app.layout2.TextAttribute attribute = new app.layout2.TextAttribute();
      readControl(context, attribute);
      readCheckboxes(context);
      return attribute;
   }

   private static void readFormControls(OdtImportContext context) {
      TokenReader reader = context.getCurrentElement();

      while (reader.next()) {
         String name = reader.getName();
         // Example: "command" is index 15, inside 11 to 33, so it is reported as an unsupported
         // office:form feature. A name outside that range, or not in the list, is reported as an
         // unexpected attribute of form.
         int index = KNOWN_ELEMENTS.indexOf(name);
         switch (index) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
               context.reportUnsupportedNode(256, false, "office:form");
               break;
            default:
               context.reportUnexpectedAttribute("form", reader.getName());
         }
      }
   }

   /**
    * Order for each form: its attributes, then its children, then registration of the holder with
    * the table context, which by then carries any checkboxes.
    */
   private static void readFormBlock(OdtImportContext context) {
      app.layout2.StyleContextHolder holder = new app.layout2.StyleContextHolder();
      readFormControls(context);
      readForm(context, holder);
      context.getTableContext().register(holder);
   }

   private static void readFormsBlock(OdtImportContext context) {
      TokenReader reader = context.getCurrentElement();

      // Only apply-design-mode and automatic-focus are reported; any other attribute is passed
      // over silently.
      while (reader.next()) {
         String name = reader.getName();
         if ("apply-design-mode".equals(name) || "automatic-focus".equals(name)) {
            context.reportUnsupportedNode(256, false, "office:forms");
         }
      }

      while (reader.readChildOf("forms")) {
         if ("form".equals(reader.getName())) {
            readFormBlock(context);
         } else {
            reader.skip();
         }
      }
   }

   private static void readGlobalTextSettings(OdtImportContext context) {
      TokenReader reader = context.getCurrentElement();

      while (reader.next()) {
         String name = reader.getName();
         if ("global".equals(name) || "use-soft-page-breaks".equals(name)) {
            context.reportUnsupportedNode(65536, false, "office:text");
         }
      }
   }

   private static void assignPageStyle(OdtImportContext context) {
      // With no collected shapes there is nothing to attach, so no section is created just for
      // them.
      if (context.getShapeStack().size() <= 0) {
         return;
      }

      app.layout2.FieldResult section = context.getDocument().getFirstSection();
      // A document without sections gets one built from the standard style and added to its
      // sections, so the shapes have a place to go.
      if (section == null) {
         section = SectionReader2.obtainSectionContainer(context.getListContext().getOrCreateStandard());
         context.getDocument().getSections().add(section);
      }

      for (app.layout2.StyledBox item : context.getShapeStack()) {
         // Only shapes not yet under a parent are attached. Each goes into the section body, or,
         // when there is no body, into the child returned by appending a new HeaderFooterBuilder.
         if (item.getParentNode() == null) {
            (section.getBody() != null ? section.getBody() : section.appendChild(new HeaderFooterBuilder(context.getDocument()))).appendChild(item);
         }
      }

      // Clearing the stack keeps the same shapes from being attached again by a later call.
      context.getShapeStack().clear();
   }

   /**
    * True when the document is protected for filling in forms: its protection (the w:documentProtection
    * settings) is enforced with kind 2 (forms).
    */
   private static boolean isFormProtected(OdtImportContext context) {
      app.layout2.ParagraphProps3 protection = context.getDocument().getRangeSet().viewSettings;
      return protection.isForceFlag() && protection.getLevel() == 2;
   }

   private static void applySettingsToStyles(OdtImportContext context) {
      for (app.layout2.FieldResult style : context.getDocument().getSections()) {
         // Setting 2390 is set to TRUE only where a section has no value for it, so a value a
         // section already holds is kept.
         if (isFormProtected(context) && style.getSettings().get(2390) == null) {
            style.getSettings().setValue2(2390, Boolean.TRUE);
         }
      }

      app.layout2.ParagraphProps3 types2 = context.getDocument().getRangeSet().viewSettings;
      if (isFormProtected(context)) {
         types2.setForceFlag(true);
         types2.setLevel(2);
      }
   }

   private static void addDefaultMasterPages(OdtImportContext context) {
      for (app.layout2.FieldResult style : context.getDocument().getSections()) {
         // Every section gets a body that ends with a paragraph.
         style.ensureMinimum();
      }
   }

   /**
    * The enabled flag is set before the part lookup. It therefore stays set even when the package
    * has no /content.xml and the method returns early without the finishing steps.
    */
   static void readContent(OdtImportContext context) {
      context.setEnabled(true);
      PackagePart entry = context.getArchive().findEntry("/content.xml");
      if (entry == null) {
         return;
      }

      ValueReader reader = new ValueReader(entry.getContentInfo());
      context.setCurrentElement(reader);
      ShapeEventDispatcher reader2 = new ShapeEventDispatcher(context.getDocument(), context.getLoadOptions());
      OdtImportContext.readVersion(context, "document-content");

      // Example: font-face-decls (0) and automatic-styles (1) go to their readers and body (2)
      // goes to readBody. scripts (3) is reported as unsupported, and any other child is skipped.
      while (reader.isAt("document-content")) {
         String elem = reader.getName();
         int index = KNOWN_ELEMENTS.indexOf(elem);
         switch (index) {
            case 0:
               FontFaceReader.readFontFaceDecls(context, reader2);
               break;
            case 1:
               StylesReader.readAutomaticStyles(context, reader2);
               break;
            case 2:
               readBody(context, reader2);
               break;
            case 3:
               context.reportUnsupportedNode(1, true, "office:document-content");
               break;
            default:
               reader.skip();
         }
      }

      // Sections are completed and protection settings applied before the dispatcher fires with
      // the part's data.
      addDefaultMasterPages(context);
      applySettingsToStyles(context);
      reader2.fireEvent(entry.getData(), true);
   }

   private static void readTextBody(OdtImportContext context, ShapeEventDispatcher reader2) {
      TokenReader reader = context.getCurrentElement();
      readGlobalTextSettings(context);
      ContentNode4 body = null;

      // The body the blocks go to is carried across siblings so consecutive blocks of
      // one section stay together.
      while (reader.readChildOf("text")) {
         TokenReader val = context.getCurrentElement();
         // A block without style-name is treated as Standard before the name is normalized.
         String styleName = val.getAttribute("style-name", "Standard");
         styleName = OdfStyleUtil.normalizeName(styleName);
         // The normalized name is stored on the context, and the section lookup on the next line
         // is given only the context.
         context.setStyleName(styleName);
         StyleEntry3 section = ContentDispatcher.currentStyleName(context);
         // Ignored element names leave body unchanged.
         if (!isIgnoredElement(reader.getName())) {
            body = ContentDispatcher.processStyleFlow(context, section, body);
         }

         // For elements the dispatcher does not handle, a forms element goes to the form readers
         // and anything else is skipped.
         if (!ContentDispatcher.dispatchElement(context, body, section, "office:text")) {
            if ("forms".equals(reader.getName())) {
               readFormsBlock(context);
            } else {
               reader.skip();
            }
         }
      }
   }

   /**
    * Declarations and the forms block hold no text, so they open no section: the tracked changes,
    * the forms and every *-decls element.
    */
   private static boolean isIgnoredElement(String name) {
      return name.endsWith("-decls") || "tracked-changes".equals(name) || "forms".equals(name);
   }

   private static void readBody(OdtImportContext context, ShapeEventDispatcher reader2) {
      // The margin and first-page flags are reset at the start of each body.
      context.setHasMargins(false);
      context.setFirstPage(true);

      while (context.getCurrentElement().readChildOf("body")) {
         String elem = context.getCurrentElement().getName();
         int index = KNOWN_ELEMENTS.indexOf(elem);
         // Example: text (4) is read as text content. chart, database, drawing, image,
         // presentation and spreadsheet (5 to 10) are reported as unsupported, and others are
         // skipped.
         switch (index) {
            case 4:
               readTextBody(context, reader2);
               break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
               context.reportUnsupportedNode(1, true, "office:body");
               break;
            default:
               context.getCurrentElement().skip();
         }
      }

      // Runs after all body children, so every shape collected while reading them is attached.
      assignPageStyle(context);
   }

   private static void readForm(OdtImportContext context, app.layout2.StyleContextHolder holder) {
      TokenReader reader = context.getCurrentElement();

      while (reader.readChildOf("form")) {
         String elem = reader.getName();
         int index = KNOWN_ELEMENTS.indexOf(elem);
         // Index 34, checkbox, is the only control kept. text, image and the controls at 35 to 56
         // are reported as unsupported, and unlisted children are skipped.
         switch (index) {
            case 4:
            case 8:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
               context.reportUnsupportedNode(1, true, "office:form");
               break;
            case 34:
               app.layout2.TextAttribute attribute = readFormFields(context);
               holder.getContext().register(attribute);
               break;
            default:
               reader.skip();
         }
      }

      context.getTableContext().register(holder);
   }

   private static void readControl(OdtImportContext context, app.layout2.TextAttribute attribute) {
      TokenReader reader = context.getCurrentElement();

      while (reader.next()) {
         String elem = reader.getName();
         int index = KNOWN_ELEMENTS.indexOf(elem);
         // id is taken only with the form prefix, current-state becomes the value and label
         // becomes the label. control-implementation, name and indexes 60 to 73 are reported as
         // unsupported; anything unlisted is reported as unexpected on checkbox.
         switch (index) {
            case 17:
            case 26:
               context.reportUnsupportedNode(256, false, "form:checkbox");
               break;
            case 57:
               if ("form".equals(reader.getPrefix())) {
                  attribute.setId(reader.getText());
               } else {
                  context.reportUnsupportedNode(1, false, "form:checkbox");
               }
               break;
            case 58:
               attribute.setValue(reader.getText());
               break;
            case 59:
               attribute.setLabel(reader.getText());
               break;
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
               context.reportUnsupportedNode(256, false, "form:checkbox");
               break;
            default:
               context.reportUnexpectedAttribute("checkbox", reader.getName());
         }
      }
   }
}
