/*
 * Stores attached schemas as one KeyValuePair2 per name, iterated in the order of the map's
 * values. copy rebuilds a new set through addSchema, so the same non-empty and duplicate checks
 * apply to every entry.
 */
package app.layout2;

import app.core.Preconditions;
import app.core.StringKeyedMap;
import java.util.Iterator;

final class SchemaSet implements Iterable<KeyValuePair2>
{
	private StringKeyedMap<KeyValuePair2> schemas;

	SchemaSet()
	{
		schemas = new StringKeyedMap<KeyValuePair2>();
	}

	final void addSchema(String name, String url)
	{
		// The name must be non-empty, and the error reports it as "uri". Adding an existing name
		// throws IllegalStateException instead of replacing the entry.
		Preconditions.requireNonEmpty(name, "uri");
		if (schemas.containsKey(name))
		{
			throw new IllegalStateException("Document already has attached schema with such Uri.");
		}
		schemas.put(name, new KeyValuePair2(name, url));
	}

	final SchemaSet copy()
	{
		SchemaSet sa = new SchemaSet();
		for (KeyValuePair2 k : this)
		{
			sa.addSchema(k.getKey(), k.getValue());
		}
		return sa;
	}

	@Override
	public final Iterator<KeyValuePair2> iterator()
	{
		return schemas.values().iterator();
	}
}
