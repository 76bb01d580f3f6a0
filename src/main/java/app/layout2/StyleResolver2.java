/*
 * Resolves style inheritance across a StyleCollection by folding each style's base into it.
 * processAllStyles visits the styles by index, and processStyle first resolves the base
 * recursively, then merges a resolved clone of the base into the style. processedStyles records
 * finished styles so that each one is merged at most once, even when several styles share a base.
 * A base id of 12287 is treated as having no base. Table styles (type 3) also take the shared
 * static ShapeProps defaults, either when cloned or when they have no base.
 */
package app.layout2;

import app.core.UniqueSet;

final class StyleResolver2
{
    /**
     * Built once in the static block with key 3060 set to 0 and eight LineFormat entries; it is
     * merged into or copied into the paragraph properties of table styles.
     */
    private static ShapeProps defaults;

    static
    {

        defaults = new ShapeProps();
        defaults.put(3060, 0);
        defaults.put(3110, new LineFormat());
        defaults.put(3130, new LineFormat());
        defaults.put(3120, new LineFormat());
        defaults.put(3140, new LineFormat());
        defaults.put(3200, new LineFormat());
        defaults.put(3210, new LineFormat());
        defaults.put(3150, new LineFormat());
        defaults.put(3160, new LineFormat());

    }

    /**
     * Styles whose base has already been merged in; a style is added only after its merge is
     * complete.
     */
    private UniqueSet<ElementNode> processedStyles;
    private StyleCollection document;

    StyleResolver2(StyleCollection document)
    {
        this.processedStyles = new UniqueSet<ElementNode>();
        this.document = document;
    }

    private boolean isProcessed(ElementNode style)
    {
        return this.processedStyles.contains(style);
    }

    private void processStyle(ElementNode style)
    {
        ElementNode src, current;

        if (this.isProcessed(style))
        {
            return;
        }

        int basedOn = style.getBaseStyleId();
        // A style based on itself returns here without any merge and is not added to
        // processedStyles.
        if (basedOn == style.getStyleIdentifier())
        {
            return;
        }
        if (basedOn != 12287)
        {
            // Looks up the base, passing 12287 as getStyleOrDefault's second argument.
            src = this.document.getStyleOrDefault(basedOn, 12287);

            if (!this.isProcessed(src))
            {
                // Resolving the base first means the clone below already carries the base's own
                // inherited values.
                processStyle(src);
            }

            // Works on a clone of the base, so the base style itself is not changed by the merges
            // that follow.
            current = cloneStyle(src);

            // Copies row state from the clone's paragraph properties into the style's before the
            // clone's run and paragraph properties are merged in.
            RtfControlWords.copyRowState(current.getParagraphProps(), style.getParagraphProps());
            style.getRunProps().mergeFrom(current.getRunProps(), 50);
            style.getParagraphProps().mergeFrom(current.getParagraphProps(), 1000);

            if (style.getStyleType() == 3)
            {
                TableStyleNode _currentW = (TableStyleNode) style;
                TableStyleNode _srcW = (TableStyleNode) current;

                _currentW.getParaProps().mergeFrom(_srcW.getParaProps());
                _currentW.getOwnProps().mergeFrom(_srcW.getOwnProps());
            }
        }
        else if (style.getStyleType() == 3)
        {
            TableStyleNode tableStyle = (TableStyleNode) style;
            // A table style with no base gets the defaults unless its identifier is 11 and its
            // paragraph properties are empty; for example identifier 11 with a count of 0 is left
            // as it is.
            if (tableStyle.getStyleIdentifier() != 11 || tableStyle.getParaProps().getCount() != 0)
            {
                tableStyle.getParaProps().mergeFrom(defaults);
            }
        }

        this.processedStyles.add(style);
    }

    /**
     * Builds a new node of the same type from resolved copies of the run and paragraph properties;
     * for table styles, the defaults are copied first and the style's built paragraph properties
     * after them.
     */
    static ElementNode cloneStyle(ElementNode style)
    {
        ElementNode _new;
        _new = ElementNode.createOfType(style.getStyleType());
        _new.setRunProps((RunSource) style.getRunProps().copyResolved());
        _new.setParagraphProps((DocumentProperties) style.getParagraphProps().copyResolved());

        if (style.getStyleType() == 3)
        {
            TableStyleNode tableStyleA = (TableStyleNode) _new;
            TableStyleNode tableStyleB = (TableStyleNode) style;
            ShapeProps props = new ShapeProps();

            defaults.copyAllInto(props);
            tableStyleB.buildParaProps().copyAllInto(props);

            tableStyleA.setParaProps(props);
            tableStyleA.setOwnProps(tableStyleB.buildInheritedProps());
        }


        return _new;
    }


    final void processAllStyles()
    {
        // Index order does not matter for correctness, because processStyle resolves any
        // unprocessed base on demand.
        for (int i = 0; i < this.document.getCount(); i++)
        {
            processStyle(this.document.getByIndex(i));
        }
    }
}
