package app.layout2;

import app.core.Buffer2;
import app.core.Casts;
import app.core.Color2;
import app.core.CoordinateCodec;
import app.core.Document;
import app.core.ErrorListener;
import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.ImageFormats;
import app.core.Insets;
import app.core.Lists;
import app.core.Options;
import app.core.PackedPoint;
import app.core.PageBox;
import app.core.PathElement;
import app.core.PathSegments;
import app.core.PathShape;
import app.core.PdfStreamObject;
import app.core.Rectangle;
import app.core.RenderUtil;
import app.core.ScaleVisitor;
import app.core.SequenceConstants;
import app.core.StringUtils2;
import app.core.Template;
import java.util.ArrayList;

/** 
 Renders DrawingML Image object
*/
final class DrawingMlImageRenderer extends ShapeRenderer6 implements ViewProvider
{
	private CachedSupportChecker source;
	
	/**
	 * Replaces the inherited shape properties and transform with the picture's own, after the base
	 * constructor has run.
	 */
	public DrawingMlImageRenderer(CachedSupportChecker shape)
	{
		super(shape);
		
		this.source = shape;
		// The picture's own outline and fill.
		this.mShape = this.source.getShadowFormat();
		this.mTransform = this.source.getTextFormat();
	}

	/**
	 * Acts only when the clip has value 2 and is a PathShape with counter 4. Any other path is
	 * returned unchanged.
	 */
	private Document convertPlaceholder(ScaledCanvas drawContext, PathElement path)
	{
		if (path.getClip() != null && path.getClip().getValue() == 2)
		{
			PathShape pathData = (PathShape)path.getClip();
			if (pathData.getCounter() != 4)
			{
				return path;
			}
			
			Rectangle box = drawContext.getShape().getBounds();
			
			// package the metafile data into a stream object
			PdfStreamObject metafileVisual = new PdfStreamObject(PackedPoint.pack(0.0F, 0.0F), box.getSize(), pathData.getPayload(), this.getDrawingOptions());
			// The clip is cleared below so that the payload is carried only by this stream object.
			metafileVisual.markModified();
			
			path.setClip(null);
			
			// determine the path for the transform
			PathSegments shape;
			// For the preset "rect" the outer group gets a null transform path. Every other preset
			// keeps the path's own outline.
			if (!"rect".equals(this.source.getGeometry().getPresetName()))
			{
				// if the shape isn't a rectangle, use the shape's path
				shape = path.getPath();
			}
			else
			{
				// otherwise, default to a rectangle
				shape = null;
			}
			
			// return a group containing the stream object and path
			return wrapInGroup(metafileVisual, shape);
		}
		
		return path;
	}

	/**
	 * Sizes the stream object from the shape position rather than the draw context, and applies
	 * the image cropping before wrapping.
	 */
	private Document renderRawImage(ScaledCanvas drawContext, byte[] data)
	{
		Rectangle box = source.getBounds().getBounds();
		
		// package the metafile data into a stream object
		PdfStreamObject metafileVisual = new PdfStreamObject(PackedPoint.pack(0.0F, 0.0F), box.getSize(), data, this.getDrawingOptions());
		ImageAdjuster.apply(metafileVisual, source.getAttributes().getManualLayout(), drawContext.getShape());

		// return a group containing the stream object and path
		return wrapInGroup(metafileVisual, PathSegments.fromRect(new Rectangle(PackedPoint.pack(0.0F, 0.0F), box.getSize())));
	}
	
	/** 
	 Shrinks the path elements from the start index on slightly, then replaces
	 all shapes with a single vector drawing rendered from them.
	 
	 @param shapes Collection of shapes to process
	 @param startShape Start shape's index
	 @param context rendering context
	*/
	private static void scaleShapes(Options shapes, int startShape, StatsHolder context)
	{
		// A startShape of 0 or -1 (no rendered result) skips shrinking but still flattens
		// everything.
		if (startShape > 0)
		{
			for (int i = startShape; i < shapes.size(); i++)
			{
				if (!(shapes.get(i) instanceof PathElement))
				{
					continue;
				}
				
				PathElement element = (PathElement)shapes.get(i);
				
				// Elements without a matrix get an identity matrix first so that the 0.99 scale
				// has something to act on.
				if (element.getMatrix() == null)
					element.setMatrix(new FloatMatrix());
				
				element.getMatrix().scale(0.99f, 0.99f, 1);
			}
		}
		
		// render the shapes to a vector drawing
		byte[] vectors = RenderUtil.renderToBytes(shapes, 96.0F, Color2.TRANSPARENT, 12700, context.getOwner().getDocument().getSettings(), Rectangle.EMPTY);
		
		// The size is read back from the rendered bytes. Rounded width and height are packed into
		// one long.
		PageBox mfs = ImageFormats.readImageInfo(vectors);
		// package the metafile data into a stream object
		long size = FloatPacker.pack(CoordinateCodec.round(mfs.getWidthPoints()), CoordinateCodec.round(mfs.getHeightPoints()));
		PdfStreamObject metafileVisual = new PdfStreamObject(PackedPoint.pack(0.0F, 0.0F), size, vectors);

		// wrap the stream object in nested groups
		Options contained = new Options();
		contained.add(metafileVisual);
		
		Options wrap = new Options();
		wrap.add(contained);
		
		// remove the rest of the shapes
		shapes.clear();
		shapes.add(wrap);
	}
	
	private Insets getDrawingOptions()
	{
		// The crop of the picture shape this DrawingML picture belongs to. Throws
		// ClassCastException if the owner shape is not a ChartPart.
		return ((ChartPart)this.source.getDocument()).getImageData().getMargins();
	}

	/** 
	 Inserts copies of the path elements at the front, removes the wrapped elements
	 and returns the number of inserted copies.
	 
	 @param coreShape group to update
	*/
	private static int moveFloatingShapes(Options coreShape)
	{
		// Each path element yields a copy with its state cleared. The original's clip is replaced
		// before the wrapped check, so that check sees the template clip.
		ArrayList<PathElement> copies = new ArrayList<>();
		ArrayList<PathElement> wrapped = new ArrayList<PathElement>();
		
		for (int i = 0; i < coreShape.size(); i++)
		{
			PathElement ping = Casts.as(coreShape.get(i), PathElement.class);
			if (ping == null)
				continue;
			
			PathElement copy = ping.copy();
			
			copy.setState(null);
			ping.setClip(Template.create());
			
			if (isWrapped(ping))
				Lists.addAndGetIndex(wrapped, ping);
			
			if (!isWrapped(copy))
				Lists.addAndGetIndex(copies, copy);
		}
		
		// replace shapes
		
		for (PathElement element: wrapped)
			coreShape.removeAt(coreShape.indexOf(element));
		
		// The returned count is the index where the rendered picture is inserted, right after the
		// copies.
		coreShape.insertAll(0, copies);
		
		return copies.size();
	}
	
	private static boolean isWrapped(PathElement path)
	{
		// Wrapped means the clip is null or terminal, and also the state is null, the clip is
		// null, or the state line draws nothing (no brush, or no width).
		boolean stateIsNull = path.getState() == null || path.getClip() == null
				|| path.getState().getBrush() == null || path.getState().getWidth() == 0.0f;
		return (path.getClip() == null || path.getClip().isTerminal()) && stateIsNull;
	}
	
	private boolean needsFallback(Document result)
	{
		// Only PathElement results are candidates. Otherwise a fallback is needed when there are
		// no effects, a custom border, or a "rect" preset.
		if (!(result instanceof PathElement))
			return false;
		
		if (this.source.getEffectList() == null || this.source.getEffectList().size() == 0)
			return true;
		
		if (BorderUtil.hasCustomBorder(mShape, null))
			return true;
	
		if (StringUtils2.equalsMode(this.source.getGeometry().getPresetName(), "rect", SequenceConstants.SIX))
			return true;
	
		return false;
	}

	private Document renderSvg(DocumentPart pkbi) 
	{
		app.layout2.Document pkg3 = pkbi.getBinaryData().getContext().getMainDocument();
		byte[] svg = pkbi.getBinaryData().getBytes();

		// transform the shape's position translation
		Rectangle box = new Rectangle(PackedPoint.pack(0.0F, 0.0F), source.getBounds().getBounds().getSize());
		
		Buffer2 stream = new Buffer2(svg);

		SvgMeasurement svgImage;

		try
		{
			svgImage = LayoutFactory3.createLayout(stream, pkg3).computeSize(null, new DoublePair(box.getWidth(), box.getHeight()));
		}
		finally
		{
			// Closed even when loading or rendering throws. The exception then reaches
			// renderPicture, which logs it and falls back.
			stream.close();
		}

		Options imageShape = (Options)svgImage.getContent();

		// adjust shape units to drawingML conventions
		new ScaleVisitor().apply(imageShape, 1, 12700);
		
		// map the image size onto the target box
		long size = CoordinateCodec.toPackedSize(svgImage.getSize());
		// Low 32 bits hold the width's float bits and the high half the height. The matrix maps
		// the SVG rectangle onto the box.
		imageShape.setCurrent(FloatMatrix.fromRectToRect(getDrawingOptions().transformRect(new Rectangle(0.0F, 0.0F, Float.intBitsToFloat((int)size), FloatPacker.highFloat(size))), box));

		Options visual = new Options();
		visual.setTransform(PathSegments.fromRect(box));
		visual.add(imageShape);
		visual.setEnabled(true);
		return visual;
	}

	/** 
	 Returns group wrapping the stream object
	 
	 @param metafileVisual stream object to wrap
	 @param path transform path of the outer group
	 @return Group
	*/
	private static Options wrapInGroup(PdfStreamObject metafileVisual, PathSegments path)
	{
		Options contained = new Options();
		contained.add(metafileVisual);
		// The inner identity matrix is where renderOther concatenates the shape state.
		contained.setCurrent(new FloatMatrix());

		Options wrap = new Options();
		wrap.setTransform(path);
		
		wrap.add(contained);

		return wrap;
	}
	
	private PathElement renderShape(ScaledCanvas drawContext)
	{
		ListContext coreShape = drawContext.getShape();
		
		PathElement path = ShapeBuilder6.buildPath(this.source.getGeometry(), drawContext);
		if (path == null)
			return null;
		
		// noDefaults is forced true only while the fill is created, and is restored even if
		// createFill throws.
		boolean noDefaults = this.source.getAttributes().isNoDefaults();
		
		try
		{
			this.source.getAttributes().setNoDefaults(true);

			path.setClip(this.source.getAttributes().defaultStyle(coreShape));
		}
		finally
		{
			this.source.getAttributes().setNoDefaults(noDefaults);
		}
		
		return path;
	}
	
	private Document renderPicture(ScaledCanvas drawContext, ErrorListener settings)
	{
		DocumentPart svg = null;
		// The blip's extension parts (a:extLst), keyed by their uri.
		if (this.source.getAttributes().getSeriesData().hasItems())
		{
			// SVG extension part of the image
			svg = (DocumentPart)this.source.getAttributes().getSeriesData().getItems().get("{96DAC541-7B7A-43D3-8B79-37D633B846F1}");
		}

		// The SVG extension is tried first. On failure a message (4, 7) is reported and the bitmap
		// path is used instead.
		if (svg != null)
		{
			try
			{
				return this.renderSvg(svg);
			}
			catch(Exception ex)
			{
				if (settings != null)
					settings.onMessage(4, 7, StringUtils2.format("SVG extension of DrawingML image rendering failed with exception:'{0}'", new Object[]{ex.getMessage()
					}));
			}
		}
		
		// otherwise, just render the image graphic
		switch (ImageFormats.detectFormat(this.source.getAttributes().getSeriesData().getBytes()))
		{
			// Image types 2 and 3 are embedded as raw stream data. Any other type becomes a filled
			// path.
			case 2:
			case 3:
				return this.renderRawImage(drawContext, this.source.getAttributes().getSeriesData().getBytes());
	
			default:
				return this.renderShape(drawContext);
		}
	}

	@Override
	public final Document createView(StatsHolder context)
	{
		ErrorListener settings = (context.getOwner() != null)
			? context.getOwner().getErrorListener()
			: null;

		// Popped in finally, so the stats stack stays balanced even when rendering fails.
		context.getStats().push(this.source.getBounds());
		
		Document result;
		
		try
		{
			ScaledCanvas drawContext = this.createCanvas(context);
			drawContext.markFixed();
			
			// render the fill
			Options coreShape = this.renderFill(this.source.getGeometry(), drawContext);
			
			result = this.renderPicture(drawContext, settings);
			
			// this shape is provided as a fallback
			if (this.needsFallback(result))
			{
				result = this.convertPlaceholder(drawContext, (PathElement)result);
			}
			
			// Stays -1 when no picture was produced, which makes scaleShapes skip shrinking.
			int startShape = -1;
			if (result != null)
			{
				startShape = moveFloatingShapes(coreShape);
				coreShape.insert(startShape, result);
			}
			
			// with a custom border, replace all shapes with a single vector drawing
			if (BorderUtil.hasCustomBorder(this.mShape, null) && coreShape.size() > 1)
			{
				scaleShapes(coreShape, startShape, context);
			}
			
			// render any nested elements
			this.renderChildren(context.getStats(), coreShape);
			
			// finally, render the shape
			result = EffectChainBuilder.applyWithShape(this.source.getFormat(), coreShape, context.getOwner(), 
				this.createLayerPainter(this.source, coreShape, drawContext), this.source.getBody() == null || this.source.getBody().isEmpty() ? 0 : this.source.getBody().getFill().getPosition(), this.source.getEffectExtent());
		}
		catch(Exception ex)
		{
			if (settings != null)
				settings.onMessage(4, 2, StringUtils2.format("DrawingML picture rendering failed with exception:'{0}'", new Object[]{ex.getMessage()
				}));
			
			// Any failure yields an empty group after reporting a message (4, 2).
			result = new Options();
		}
		finally
		{
			context.getStats().pop();
		}

		return result;
	}

	@Override
	protected final void renderOther(Document result, TransformStack stack)
	{
		// Only a group with exactly one nested group is adjusted. The outline goes on the outer
		// group and the shape state on the inner matrix.
		if (!(result instanceof Options))
		{
			return;
		}
		
		Options group = (Options)result; 
		if (group.size() == 1 && group.get(0) instanceof Options)
		{
			// add outlining on the outer group
			if (group.getPublicKey() != null)
			{
				this.applyOutline(group.getPublicKey(), stack);
			}

			Options callout = (Options)group.get(0);

			// default to identity
			if (callout.getCurrent() == null)
				callout.setCurrent(new FloatMatrix());

			// add the shape state on top of the identity (always)
			callout.getCurrent().concat(this.renderPass(stack, true), 1);
		}
	}
}
