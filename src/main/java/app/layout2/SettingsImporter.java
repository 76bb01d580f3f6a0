/*
 * Imports an ODF settings.xml part into the document. It first sets compatibility option 34,
 * returns if the archive has no settings part, and otherwise walks settings, config-item-set and
 * nested map elements down to config-item values. Recognised items set compatibility options,
 * revision display, zoom and the context's enabled flag, while unrecognised ones are reported as
 * unsupported. Every reader takes the same TokenReader from the container. A BoolRef passed
 * through all of them carries the UseFormerTextWrapping value back, and if it ends true, numbering
 * defaults are applied and compatibilityMode 15 is added.
 */
package app.layout2;

final class SettingsImporter {
    /**
     * The cases refer to positions in this list. 0 to 3 are element names and 4 to 11 are
     * config-item names, so the order must stay fixed.
     */
    private static final app.core.StringIndexMap2 CONFIG_ITEM_NAMES = new app.core.StringIndexMap2("config-item", "config-item-map-indexed", "config-item-map-named", "config-item-set", "UseFormerTextWrapping", "AddParaSpacingToTableCells", "ShowRedlineChanges", "AddParaTableSpacing", "AddExternalLeading", "ZoomType", "ZoomFactor", "UseFormerLineSpacing");

    static void importSettings(OdtImportContext container) {
        Document doc = container.getDocument();
        CompatSettings compat = doc.getRangeSet().compatibility;
        // Set before reading, so an AddParaTableSpacing item can override it. Without a settings
        // part it stays true.
        compat.setOption34(true);
        app.layout2.PackagePart pp = container.getArchive().findEntry("/settings.xml");
        if (pp == null) {
            return;
        }
        ValueReader reader = new ValueReader(pp.getContentInfo());
        // Makes this reader current, because the nested readers fetch it from the container.
        container.setCurrentElement(reader);
        OdtImportContext.readVersion(container, "document-settings");
        boolean flag = true;
        while (reader.readNextChild("document-settings")) {
            if ("settings".equals(reader.getLocalName())) {
                // The BoolRef lets readSettings change the flag, and its value is copied back
                // after each settings element.
                BoolRef bf = new BoolRef(flag);
                readSettings(container, bf);
                flag = bf.get();
                continue;
            }
            reader.skip();
        }
        // Still true unless a UseFormerTextWrapping item read false.
        if (flag) {
            doc = container.getDocument();
            compat = container.getDocument().getRangeSet().compatibility;
            if (doc.getWatermarkHelperValue() == null) {
                // The numbering state is created only when the document has none, and is then
                // initialised and given defaults either way.
                doc.setWatermarkHelper(new NumberingState());
            }
            doc.getWatermarkHelperValue().initialize();
            doc.getWatermarkHelperValue().applyDefaults();
            compat.getExtraElements().add(new Token("compatibilityMode", "http://schemas.microsoft.com/office/word", "15"));
        }
    }

    private static void readConfigItem(OdtImportContext container, BoolRef flag) {
        app.core.TokenReader reader = container.getCurrentElement();
        CompatSettings compat = container.getDocument().getRangeSet().compatibility;
        // An item without a name attribute is ignored and its value is not read.
        String name = reader.getAttribute("name", null);
        if (name == null) {
            return;
        }
        switch (CONFIG_ITEM_NAMES.indexOf(name)) {
            case 4: // "UseFormerTextWrapping"
                // Only this item feeds the flag that decides the final defaults in importSettings.
                flag.set(reader.readBooleanValue());
                break;
            case 5: // "AddParaSpacingToTableCells"
                container.setEnabledFlag(reader.readBooleanValue());
                break;
            case 6: // "ShowRedlineChanges"
                container.getDocument().getRangeSet().setRevisionDisplay(reader.readBooleanValue());
                break;
            case 7: // "AddParaTableSpacing"
                compat.setOption34(reader.readBooleanValue());
                break;
            case 8: // "AddExternalLeading"
                // Stored inverted, so AddExternalLeading true clears option 19.
                compat.setOption19(!reader.readBooleanValue());
                break;
            case 9: // "ZoomType"
                // ZoomType and ZoomFactor are read as ints into the notes settings.
                container.getDocument().getNotesSettings().setZoomType(reader.readInt());
                break;
            case 10: // "ZoomFactor"
                container.getDocument().getNotesSettings().setZoomPercent(reader.readInt());
                break;
            case 11: // "UseFormerLineSpacing"
                compat.setOption45(reader.readBooleanValue());
                break;
            default:
                container.reportUnsupported(65536, OdtImportContext.unsupportedMessage(app.core.StringUtils2.format("'config:config-item' element whose 'config:name' attribute is '{0}'", name)) + ". Import of 'config:config-item' elements is supported for elements whose 'config:name' attribute is one of following values only: 'AddParaSpacingToTableCells', 'ShowRedlineChanges', 'AddParaTableSpacing', 'AddExternalLeading', 'ZoomType', 'ZoomFactor', 'UseFormerLineSpacing'");
                break;
        }
    }

    /**
     * Reads only config-item-map-entry children and skips all others.
     */
    private static void readConfigItemMapIndexed(OdtImportContext container, BoolRef status) {
        app.core.TokenReader reader = container.getCurrentElement();
        while (reader.readNextChild("config-item-map-indexed")) {
            if ("config-item-map-entry".equals(reader.getLocalName())) {
                readConfigItemMapEntry(container, status);
            } else {
                reader.skip();
            }
        }
    }

    private static void readViewsMap(OdtImportContext container, BoolRef status) {
        app.core.TokenReader reader = container.getCurrentElement();
        String name = reader.getAttribute("name", "");
        // Only a map named Views is read; any other name is just reported.
        if ("Views".equals(name)) {
            readConfigItemMapIndexed(container, status);
            return;
        }
        container.reportUnsupported(65536, OdtImportContext.unsupportedMessage(app.core.StringUtils2.format("'config:config-item-map-indexed' element whose 'config:name' attribute is '{0}'", name)) + ". Import of 'config:config-item-map-indexed' elements is supported for elements whose 'config:name' attribute is 'Views' only");
    }

    private static void readConfigItemMapEntry(OdtImportContext container, BoolRef status) {
        app.core.TokenReader reader = container.getCurrentElement();
        // A name attribute on the entry is reported as unsupported, but the entry's children are
        // still read below.
        while (reader.moveToNextAttribute()) {
            if ("name".equals(reader.getLocalName())) {
                container.reportUnsupportedNode(65536, false, "config:config-item-map-entry");
            }
        }
        while (reader.readNextChild("config-item-map-entry")) {
            // Child element names are matched against the shared list, where only indices 0 to 2
            // can apply.
            switch (CONFIG_ITEM_NAMES.indexOf(reader.getLocalName())) {
                case 0: // "config-item"
                    readConfigItem(container, status);
                    break;
                case 1: // "config-item-map-indexed"
                case 2: // "config-item-map-named"
                    // Nested maps inside an entry are reported rather than read.
                    container.reportUnsupportedNode(65536, true, "config:config-item-map-entry");
                    break;
                default:
                    container.getCurrentElement().skip();
                    break;
            }
        }
    }

    private static void readConfigItemSet(OdtImportContext container, BoolRef status) {
        app.core.TokenReader reader = container.getCurrentElement();
        while (reader.moveToNextAttribute()) {
            // A named set is reported as unsupported, and its children are still read.
            if ("name".equals(reader.getLocalName())) {
                container.reportUnsupportedNode(65536, false, "config:config-item-set");
            }
        }
        while (reader.readNextChild("config-item-set")) {
            switch (CONFIG_ITEM_NAMES.indexOf(reader.getLocalName())) {
                case 0: // "config-item"
                    readConfigItem(container, status);
                    break;
                case 1: // "config-item-map-indexed"
                    // An indexed map inside a set goes through the Views check.
                    readViewsMap(container, status);
                    break;
                case 2: // "config-item-map-named"
                    container.reportUnsupportedNode(65536, true, "config:config-item-set");
                    break;
                case 3: // "config-item-set"
                    // Nested sets recurse with the same status, so UseFormerTextWrapping is found
                    // at any depth.
                    readConfigItemSet(container, status);
                    break;
                default:
                    container.getCurrentElement().skip();
                    break;
            }
        }
    }

    private static void readSettings(OdtImportContext container, BoolRef status) {
        app.core.TokenReader reader = container.getCurrentElement();
        // Only config-item-set children of settings are read.
        while (reader.readNextChild("settings")) {
            if ("config-item-set".equals(reader.getLocalName())) {
                readConfigItemSet(container, status);
            } else {
                reader.skip();
            }
        }
    }
}
