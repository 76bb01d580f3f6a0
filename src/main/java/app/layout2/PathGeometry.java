/*
 * Builds the path shape for a fill and writes its settings. createLayout takes the centre of
 * getPath().transform applied to the context bounds, then build picks geometry by mode: 0 the
 * context's own path element or a fallback circle, 1 a circle, 2 the bounds rectangle. Modes 1 and
 * 2 are scaled from the context bounds onto the rectangle passed in, and the result is wrapped in
 * a TilingPattern.
 */
package app.layout2;

import app.core.ArcPath;
import app.core.TilingPattern;
import app.core.FloatMatrix;
import app.core.Lists;
import app.core.ObjectUtils;
import app.core.PackedPoint;
import app.core.Path2;
import app.core.PathElement;
import app.core.Preconditions;
import app.core.Rectangle;
import app.core.SkinnedShape;
import app.core.TransformAccumulator;

class PathGeometry implements Renderer
{
  private app.layout2.Rectangle path;
  private int mode;
  
  /**
   * Scales by the ratio of dst size to src size between moving src's corner away and dst's corner
   * in; a src width or height of zero or less keeps that axis at 1, and src 10x20 onto dst 20x10
   * gives fx 2, fy 0.5.
   */
  private static FloatMatrix buildTransform(Rectangle src, Rectangle dst)
  {
	  FloatMatrix m = new FloatMatrix();
	  final float fx, fy;

	  fx = src.getWidth() > 0.0f ? dst.getWidth() / src.getWidth() : 1.0f;
	  fy = src.getHeight() > 0.0f ? dst.getHeight() / src.getHeight() : 1.0f;

	  m.translate(-src.getX(), -src.getY(), 1);

	  m.scale(fx, fy, 1);

	  m.translate(dst.getX(), dst.getY(), 1);

	  return m;
  }

  // Circle centred on the bounds, passing through their corners
  private static PathElement buildEllipse(ListContext ctx)
  {
	  PathElement element;
	  Path2 path2;

	  path2 = new Path2();
	  final Rectangle b = ctx.getBounds();
	  final long c = PackedPoint.pack(b.getLeft() + b.getWidth() / 2.0f, b.getTop() + b.getHeight() / 2.0f);

	  // r is the distance from centre to top-left corner, half the diagonal: a 6x8 box gives r 5,
	  // so the circle's 10x10 square is centred on the box and overhangs it.
	  float r = (float)Math.sqrt((b.getLeft() - Float.intBitsToFloat((int)c)) * (b.getLeft() - Float.intBitsToFloat((int)c)) +
		  (b.getTop() - PackedPoint.getY(c)) * (b.getTop() - PackedPoint.getY(c)));
	  
	  final Rectangle e1 = new Rectangle(Float.intBitsToFloat((int)c) - r,PackedPoint.getY(c) - r, r * 2.0f, r * 2.0f);
	  path2.addSegment(new ArcPath(e1));
	  
	  element=new PathElement();
	  Lists.addAndGetIndex(element.getGeometry().getFigures(), path2);
	  return element;
  }
  
  private static PathElement buildDefault(ListContext ctx)
  {
	  return ctx.getPathElement() == null ? buildEllipse(ctx) : ctx.getPathElement();
  }
  
  private static PathElement buildRect(ListContext ctx)
  {
	  PathElement element=new PathElement();
	  Lists.addAndGetIndex(element.getGeometry().getFigures(), Path2.fromRectangle(ctx.getBounds()));
	  return element;
  }
  
  private PathElement build(ListContext ctx, Rectangle rect)
  {
	  PathElement element;
	  
	  // Any mode other than 0, 1 or 2 throws IllegalArgumentException.
	  switch(mode)
	  {
	  case 0:
		  element = buildDefault(ctx);
		  break;
	  
	  case 1:
		  element = buildEllipse(ctx);
		  break;
		  
	  case 2:
		  element = buildRect(ctx);
		  break;
		  
	  default:
		  throw new IllegalArgumentException();
	  }
	  
	  applyTransform(ctx, element, rect);
	  return element;
  }
  
  private void applyTransform(ListContext ctx, PathElement element, Rectangle bounds)
  {
	  // Mode 0 geometry is used as supplied; the circle and rectangle are built in context-bounds
	  // space and need mapping onto the target.
	  if(mode != 0)
	  {
		  element.applyTransform(buildTransform(ctx.getBounds(), bounds));
	  }
  }
  
  private long centerOf(Rectangle rect)
  {
	  Rectangle transformed=getPath().transform(rect);
	  return PackedPoint.pack(transformed.getLeft() + transformed.getWidth() / 2.0f, transformed.getTop() + transformed.getHeight() / 2.0f);
  }
  
  @Override
  public final SkinnedShape createLayout(Rectangle rect, ListContext ctx, boolean flag)
  {
	  // The offset comes from the context bounds, not from rect, and is taken before the geometry
	  // is built.
	  long offset=centerOf(ctx.getBounds());
	  PathElement element=build(ctx,rect);
	  TilingPattern shape=new TilingPattern(element.getGeometry(),offset);
	  
	  // Equivalent to !isInsideCanvas() || flag: a shape inside a canvas is rotated only when flag is set.
	  if(!ctx.isInsideCanvas() ||  ctx.isInsideCanvas() && flag )
	  {
		  shape.setTransform(TransformFactory.createTransform(ctx, ctx.getAnchor()));
	  }
	  
	  return shape;
  }
  
  @Override
  public final void applyLayout(AttributeWriter writer,boolean flag)
  {
	
	  // flag selects the w14 form for element, attribute and fillToRect prefix; otherwise a:path
	  // with a plain path attribute and prefix a.
	  writer.startElement(flag ? "w14:path" : "a:path" );
	  
	  writer.writeAttribute(!flag ? "path" : "w14:path", EnumConverter.pathTypeName(mode));
	  
	  writer.writeRect(getPath(),flag ? "w14" : "a", "fillToRect", false);
	  
	  writer.endElement();
  }
  
  @Override
  public final void setContext(ListContext ctx)
  {
	  // Without a path element there is nothing to resolve, and the context's resolved geometry is
	  // left untouched.
	  if(ctx.getPathElement() == null)
	  {
		  return;
	  }
	  ctx.setResolvedGeometry(new TransformAccumulator().evaluate(ctx.getPathElement()));
  }
  
  @Override
  public final boolean isReady()
  {
	  return true;
  }

  @Override
  public final Renderer getCopy()
  {
	  PathGeometry copy=new PathGeometry();
	  copy.mode=mode;
	  copy.path=getPath().copy();
	  return copy;
  }

  @Override
  public boolean equals(Object obj)
  {
	  if(obj == this)
	  {
		  return true;
	  }
	  if(!Preconditions.sameHashAndClass(this, obj))
	  {
		  return false;
	  }
	  PathGeometry other=(PathGeometry)obj;
	  
	  return other.mode == mode && ObjectUtils.equalsNullSafe(other.getPath(), getPath());
  }
	  
  final void setMode(int modeIn)
  {
    mode = modeIn;
  }
  
  @Override
  public int hashCode()
  {
	  // XOR of mode and path hash; getPath allocates the rectangle on first use, so hashCode and
	  // equals may create it.
	  int hash = 0;
	  hash ^= mode;
	  hash ^= getPath().hashCode();
	  return hash;
  }  
  
  final void setPath(app.layout2.Rectangle rectValue)
  {
    path = rectValue;
  }
  
  final int getMode()
  {
    return mode;
  }
  
  final app.layout2.Rectangle getPath()
  {
    if (path == null) {
      path = new app.layout2.Rectangle();
    }
    return path;
  }
  
  final int getKind()
  {
	  int i;
	  // Modes 0 and 1 map to 6, mode 2 to 5, and any other mode to 4.
	  switch(i=getMode())
	  {
	  case 1:
	  case 0:
		  i=6;
		  break;
	  case 2:
		  i=5;
		  break;
	  default:
		  i=4;
	  }
	  return i;
  }  
}
