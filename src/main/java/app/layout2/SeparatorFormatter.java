/*
 * Keys its host by "_" plus its name and gives a space plus its value text as the value.
 */
package app.layout2;

final class SeparatorFormatter extends NamedHolder
{
	SeparatorFormatter(FrameSource fontFamily)
	{
		super(fontFamily);
	}

	@Override
	final String getKey()
	{
		return "_" + this.getHost().getName();
	}

	@Override
	final String getValue()
	{
		return " " + this.getHost().getValueText();
	}
}
