package app.layout2;

/**
 * Styles keyed by style id, so adding a second style with the same id replaces the first. copy
 * deep-clones every style (ElementNode.copy: own run and paragraph properties, no owning collection).
 */
final class Cleaner
{
	private app.core.IntKeyDictionary<app.layout2.ElementNode> items = new app.core.IntKeyDictionary<app.layout2.ElementNode>();

	final void add(app.layout2.ElementNode props)
	{
		items.put(props.getId(), props);
	}

	final app.core.IntKeyDictionary<app.layout2.ElementNode> getItems()
	{
		return items;
	}

	final app.layout2.Cleaner copy()
	{
		app.layout2.Cleaner result = new app.layout2.Cleaner();
		for (app.layout2.ElementNode props : items.values())
		{
			result.add(props.copy());
		}
		return result;
	}
}
