package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

abstract class NamedEntry4 extends StyleEntry
{
    private ArrayList<NamePair3> /* nullable */ attributes;
    private String /* nullable */ name;
    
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
     * The base version ignores sm and returns the name.
     */
    String getLabel(final RuleIndex sm)
    {
        return this.name;
    }
    
    final String getName()
    {
        return this.name;
    }
    
    final void setName(final String name)
    {
        this.name = name;
    }
    
    protected final ArrayList<NamePair3> getAttributes()
    {
        return this.attributes;
    }
}
