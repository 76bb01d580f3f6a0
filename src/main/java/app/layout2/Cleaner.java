package app.layout2;

/**
 * Keyed by id, so adding a second item with the same id replaces the first. copy deep-clones every
 * item.
 */
final class Cleaner
{
	private app.core.IntKeyDictionary<app.layout2.SectionProps> items = new app.core.IntKeyDictionary<app.layout2.SectionProps>();

	final void add(app.layout2.SectionProps props)
	{
		items.put(props.getId(), props);
	}

	final app.core.IntKeyDictionary<app.layout2.SectionProps> getItems()
	{
		return items;
	}

	final app.layout2.Cleaner copy()
	{
		app.layout2.Cleaner result = new app.layout2.Cleaner();
		for (app.layout2.SectionProps props : items.values())
		{
			result.add(props.deepClone());
		}
		return result;
	}
}
