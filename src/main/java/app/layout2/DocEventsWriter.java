/*
 * Reads VBA-related data for a document being built and stores it on that document, which every
 * method reaches by casting the context's getStyles() result to Document. writeDocEvents drives
 * the sequence. loadDocPart resolves the part linked from the document part by the main
 * relationship type. buildHeaderBytes frames a header part for the key store. readSuppData then
 * walks the support data, handing docEvents to readDocEventFlags and mcds to readMacroBlock.
 * Element and attribute names are matched by their position in MACRO_TOKEN_MAP: "docEvents" is 0,
 * "mcds" 1, the event names 2 to 14, "mcd" 15 and "name" 17.
 */
package app.layout2;

import app.core.ArrayOps;
import app.core.BlockContainer;
import app.core.OpcPart;
import app.core.TokenReader;

/**
 * Reads the document event flags and macro entries from the VBA support
 * data part and stores them on the target document.
 */
final class DocEventsWriter {
    /**
     * Returns null when no part is related to the document part, and writeDocEvents then stops
     * before touching the key store or the support data.
     */
    private static OpcPart loadDocPart(AbstractBodyBuilder context) {
        OpcPart part = context.resolveRelative(context.getDocumentPart(),
                new DocumentModel2().getMainRelType());

        if (part == null) {
            return null;
        }

        // The encryption key is set only after the part is found, from the root of a
        // BlockContainer built over that part's relationships.
        BlockContainer container = new BlockContainer(part.getRelationships());
        ((Document) context.getStyles()).setEncryptionKey(container.getRoot(), null);

        return part;
    }

    /**
     * Token IDs for the element names of the VBA support data.
     */
    private static final app.core.StringIndexMap2 MACRO_TOKEN_MAP =
        new app.core.StringIndexMap2("docEvents", "mcds",
            "eventDocNew", "eventDocOpen", "eventDocClose", "eventDocSync",
            "eventDocXmlAfterInsert", "eventDocXmlBeforeDelete",
            "eventDocContentControlAfterInsert", "eventDocContentControlBeforeDelete",
            "eventDocContentControlOnExit", "eventDocContentControlOnEnter",
            "eventDocStoreUpdate", "eventDocContentControlContentUpdate",
            "eventDocBuildingBlockAfterInsert", "mcd", "macroName", "name",
            "menuHelp", "bEncrypt", "cmg");

    /**
     * Walks the attributes of one mcd element and keeps only "name" (index 17), which becomes an
     * entry point on the key store. Without a key store the names are dropped.
     */
    private static void readMacroNames(TokenReader reader, Document document) {
        while (reader.moveToNextAttribute()) {
            app.core.StringIndexMap2 tokens =
                MACRO_TOKEN_MAP;
            String subToken = reader.nextToken();

            switch (tokens.indexOf(subToken)) {
            case 17:
                if (document.getKeyStore() != null) {
                    document.getKeyStore().addEntryPoint(reader.getValue());
                }

                break;
            }
        }
    }

    /**
     * Each mcd child of mcds has its attributes read. Any other child is skipped so the reader
     * stays positioned on the next sibling.
     */
    private static void readMacroBlock(TokenReader reader, Document document) {
        while (reader.readChildOf("mcds")) {
            app.core.StringIndexMap2 tokens =
                MACRO_TOKEN_MAP;
            String subToken = reader.nextToken();

            switch (tokens.indexOf(subToken)) {
            case 15:
                readMacroNames(reader, document);

                break;

            default:
                reader.skip();

                break;
            }
        }
    }

    /**
     * The support data part is resolved relative to the same document part. When it is absent, no
     * event flags or macro entries are stored, and setLoadFlags is not called.
     */
    private static void readSuppData(AbstractBodyBuilder context, OpcPart docPart) {
        DocumentModel2 model = new DocumentModel2();

        OpcPart suppPart = context.resolveRelative(docPart, model.getSuppRelType());

        if (suppPart == null) {
            return;
        }

        ElementReader reader = new ElementReader(suppPart.getRelationships());

        while (reader.readChildOf("vbaSuppData")) {
            String tok = reader.nextToken();
            int idx = MACRO_TOKEN_MAP
                .indexOf(tok);

            switch (idx) {
            case 0:
                readDocEventFlags(reader, (Document) context.getStyles());

                break;

            case 1:
                readMacroBlock(reader, (Document) context.getStyles());

                break;

            // Unknown children are skipped whole, so elements nested inside them are never matched
            // against the token map.
            default:
                reader.skip();

                break;
            }
        }
    }

    /**
     * Builds a bit mask from the event elements present. Indices 2 to 7 set bits 1 to 32, and
     * indices 8 to 14 set bits 256 to 16384, so 64 and 128 are never set. For example,
     * eventDocOpen plus eventDocClose gives 2 | 4 = 6.
     */
    private static void readDocEventFlags(TokenReader reader, Document document) {
        app.core.StringIndexMap2 tags = MACRO_TOKEN_MAP;
        int mask = 0;

        while (reader.readChildOf("docEvents")) {
            String tok = reader.nextToken();
            int id = tags.indexOf(tok);

            switch (id) {
            case 2:
                mask |= 1;

                break;

            case 3:
                mask |= 2;

                break;

            case 4:
                mask |= 4;

                break;

            case 5:
                mask |= 8;

                break;

            case 6:
                mask |= 16;

                break;

            case 7:
                mask |= 32;

                break;

            case 8:
                mask |= 256;

                break;

            case 9:
                mask |= 512;

                break;

            case 10:
                mask |= 1024;

                break;

            case 11:
                mask |= 2048;

                break;

            case 12:
                mask |= 4096;

                break;

            case 13:
                mask |= 8192;

                break;

            case 14:
                mask |= 16384;

                break;

            default:
                reader.skip();

                break;
            }
        }

        // The mask is stored even when no event element was found, in which case it is 0.
        document.setLoadFlags(mask);
    }

    /**
     * Copies the header part into an array prefixed by two little-endian ints: the payload length,
     * then the prefix size 8. A 100-byte part yields a 108-byte array with 100 at offset 0, 8 at
     * offset 4 and the data from offset 8.
     */
    private static byte[] buildHeaderBytes(AbstractBodyBuilder context, OpcPart docPart) {
        DocumentModel2 model = new DocumentModel2();
        OpcPart headerPart = context.resolveRelative(docPart, model.getHeaderRelType());

        if (headerPart == null) {
            return null;
        }

        int len = (int) headerPart.getRelationships().getSize();
        byte[] data = new byte[len + 8];
        ArrayOps.writeIntLe(len, data, 0);
        ArrayOps.writeIntLe(8, data, 4);
        headerPart.getRelationships().readInto(data, 8, len);

        return data;
    }

    /**
     * Entry point: the key store must be checked for null on each access, and the support data is
     * read last, so the macro names are added to the key store after its project bytes are set.
     */
    static void writeDocEvents(AbstractBodyBuilder context) {
        OpcPart docPart = loadDocPart(context);

        if (docPart == null) {
            return;
        }

        // buildHeaderBytes may return null when no header part exists, and that null is what gets
        // passed to setProjectBytes.
        if (((Document) context.getStyles()).getKeyStore() != null) {
            ((Document) context.getStyles())
              .getKeyStore()
              .setProjectBytes(buildHeaderBytes(context, docPart));
        }

        readSuppData(context, docPart);
    }
}
