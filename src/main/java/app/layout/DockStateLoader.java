/*
 * Reads task-pane entries from a package part into the workbook model. load first reads the part's
 * relationships into extensionsById; readTaskPane needs that map, so that order is required. Each
 * taskpane element adds a new model entry and sets its attributes. Each webextensionref child is
 * resolved through the relationship id to a target path, then through idMap to a slot number.
 */
package app.layout;

import app.core.TokenReader;

import java.util.HashMap;

class DockStateLoader {
    private HashMap extensionsById;
    /**
     * The position in this list is the key readTaskPane switches on: 0 dockstate, 1 visibility, 2
     * width, 3 row, 4 locked.
     */
    private static final AttributeIndex dockKeys = new AttributeIndex("dockstate", "visibility", "width", "row", "locked");
    private HashMap idMap;
    private Workbook2 model;

    DockStateLoader(Workbook2 sheetModel2, HashMap hashMap) {
        this.model = sheetModel2;
        this.idMap = hashMap;
    }

    private void readTaskPane(TokenReader xmlReader) {
        // An entry is added before any attribute is read, so even a bare element yields one entry.
        int index = this.model.getTaskPanes().addNew();
        TitleOptions titleOptions = this.model.getTaskPanes().get(index);
        if (xmlReader.hasAttributes()) {
            while (xmlReader.moveToNextAttribute()) {
                int key = dockKeys.indexOf(xmlReader.getLocalName());
                if (key != 0) {
                    if (key == 1) {
                        titleOptions.setBold(xmlReader.readBoolean(true));
                    } else if (key == 2) {
                        titleOptions.setWeight(xmlReader.readDouble(0.0d));
                    } else if (key == 3) {
                        titleOptions.setIndex(xmlReader.readInt(1));
                    } else if (key == 4) {
                        titleOptions.setItalic(xmlReader.readBoolean(false));
                    }
                } else {
                    // Key 0, dockstate, is stored as the raw string.
                    titleOptions.setPosition(xmlReader.getValue());
                }
            }
            // This returns from the attributes to the element, so the empty-element test applies
            // to the element itself.
            xmlReader.moveToElement();
        }
        if (xmlReader.isEmptyElement()) {
            xmlReader.skip();
            return;
        }
        xmlReader.readStartElement();
        while (ElementUtils.readBooleanToken(xmlReader)) {
            if ("webextensionref".equals(xmlReader.getLocalName())) {
                String target = ColorFormat.normalizePath(((Relationship) this.extensionsById.get(xmlReader.getAttribute("id", null))).target);
                Integer num = (Integer) this.idMap.get(target);
                // A target not found in idMap leaves slot unchanged.
                if (num != null) {
                    titleOptions.slot = num.intValue();
                }
            }
            xmlReader.skip();
        }
    }

    private void loadExtensions(TableSource tableSource, String str) {
        TokenReader reader = PackageWriter.open(tableSource, ColorFormat.relationshipsPartName(str), true);
        if (reader == null) {
            // A missing relationships part leaves an empty map, not null.
            this.extensionsById = new HashMap();
            return;
        }
        try {
            this.extensionsById = RelationUtil.readMap(reader);
        } finally {
            reader.close();
        }
    }

    void load(TableSource tableSource, String str) {
        loadExtensions(tableSource, str);
        TokenReader reader = PackageWriter.open(tableSource, ColorFormat.toPartName(str), true);
        // A missing main part adds no entries.
        if (reader == null) {
            return;
        }
        try {
            reader.moveToContent();
            reader.readStartElement();
            while (ElementUtils.readBooleanToken(reader)) {
                if ("taskpane".equals(reader.getLocalName())) {
                    readTaskPane(reader);
                } else {
                    reader.skip();
                }
            }
        } finally {
            reader.close();
        }
    }
}
