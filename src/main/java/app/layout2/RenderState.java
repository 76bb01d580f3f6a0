package app.layout2;

import app.core.ErrorListener;
import app.core.NoOpLogger;
import java.util.HashMap;
import java.util.Map;

final class RenderState implements RenderStateSource
{
	private Renderable model;
	private int zOrder = 0;
	/**
	 * Returned by reference from getShapeMap, so callers mutate this map directly.
	 */
	private HashMap<ShapeBase, app.core.Document> shapeMap = new HashMap<ShapeBase, app.core.Document>();
	private int pageIndex = 0;
	private ErrorListener settings;

	/** 
	 Gets current z-order value of the drawing object.
	*/
	@Override
	public final int getZOrder()
	{
		return this.zOrder;
	}

	/** 
	 Gets current page index.
	*/
	@Override
	public final int getPageIndex()
	{
		return this.pageIndex;
	}

	/** 
	 Gets the shape/core shape map.
	*/
	@Override
	public final Map<ShapeBase, app.core.Document> getShapeMap()
	{
		return this.shapeMap;
	}

	/** 
	 Gets the container (canvas) to render to.
	*/
	@Override
	public final Renderable getCanvas()
	{
		return this.model;
	}

	public final void setPageIndex(int value)
	{
		this.pageIndex = value;
	}

	public final void setZOrder(int value)
	{
		this.zOrder = value;
	}

	public final void setSettings(ErrorListener value)
	{
		this.settings = value;
	}

	public final void setCanvas(Renderable value)
	{
		this.model = value;
	}

	/** 
	 Gets the ErrorListener, falling back to a no-op listener.
	*/
	@Override
	public final ErrorListener getSettings()
	{
		// A null listener is replaced once by the no-op instance. This never returns null, and
		// later calls return that same listener.
		if (this.settings == null)
		{
			this.settings = NoOpLogger.INSTANCE;
		}
		
		return this.settings;
	}
}
