/*
 * Holds a layout point's mode, parent box, margin, background and foreground contexts, next and
 * previous runs, and lazily made attribute and style maps.
 */
package app.layout2;

import java.util.HashMap;
import java.util.Map;

final class StyleBox extends ListHolder {
	private StyleBox parent;
	private int mode;
	private ContextHolder2 margin;
	private ContainerNode4 background;
	private RenderContext7 foreground;
	private HashMap<String,String> attributes;
	private HashMap<String,String> styles;
	private SingleRun next;
	private SingleRun previous;
	StyleBox() {
		// New boxes start in mode 2, one of the two modes ChildCollector2 accepts.
		mode = 2;
	}
	final int getMode() {
		return mode;
	}
	final void setMode(int val) {
		mode = val;
	}
	final void setParent(StyleBox val) {
		parent = val;
	}
	final void setNext(SingleRun val) {
		next = val;
	}
	final void setBackground(ContainerNode4 val) {
		background = val;
	}
	final void setForeground(RenderContext7 val) {
		foreground = val;
	}
	final void setMargin(ContextHolder2 val) {
		margin = val;
	}
	final void setPrevious(SingleRun val) {
		previous = val;
	}
	final Map<String,String> getStyles() {
		// Maps are created on first access, and callers write straight into the returned map.
		if(styles == null) {
			styles = new HashMap<String,String>();
		}
		return styles;
	}
	final Map<String,String> getAttributes() {
		if(attributes == null) {
			attributes = new HashMap<String,String>();
		}
		return attributes;
	}
	final StyleBox getParent() {
		return parent;
	}
	final ContextHolder2 getMargin() {
		return margin;
	}
	final RenderContext7 getForeground() {
		return foreground;
	}
	final ContainerNode4 getBackground() {
		return background;
	}
	final SingleRun getNext() {
		return next;
	}
	final SingleRun getPrevious() {
		return previous;
	}
	/** The model id of the point (dgm:pt modelId), which the data model reader stores as previous. */
	final PictureBase getModelId() {
		// The cast throws ClassCastException when previous is a run that is not a PictureBase,
		// while null passes through.
		return (PictureBase) previous;
	}
	/** The connection id of the point (dgm:pt cxnId), which the data model reader stores as next. */
	final PictureBase getCxnId() {
		return (PictureBase) next;
	}
}
