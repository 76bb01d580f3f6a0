package app.layout2;

import java.util.ArrayList;

/**
 * One text:changed-region of an ODF document's tracked changes: its id (text:id or xml:id) and the
 * change it records (an insertion or a deletion; ODF gives a region one change element).
 */
final class ChangedRegion
{
	private String id;
	private final ArrayList<StyleHolder> changes = new ArrayList<>();

	String getId()
	{
		return id;
	}

	void setId(String value)
	{
		id = value;
	}

	void addChange(StyleHolder change)
	{
		changes.add(change);
	}

	/** The change of the region, or null when it recorded none that was read. */
	StyleHolder getChange()
	{
		return changes.isEmpty() ? null : changes.get(0);
	}
}
