package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

class ExtendedStyleState extends StyleState
{
	private Element current;
	private ArrayList<String> names = new ArrayList<String>();
	private boolean flag = false;
	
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
}
