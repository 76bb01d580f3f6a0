/*
 * Builds the base element, then sets four child colours: the shared gray, the context background,
 * the shared white and the current position.
 */
package app.core;

final class ColorProfile extends ByteBlock
{
	public static Color2 defaultGray = Color2.GRAY;
	public static Color2 defaultWhite = Color2.WHITE;

	public ColorProfile(byte[] data)
	{
		super(data);
	}

	public final Template createElement(DeviceContext context)
	{
		PathShape shape = (PathShape)super.createElement(context);
		shape.setChildren(new Color2[] {defaultGray, context.getBackgroundColor(), defaultWhite, context.getCurrentPosition()});
		return shape;
	}
}
