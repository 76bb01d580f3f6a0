/*
 * Mutable holder for four related objects; each setter replaces one reference and the matching
 * getter returns it.
 */
package app.layout2;

final class ElementContext {
	/**
	 * All four start null until set, and no setter checks its argument.
	 */
	private ParseContext2 owner;
	private DocumentProperties2 shape;
	private ElementGrid layout;
	private StyleSet frame;

	final void setLayout(ElementGrid word) {
        layout = word;
    }

	final void setShape(DocumentProperties2 context) {
        shape = context;
    }

	final void setFrame(StyleSet h) {
        frame = h;
    }

	final void setOwner(ParseContext2 fieldInfo) {
        owner = fieldInfo;
    }

	final StyleSet getFrame() {
        return frame;
    }

	final ElementGrid getLayout() {
        return layout;
    }

	final DocumentProperties2 getShape() {
        return shape;
    }

	final ParseContext2 getOwner() {
        return owner;
    }
}
