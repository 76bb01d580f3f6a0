/*
 * A property source that can be sized, looked up by name or index, assigned by name or by
 * position, and derived with a named option.
 */
package app.layout2;

import app.core.ArrayAccessor;

interface PropertyHost extends PropertySource
{
    boolean setByName(final String name, final ArrayAccessor<Object> value);
    
    int getSize();
    
    boolean isEnabled();
    
    PropertyHost withOption(final String name, final boolean value);
    
    String getName();
    
    int indexOf(final String name);
    
    boolean setAt(final int index, final ArrayAccessor<Object> value);
}
