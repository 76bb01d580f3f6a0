package app.layout2;

import app.core.ElementOptions;
import app.core.PageInfo2;
import app.core.ReaderPanel;

/**
 * Экспортирует документ в формат XPS.
 */
final class XpsWriter extends DocumentExporter {
    private ReaderPanel writer;
    private SheetCalcState context;

    @Override final
    protected void emit(PageInfo2 page) {
        writer.paintTo(page);
    }

    /**
     * Must run before emit and createResult, which use the writer and context set here.
     */
    @Override final
    protected void prepareDocument(SheetCalcState context, ElementOptions options) {
        this.context = context;
        writer = createWriter(context, options);
    }

    private static ReaderPanel createWriter(SheetCalcState document, ElementOptions settings) {
        // The state's owner is the save options; they build the render settings for the document.
        SaveOptions saveOptions = (SaveOptions)document.owner;
        ReaderPanel writer = new ReaderPanel(settings, saveOptions.createRenderSettings(document.workbook));
        return writer;
    }

    /**
     * The writer is reset and its XPS package written into the output stream (OpcPackage2.load
     * writes every part) before the result is returned.
     */
    @Override final
    protected MimeResult createResult() {
        writer.resetState();
        writer.getSettings().load(context.sheetData);
        return new MimeResult("application/vnd.ms-xpsdocument");
    }
}
