package app.layout2;

import app.core.Casts;
import app.core.DrawCommand2;
import app.core.NamedValue3;
import app.core.Options;
import app.core.Rectangle;
import app.core.TransformAccumulator;
import app.core.Document;
import java.util.Iterator;

final class ShapeContentBuilder
{
	private VmlShape documentModel; // the source model.

	/** 
	 Initializes a new instance.
	 
	 @param documentModel
	*/
	ShapeContentBuilder(VmlShape documentModel)
	{
		this.documentModel = documentModel;
	}

	/** 
	 Adds the clip of the shape to the view.
	*/
	private static Document attachMathOffset(DmlShape shape, Document view)
	{
		// Without properties, format or style there is no clip, and the view is returned as is.
		if (shape.getLayoutNode() == null || shape.getLayoutNode().getOwner() == null || shape.getLayoutNode().getOwner().getStartCap() == null)
		{
			return view;
		}
		StyleSettings clipStyle = shape.getLayoutNode().getOwner().getStartCap();
		Rectangle area = new TransformAccumulator().evaluate(view);

		NamedValue3 clipPath = new NamedValue3(area, clipStyle.getTitle(), clipStyle.getTargetFrame(), clipStyle.getCaption());
		// An existing Options view takes the clip directly. Any other view is wrapped in a new
		// Options that only carries the clip.
		Options invisibleBox = Casts.tryCast(view, Options.class);
		if (invisibleBox != null)
		{
			invisibleBox.setClip(clipPath);
			return view;
		}
		//invisible box for clip support only
		invisibleBox = new Options();
		invisibleBox.add(view);
		invisibleBox.setClip(clipPath);
		return invisibleBox;
	}

	/** 
	 Build content for a document.
	 
	 @param ctx - global metafile context
	 @param srcContainer - floating area
	 @param drawRect - whether the shapes are processed before layout
	 @return view
	*/
	public final Document buildContent(StatsHolder ctx, ShapeBase srcContainer, boolean drawRect)
	{
		// A null container yields an empty Options, never null.
		if (srcContainer == null)
		{
			return new Options();
		}

		//create common context
		DocumentContext6 baseCtxRect = new DocumentContext6(ctx, documentModel);

		//prepare main canvas
		DrawCommand2 container = new Options();

		// The rect shape comes first, then the shapes, and the outline is added after all of them.
		container.add(RectShapeFactory.createRectShape(baseCtxRect));
		DiagramStyler styleList = new DiagramStyler(ctx, documentModel);

		Iterator iterator = srcContainer.getChildren().iterator();
		while (iterator.hasNext())
		{
			// Every child must be a ShapeBase or the cast throws. Children whose content is not a
			// DmlShape are skipped.
			DmlShape shapesList = Casts.tryCast(((ShapeBase) iterator.next()).getCanvasSnapshot(), DmlShape.class);
			if (shapesList == null)
			{
				//Only DmlShape's are supported. Skip all other data.
				continue;
			}

			DmlShape shapeForLayout;
			// When drawRect is true, the shape is processed by the DiagramStyler before layout.
			if (drawRect)
			{
				shapeForLayout = styleList.process(shapesList);
			}
			else
			{
				shapeForLayout = shapesList;
			}

			//create layout
			ShapeLayout2 layoutEngine = new ShapeLayout2(shapeForLayout, true);

			//get rendered data
			Document shapeView = layoutEngine.createView(ctx);

			// Clipping may replace shapeView with a wrapper, so the returned view is the one
			// added.
			shapeView = attachMathOffset(shapeForLayout, shapeView);
			container.add(shapeView);
		}

		container.add(RectShapeFactory.createRectOutline(baseCtxRect));

		return container;
	}
}
