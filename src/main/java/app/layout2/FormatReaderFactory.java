/*
 * Picks the StreamSource that reads a document, based on a numeric load format code. create
 * switches on the code, and several codes share one reader class. It passes the byte source, load
 * options, block parser state and target document to whichever constructor needs them, and unknown
 * codes throw UnsupportedException. createLegacy builds a ConvertTask from a name, format and
 * DocumentBuilder without any switch.
 */
package app.layout2;

import app.core.ByteSink2;

/**
 * Maps a numeric load format code to the StreamSource that reads it.
 */
final class FormatReaderFactory {
    static StreamSource create(ByteSink2 source, LoadOptions options, int format, BlockParserState state, Document document) throws UnsupportedException {
        // Codes 10 to 12, 20 to 27 and 60 to 61 each share a single reader class. Readers for 30,
        // 31, 51 to 55, 60 to 61, 64 and 65 are built without the parser state, and those for 52,
        // 54, 55 and 65 also without the options.
        switch(format) {
            case 10:
            case 11:
            case 12:
                return new ExportAction(source, options, state, document);
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                return new ExportStep(source, options, state, document);
            case 30:
                return new LegacyReader(source, options, document);
            case 31:
                return RenderServices.newRendererWithOptions(source, options, document);
            case 50:
                return new ChartRenderer(source, options, state, document);
            case 51:
                return new DeferredAction(source, options, document);
            case 52:
                return new MobiReader(source, document);
            case 53:
                return new DeferredTask2(source, options, document);
            case 54:
                return new Azw3Reader(source, document);
            case 55:
                return new DeferredTask(source, document);
            case 60:
            case 61:
                return new OdtImportContext(source, options, document);
            case 62:
                return new TextFrameRenderer(source, options, state, document);
            case 63:
                return new FrameSource2(source, options, state, document);
            case 64:
                return new UnsupportedPdfLoader(source, options, document);
            case 65:
                return new TextContentHandler(source, document);
            default:
                // The message names the format through LoadFormatNames; codes that fall between
                // the listed ones, such as 13 or 56, also end up here.
                throw new UnsupportedException("Unsupported file format: " + LoadFormatNames.getLoadFormatName(format));
        }
    }

    static StreamSource createLegacy(String name, int format, DocumentBuilder builder) {
        // Unlike create, any format value is accepted; it is passed to the ConvertTask along with
        // the name and builder.
        return new ConvertTask(name, format, builder);
    }
}
