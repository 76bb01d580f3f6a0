package app.layout2;

/**
 * Binds this property's value to a source. Each apply method passes the value and one target to a
 * different visit method of the source.
 */
class FieldDispatcher2 extends Declaration {
    private AbstractNamed source;
    private ValueList parentNode;

    FieldDispatcher2(AbstractNamed source, ValueList parent, boolean important, ValueList parentNode) {
        super(parent, important);
        this.source = source;
        this.parentNode = parentNode;
    }

    /**
     Name of the token.
     */
    @Override
    final String getName()
    {
        return source.getName();
    }

    /**
     Parent token part.
     */
    final ValueList getSource()
    {
        // Returns parentNode, not the source or the parent given to the superclass.
        return parentNode;
    }

    /**
     Sends the value and the given node to the source.
     */
    final void applyFormat(LayoutNode node)
    {
        // The routing is fixed: format to field, meta to style, node to section, text to text, run
        // to picture, shape to frame, shape link to paragraph.
        source.visitField(getValue(), node);
    }

    /**
     Sends the value and the given document to the source.
     */
    final void applyMeta(Document document)
    {
        source.visitStyle(getValue(), document);
    }

    /**
     Sends the value and the given context to the source.
     */
    final void applyNode(DocumentContext3 context)
    {
        source.visitSection(getValue(), context);
    }

    /**
     Sends the value and the given settings to the source.
     */
    final void applyText(SettingsAccessor settings)
    {
        source.visitText(getValue(), settings);
    }

    /**
     Sends the value and the given page settings to the source.
     */
    final void applyRun(PageSettings pageSettings)
    {
        source.visitPicture(getValue(), pageSettings);
    }

    /**
     Sends the value and the given shape to the source.
     */
    final void applyShape(ChartPart shape)
    {
        source.visitFrame(getValue(), shape);
    }

    /**
     Sends the value and the given linked shape to the source.
     */
    final void applyShapeLink(ChartPart shape)
    {
        source.visitParagraph(getValue(), shape);
    }

}
