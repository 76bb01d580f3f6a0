/*
 * Stores five references passed to the constructor and exposes them only through getters, so the
 * fields are never reassigned after construction.
 */
package app.layout2;

import java.util.ArrayList;

/**
 * Holds the pieces of state that are passed together as one parameter.
 */
final class RenderContext3
{
	private HeaderWriter2 context;
	private AbstractStep2 relationships;
	private PropertyWriter2 settings;
	private ConstantRecord theme;
	private ArrayList<RenderEntry> entries;

	RenderContext3(HeaderWriter2 context, AbstractStep2 relationships, PropertyWriter2 settings,
				   ConstantRecord theme, ArrayList<RenderEntry> entries)
	{
		this.context = context;
		this.relationships = relationships;
		this.settings = settings;
		this.theme = theme;
		this.entries = entries;
	}

	/**
	 * The list is kept by reference, not copied, so any change made to it through another holder
	 * shows up here.
	 */
	final ArrayList<RenderEntry> getEntries() { return entries; }

	final ConstantRecord getTheme() { return theme; }

	final PropertyWriter2 getSettings() { return settings; }

	final AbstractStep2 getRelationships() { return relationships; }

	final HeaderWriter2 getContext() { return context; }
}
