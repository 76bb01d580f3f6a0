/*
 * Reads the task pane list from the element the builder opens at the field helper's root, and adds
 * a TaskPane to the document's custom properties for each taskpane child. Each pane takes its row,
 * width, locked, visibility and dock state from attributes. It then resolves every webextensionref
 * child through its part's relationships and hands the id to WebExtensionParser.
 */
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
     * Positions matter: readAll accepts only index 0, readTaskPane maps 1 to 5 onto attributes and
     * 6 onto the extension reference.
     */
    private static final StringIndexMap2 TASK_PANE_KEYS = new StringIndexMap2(

            "taskpane", "row", "width", "locked", "visibility",

            "dockstate", "webextensionref");

    private void readAll() {

        AbstractBodyBuilder builder = reader;

        SourceNode node = builder.createContextFor(null, builder.getFieldHelper().getRoot());

        // No context means nothing to read, and this return also skips popContext.
        if (node == null)

            return;

        ItemList6 taskPanes = document.getCustomProperties();

        while (node.atElement("taskpanes")) {

            // Other children are skipped so the loop keeps advancing.
            if (TASK_PANE_KEYS.indexOf(node.getName()) != 0) {

                node.skip();

                continue;
            }

            taskPanes.add(readTaskPane(node));
        }

        reader.popContext();
    }

    /**
     * Reads attributes first: row as a double, width as a double, and dock state lowercased before
     * parsing. Then reads child elements, where only webextensionref is handled.
     */
    private TaskPane readTaskPane(SourceNode node) {

        TaskPane taskPane = new TaskPane();

        while (node.hasMore()) {

            int key = TASK_PANE_KEYS.indexOf(node.getName());

            switch (key) {

                case 1:

                    taskPane.setRow(node.getDoubleValue());

                    break;

                case 2:

                    taskPane.setWidth(node.getDoubleValue());

                    break;

                case 3:

                    taskPane.setLocked(node.getBooleanValue());

                    break;

                case 4:

                    taskPane.setVisibility(node.getBooleanValue());

                    break;

                case 5:

                    // Lowercased first, so parseDockState sees the value whatever its case in the
                    // source.
                    taskPane.setDockState(AttributeValues.parseDockState(node.getText()

                            .toLowerCase()));

                    break;

                default:

                    break;
            }
        }

        while (node.atElement("taskpane")) {

            if (TASK_PANE_KEYS.indexOf(node.getName()) != 6) {

                node.skip();

                continue;
            }

            // A missing id attribute is passed on as an empty string.
            addReference(node.getAttribute("id", ""),

                    node.getSource(), taskPane.getReferences());
        }

        return taskPane;
    }

    static void read(AbstractBodyBuilder reader) {

        new TaskPaneReader(reader).readAll();
    }

    private void addReference(String id, OpcPart part, PropertyContainer3 references) {

        app.core.Relationship relationship = part.getRelationshipManager().find(id);

        // An external target only posts a warning event, and that pane gets no extension
        // reference.
        if (relationship.isExternal()) {

            reader.postLayoutEvent(1, 16, "Reference to web extension can not be external.");

            return;
        }

        WebExtensionParser.readExtension(id, reader, references);
    }
}
