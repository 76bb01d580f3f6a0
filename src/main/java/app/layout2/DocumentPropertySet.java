package app.layout2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A set of named document properties in the order they were created; a property created under a
 * name already present (matched without regard to case) replaces it. Subclasses say how the set is
 * copied. (TextStyle is the unrelated field class of the same name the properties code once used.)
 */
public abstract class DocumentPropertySet implements Iterable<NamedProperty>
{
	private ArrayList<NamedProperty> items = new ArrayList<NamedProperty>();

	abstract DocumentPropertySet copy();

	/** Creates the property with that name and text value, adds it and returns it. */
	NamedProperty createProperty(String key, String value)
	{
		NamedProperty property = new NamedProperty(key, value);
		for (int i = 0; i < this.items.size(); ++i)
		{
			if (this.items.get(i).getName().equalsIgnoreCase(key))
			{
				this.items.set(i, property);
				return property;
			}
		}
		this.items.add(property);
		return property;
	}

	@Override
	public final Iterator<NamedProperty> iterator()
	{
		return this.items.iterator();
	}
}
