/*
 * Draws a Document tree onto an Android Canvas by walking it as a composite visitor. Group, path,
 * image-stream and text callbacks each draw their node through one of three helper renderers.
 * renderScaled and renderNodeTo both lead into renderNode, which wraps the node in a 4/3-scaled
 * Options group, stores the target canvas and a fresh TypefaceCache in fields, and then visits.
 * Each enter-state call pushes the canvas matrix and saves the clip, and the matching exit-state
 * call undoes both in reverse order, so every enter must be paired with an exit. close and release
 * both dispose the helper renderers.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Region;

import java.io.Closeable;
import java.util.Objects;
import java.util.Stack;

public final class DocumentRenderer extends CompositeVisitor implements Closeable
{
   public static final Paint DEFAULT_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

   /**
    * Holds the canvas matrices that activateTranslate saves before each concat.
    * deactivateTranslate pops them back in last-in, first-out order as the walk leaves nested
    * nodes.
    */
   private final Stack<Matrix> matrixStack = new Stack<Matrix>();
   /**
    * Not final because disableOptimization swaps in a new instance built with optimization off.
    */
   private CanvasRenderer shapeRenderer;
   private final TextRenderer textRenderer;

   /**
    * Fixed at construction. When true, multi-page image formats go through renderOrFallback
    * instead of the plain render path.
    */
   private final boolean supportsImages;
   private final PathRenderer effectRenderer;

   /**
    * Never null after construction, because a null listener is replaced with NoOpLogger.INSTANCE;
    * this lets logWarning call it without a check.
    */
   private ErrorListener settings;
   private RenderSettings document;
   private boolean optimizeEnabled = true;
   /**
    * Set by enableRasterization and passed to every path drawing call; no method clears it.
    */
   private boolean rasterForced = false;
   private Canvas canvas;
   /**
    * Exists only while renderNode runs. It is created before the visit, cleared and nulled in the
    * finally block, and handed to textRenderer for each text shape in between.
    */
   private TypefaceCache recorder;
   /**
    * Assigned only here, so culling in isOutsideClip compares device-space bounds against this
    * fixed, very large rectangle rather than against the canvas's real clip.
    */
   private Rectangle clipBounds = Rectangle.fromLtrb(-1.0737418E09F, -1.0737418E09F, 1.073742E09F, 1.073742E09F);
   /**
    * Registered as a visitor so it follows the walk; its current matrix is handed to
    * renderOrFallback for multi-page images.
    */
   private final MatrixTrackingVisitor graphicsState = new MatrixTrackingVisitor();

   public DocumentRenderer(FontSource fontSource)
   {
      // Passes a null listener, which the main constructor turns into the no-op logger.
      this(null, fontSource);
   }

   public DocumentRenderer(ErrorListener errorListener, FontSource fontSource)
   {
      // Builds default settings from the font source through wrapDocument.
      this(errorListener, wrapDocument(fontSource));
   }

   public DocumentRenderer(ErrorListener errorListener, RenderSettings renderSettings, byte flags)
   {
      this(errorListener, renderSettings);
   }

   public DocumentRenderer(ErrorListener errorListener, RenderSettings renderSettings)
   {
      settings = errorListener == null ? NoOpLogger.INSTANCE : errorListener;
      document = renderSettings;
      addVisitor(graphicsState);
      // The matrix tracker only watches the walk (the composite draws the nodes itself); it
      // forwards each call, so it forwards to a visitor that does nothing.
      graphicsState.setDelegate(new ContentVisitor() { });

      // Evaluated once, so later changes to the settings object do not update it.
      supportsImages = document.hasSimpleJoin() && document.getBackend() != null;
      // Receives optimizeEnabled's value at construction (true). disableOptimization replaces
      // shapeRenderer with one built from the new value.
      shapeRenderer = new CanvasRenderer(optimizeEnabled, renderSettings.getBackend());
      textRenderer = new TextRenderer(renderSettings.getBackend(), settings);
      effectRenderer = new PathRenderer();
   }


   public final void release()
   {
      disposeRenderers();
   }


   public final void enableRasterization()
   {
      rasterForced = true;
   }


   public final void disableOptimization()
   {
      optimizeEnabled = false;
      // The old renderer is closed before the field is overwritten; once it is replaced,
      // disposeRenderers reaches only the new instance.
      shapeRenderer.close();
      shapeRenderer = new CanvasRenderer(optimizeEnabled, document.getBackend());
   }


   public final float renderScaled(Document node, long dimensions, Canvas graphics, float x, float y, float width, float height)
   {
      if (node == null)
      {
         throw new IllegalArgumentException("Node cannot be null");
      }
      if (graphics == null)
      {
         throw new IllegalArgumentException("Graphics cannot be null");
      }
      if (width <= 0)
      {
         throw new IllegalArgumentException("width cannot be less or equal 0");
      }
      if (height <= 0)
      {
         throw new IllegalArgumentException("height cannot be less or equal 0");
      }

      // dimensions packs two floats: the low 32 bits hold the bit pattern of the node width, and
      // FloatPacker.highFloat reads the height from the rest. A zero width or height makes that
      // scale factor Infinity, so Math.min then picks the other axis.
      float nodeWidth = Float.intBitsToFloat((int) dimensions);
      float scaleX = width / nodeWidth;

      float nodeHeight = FloatPacker.highFloat(dimensions);
      float scaleY = height / nodeHeight;

      // The smaller factor keeps the aspect ratio. For example, a 400 by 100 node in a 200 by 100
      // box gives scaleX 0.5 and scaleY 1.0, so scale is 0.5 and the node fills the width.
      float scale = Math.min(scaleX, scaleY);

      Matrix scaledMatrix = scaledMatrix(graphics, x, y, scale);
      // Cancels the 4/3 factor that renderNode applies to its wrapper group, since 3/4 times 4/3
      // is 1.
      scaledMatrix.preScale(3 / 4.0f, 3 / 4.0f);

      // Canvas.getMatrix returns a copy, so prevMatrix keeps the transform from before the call
      // for the restore below.
      Matrix prevMatrix = graphics.getMatrix();
      graphics.setMatrix(scaledMatrix);
      renderNode(node, graphics);

      // read back the resulting scale factors
      float[] nums = new float[9];
      scaledMatrix.getValues(nums);
      // The result includes the canvas's existing scale and the 3/4 factor: on an unscaled canvas
      // with scale 0.5, both entries are 0.375. Only the diagonal entries are read, so rotation or
      // skew is not reflected in the returned value.
      float sx = nums[Matrix.MSCALE_X];
      float sy = nums[Matrix.MSCALE_Y];

      graphics.setMatrix(prevMatrix);
      return Math.min(sx, sy);
   }

   /**
    * Draws at whatever transform the target's canvas already has, with no fitting and no 3/4
    * compensation.
    */
   public final void renderNodeTo(Document node, GraphicsTarget graphics)
   {
      Objects.requireNonNull(node, "node");
      Objects.requireNonNull(graphics, "graphics");

      Canvas rendererGraphics = graphics.getCanvas();

      renderNode(node, rendererGraphics);
   }


   @Override
   public final void close()
   {
      disposeRenderers();
   }

   private boolean isOutsideClip(Rectangle shapeBounds)
   {
      // Maps the shape's local bounds through the current canvas matrix so they are compared with
      // clipBounds in the same space.
      final Matrix matrix = canvas.getMatrix();
      FloatMatrix transform = AffineMatrix.toAffine(matrix);

      Rectangle transformedBounds = transform.mapRect(shapeBounds);
      boolean outsideClip = !this.clipBounds.intersects(transformedBounds);

      return outsideClip;
   }


   private void disposeRenderers()
   {
      if (shapeRenderer != null)
      {
         shapeRenderer.close();
      }
      if (textRenderer != null)
      {
         textRenderer.close();
      }
      if (effectRenderer != null)
      {
         effectRenderer.close();
      }
   }


   private void logWarning(String message, String parameter)
   {
      settings.onMessageWith(3, 6, message, parameter);
   }


   /**
    * Canvas.restore pops the save made in activateClipping. It must run only when that save ran,
    * and both sides decide this with the same hasPathPoints test.
    */
   private void deactivateClipping(boolean isClipped)
   {
      if (isClipped)
      {
         canvas.restore();
      }

   }



   private void exitState(KeyPairSource node)
   {
      // The emptiness check keeps pop from throwing EmptyStackException when no matrix is on the
      // stack.
      boolean isTransform = RouteChecks.hasUsableRoute(node) && !matrixStack.isEmpty();

      boolean isClipped = RouteChecks.hasPathPoints(node);
      // The clip is restored before the matrix because the clip save was taken after the matrix
      // concat.
      deactivateClipping(isClipped);
      deactivateTranslate(isTransform);
   }


   private void enterState(KeyPairSource node)
   {
      // The node's matrix is applied first so that the clip path is set in the node's own
      // coordinates.
      boolean isTransform = RouteChecks.hasUsableRoute(node);
      activateTranslate(node, isTransform);

      boolean isClipped = RouteChecks.hasPathPoints(node);
      activateClipping(node, isClipped);
   }

   private void exitTextState(TextShape shape)
   {
      boolean isClipped = RouteChecks.hasPathPoints(shape);
      deactivateClipping(isClipped);
      // Always pops, to match enterTextState, which always pushes for text.
      deactivateTranslate(true);
   }


   private void enterTextState(TextShape shape)
   {
      // Text always gets a pushed matrix, even when its own matrix is absent.
      boolean isTransform = true;
      activateTranslate(shape, isTransform);

      boolean isClipped = RouteChecks.hasPathPoints(shape);
      activateClipping(shape, isClipped);
   }

   private void deactivateTranslate(boolean isTransform)
   {
      if (isTransform)
      {
         canvas.setMatrix(matrixStack.pop());
      }

   }


   private void activateClipping(KeyPairSource node, boolean isClipped)
   {
      try
      {
         if (isClipped)
         {
            // The clip is saved before being applied, and deactivateClipping restores it. Any
            // failure here is swallowed, and the same hasPathPoints test decides the restore.
            canvas.save();
            // Builds the clip from node.getPublicKey() and intersects it with the current clip, so
            // nested clips can only narrow.
            RecordingPath path = RegionConverter2.createPath(node.getPublicKey());
            canvas.clipPath(path, Region.Op.INTERSECT);
         }
      }
      catch (Throwable travil)
      {
      }
   }


   /**
    * Works on a copy so the canvas's own matrix is untouched. Because the operations are
    * pre-applied, a local point is scaled first and then shifted by x and y: point (10, 0) with
    * scale 2 and x equal to 5 lands at (25, 0) before the canvas transform.
    */
   private static Matrix scaledMatrix(Canvas renderer, float x, float y, float scale)
   {
      Matrix transform = renderer.getMatrix();
      Matrix transform1 = new Matrix(transform);

      transform1.preTranslate(x, y);

      transform1.preScale(scale, scale);
      return transform1;
   }


   private void activateTranslate(KeyPairSource node, boolean isTransform)
   {
      if (isTransform)
      {
         try
         {
            // A null node matrix is replaced by a new FloatMatrix, so the push and concat still
            // happen and the pop on the exit side stays balanced.
            Matrix matrix = AffineMatrix.fromAffine(node.getCurrent() == null ? new FloatMatrix() : node.getCurrent());
            // Pushed before the concat so the stack holds the matrix to return to.
            matrixStack.add(canvas.getMatrix());
            canvas.concat(matrix);
         }
         catch (Throwable travil)
         {
         }
      }

   }


   private static RenderSettings wrapDocument(FontSource fontSource)
   {
      RenderSettings settings = new RenderSettings(fontSource);
      settings.setLineJoin(1);
      return settings;
   }


   private void renderNode(Document node, Canvas graphics)
   {
      Objects.requireNonNull(node, "node");
      Objects.requireNonNull(graphics, "graphics");

      this.canvas = graphics;

      // Becomes the wrapper group's matrix. beginOptions on the wrapper concats it onto the
      // canvas, and the 3/4 pre-scale in renderScaled offsets it.
      float scale = 4 / 3f;
      Options nodeVisitor = new Options();
      nodeVisitor.setCurrent(new FloatMatrix(scale, 0f, 0f, scale, 0, 0));

      // The node is put into the scaling group for the visit; its own group is put back afterwards.
      DrawCommand2 snapshot = node.getDrawCommand();
      nodeVisitor.add(node);
      recorder = new TypefaceCache();
      try
      {
         // Exceptions from the walk are logged and swallowed, so callers see a normal return.
         nodeVisitor.accept(getVisitor());
      }
      catch (Exception ex)
      {
         LogConfig.logWarningError(ex);
      }
      finally
      {
         if (recorder != null)
         {
            recorder.clear();
            recorder = null;
         }
      }

      node.setParent(snapshot);
   }

   @Override
   public final void beginOptions(Options visitor)
   {
      // Runs before a group's children are visited; endOptions undoes it after them.
      enterState(visitor);
   }


   @Override
   public final void endOptions(Options visitor)
   {
      exitState(visitor);
   }


   @Override
   public final void visitPathElement(PathElement path)
   {
      enterState(path);

      RecordingPath geometry = RegionConverter2.createPath(path.getPath());
      // Bounds come from the built path; the cull test uses them after mapping them through the
      // canvas matrix.
      Rectangle shapeBounds = Rectangle.fromRect(RecordingPath.computeBounds(geometry, true));
      if (!isOutsideClip(shapeBounds))
      {
         effectRenderer.drawShape(canvas, path, geometry, rasterForced, shapeBounds);
      }

      // Runs whether or not the shape was drawn, to balance enterState.
      exitState(path);
   }


   @Override
   public final void visitStreamObject(PdfStreamObject image)
   {
      // Images get no matrix push or clip of their own. They are culled by their reference
      // rectangle and drawn at the current transform.
      if (isOutsideClip(image.getReference()))
      {
         return;
      }
      if (supportsImages && ImageFormats.isMultiPageFormat(image.getDataLength()))
      {
         // When images are supported, multi-page formats receive the composite visitor, the
         // settings and the tracked matrix, so the renderer can either draw them or fall back.
         shapeRenderer.renderOrFallback(canvas, image, getVisitor(), document, graphicsState.currentMatrix());
         return;
      }
      shapeRenderer.render(canvas, image);
   }


   @Override
   public final void visitTextShape(TextShape text)
   {
      if (text.isLocked())
      {
         return;
      }

      // Text whose fill and outline are both transparent draws nothing, so it is skipped before
      // any state is pushed.
      boolean sameFill = Color2.sameColor(text.getColor(), Color2.TRANSPARENT);
      boolean sameStroke = Color2.sameColor(text.getOutlineColor(), Color2.TRANSPARENT);
      if (sameFill && sameStroke)
      {
         return;
      }

      enterTextState(text);

      if (isOutsideClip(text.getRectangle()))
      {
         // Exiting before the return keeps the matrix stack and the canvas saves balanced.
         exitTextState(text);
         return;
      }

      textRenderer.render(canvas, text, recorder);
      exitTextState(text);

      // The warning is logged after drawing and names the font's PostScript name; the text is
      // still rendered.
      if (text.getFont().getProgram().isCff())
      {
         logWarning("GDI+ doesn't support OpenType fonts with PostScript outlines. '{0}' font has been substituted.", text.getFont()
            .getProgram()
            .getPsName());
      }
   }
}
