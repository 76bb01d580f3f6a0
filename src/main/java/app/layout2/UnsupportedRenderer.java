/*
 * The view provider for a shape whose rendering is unsupported: createView reports the object type
 * to the owner's error listener and returns a new Options.
 */
package app.layout2;

import app.core.Options;
import app.core.Document;

final class UnsupportedRenderer implements ViewProvider
{
	private ShapeElement node;

	public UnsupportedRenderer(ShapeElement node)
	{
		this.node = node;
	}

	@Override
	public final Document createView(StatsHolder holder)
	{
		holder.getOwner().getErrorListener().onMessageWith(0, 2, "Rendering of {0} is not supported", node.getObjectType());
		return new Options();
	}
}
