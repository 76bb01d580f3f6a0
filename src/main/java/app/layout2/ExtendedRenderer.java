/*
 * Renders a text object as a new VisitableNode. The node is added to the context first, the word
 * gets the owner's default style, and the word's index is copied onto the node.
 */
package app.layout2;

import app.core.IndexedElement;
import app.core.StateSaveRenderer;
import app.core.TextObject;
import app.core.VisitableNode;

final class ExtendedRenderer extends ElementDispatcher {
    
    public ExtendedRenderer(StreamSettings owner) {
        super(owner, new StateSaveRenderer());
    }
    
    public final void render(TextObject word) {
        IndexedElement glyphElement = new VisitableNode();
        getContext().add(glyphElement);
        word.setFontStyle(owner.getDefaultStyle());
        glyphElement.setIndex(word.getIndex());
    }
}
