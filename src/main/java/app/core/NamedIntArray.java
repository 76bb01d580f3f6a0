/*
 * Pairs a name with an IntArray plus visible and read-only flags, with no setters; the public
 * constructors default to a fresh empty IntArray, visible true and read-only false.
 */
package app.core;

public final class NamedIntArray
	{
	private String name;
	private IntArray values;
	private boolean visible;
	private boolean readOnly;

	public NamedIntArray(String name)
		{
		this(name, new IntArray());
		}

	public NamedIntArray(String name, IntArray values)
		{
		this(name, values, true, false);
		}

	private NamedIntArray(String name, IntArray values, boolean visible, boolean readOnly)
		{
		this.name = name;
		this.values = values;
		this.visible = visible;
		this.readOnly = readOnly;
		}

	public NamedIntArray(String name, boolean visible, boolean readOnly)
		{
		this(name, new IntArray(), visible, readOnly);
		}
	public final String getName()
		{
		return name;
		}

	public final boolean isReadOnly()
		{
		return readOnly;
		}
	public final boolean isVisible()
		{
		return visible;
		}
	/**
	 * Returns the stored IntArray itself, so changes made through it are seen by every holder.
	 */
	public final IntArray getValues()
		{
		return values;
		}
	}
