package app.layout2;

import app.core.OpcPart;
import app.core.StringIndexMap2;

final class TaskPaneReader {

    private Document document;

    private AbstractBodyBuilder reader;

    private TaskPaneReader(AbstractBodyBuilder reader) {

        this.document = (Document) reader.getStyles();

        this.reader = reader;
    }

    /**
     * The switch cases and the index checks depend on this order: taskpane is 0, webextensionref
     * is 6.
     */
    private static final StringIndexMap2 TASK_PANE_KEYS = new StringIndexMap2(

            "taskpane", "row", "width", "locked", "visibility",

            "dockstate", "webextensionref");

    /**
     * Returns without calling finish when no context is found. Only "taskpane" children are read;
     * others are skipped.
     */
    private void readAll() {

        AbstractBodyBuilder b = reader;

        SourceNode z = b.createContextFor(null, b.getFieldHelper().getRoot());

        if (z == null)

            return;

        ItemList6 f = document.getCustomProperties();

        while (z.atElement("taskpanes")) {

            if (TASK_PANE_KEYS.indexOf(z.getName()) != 0) {

                z.skip();

                continue;
            }

            f.add(readTaskPane(z));
        }

        reader.popContext();
    }

    /**
     * Reads attributes first: row as a double, width as a double, and dock state lowercased before
     * parsing. Then reads child elements, where only webextensionref is handled.
     */
    private TaskPane readTaskPane(SourceNode z) {

        TaskPane rc1 = new TaskPane();

        while (z.hasMore()) {

            int c = TASK_PANE_KEYS.indexOf(z.getName());

            switch (c) {

                case 1:

                    rc1.setRow(z.getDoubleValue());

                    break;

                case 2:

                    rc1.setWidth(z.getDoubleValue());

                    break;

                case 3:

                    rc1.setLocked(z.getBooleanValue());

                    break;

                case 4:

                    rc1.setVisibility(z.getBooleanValue());

                    break;

                case 5:

                    rc1.setDockState(AttributeValues.parseDockState(z.getText()

                            .toLowerCase()));

                    break;

                default:

                    break;
            }
        }

        while (z.atElement("taskpane")) {

            if (TASK_PANE_KEYS.indexOf(z.getName()) != 6) {

                z.skip();

                continue;
            }

            // A missing id defaults to the empty string.
            addReference(z.getAttribute("id", ""),

                    z.getSource(), rc1.getReferences());
        }

        return rc1;
    }

    static void read(AbstractBodyBuilder ob) {

        new TaskPaneReader(ob).readAll();
    }

    private void addReference(String id, OpcPart n, PropertyContainer3 pd) {

        app.core.Relationship r = n.getRelationshipManager().find(id);

        // External targets are rejected with a warning and not read.
        if (r.isExternal()) {

            reader.postLayoutEvent(1, 16, "Reference to web extension can not be external.");

            return;
        }

        WebExtensionParser.readExtension(id, reader, pd);
    }
}
