package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

/**
 * An ODF list style (text:list-style, or the document's text:outline-style) being read: the list
 * it defines, the names of its nine levels, the text properties every level takes, and whether it
 * is a list style rather than the outline style.
 */
class ExtendedStyleState extends RuleEntry
{
	private Element current;
	private ArrayList<String> names = new ArrayList<String>();
	private boolean flag = false;
	private boolean listStyle;
	private PropertySet4 propertySet;
	
	/**
	 * Pre-fills nine null slots so that indexes 0 to 8 can be set without growing the list.
	 */
	ExtendedStyleState()
	{
		for (int i = 0; i < 9; i++)
			Lists.addAndGetIndex(names, null);
	}
	
	final boolean isFlag()
	{
		return flag;
	}
	
	/**
	 * Returns the live list, so changes made by callers are kept.
	 */
	final ArrayList<String> getNames()
	{
		return names;
	}
	
	final Element getCurrent()
	{
		return current;
	}
	
	final void setCurrent(Element el)
	{
		current = el;
	}
	
	final void markFlag(boolean flag)
	{
		this.flag = true;
	}

	/** True for a text:list-style, false for the outline style. */
	final boolean isListStyle()
	{
		return listStyle;
	}

	final void setListStyle(boolean listStyle)
	{
		this.listStyle = listStyle;
	}

	/** The text properties copied into every level after its own, or null. */
	final PropertySet4 getPropertySet()
	{
		return propertySet;
	}

	final void setPropertySet(PropertySet4 propertySet)
	{
		this.propertySet = propertySet;
	}
}
