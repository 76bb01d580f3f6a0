package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

abstract class NamedEntry4 extends RuleEntry
{
    private ArrayList<NamePair3> /* nullable */ attributes;
    /** The format code built from the style's parts. */
    private String /* nullable */ text;
    /** The text properties of the style (color, language); null until one is set. */
    private RunSource /* nullable */ style;
    
    /**
     * The list is created on first use, so getAttributes returns null until something is added.
     * The index returned by addAndGetIndex is ignored.
     */
    final void addAttribute(final String key, final String value)
    {
        if((this.attributes == null))
        {
            this.attributes = new ArrayList<NamePair3>();
        }
        
        Lists.addAndGetIndex(this.attributes, new NamePair3(key, value));
    }
    
    /**
     * The base version ignores sm and returns the format code.
     */
    String getLabel(final RuleIndex sm)
    {
        return this.text;
    }

    final String getText()
    {
        return this.text;
    }

    final void setText(final String text)
    {
        this.text = text;
    }

    final RunSource getStyle()
    {
        return this.style;
    }

    final void setStyle(final RunSource style)
    {
        this.style = style;
    }
    
    protected final ArrayList<NamePair3> getAttributes()
    {
        return this.attributes;
    }
}
