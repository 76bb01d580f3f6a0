package app.layout2;

import app.core.ElementNames;
import app.core.NamedNode;
import app.core.NamedValue3;
import app.core.Position;
import app.core.StringUtils3;
import app.core.StyleSheetNode;
import app.core.TextElement;
import app.core.TreeNode2;
import app.core.WrapperNode;

abstract class DocumentWriterBase {
    protected StreamSettings context;
    protected StyleSheetNode styleSheet;
    protected NamedNode currentBox;
    protected Position cssStyle;

    protected TextRunBase currentElement;

    protected DocumentWriterBase(StreamSettings context, Position node) {
        this.context = context;
        cssStyle = node;
    }

    /**
      Visits the current element.
    
      @param element
    **/
    private void setCurrentElement(TextRunBase element) {
        // A block-level element never replaces an element that is already current; it only fills
        // an empty slot.
        if (currentElement == null || !isBlockLevel(element)) currentElement = element;
    }

    /**
     * An element counts as block-level when its normalized text is blank or its tag code is in the
     * symbol class.
     */
    private static boolean isBlockLevel(TextRunBase element) {
        return StringUtils3.isBlank(element.getNormalizedText()) || CharClassifier2.isSymbolClass(element.getTarget().getTagCode());
    }

    /**
     * Closing the previous element first flushes its payload before a new stylesheet is registered
     * with the context.
     */
    private void beginElement(TextRunBase element) {
        endElement();

        String elementName = ElementNames.normalize(element.getName());

        // When the context is enabled the stylesheet gets no name, and the element name goes on
        // the wrapper created below instead.
        this.styleSheet = new StyleSheetNode(
            context.isEnabled() ? "" : elementName,
            context.nextCounter());

        // Step 2 - Create the content.
        Position content = new WrapperNode(styleSheet.getContent());

        // Step 3 - See if we need to wrap the internal entry.
        if (context.isEnabled() && !(element instanceof LineEndNode) && !StringUtils3.equalsIgnoreCase(elementName, context.getLabel()))
        {
            TextElement wrapper = new TextElement(elementName);
            wrapper.setChild(content);
            content = wrapper;
        }

        // Step 4 - Attach the content to the element's style node.
        this.createStyle(element).setChild(content);

        // Step 5 - Mark current document element.
        this.currentElement = element;

        // Step 6 - Register the stylesheet with the context payload.
        context.getPayload().addSheet(styleSheet);
    }

    /**
     * With nothing open, any element can be reused. Otherwise the target names must differ and the
     * new element must not be block-level.
     */
    protected final boolean canReuseElement(TextRunBase element) {
        if (styleSheet == null || currentElement == null) return true;
        return !java.util.Objects.equals(currentElement.getName(), element.getName()) && !isBlockLevel(element);
    }

    protected abstract boolean isRootElement(TextRunBase element);

    protected abstract Position createStyle(TextRunBase element);

    /**
      Begins a box node.
    
      @param box
    **/
    final void beginBox(NamedValue3 box) {
        // Any open element is ended first. The box counter comes from the same sequence as the
        // stylesheet counters.
        endElement();

        NamedNode node = new NamedNode(box.getUnit());
        this.currentStyle().setChild(node);

        // Set data into the node.
        box.setIndex(this.context.nextCounter());
        node.setMode(box.getFormat());

        this.currentBox = node;
    }

    final StoryProvider createWriter(ShapeRenderer8 backref) {
        return ShapeRenderFactory.buildRenderItem(backref, this.createStyle(backref), this.context);
    }

    /**
      Ends the current document element.
    **/
    final void endElement() {
        // Returns at once when no element is open, so repeated calls have no effect.
        if (styleSheet == null) return;

        // Step 1 - Flush the envelope to the current stylesheet.
        context.getPayload().flush();

        // Step 2 - Release the current stylesheet and node.
        styleSheet = null;
        currentElement = null;
    }

    protected abstract Position currentStyle();

    /**
      Visits the given document element.
    
      @param element
    **/
    final void visitElement(TextRunBase element) {
        // Only root elements open a new stylesheet; other elements just update the current
        // element.
        if (isRootElement(element))
            this.beginElement(element);
        else
            this.setCurrentElement(element);
    }

    final StoryProvider createEmptyWriter() {
        return new StreamSupplier(this.context, this.currentStyle(), "");
    }

    /**
      Clears the current box node.
    **/
    final void clearBox() {
        // Drops only the box reference; any open element stays open.
        currentBox = null;
    }
}
