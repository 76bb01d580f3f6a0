/*
 * Reads an altChunk element and its altChunkPr properties, loads the referenced part as a separate
 * Document, and reserves a place for it in the body being built. importAltChunks gathers the id
 * and the matchSrc value and hands them to insertAltChunk. insertAltChunk detects the part's
 * format, calls buildImportedDocument and flushes buffered text. It then splits or closes the
 * current node around a placeholder and queues the placeholder, the insertion point and the loaded
 * document as a pending chunk on the builder, where later calls to buildImportedDocument read
 * them.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.OpcPart;
import app.core.StringIndexMap2;
import java.util.ArrayList;
import java.util.Collections;

final class AltChunkImporter {
    /**
     * The indexOf results 0 to 3 are the case labels used below, so reordering these names changes
     * which branch handles each attribute or child element.
     */
    private static final StringIndexMap2 ALT_CHUNK_KEYS = new StringIndexMap2("id", "altChunk", "altChunkPr", "matchSrc");

    /**
     * Walks the children of altChunkPr. Only matchSrc is understood, and its boolean attribute
     * turns the type into 1 or 0; any other child is reported and skipped. The incoming value is
     * returned unchanged when no matchSrc child appears, and the last matchSrc wins if there are
     * several.
     */
    private static int readAltChunkPr(ElementReader reader, int type) {
        while (reader.readChildOf("altChunkPr")) {
            switch (ALT_CHUNK_KEYS.indexOf(reader.getLocalName())) {
                case 3:
                    type = reader.readBoolAttr() ? 1 : 0;
                    break;
                default:
                    reader.reportError(16777216, 9, reader.getLocalName());
                    break;
            }
        }
        return type;
    }

    /**
     * Parses one altChunk element from the reader returned by getFonts. Attributes come first: id
     * is kept and any other attribute is reported. A nested altChunk child restarts the whole loop
     * with an empty id and type 0, so the values that reach insertAltChunk come from the nested
     * element. An altChunkPr child may update the type, and any other child goes to
     * reportImportError.
     */
    static void importAltChunks(ScoreLayoutBase reader) {
        restart:
        while (true) {
            reader.hasPendingTitle();
            String usedId = "";
            int type = 0;
            ElementReader importer = reader.getFonts();
            while (importer.moveToNextAttribute()) {
                switch (ALT_CHUNK_KEYS.indexOf(importer.getLocalName())) {
                    case 0:
                        usedId = importer.getValue();
                        break;
                    default:
                        importer.reportError(16777216, 9, importer.getLocalName());
                        break;
                }
            }
            while (importer.readChildOf("altChunk")) {
                int warningType = ALT_CHUNK_KEYS.indexOf(importer.getLocalName());
                switch (warningType) {
                    case 1:
                        continue restart;
                    case 2:
                        type = readAltChunkPr(importer, type);
                        break;
                    default:
                        importer.reportImportError();
                        break;
                }
            }
            // The type gathered here is passed on as the matchSrc argument, and the cast requires
            // the reader to also be an AbstractBodyBuilder.
            insertAltChunk((AbstractBodyBuilder) reader, usedId, type);
            return;
        }
    }

    /**
     * Creates the document for the chunk's bytes. For block types 50 and 51 it starts from an
     * empty Document and seeds it with list ids, division data, default formatting and
     * compatibility settings from the host before loading the stream into it. Every other type is
     * loaded directly by the Document constructor from a copy of the load options.
     */
    private static Document buildImportedDocument(byte[] data, int type, AbstractBodyBuilder context, LoadOptions styles, int matchSrc) {
        Document imported;
        RenderOptions importSettings;
        Document importedRoot;
        Buffer2 stream = new Buffer2(data);
        DocumentNode2 parent = context.getStyles();
        if (type == 50 || type == 51) {
            imported = new Document(0);
            ArrayList<StyleEntry2> pendingStyles = context.getPendingChunks();
            if (pendingStyles.size() > 0) {
                ArrayList<StyleNode3> targetStyles = null;
                // Searches the pending chunks from newest to oldest for the first one whose list
                // formats are not empty. If none has any, targetStyles ends as the empty list of
                // the oldest entry and the maximum id stays 0.
                for (int index = pendingStyles.size() - 1; index >= 0; index--) {
                    StyleEntry2 prepared = pendingStyles.get(index);
                    targetStyles = prepared.getMetadata().getLists().getFormats();
                    if (targetStyles.size() > 0) {
                        break;
                    }
                }
                // The sort works in place on that entry's own list, so its order changes as well.
                // Example: positions 4, 9 and 2 sort to 2, 4, 9, and 9 becomes the imported
                // document's maximum format id.
                Collections.sort(targetStyles, (a, b) -> Integer.compare(a.getPosition(), b.getPosition()));
                int newCount = 0;
                if (targetStyles.size() > 0) {
                    newCount = targetStyles.get(targetStyles.size() - 1).getPosition();
                }
                imported.getLists().setMaxFormatId(newCount);
            }
            // Division data from the host and from every earlier pending chunk is merged in before
            // loading.
            copyStyles(parent, imported);
            for (StyleEntry2 entry : pendingStyles) {
                copyStyles(entry.getMetadata(), imported);
            }
            // With matchSrc 0 the host's default paragraph and run properties are copied into the
            // chunk; with matchSrc 1 this copy is skipped.
            if (matchSrc == 0) {
                parent.getAttachments().getParagraphProps().copyTo(imported.getAttachments().getParagraphProps(), null);
                parent.getAttachments().getRunProps().copyTo(imported.getAttachments().getRunProps(), null);
            }
            importSettings = new RenderOptions(styles);
            importSettings.force();
            // The compatibility source is the host Document itself when the styles node has node
            // type 1, and otherwise the container of that NodeList2.
            if (parent.getNodeType() == 1) {
                importedRoot = (Document) parent;
            } else {
                importedRoot = ((NodeList2) parent).getContainer();
            }
            // A host compatibility mode takes priority over the level of the load options' Word
            // version (mask 0..7, as CompatSettings.setCompatLevel maps it).
            if (importedRoot.getViewSettings().getCompatMode() != 0) {
                imported.getViewSettings().setCompatMode(importedRoot.getViewSettings().getCompatMode());
            } else {
                imported.getViewSettings().setCompatLevel(styles.getMask());
            }
            // Loading comes last, so the stream is read into a document that already holds the
            // seeded settings.
            imported.loadFromStream(stream, importSettings);
        } else {
            LoadOptions copiedStyles = new LoadOptions(styles);
            imported = new Document(stream, copiedStyles, false);
        }
        return imported;
    }

    /**
     * Moves text still held in the reader's text buffer into the imported document. When the last
     * child of its first section's body is a StyledBox (node type 8), a TextRun2 with that text is
     * appended and the buffer is cleared. Otherwise the buffer is left as it is and beginDocument
     * is called on the builder. An empty buffer does nothing.
     */
    private static void flushPendingText(Document document, ScoreLayoutBase reader) {
        if (reader.getFonts().getTextBuffer().length() == 0) {
            return;
        }
        Node2 firstChild = document.getFirstSection().getBody().getLastChild();
        StyledBox lastChunk = firstChild.getNodeType() == 8 ? (StyledBox) firstChild : null;
        if (lastChunk != null) {
            String text = reader.getFonts().getTextBuffer().toString();
            TextRun2 run = new TextRun2(document, text, new RunSource());
            lastChunk.appendChild(run);
            reader.getFonts().getTextBuffer().setLength(0);
            return;
        }
        ((AbstractBodyBuilder) reader).beginDocument(reader.getStyles());
    }

    private static void copyStyles(DocumentNode2 source, DocumentNode2 target) {
        // The HTML divisions the paragraphs refer to (w:divId) go along with them.
        target.getEventHub().addAll(source.getEventHub());
    }

    /**
     * Looks up the part named by usedId and stops without effect when the part is missing or the
     * detector reports block type 255. The import uses a copy of the host load options with their
     * settings cleared.
     */
    private static void insertAltChunk(AbstractBodyBuilder context, String usedId, int matchSrc) {
        boolean isInsert;
        OpcPart altPart = context.getExistingResource(context.resolveName(usedId));
        if (altPart == null) {
            return;
        }
        byte[] byteStream = altPart.getRelationshipsXml().toByteArray();
        BlockParserState parseResult = new FormatDetector().detect(new Buffer2(byteStream), null);
        if (parseResult.getBlockType() == 255) {
            return;
        }
        LoadOptions renderOptions = context.getHost().copy();
        renderOptions.setSettings(null);
        Document nestedDocument = buildImportedDocument(byteStream, parseResult.getBlockType(), context, renderOptions, matchSrc);
        // Captured before any node is closed or replaced, so the pending entry records where the
        // body stood when the chunk was met.
        Node2 insertionPoint = context.getCurrentNode().getLastChild();

        flushPendingText(nestedDocument, context);
        // isInsert is true when the chunk sits inside an open StyledBox (type 8), or inside a
        // Section2 (type 28) whose parent is a StyledBox. The Section2 case also switches the
        // placeholder to a Section2.
        isInsert = context.getCurrentNode().getNodeType() == 8;
        int parentType = 8;
        if (context.getCurrentNode().getNodeType() == 28) {
            isInsert = ((Section2) context.getCurrentNode()).getParentNode().getNodeType() == 8;
            parentType = 28;
        }

        Node2 current = context.getCurrentNode();

        // When the chunk falls inside such a node, that node is closed before the placeholder is
        // placed.
        if (isInsert) {
            context.closeNode(parentType);
        }

        ContentNode4 chunk;
        if (parentType != 28) {
            chunk = new StyledBox(context.getStyles());
        } else {
            chunk = new Section2(context.getStyles(), 1);
        }

        context.replaceCurrentNode(chunk);
        // Only a StyledBox placeholder is made current and registered through setParagraph; a
        // Section2 placeholder is not.
        if (chunk.getNodeType() == 8) {
            context.setCurrentNode(chunk);
            context.getFonts().setParagraph((StyledBox) chunk);
        }

        // For a split node, the placeholder is closed and a copy of the formerly current node,
        // made with copy(false), takes its place, so content after the chunk continues in a node
        // of the same kind.
        if (isInsert) {
            context.closeNode(parentType);
            context.replaceCurrentNode((ContentNode4) current.copy(false));
        }

        // Otherwise the placeholder is simply closed.
        if (!isInsert) {
            context.closeNode(parentType);
        }

        // Queues the placeholder, the recorded insertion point, the loaded document, matchSrc and
        // isInsert. buildImportedDocument reads this same list when later chunks are imported.
        context.addPendingChunk(new StyleEntry2(chunk, insertionPoint, nestedDocument, matchSrc, isInsert));
    }
}
