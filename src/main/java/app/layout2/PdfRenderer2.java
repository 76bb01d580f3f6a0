/*
 * Exports a sheet to PDF through a DocumentWriter2. prepareDocument must run before emit and
 * createResult, because it creates the engine. createContext must run before createResult, because
 * it creates the renderer whose state is handed to the engine. emit passes records straight to the
 * engine, and createResult flushes it and reports application/pdf. Each read of export options
 * casts to PdfExportOptions.
 */
package app.layout2;

import app.core.DocumentSettings;
import app.core.DocumentWriter2;
import app.core.ElementOptions;
import app.core.CultureInfoLoader;
import app.core.PageInfo2;
import app.core.StringUtils3;

final class PdfRenderer2 extends DocumentExporter {
    private DocumentWriter2 engine;
    private ElementVisitor3 renderer;

    private static String languageOf(SheetCalcState sheet) {
        // The document language is the locale of style record 0 (key 380, the Latin text language, as EpubWriterBase reads it).
        ElementNode style = sheet.workbook.getStyleCollection().findStyleByStyleId(0, false);
        Object lid = style == null ? null : style.getProperty(380, true);
        String lang = lid instanceof Integer ? CultureInfoLoader.getCultureName((Integer) lid) : null;
        // Falls back to "en-US" when style 0 is absent, its value is not an Integer, or the
        // culture name is empty.
        return !StringUtils3.isNotEmpty(lang) ? "en-US" : lang;
    }

    private static boolean isTagged(SheetCalcState sheet) {
        return ((PdfExportOptions) sheet.owner).isTagged();
    }

    private static boolean isPrinted(SheetCalcState sheet) {
        return ((PdfExportOptions) sheet.owner).isPrinted();
    }

    @Override
    protected final void emit(PageInfo2 record) {
        engine.writeRecord(record);
    }

    @Override
    protected final ExportContext createContext(SheetCalcState sheet) {
        if (isPrinted(sheet)) {
            // Printed output gets a StreamWriter carrying the tagged flag and the document
            // language; otherwise the renderer is a NullSink.
            renderer = new StreamWriter(isTagged(sheet), languageOf(sheet));
        } else {
            renderer = new NullSink();
        }

        return new ExportContext(renderer);
    }

    @Override
    protected final boolean shouldSkip(ConfigSource options) {
        // Only export mode 0 goes ahead; any other mode is skipped.
        return ((PdfExportOptions) options).getExportMode() != 0;
    }

    @Override
    protected final void prepareDocument(SheetCalcState stateData, ElementOptions options) {
        DocumentSettings mutatorName = ((PdfExportOptions) stateData.owner).createDocumentSettings(stateData.workbook);
        engine = new DocumentWriter2(stateData.sheetData, mutatorName);
        engine.getContext().setElementOptions(options);
        engine.getContext().setLanguage(languageOf(stateData));
    }

    @Override
    protected final MimeResult createResult() {
        engine.getContext().setRendererState(renderer.getState());
        engine.flushContext();
        return new MimeResult("application/pdf");
    }
}
