/*
 * Converts an HTML fragment into the document being built, all within reset. reset makes a
 * resource loader from the document's options and exporter, turns flag bit 0x4 into the keepFormat
 * setting, and hands both to an HtmlImporter that loads the named fragment into the builder.
 * readNext always gives null and isEmpty always false.
 */
package app.layout2;

import app.core.ByteSink2;

final class ConvertTask implements StreamSource {
    @Override
    public final void reset() {
        DocumentNode2 document = context.getDocument();
        ResourceLoader3 source = new ResourceLoader3(document.getOptionsValue(), document.getExporterValue());
        RenderFlags settings = new RenderFlags();
        // Only bit 0x4 matters here: flags 5 (binary 101) sets keepFormat, flags 3 (binary 011)
        // clears it.
        settings.keepFormat = ((this.flags & 0x4) != 0);

        int indent = 50;
        HtmlImporter importer = new HtmlImporter(settings, indent, source);
        // The full flags value is also passed on, so the importer may test other bits besides 0x4.
        importer.loadFragment(this.fileName, this.context, this.flags, true);
    }

    @Override
    public final ByteSink2 readNext() {
        return null;
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

    private int flags;
    private String fileName;
    private DocumentBuilder context;

    ConvertTask(String fileName, int flags, DocumentBuilder context) {
        this.flags = flags;
        this.fileName = fileName;
        this.context = context;
    }
}
