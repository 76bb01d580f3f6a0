/*
 * Reads one connection part of a package into a new entry in the owning workbook's connection
 * list. loadSource creates that entry, keeps it in currentConnection and records its index under
 * the normalized path. It then walks the root element's children and passes each known one to a
 * helper that fills currentConnection's defaults, style list, palette or cache. A snapshot child
 * only yields a relationship id. After the part is closed, that id is looked up in the part's
 * relationships file, and the bytes of the target part become the connection's content.
 */
package app.layout;

import app.core.TokenReader;

import app.text.codec.StreamUtils;
import app.layout.ArchiveIndexRef;
import app.layout.TableSource;
import java.util.HashMap;

class ExternalLinkReader {

    /**
     * The switches below use positions in this list: 0 "reference", 1 "alternateReferences", 2
     * "properties", 3 "bindings", 4 "snapshot", 5 "extLst", 6 "id", and so on up to 18
     * "excatalog". Reordering it breaks every switch.
     */
    private static final AttributeIndex TAG_INDEX = new AttributeIndex(
            "reference", "alternateReferences", "properties", "bindings", "snapshot",
            "extLst", "id", "type", "appref", "version", "store", "storeType", "omex",
            "spcatalog", "spapp", "exchange", "filesystem", "registry", "excatalog"
    );
    private Workbook2 owner;
    /**
     * Replaced on each loadSource call before any read helper runs, so the helpers must only be
     * called from inside loadSource.
     */
    private DocumentContext currentConnection;

    ExternalLinkReader(Workbook2 workbook) {
        owner = workbook;
    }

    /**
     * Lower-cases the store type and maps it to a code: "omex" gives 0, "spapp" 2, "exchange" 3,
     * "filesystem" 4, "registry" 5 and "excatalog" 6. "spcatalog" and any unlisted text fall
     * through to the default of 1.
     */
    private static int toTagCode(String str) {
        switch (TAG_INDEX.indexOf(str.toLowerCase())) {
            case 12:
                return 0;
            case 14:
                return 2;
            case 15:
                return 3;
            case 16:
                return 4;
            case 17:
                return 5;
            case 18:
                return 6;
            default:
                return 1;
        }
    }

    /**
     * Adds one Caption to the cache for each "binding" child and skips any other child whole. An
     * empty element is stepped over without being entered.
     */
    private void readBindings(TokenReader xmlReader) {
        if (xmlReader.isEmptyElement()) {
            xmlReader.skipPast();
            return;
        }
        xmlReader.startChildren();
        while (ElementUtils.readBooleanToken(xmlReader)) {
            if ("binding".equals(xmlReader.getName())) {
                currentConnection.getCache().addItem(readBinding(xmlReader));
            } else {
                xmlReader.skipPast();
            }
        }
    }

    /**
     * Reads only the id, type and appref attributes. The closing skipPast leaves the reader after
     * the element, so the caller's loop resumes at the next sibling.
     */
    private Caption readBinding(TokenReader xmlReader) {
        Caption caption = new Caption();
        if (xmlReader.startAttributes()) {
            while (xmlReader.nextAttribute()) {
                switch (TAG_INDEX.indexOf(xmlReader.getName())) {
                    case 6:
                        caption.setText(xmlReader.getValue());
                        break;
                    case 7:
                        caption.altText = xmlReader.getValue();
                        break;
                    case 8:
                        caption.name = xmlReader.getValue();
                        break;
                }
            }
            xmlReader.endAttributes();
        }
        xmlReader.skipPast();
        return caption;
    }

    /**
     * Each "property" child adds its name and value attributes to the palette, with null for a
     * missing one. skipPast runs for every child because reading attributes does not move the
     * reader past the element.
     */
    private void readProperties(TokenReader xmlReader) {
        if (xmlReader.isEmptyElement()) {
            xmlReader.skipPast();
            return;
        }
        xmlReader.startChildren();
        while (ElementUtils.readBooleanToken(xmlReader)) {
            if ("property".equals(xmlReader.getName())) {
                currentConnection.getPalette().addEntry(xmlReader.getAttribute("name", null), xmlReader.getAttribute("value", null));
            }
            xmlReader.skipPast();
        }
    }

    private void readReferences(TokenReader xmlReader) {
        if (xmlReader.isEmptyElement()) {
            xmlReader.skipPast();
            return;
        }
        xmlReader.startChildren();
        while (ElementUtils.readBooleanToken(xmlReader)) {
            if ("reference".equals(xmlReader.getName())) {
                currentConnection.getStyles().appendItem(readReference(xmlReader));
            } else {
                xmlReader.skipPast();
            }
        }
    }

    /**
     * The storeType value goes through toTagCode, so storeType "spapp" sets revision 2 and an
     * unknown store type sets 1.
     */
    private DocumentInfo readReference(TokenReader xmlReader) {
        DocumentInfo documentInfo = new DocumentInfo();
        if (xmlReader.startAttributes()) {
            while (xmlReader.nextAttribute()) {
                switch (TAG_INDEX.indexOf(xmlReader.getName())) {
                    case 6:
                        documentInfo.setProductName(xmlReader.getValue());
                        break;
                    case 9:
                        documentInfo.setVersion(xmlReader.getValue());
                        break;
                    case 10:
                        documentInfo.setLocale(xmlReader.getValue());
                        break;
                    case 11:
                        documentInfo.setRevision(toTagCode(xmlReader.getTokenValue()));
                        break;
                }
            }
            xmlReader.endAttributes();
        }
        xmlReader.skipPast();
        return documentInfo;
    }

    /**
     * The bytes of the part a relationship of partName points at (target relative to partName's
     * folder unless it starts with '/'); null when the package has no such part.
     */
    private static byte[] readPart(TableSource tableSource, String partName, String target) {
        // A relative target resolves against partName's folder: "/xl/connections/c1.xml" with
        // target "data.bin" gives "/xl/connections/data.bin". A partName without '/' leaves the
        // target unchanged.
        String path = target;
        if (!target.startsWith("/")) {
            int slash = partName.lastIndexOf('/');
            path = (slash < 0 ? "" : partName.substring(0, slash + 1)) + target;
        }
        path = ColorFormat.normalizePath(path);
        int index = tableSource.indexOf(path, true);
        if (index == -1) {
            return null;
        }
        // Entries are counted in iteration order until the counter reaches the index, so indexOf
        // must number entries in the same order that tableSource iterates them.
        int i = 0;
        for (ArchiveIndexRef entry : tableSource) {
            if (i++ == index) {
                return StreamUtils.readBytes(tableSource.openStream(entry), true);
            }
        }
        return null;
    }

    /**
     * Brings the reader onto the root element so that loadSource can read its id attribute next.
     */
    private void skipElement(TokenReader xmlReader) {
        xmlReader.moveToContent();
    }

    void loadSource(TableSource tableSource, String connectionsPath, HashMap connectionIndexByPath) {
        // The entry is added and its index recorded before the part is opened, so a missing part
        // still leaves a connection entry under that path.
        int connectionIndex = owner.connections().add();
        currentConnection = owner.connections().get(connectionIndex);
        connectionIndexByPath.put(ColorFormat.normalizePath(connectionsPath), connectionIndex);
        String partName = ColorFormat.toPartName(connectionsPath);
        TokenReader openPart = PackageWriter.open(tableSource, partName, true);
        if (openPart == null) {
            return;
        }
        skipElement(openPart);
        String attribute = openPart.getAttribute("id", null);
        if (!StringUtil.isEmpty(attribute)) {
            // The first and last characters are dropped, so an id of "{A1}" is stored as "A1".
            currentConnection.ownerId = attribute.substring(1, attribute.length() - 1);
        }
        String snapshotEmbedId = null;
        try {
        openPart.startChildren();
        while (ElementUtils.readBooleanToken(openPart)) {
            switch (TAG_INDEX.indexOf(openPart.getName())) {
                case 0:
                    currentConnection.defaults = readReference(openPart);
                    break;
                case 1:
                    readReferences(openPart);
                    break;
                case 2:
                    readProperties(openPart);
                    break;
                case 3:
                    readBindings(openPart);
                    break;
                case 4:
                    snapshotEmbedId = openPart.getAttribute("embed", null);
                    openPart.skipPast();
                    break;
                case 5:
                    currentConnection.fileName = openPart.getText();
                    break;
                default:
                    openPart.skipPast();
                    break;
            }
        }
        } finally {
            // The part reader is closed even if a child fails to read. The relationships part is
            // opened only after this point.
            openPart.close();
        }
        // With no relationships part, or with an id that the map lacks, the content stays unset.
        if (!StringUtil.isEmpty(snapshotEmbedId)) {
            TokenReader relationshipsReader = PackageWriter.open(tableSource, ColorFormat.relationshipsPartName(partName), true);
            if (relationshipsReader == null) {
                return;
            }
            HashMap parse;
            try {
                parse = RelationUtil.readMap(relationshipsReader);
            } finally {
                relationshipsReader.close();
            }
            Relationship relationship = (Relationship) parse.get(snapshotEmbedId);
            if (relationship != null) {
                currentConnection.content = readPart(tableSource, partName, relationship.target);
            }
        }
    }
}
