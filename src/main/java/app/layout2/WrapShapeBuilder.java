/*
 * Builds the polygon that text wraps around from one source chosen by wrapMode: clip paths (0), an
 * image (1), stroke paths (2), a canvas (3) or the plain bounds (4). Setters and path adders pick
 * the mode and clear competing sources; getWrapShape computes the polygon on its first call and
 * caches it, and the setters leave that cache in place. Computation builds a ContourSet, merges it
 * with ContourMerger and simplifies it unless image bytes are present. Any failure falls back to a
 * rectangle and reports a warning to the error listener.
 */
package app.layout2;

import app.core.FloatPacker;
import app.core.Lists;
import app.core.Options;
import app.core.PathElement;
import app.core.PdfStreamObject;
import app.core.PackedPoint;
import app.core.Rectangle;
import app.core.TransformAccumulator;
import java.util.ArrayList;

final class WrapShapeBuilder
{
  /**
   * Vector content used in mode 3, both for the shape and for the fallback bounds.
   */
  private Options canvas;
  private byte[] imageBytes;
  private ArrayList<PathElement> paths;
  private int wrapMode;
  /**
   * Image, canvas or rectangle area; starts empty.
   */
  private Rectangle bounds;
  private ContourSet shape;
  private Polygon resultShape;
  private EventHandler errorListener;

  WrapShapeBuilder(EventHandler errorListener)
  {
    this.paths = new ArrayList();
    this.bounds = Rectangle.EMPTY;
    this.errorListener = errorListener;
  }

  private Options createImageCanvas()
  {
    Options options = new Options();
    // The image is positioned at the bounds' origin with the bounds' size so the accumulator can
    // measure its extent.
    options.addElement(new PdfStreamObject(PackedPoint.pack(this.bounds.getX(), this.bounds.getY()), FloatPacker.pack(this.bounds.getWidth(), this.bounds.getHeight()), this.imageBytes));
    return options;
  }

  private Options createPathCanvas()
  {
    Options options = new Options();
    options.addItems(this.paths);
    return options;
  }

  private Options createCanvas()
  {
    // Modes 0 and 2 share the path canvas; mode 4 has no case here.
    switch(this.wrapMode)
    {
      case 0:
        return this.createPathCanvas();
      case 1:
        return this.createImageCanvas();
      case 2:
        return this.createPathCanvas();
      case 3:
        return this.canvas;
      default:
        throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: WhatToWrap");
    }
  }

  private Rectangle computeWrapBounds()
  {
    Options options = this.createCanvas();
    return new TransformAccumulator().evaluate(options);
  }

  private void useRectangleShape()
  {
    this.shape = new ContourSet(new Polygon(this.bounds));
  }

  private void useBoundsShape()
  {
    this.shape = InlineStyleBuilder.build(this.canvas, this.bounds);
  }

  private void buildRectangleShape()
  {
    this.shape = new ContourSet(new Polygon(new long[] {PackedPoint.pack(this.bounds.getX(), this.bounds.getY()), PackedPoint.pack(this.bounds.getRight(), this.bounds.getY()), PackedPoint.pack(this.bounds.getRight(), this.bounds.getBottom()), PackedPoint.pack(this.bounds.getX(), this.bounds.getBottom())}));
  }

  private void computeShape()
  {
    // Paths added before setImage take precedence over the image when they yield a non-empty
    // shape.
    if (this.paths.size() != 0)
    {
      this.addPaths();
      if (this.shape != null && this.shape.size() != 0)
      {
        return;
      }
    }

    this.shape = ContourTracer.tracePath(this.imageBytes, this.bounds);
    // An image with no traced contour falls back to the four corners of its bounds.
    if (this.shape.size() == 0)
    {
      this.buildRectangleShape();
    }

  }

  private void addPaths()
  {
    // Each path is simplified and merged into one contour set, created on the first path.
    for (PathElement path : this.paths)
    {
      ContourSet segments = PathSimplifier.simplify(path);
      if (this.shape == null)
      {
        this.shape = new ContourSet(segments);
      }
      else
      {
        this.shape.addAll(segments);
      }
    }

  }

  private void computeWrapping()
  {
    try
    {
      switch(this.wrapMode)
      {
        case 0:
          this.addPaths();
          break;
        case 1:
          this.computeShape();
          break;
        case 2:
          this.addPaths();
          break;
        case 3:
          this.useBoundsShape();
          break;
        case 4:
          this.useRectangleShape();
          break;
        default:
          throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: WhatToWrap");
      }

      // A mode whose source produced nothing still reaches the merger, with an empty set.
      if (this.shape == null)
      {
        this.shape = new ContourSet();
      }

      this.resultShape = ContourMerger.resolve(this.shape);
      if (this.imageBytes == null)
      {
        PolygonSimplifier.process(this.resultShape);
      }
    }
    catch (Exception e)
    {
      // Mode 4 uses the bounds directly because createCanvas has no case for it; other modes
      // measure their source's extent.
      this.resultShape = new Polygon(this.wrapMode == 4 ? this.bounds : this.computeWrapBounds());
      if (this.errorListener != null)
      {
        this.errorListener.handle(new FormatMapper(65536, 4, "Tight wrapping error. Using square instead."));
      }

    }

  }

  private void addPath(PathElement path)
  {
    Lists.addAndGetIndex(this.paths, path);
  }

  final Polygon getWrapShape()
  {
    if (this.resultShape == null)
    {
      this.computeWrapping();
    }

    return this.resultShape;
  }

  final void setCanvas(Options canvas, Rectangle bounds)
  {
    if (canvas == null)
    {
      throw new NullPointerException("canvas");
    }
    else
    {
      // Switching to a canvas discards collected paths and image bytes.
      this.paths.clear();
      this.imageBytes = null;
      this.wrapMode = 3;
      this.canvas = canvas;
      this.bounds = bounds;
    }
  }

  final void setImage(byte[] imageBytes, Rectangle imageBounds)
  {
    if (imageBytes == null)
    {
      throw new NullPointerException("imageBytes");
    }
    else if (imageBounds.isEmpty())
    {
      // An empty bounds rectangle is rejected like a null image.
      throw new NullPointerException("imageBounds");
    }
    else
    {
      this.wrapMode = 1;
      this.imageBytes = imageBytes;
      this.bounds = imageBounds;
    }
  }

  final boolean hasContent()
  {
    // Non-empty bounds alone count, so setBounds by itself is enough.
    return this.paths.size() > 0 || this.imageBytes != null || this.canvas != null || !this.bounds.isEmpty();
  }

  final void setBounds(Rectangle bounds)
  {
    this.paths.clear();
    this.imageBytes = null;
    this.canvas = null;
    this.wrapMode = 4;
    this.bounds = bounds;
  }

  final void addStrokePath(PathElement path)
  {
    if (path == null)
    {
      throw new NullPointerException("path");
    }
    else
    {
      // Consecutive stroke paths accumulate; the first one after another mode drops earlier paths
      // and the image, though not the canvas.
      if (this.wrapMode != 2)
      {
        this.paths.clear();
        this.imageBytes = null;
        this.wrapMode = 2;
      }

      this.addPath(path);
    }
  }

  final void addClipPath(PathElement path)
  {
    if (path == null)
    {
      throw new NullPointerException("path");
    }
    else
    {
      // Consecutive clip paths accumulate the same way; the first one after another mode drops
      // earlier paths and the image.
      if (this.wrapMode != 0)
      {
        this.paths.clear();
        this.imageBytes = null;
        this.wrapMode = 0;
      }

      this.addPath(path);
    }
  }
}
