/*
 * Builds a new PageConfig and a RecordInput bound to this holder; getView returns the RecordInput.
 */
package app.layout;

public class ResourceHolder
{
	PageConfig store;
    RecordInput view;

    ResourceHolder(SeriesCollection sheet)
	{
		store = new PageConfig();
		view = new RecordInput(this);
	}

	public RecordInput getView()
	{
		return view;
	}
}
