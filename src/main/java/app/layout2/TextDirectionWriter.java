/*
 * Adds `dir` and `lang` style attributes to HTML output as blocks and runs are written. The
 * `currentDirNode` field tracks the node whose right-to-left direction still applies.
 * `lastDirection` holds the last run direction: -1 unknown, 0 ltr, 1 rtl. `dirPending` carries a
 * run's rtl state into the next run. Block-level calls (`writeDirectionOf`, `writeNodeDirection`,
 * `writeSectionDirection`) reset the run state. Call `initDefaultLanguage` before runs so that
 * `langId` holds the default.
 */
package app.layout2;

import app.core.StringUtils3;

final class TextDirectionWriter {
   private DocumentNode2 document;
   private boolean emitLanguage;
   private HtmlWriter output;
   private int langId;
   private boolean dirPending;
   private byte lastDirection;
   private Node2 currentDirNode;

   TextDirectionWriter(DocumentNode2 document, boolean emitLanguage, HtmlWriter output) {
      this.output = output;
      this.document = document;
      this.emitLanguage = emitLanguage;
   }

   private void writeLanguage(int localeId) {
      String localeName = LocaleIds.getLocaleName(localeId);
      if (StringUtils3.isNotEmpty(localeName)) {
         this.output.getHtmlBuilder().addStyleAttribute("lang", localeName);
      }

   }

   /**
    * When the tracked node does not cover `node`, tracking moves to `node` if it is rtl and is
    * otherwise cleared. `dir` is written only while the tracked node covers `node`, so a plain ltr
    * block after an ltr block writes nothing.
    */
   private void writeDirection(Node2 node, boolean rtl) {
      if (!OoxmlValues.isSameOrPrecedes(this.currentDirNode, node)) {
         this.currentDirNode = rtl ? node : null;
      }

      if (OoxmlValues.isSameOrPrecedes(this.currentDirNode, node)) {
         this.output.getHtmlBuilder().addStyleAttribute("dir", rtl ? "rtl" : "ltr");
      }

      this.dirPending = false;
      this.lastDirection = -1;
   }

   /**
    * `dir` is written when the run differs from its containing block. A `span` is opened when the
    * previous run's known direction differs from this run's direction.
    */
   private void writeDirectionChange(boolean rtl, boolean parentRtl) {
      String direction = rtl ? "rtl" : "ltr";
      if (rtl != parentRtl) {
         this.output.getHtmlBuilder().addStyleAttribute("dir", direction);
      }

      if (directionDiffers(this.lastDirection, rtl)) {
         this.output.getHtmlBuilder().openNode("span", 0);
         this.output.getHtmlBuilder().addStyleAttribute("dir", direction);
         this.output.getHtmlBuilder().getCurrentNode().setNodeType(1);
         this.output.getHtmlBuilder().appendText("span");
      }

      this.lastDirection = rtl ? (byte)1 : 0;
   }

   private boolean isDirectionChanged(Node2 node, boolean rtl) {
      return OoxmlValues.isSameOrPrecedes(this.currentDirNode, node) || rtl;
   }

   /**
    * An unknown direction (-1) never counts as a change, so the first run after a block opens no
    * span.
    */
   private static boolean directionDiffers(byte direction, boolean rtl) {
      if (direction == -1) {
         return false;
      } else {
         return direction == 1 != rtl;
      }
   }

   final void writeDirectionOf(FieldResult field) {
      // Section key 2450 (sectPr w:bidi, read by SectPrParser) is ColumnInfo.isCompact.
      boolean rtl = field.getSettings().isCompact();
      this.writeDirection(field, rtl);
   }

   final void writeRunDirection(CharacterProperties props, int index) {
      if (this.emitLanguage) {
         int localeId;
         // When the props are flagged shadow or strike, the language comes from `getFitText`;
         // otherwise it comes from the mode value at `index`.
         if (!props.isShadow() && !props.isStrikeFlag()) {
            localeId = props.getModeValue(index);
         } else {
            localeId = props.getFitText();
         }

         // This compares with `langId`, which this method never updates, so each run whose
         // language differs from the default writes its own `lang`.
         if (localeId != this.langId) {
            this.writeLanguage(localeId);
         }
      }

      // Runs are handled here when the run is rtl, an rtl block is active, or a previous rtl run
      // left direction pending.
      if (props.isShadow() || this.currentDirNode != null || this.dirPending) {
         this.writeDirectionChange(props.isShadow(), this.currentDirNode != null);
         this.dirPending = props.isShadow() && this.currentDirNode == null;
      }

   }

   final void writeNodeDirection(StyledBox item, DocumentProperties props) {
      // With no explicit props, the item's own props decide.
      boolean rtl = (props == null ? item.getProps() : props).isHidden();
      this.writeDirection(item, rtl);
   }

   final void initDefaultLanguage() {
      // This default is kept only when the document has no first attachment; otherwise the first
      // attachment's run properties supply mode value 3.
      this.langId = 1033;
      ElementNode element = this.document.getAttachments().getByIndex(0);
      if (element != null) {
         this.langId = new CharacterProperties(element.getRunProps(), null).getModeValue(3);
      }

      this.writeLanguage(this.langId);
   }

   final void writeSectionDirection(DocumentContext3 section) {
      this.writeDirection(section, section.getProperties().isBidi());
   }

   /**
    * This is true when the tracked rtl node covers the section, or when the section itself is
    * bidi.
    */
   final boolean isSectionRtl(DocumentContext3 section) {
      return this.isDirectionChanged(section, section.getProperties().isBidi());
   }
}
