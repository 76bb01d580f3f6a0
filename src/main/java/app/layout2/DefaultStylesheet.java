/*
 * A singleton of defaults copied from a fresh StyleDefaults, with key 31020 set to 1.
 */
package app.layout2;

final class DefaultStylesheet extends StyleDefaults
{
	private static DefaultStylesheet instance;

	static
	{
		instance = new DefaultStylesheet();
		new StyleDefaults().copyInto(instance, true);
		instance.setValue(31020, 1);
	}

	@Override
	protected final PropertySet4 getDefaults()
	{
		return instance;
	}
}
