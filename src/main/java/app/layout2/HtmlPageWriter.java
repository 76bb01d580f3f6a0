/*
 * Exporter that writes pages as HTML. prepareDocument fills the document settings (title from the
 * system id, subject from the name, font fallback), then creates and initializes the page builder.
 * emit hands over the stylesheet data and writes a page, and createResult finishes the document
 * and reports text/html. prepareDocument has to run first, because the builder field is null until
 * then.
 */
package app.layout2;

import app.core.ElementOptions;
import app.core.TextLayoutFactory;
import app.core.PageInfo2;

final class HtmlPageWriter extends DocumentExporter {
   private PageBuilder writer;
   private Stylesheet stylesheet = new Stylesheet();

   @Override
   protected final void emit(PageInfo2 info) {
      this.writer.setStyles(this.stylesheet != null ? this.stylesheet.getData() : null);
      this.writer.emitPage(info);
   }

   @Override
   protected final ExportContext createContext(SheetCalcState state) {
      return new ExportContext();
   }

   @Override
   protected final void prepareDocument(SheetCalcState state, ElementOptions options) {
      SettingsBuilder paragraph = ((DocumentSettings2)state.owner).createSettings(state.workbook);
      paragraph.setTitle(options.getSystemId());
      paragraph.setSubject(options.getName());
      applyFontFallback(paragraph, state.getName());
      this.writer = new PageBuilder(state.sheetData, paragraph);
      this.writer.init();
   }

   @Override
   protected final MimeResult createResult() {
      this.writer.finishDocument();
      return new MimeResult("text/html");
   }
}
