package app.layout2;

/**
 * A document node that NodeVisitor9 offers a start visit for (visitListItemBefore). No node of
 * this kind is built yet, so its node type and accept are left to the kind that will extend it.
 */
public abstract class ListItem extends Node2 {

    protected ListItem(DocumentNode2 document) {
        super(document);
    }
}
