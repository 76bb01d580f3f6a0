/*
 * Reads one element into a ModelAccessor. The element must carry a non-empty "id" attribute, or an
 * IllegalStateException is thrown.
 */
package app.core;

public final class InkSourceReader extends ContextHolder
{

    private ModelAccessor readInkSource()
    {
        ModelAccessor inkmodel = new ModelAccessor();
        String s = getSettings().getAttribute("id", "");
        if (StringUtils2.isNullOrEmpty(s))
        {
            throw new IllegalStateException();
        }
        // The model is registered under its id before the children are read, so the id already
        // points to it while they are parsed.
        getContext().getPageItems().put(s, inkmodel);
        while (getSettings().readNextChild("context"))
        {
            // Only a child named "inkSource" (index 0 in the tag list) is parsed. A later match
            // replaces the model set by an earlier one.
            if (ELEMENT_NAMES.indexOf(getSettings().getName()) == 0)
            {
                TraceHolder inkmodel1 = TraceFormatParser.parse(getContext());
                inkmodel.setModel(inkmodel1);
            }
        }
        return inkmodel;
    }

    public static ModelAccessor read(DocumentContent content)
    {
        return (new InkSourceReader(content)).readInkSource();
    }

    private InkSourceReader(DocumentContent content)
    {
        super(content);
    }

    private static final TagList ELEMENT_NAMES = new TagList("inkSource");

}
