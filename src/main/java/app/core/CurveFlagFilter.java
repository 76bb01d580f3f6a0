/*
 * Page renderer that treats six fixed codes as flags that are set and every other code as unset;
 * the option argument is ignored.
 */
package app.core;

final class CurveFlagFilter extends AbstractPageRenderer
{
	public CurveFlagFilter(Metafile metafile, long position, FontSource fontSource)
	{
		super(metafile, position, fontSource);
	}

	@Override
	public final boolean setFlag(int code, boolean option)
	{
		switch (code)
		{
			case 4457256:
			case 5570569:
			case 6684742:
			case 8913094:
			case 12255782:
			case 15597702:
				return true;
			default:
				return false;
		}
	}
}
