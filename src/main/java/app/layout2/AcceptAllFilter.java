package app.layout2;

/**
 * A filter implementation that accepts everything.
 */
final class AcceptAllFilter implements ShapePredicate
{
	/**
	 * Shared instance; the private constructor keeps it the only one.
	 */
	static ShapePredicate ACCEPT_ALL = new AcceptAllFilter();

	/**
	 * Initializes a new instance of the {@link AcceptAllFilter} class. 
	 */
	private AcceptAllFilter()
	{
	}

	/**
	 * Gets a value indicating whether the filter accepts the given item.
	 * @return Always {@code true}.
	 */
	@Override
	public final boolean accepts(FieldNode2 s)
	{
		return true;
	}

}
