/*
 * A chart page that owns its frame and plot panels, five scroll bars, a label widget, three sprite
 * bodies, a scroll state, a child list and nested sub-pages, all created with defaults by init.
 * paint draws onto the canvas given through setCanvas, so setCanvas must come first. It builds an
 * overlay and runs the renderer's prepare step while prepared is false, resets parts when a reset
 * is pending, fills the frame, renders the chart, strokes the frame, then draws the tracker, the
 * sub-pages and a text label on top. The chart type decides whether the vector or the legacy
 * renderer handles both prepare and render. release disposes the owned parts at most once, guarded
 * by the disposed flag.
 */
package app.layout;

import app.core.Color2;

import java.util.Iterator;
import java.util.List;

/**
 * Most setters store their value as given; setGapWidth, setGapDepth and setDepthPercent ignore
 * values outside their ranges, and several interface setters ignore their argument.
 */
class PageView implements FormatInfo
{
   //
   // Constructors
   //
 
   public PageView()
   {
      // With a transparent colour, init skips setColor, so the frame panel keeps its own default
      // colour and has no font group.
      init(null, Color2.TRANSPARENT);
   }

   public PageView(DrawingFont group, Color2 color)
   {
      // The colour replaces the frame panel's colour only when it is not transparent.
      init(group, color);
   }

   /**
    * The rectangle the frame is filled and stroked in: the whole outer size, or, when the border
    * is shown, that size inset by half the border width on each side so that the stroke (centred
    * on the rectangle's edge) stays inside the outer size.
    */
   private static Rect3 computeFrameRect(Size outer, float borderWidth, boolean borderVisible)
   {
      // A hidden border or a width of zero or less gives no inset, and the rectangle starts at the
      // origin.
      float inset = borderVisible && borderWidth > 0.0F ? borderWidth / 2.0F : 0.0F;
      // The clamp keeps the size at zero when the border is wider than half the outer size.
      // Example: outer 482 x 290 with a 2 px border gives inset 1 and a rectangle of (1, 1, 480,
      // 288), which is the panel size itself.
      float width = Math.max(0.0F, outer.getWidth() - 2.0F * inset);
      float height = Math.max(0.0F, outer.getHeight() - 2.0F * inset);
      return new Rect3(inset, inset, width, height);
   }

   private void drawSelectionOutline()
   {
      // The border is refreshed before its width and active state are read for the frame
      // rectangle, and the fill is refreshed before it paints.
      getFramePanel().getBorder().updateColor();

      getFramePanel().getFill().refresh();

      Rect3 rect = 
         computeFrameRect(getOuterSize(),
         (float) getFramePanel().getBorder().getWidthPx(),
         getFramePanel().getBorder().isActive());

      // A rectangular frame is filled directly; otherwise the same rectangle is filled as a
      // rounded shape with a fixed 13 px corner radius.
      if (isRectangularFrame())
      {
         getFramePanel().getFill().fillRect(rect);
      }
      else
      {
         fillRoundedRect(rect.getX(), rect.getY(),
            rect.getWidth(), rect.getHeight(), 13f);
      }
   }

   /**
    * This is the same frame rectangle as drawSelectionOutline, but stroked with the border instead
    * of filled. paint calls it after the chart is rendered, so the outline lies over the chart
    * content.
    */
   private void drawFocusOutline()
   {
      getFramePanel().getBorder().updateColor();

      getFramePanel().getFill().refresh();

      Rect3 rect =
         computeFrameRect(getOuterSize(),
         (float) getFramePanel().getBorder().getWidthPx(),
         getFramePanel().getBorder().isActive());

      if (isRectangularFrame())
      {
         // The stroke follows the rectangle's edge, and computeFrameRect has already inset it by
         // half the border width.
         getFramePanel().getBorder().drawShape(rect);
      }
      else
      {
         strokeRoundedRect(rect.getX(), rect.getY(),
            rect.getWidth(), rect.getHeight(), 13.0f);
      }
   }

   /**
    * Set to true only around the render call in renderContent; paint leaves it unchanged.
    */
   private boolean rendering = false;
   private TrackerOverlay tracker;

   private void init(DrawingFont group, Color2 color)
   {
      // Defaults: display mode 2 and a 480 x 288 frame. getWidth and getHeight report the frame
      // panel's size, so this is the page size until it is changed.
      displayMode = 2;

      paintHolder = new PaintHolder(this);

      framePanel = new PanelFormat(this, this, 0, 0);

      framePanel.setWidth(480);
      framePanel.setHeight(288);
      framePanel.getBorder().getStyleProps().setWidth(1.0);
      framePanel.getColor();
      framePanel.setGroup(group);

      // Transparent means "keep the panel's own colour", not "make the frame transparent".
      if (!color.isTransparent())
         framePanel.setColor(color);
    
      // The bars get indices 0 to 4. Bars 0 (top) and 1 (right) start visible; bars 2, 3 and 4
      // start hidden.
      topBar = new ScrollBar(this, 0);
      leftBar = new ScrollBar(this, 2);
      leftBar.setVisible(false);
      rightBar = new ScrollBar(this, 1);
      bottomBar = new ScrollBar(this, 3);
      bottomBar.setVisible(false);
      cornerBar = new ScrollBar(this, 4);
      cornerBar.setVisible(false);
      toolbar = new ToolbarModel(this);
      highlighted = false;
      frameVisible = true;
      rectangularFrame = true;
      layoutBox = new ChartLayoutBox(this, this, 10);
      children = new ChildList(this);
      plotPanel = new PanelFormat(this, this, 1, 1);
      label = new LabelWidget(this, this, 8, 10);
      // Chart type 14 is not in usesVectorRenderer's list, so a new page uses the legacy renderer.
      chartType = 14;
      // These defaults fall inside the ranges the setters accept: depth 20 to 2000, gap depth and
      // gap width 0 to 500.
      depthPercent = 100;
      gapDepth = 150;
      gapWidth = 150;
      heightPercent = 100;
      elevation = 15;
      rotation = 20;
      backSprite = new SpriteBody(this);
      sideSprite = new SpriteBody(this);
      topSprite = new SpriteBody(this);
      scrollState = new ScrollState(this);
      tracker = new TrackerOverlay(this);
      flagged = false;
      active = true;
      locked = false;
      subPages = new ConverterSource();
      palette = new PaletteSource();
   }

   /**
    * Draws the page text centred in the inner rectangle, in red with the given alpha, at a font
    * size found by measuring. A null or empty text draws nothing.
    */
   private void renderLabel(int alpha)
   {
      String s = getText();

      if (s != null && !"".equals(s))
      {
         Rect2 bounds = getInnerRect();
         // Starts at 10 points. The flags note whether the search has already grown or shrunk the
         // font.
         int size = 10;
         boolean restore = false;
         ColorFill brush =
            new ColorFill(Color2.argb(alpha, 255, 0, 0));
         DrawingFont group = null;
         boolean grew = false;
         boolean shrank = false;

         try
         {
            Size metrics;

            // Pick a size at which the text takes 55% to 80% of the width
            do
            {
               // Each attempt disposes the previous font before it creates the next, so only the
               // final font remains.
               if (group != null)
                  group.dispose();

               group = MathUtil2.createFont("Arial", size, 0);
               metrics = canvas.measureString(s, group);

               // Example: the inner width is 480, so the target band is 264 to 384. Text measuring
               // 200 at 10 points grows the size one point at a time. A width inside the band
               // stops the loop at once.
               if (metrics.getWidth() < bounds.getWidth() * 0.55)
               {
                  size++;
                  grew = true;
               }
               else
               {
                  if (!(metrics.getWidth() > bounds.getWidth() * 0.8))
                     break;

                  size--;
                  shrank = true;
               }
            }
            while (size > 1 && (!grew || !shrank));

            // Centres the measured text. Example: bounds left 0 and width 480 with text 300 wide
            // gives left = 90.
            float left = bounds.getLeft() + (bounds.getWidth() - metrics.getWidth()) / 2.0f;
            float top = bounds.getTop() + (bounds.getHeight() - metrics.getHeight()) / 2.0f;

            Rect3 rect =
               new Rect3(left, top,
               metrics.getWidth(), metrics.getHeight());

            GraphicsState state;

            // Switches to render mode 4 only when the frame fill is smooth and the canvas is not
            // already in that mode. The saved state is restored right after the text is drawn.
            if (getFramePanel().getFill().isSmooth() && canvas.getRenderMode() != 4)
            {
               state = canvas.saveState();
               canvas.setRenderMode(4, false);
               restore = true;
            }
            else
            {
               state = null;
            }

            canvas.drawStringInBox(s, group, brush, rect, null);

            if (restore)
               canvas.restoreState(state);

            if (group != null)
               group.dispose();
         }
         finally
         {
            // The brush is disposed in finally, so it is freed even if measuring or drawing
            // throws.
            brush.dispose();
         }
      }
   }

   /**
    * Each sub-page paints on this page's canvas, shifted by its own x and y. The count is read
    * again on every pass.
    */
   private void paintChildren()
   {
      for (int i = 0; i < getSubPages().getCount(); i++)
      {
         PageView page = subPages.getPage(i);

         // Saving and restoring around each page keeps one page's translation from adding to the
         // next page's.
         GraphicsState state = getCanvas().saveState();

         Transform transform =
            new Transform();

         transform.translate(page.getX(), page.getY());

         getCanvas().applyTransform(transform);

         // The sub-page draws on its own canvas field, so it must be pointed at this canvas before
         // it paints.
         page.setCanvas(getCanvas());
         page.paint();

         getCanvas().restoreState(state);
      }
   }

   /**
    * Strokes a rounded rectangle with the frame border. The path runs clockwise: top edge,
    * top-right arc (270 to 360 degrees), right edge, bottom-right arc, bottom edge, bottom-left
    * arc, left edge, top-left arc. Each arc's box is diameter x diameter.
    */
   private void strokeRoundedRect(float x, float y, float width, float height, float radius)
   {
      GraphicsState state = canvas.saveState();

      // Render mode 4 applies only inside the saved state, and the state is restored after the
      // border is drawn.
      canvas.setRenderMode(4, true);

      Path2 path =
         new Path2();

      float left = x + radius;
      float right = x + width;
      float diameter = radius * 2.0f;
      // Example: rectangle (1, 1, 480, 288) with radius 13 gives diameter 26, right = 481 and
      // arcLeft = 455, so the top edge runs from x = 14 to x = 455.
      float arcLeft = right - diameter;

      path.addLine(left, y, arcLeft, y);
      path.addArc(arcLeft, y, diameter, diameter, 270.0f, 90.0f);

      float top = y + radius;
      float bottom = y + height;
      // arcTop is the top of the bottom corner boxes. For the example above, bottom = 289 and
      // arcTop = 263.
      float arcTop = bottom - diameter;

      path.addLine(right, top, right, arcTop);
      path.addArc(arcLeft, arcTop, diameter, diameter, 0.0f, 90.0f);
      path.addLine(arcLeft, bottom, left, bottom);

      float arcSize = diameter;

      path.addArc(x, arcTop, diameter, arcSize, 90.0f, 90.0f);
      path.addLine(x, arcTop, x, top);
      path.addArc(x, y, diameter, arcSize, 180.0f, 90.0f);
      path.closeFigure();

      getFramePanel().getBorder().drawPath(path);

      canvas.restoreState(state);
   }

   /**
    * Builds the same clockwise rounded path as strokeRoundedRect, but fills it with the frame fill
    * instead of stroking it with the border.
    */
   private void fillRoundedRect(float x, float y, float width, float height, float radius)
   {
      GraphicsState state = canvas.saveState();

      canvas.setRenderMode(4, true);

      Path2 path =
         new Path2();

      float left = x + radius;
      float right = x + width;
      float diameter = radius * 2.0f;
      float arcLeft = right - diameter;

      path.addLine(left, y, arcLeft, y);
      path.addArc(arcLeft, y, diameter, diameter, 270.0f, 90.0f);

      float top = y + radius;
      float bottom = y + height;
      float arcTop = bottom - diameter;

      path.addLine(right, top, right, arcTop);
      path.addArc(arcLeft, arcTop, diameter, diameter, 0.0f, 90.0f);
      path.addLine(arcLeft, bottom, left, bottom);

      float arcSize = diameter;

      path.addArc(x, arcTop, diameter, arcSize, 90.0f, 90.0f);
      path.addLine(x, arcTop, x, top);
      path.addArc(x, y, diameter, arcSize, 180.0f, 90.0f);
      path.closeFigure();

      getFramePanel().getFill().fillPath(path);

      canvas.restoreState(state);
   }

   @Override
   public void setGapWidth(int gapWidth)
   {
      // Values outside 0 to 500 are ignored completely, so neither the field nor the children
      // change. Example: 600 leaves everything as it was.
      if (gapWidth >= 0 && gapWidth <= 500)
      { 
         this.gapWidth = gapWidth;
         // A valid gap width is also pushed to every child as its minimum height. The raw
         // iterator's items are cast to ElementNode2.
         Iterator iterator = children.iterator();

         while (iterator.hasNext())
         {
            ElementNode2 child = (ElementNode2) iterator.next();

            child.setMinHeight(gapWidth);
         }
      }
   }

   @Override
   public void setHeightPercent(int heightPercent)
   {
      this.heightPercent = heightPercent;
   }

   /**
    * Pixel bounds set through setBounds. getRelativeBounds rescales them to the 4000-unit grid.
    */
   int boundsLeft, boundsTop, boundsRight, boundsBottom;

   void setBounds(int left, int top, int right, int bottom)
   {
      boundsLeft = left;
      boundsTop = top;
      boundsRight = right;
      boundsBottom = bottom;
   }

   @Override
   public SheetContext2 getBackContext()
   {
      return backSprite;
   }

   @Override
   public void setRotation(int rotation)
   {
      this.rotation = rotation;
   }

   @Override
   public ResourceOwner getResourceOwner()
   {
      return scrollState;
   }

   PanelFormat getPlotPanel()
   {
      return plotPanel;
   }

   public boolean isActive()
   {
      return active;
   }
 
   public boolean isLocked()
   {
      return locked; 
   }

   @Override
   public void setCanvas(Canvas2 canvas)
   {
      this.canvas = canvas;
   }
 
   @Override
   public RenderSettings getRenderSettings()
   {
      return renderSettings;
   }

   /**
    * Clamps the first rectangle in place. It copies the rectangle into a float Rect3, clamps it to
    * the page with clampToBounds, then rounds each field back with MathUtil2.round.
    */
   void clampRect(Rect2[] rects)
   {
      Rect3 ws[] =
         new Rect3[1];

      ws[0] = new Rect3(rects[0].getX(),
         rects[0].getY(), rects[0].getWidth(), rects[0].getHeight());

      clampToBounds(ws);

      Rect3 rect = ws[0];

      rects[0].setX(MathUtil2.round(rect.getX()));
      rects[0].setY(MathUtil2.round(rect.getY()));
      rects[0].setWidth(MathUtil2.round(rect.getWidth()));
      rects[0].setHeight(MathUtil2.round(rect.getHeight()));      
   }

   @Override
   public PaletteSource getPalette()
   {
      return palette;
   }

   @Override
   public void setLocked(boolean locked)
   {
      this.locked = locked;
   }

   @Override
   public void setLinked(boolean linked)
   {
      this.linked = linked;
   }
 
   public String getText()
   {
      return text;
   }

   @Override
   public TreeHost getTreeHost()
   {
      return children;
   }

   WrappedGeometry geometry = null;

   void createOverlay()
   {
      // A new overlay is built from the current inner rectangle and chart type on every paint and
      // renderContent call.
      geometry = new WrappedGeometry(getInnerRect(), chartType);
   }

   /**
    * The inset is half the border width, and the size is the full panel size, not reduced by the
    * border.
    */
   Rect2 getInnerRect()
   {
      getFramePanel().getBorder().updateColor();

      // The cast applies before the division, so this is integer division. Example: a border of
      // 3.0 gives 3 / 2 = 1, and a border of 1.5 gives 1 / 2 = 0.
      int inset = (int) getFramePanel().getBorder().getWidthPx() / 2;

      return new Rect2(inset, inset,
         getPanelWidth(), getPanelHeight());
   } 

   /**
    * True when the rectangle lies wholly outside the page. Edges count as outside: a rectangle
    * whose right edge is 0, or whose x equals the width, is outside.
    */
   boolean isOutside(Rect3 rect) { return 
      rect.getBottom() <= 0 || rect.getRight() <= 0 ||
      rect.getX() >= getWidth() || 
      rect.getY() >= getHeight();
   }
 
   @Override
   public boolean isLinked()
   {
      return linked;
   }

   PaintHolder getPaintHolder()
   {
      return paintHolder;
   }

   void onPreview(Rect3 rect) { }

   /**
    * First moves x and y up to 0, then shifts a rectangle that overflows the right or bottom edge
    * back inside. A rectangle wider than the page ends with a negative x. Example: width 600 on a
    * 480-wide page gives x = 0, then right 600 > 480, then x = -120.
    */
   void clampToBounds(Rect3[] ws)
   {
      if (ws[0].getX() < 0.0f)
         ws[0].setX(0.0f);

      if (ws[0].getY() < 0.0f)
         ws[0].setY(0.0f);

      if (ws[0].getRight() > getWidth())
      {
         ws[0].setX(getWidth() - ws[0].getWidth());
      }

      if (ws[0].getBottom() > getHeight())
      {
         ws[0].setY(getHeight() - ws[0].getHeight());
      }
   }

   /**
    * Defaults to "Other" until setCategory replaces it.
    */
   private String category = "Other";

   public String getCategory()
   {
      return category;
   }

   @Override
   public void setDisplayMode(int displayMode)
   {
      this.displayMode = displayMode;
   }

   // Chart types drawn by the vector renderer; all others use the legacy one
   boolean usesVectorRenderer()
   {
      // paint and renderContent use this same test to choose both the prepare and the render step,
      // so a chart type change between calls switches both.
      int v = getChartType();

      switch (v) 
      {
         case 3:
         case 4:
         case 5:
         case 9:
         case 10:
         case 11:
         case 17:
         case 18:
         case 19:
         case 20:
         case 21:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         case 27:
         case 28:
         case 29:
         case 30:
         case 31:
         case 32:
         case 33:
         case 34:
         case 43:
         case 45:
         case 48:
         case 50:
         case 51:
         case 52:
         case 53:
         case 54:
         case 55:
         case 56:
         case 69:
         case 70:
         case 71:
         case 72:
            return true;
      }

      return false;
   }

   public int getRotation()
   {
      return rotation;
   }

   @Override
   public void setScale(float scale)
   {
      this.scale = scale;
   }

   TrackerOverlay getTracker()
   {
      return tracker;
   }

   int getHeightExcess()
   {
      // Zero unless a custom height is set. Example: height 288 with custom height 200 gives 88.
      return getHeight() - getContentHeight();
   }

   public DrawingFont getGroup()
   {
      return framePanel.getGroup();
   }

   ScrollBar getRightBar() { return rightBar; }

   Color2 getColor()
   {
      return framePanel.getColor();
   }

   @Override
   public void setRectangularFrame(boolean rectangularFrame)
   {
      this.rectangularFrame = rectangularFrame;
   }

   @Override
   public void setCustomWidth(int width)
   {
      // Setting a custom width also turns on hasCustomWidth; no setter here turns it off again.
      customWidth = width;
      hasCustomWidth = true;
   }

   private float scale = 1.0f;

   /**
    * With disposeOwned true, each owned part that is not null is disposed. With false, the page is
    * only marked disposed. Either way, later calls do nothing.
    */
   protected void release(boolean disposeOwned)
   {
      if (!disposed)
      {
         if (disposeOwned)
         {
            BaseWidget labelWidget;

            if ((labelWidget = label) != null)
               labelWidget.dispose();

            PanelFormat plot;

            if ((plot = plotPanel) != null)
               plot.dispose();

            PanelFormat frame;

            if ((frame = framePanel) != null)
               frame.dispose();

            ChartLayoutBox box;

            if ((box = layoutBox) != null)
               box.release();

            ToolbarModel model;

            if ((model =
               toolbar) != null)
               model.dispose();

            SpriteBody backBody;

            if ((backBody =
               backSprite) != null)
               backBody.dispose();

            SpriteBody sideBody;

            if ((sideBody =
               sideSprite) != null)
               sideBody.dispose();

            SpriteBody topBody;

            if ((topBody =
               topSprite) != null)
               topBody.dispose();

            ScrollState state;

            if ((state =
               scrollState) != null)
               state.dispose();

            ScrollBar top;

            if ((top =
               topBar) != null)
               top.dispose();

            ScrollBar left;

            if ((left =
               leftBar) != null)
               left.dispose();

            ScrollBar right;

            if ((right =
               rightBar) != null)
               right.dispose();

            ScrollBar bottom;

            if ((bottom =
               bottomBar) != null)
               bottom.dispose();

            ScrollBar corner;

            if ((corner =
               cornerBar) != null)
               corner.dispose();

            ChildList list;
            // The index of the sub-page loop below, declared up front.
            int i = 0;

            if ((list =
               children) != null)
            {
               // Null entries in the child list are skipped.
               for (int j = 0; j < children.getCount(); j++)
               {
                  ElementNode2 child;

                  if ((child =
                     children.getChild(j)) != null)
                     child.dispose();
               }
            }

            if (subPages != null)
            {
               for (; i < subPages.getCount(); i++)
               {
                  PageView page;

                  if ((page =
                     subPages.getPage(i)) != null)
                     page.dispose();
               }
            } 
         }

         // Set in both modes, so after release(false) a later dispose() disposes nothing.
         disposed = true;
      }
   }

   @Override
   public void setPalette(PaletteSource palette)
   {
      this.palette = palette;
   }

   void setPageIndex(int i)
   {
      pageIndex = i;
   }

   int getPageIndex()
   {
      return pageIndex;
   }

   int getRowIndex() { return rowIndex; }

   @Override
   public void setFlagged(boolean flagged)
   {
      this.flagged = flagged;
   }

   // Bounds scaled to a 4000 x 4000 grid
   Rect2 getRelativeBounds()
   {
      this.getWidth();

      // Each edge is scaled to 4000 units and rounded half up. Example: on a 480-wide page,
      // boundsLeft 120 gives 1000 and boundsRight 479 gives 3992. getWidth and getHeight are at
      // least 1, so there is no division by zero.
      return new Rect2(
         (int) (((float) boundsLeft) * 4000 / getWidth() + 0.5),
         (int) (((float) boundsTop) * 4000 / getHeight() + 0.5),
         (int) (((float) boundsRight) * 4000 / getWidth() + 0.5),
         (int) (((float) boundsBottom) * 4000 / getHeight() + 0.5));
   }

   /**
    * Example: width 480 with custom width 240 gives 2.0. Without a custom width the scale is 1. A
    * custom width of 0 makes this a float division by zero, which gives infinity.
    */
   float getWidthScale() { return hasCustomWidth ? (float) getWidth() / getContentWidth() : 1; }   

   int getColumnIndex() { return columnIndex; }

   void setRatio(float f) { ratio = f; }

   float getRatio() { return ratio; }

   ScrollBar getBottomBar() { return bottomBar; }

   @Override
   public PanelFormat getPlotSurface()
   {
      return plotPanel;
   }

   @Override
   public void setResetNeeded(boolean resetNeeded)
   {
      this.resetNeeded = resetNeeded;
   } 

   /**
    * Ignores its argument.
    */
   @Override
   public void setRotationAngle(float f) { }

   public boolean isEnabled() { return enabled; }

   @Override
   public void setEnabled(boolean enable)
   {
      enabled = enable;
   }

   @Override
   public int getWidth()
   {
      return getPanelWidth();
   }

   @Override
   public void setCollapsed(boolean collapse)
   {
      collapsed = collapse;
   }

   /**
    * Renders only the chart itself: no state reset, frame outlines, tracker, sub-pages or label,
    * unlike paint. The rendering flag is true only while the render call runs.
    */
   public void renderContent()
   {
      createOverlay();

      // The prepare step runs while prepared is false, and the renderer is chosen by the current
      // chart type.
      if (!prepared)
      {
         if (usesVectorRenderer())
            VectorRenderer.prepare(this); else
         LegacyRenderer.prepare(this);
      }

      getFramePanel().getBorder().updateColor();

      getFramePanel().getFill().refresh();

      rendering = true;

      if (usesVectorRenderer()) 
         VectorRenderer.render(this); else 
            LegacyRenderer.render(this);

      rendering = false;
   }

   @Override
   public int getHeight()
   {
      return getPanelHeight();
   }

   ScrollBar getCornerBar() { return cornerBar; }

   void setRowIndex(int i)
   {
      rowIndex = i;
   }

   boolean isRendering() { return rendering; }
 
   @Override
   public void setChartType(int chartType)
   {
      this.chartType = chartType;
   }

   @Override
   public void setX(int x)
   {
      this.x = x;
   }

   @Override
   public void setTransparent(boolean c) { }

   public int getOrder() 
   { 
      return order;
   } 

   public int getContentWidth()
   { 
      // Falls back to the panel width when no custom width has been set.
      return hasCustomWidth ? customWidth : getWidth();
   }

   @Override
   public void setY(int y)
   {
      this.y = y;
   }
 
   @Override
   public ChartView getLayoutHost()
   {
      return layoutBox;
   }
 
   public int getContentHeight()
   {
      return hasCustomHeight ? customHeight : getHeight();
   }

   /**
    * A zero-sized panel reports 1, which keeps the divisions in getRelativeBounds and
    * getWidthScale by width from dividing by zero.
    */
   int getPanelWidth() { return framePanel.getWidth() == 0 ? 1 : framePanel.getWidth(); }

   @Override
   public ScrollBar getRightSettings()
   {
      return rightBar;
   }

   /**
    * Like setCustomWidth, this switches on hasCustomHeight for good, and getContentHeight then
    * returns this value.
    */
   @Override
   public void setCustomHeight(int i)
   {
      customHeight = i;

      hasCustomHeight = true;
   }

   int getWidthExcess() { return getWidth() - getContentWidth(); }

   int getPanelHeight() { return framePanel.getHeight() == 0 ? 1 : framePanel.getHeight(); }

   /**
    * Calls release(false), which marks the page disposed without disposing any owned parts.
    */
   @Override
   protected void finalize()
   {
      release(false);
   }
 
   @Override
   public boolean isCollapsed()
   {
      return collapsed;
   }

   @Override
   public SheetContext2 getTopContext()
   {
      return topSprite;
   }

   @Override
   public void setActive(boolean active)
   {
      this.active = active;
   }
 
   @Override
   public ItemCollection getSubPages()
   {
      return subPages;
   }

   public int getX() { return x; }

   @Override
   public ScrollBar getBottomSettings()
   {
      return bottomBar;
   }

   LabelWidget getLabel() { return label; }

   public boolean isResetNeeded()
   {
      return resetNeeded;
   } 

   public int getY() { return y; } 

   @Override
   public void setMirrored(boolean mirrored) { }

   ScrollBar getTopBar() { return topBar; }

   @Override
   public ScrollBar getTopSettings()
   {
      return topBar;
   }

   @Override
   public SheetContext2 getSideContext()
   {
      return sideSprite;
   }

   void setColumnIndex(int i)
   {
      columnIndex = i;
   }

   ScrollBar getLeftBar() { return leftBar; }

   @Override
   public void setDepthPercent(int depthPercent)
   {
      // Values outside 20 to 2000 are ignored and the old depth is kept.
      if (depthPercent >= 20 && depthPercent <= 2000)
      {
         this.depthPercent = depthPercent;
      }
   }

   @Override
   public int getDisplayMode()
   {
      return displayMode;
   }

   @Override
   public boolean isShown()
   {
      return shown;
   }

   PanelFormat getFramePanel() { return framePanel; }

   @Override
   public ScrollBar getCornerSettings()
   {
      return cornerBar;
   }

   ToolbarModel getToolbar() { return toolbar; }

   @Override
   public void setCategory(String s) { category = s; }

   /**
    * Also sets the model's back-link to this view. Passing null clears only this side, so a
    * previously set model keeps its view link.
    */
   @Override
   public void setContext(ChartModel context) { this.context = context; if (context != null) context.view = this; }  

   @Override
   public void setRenderSettings(RenderSettings settings) { renderSettings = settings; }

   public int getDepthPercent() { return depthPercent; }  
   
   /**
    * The order sets the layering: the frame fill lies under the chart, the border stroke over it,
    * and the sub-pages and the label over everything drawn before them.
    */
   @Override
   public void paint()
   {
      createOverlay();

      if (!prepared)
      {
         if (usesVectorRenderer())
            VectorRenderer.prepare(this); else
         LegacyRenderer.prepare(this);
      }

      // Resets only while resetNeeded is true. It is not cleared here, so each paint resets again
      // until setResetNeeded(false) is called.
      resetState();

      drawSelectionOutline();

      if (usesVectorRenderer()) 
         VectorRenderer.render(this); else 
            LegacyRenderer.render(this);

      drawFocusOutline();

      getTracker().draw(getCanvas());

      paintChildren();

      // The label is drawn half-transparent, with alpha 150 out of 255.
      renderLabel(150);
   }

   public ChartModel getContext() { return context; }

   /** Whether data labels of points outside the axis bounds are laid out too (off: they are left out). */
   private boolean outOfRangeIncluded;

   boolean includesOutOfRange() { return outOfRangeIncluded; }

   /** The date system the date axis counts serials in (0 = 1900, 1 = 1904), the workbook's setting. */
   int getIndexBase() {
      // A missing context, workbook or settings object gives 0, the 1900 system.
      Workbook2 book = context == null ? null : context.getWorkbook();
      return book != null && book.getSettings() != null && book.getSettings().isDate1904() ? 1 : 0;
   }

   public int getGapDepth() { return gapDepth; }

   @Override
   public void setGapDepth(int gapDepth)
   {
      // Values outside 0 to 500 are ignored. Unlike setGapWidth, this does not touch the children.
      if (gapDepth >= 0 && gapDepth <= 500)
      { 
         this.gapDepth = gapDepth;
      }
   }

   @Override
   public void dispose()
   {
      // Disposes every owned part, unless the page was already released.
      release(true);

      // (no resource registry in this library: a page is never registered, so there is nothing to unregister)
   }

   SpriteBody getBackSprite() { return backSprite; }
 
   /**
    * Delegates to the paint holder's colour table, with the same arguments.
    */
   @Override
   public void collectColors(Color2[] colors, int from, int to, List list) 
   { paintHolder.getColorTable().collectColors(colors, from, to, list); }
 
   public int getGapWidth() { return gapWidth; }

   @Override
   public PanelFormat getFrameSurface()
   {
      return framePanel;
   }
 
   @Override
   public BaseWidget getLabelWidget()
   {
      return label;
   }

   public int getElevation() { return elevation; }

   @Override
   public ScrollBar getLeftSettings()
   {
      return leftBar;
   }

   @Override
   public boolean isFlagged()
   {
      return flagged;
   }

   SpriteBody getSideSprite() { return sideSprite; }

   public int getHeightPercent() { return heightPercent; }

   @Override
   public Canvas2 getCanvas()
   {
      return canvas;
   }

   SpriteBody getTopSprite() { return topSprite; }

   ScrollState getScrollState() { return scrollState; }

   @Override
   public void setHighlighted(boolean highlighted)
   {
      this.highlighted = highlighted;
   }

   boolean isExtendedCustomType()
   {
      // Types 73 to 79. isCustomType covers 69 to 72, and those four are also vector-rendered
      // types.
      switch (chartType)
      {
         case 73:
         case 74:
         case 75:
         case 76:
         case 77:
         case 78:
         case 79:
            return true;
         default:
            return false;
      } 
   }

   public boolean isHighlighted() { return highlighted; }

   @Override
   public void setElevation(int elevation)
   {
      this.elevation = elevation;
   }

   @Override
   public void setOrder(int order)
   {
      this.order = order;
   }

   @Override
   public void setShown(boolean shown)
   {
      this.shown = shown;
   }

   public boolean isFrameVisible() { return frameVisible; }

   @Override
   public StyleProvider getStyleProvider()
   {
      return toolbar;
   }

   @Override
   public int getChartType()
   {
      return chartType;
   }

   boolean isCustomType()
   {
      switch (chartType)
      {
         case 69:
         case 70:
         case 71:
         case 72:
            return true;
         default:
            return false;
      } 
   }

   public boolean isRectangularFrame() { return rectangularFrame; }

   @Override
   public void setText(String text)
   { 
      this.text = text;
   }   

   ChartLayoutBox getLayoutBox() { return layoutBox; }

   public float getScale() { return scale; }

   // Page size, enlarged by the border width when the border is shown
   @Override
   public Size getOuterSize()
   {
      getFramePanel().getBorder().updateColor();

      if (getFramePanel().getBorder().isActive())
      {
         double lineWidth = getFramePanel().getBorder().getWidthPx();
         int extra;

         // Widths between 0 and 1 still add one pixel, so a hairline border keeps room to draw.
         // Other widths add MathUtil2.toInt of the width. Example: a 0.5 px border on a 480 x 288
         // page gives 481 x 289.
         if (lineWidth > 0.0 && lineWidth < 1.0)
            extra = 1;
         else
            extra = MathUtil2.toInt(lineWidth);

         return new Size(getWidth() + extra, getHeight() + extra);
      }

      // A hidden border adds nothing.
      return new Size(getWidth(), getHeight());
   }

   ChildList getChildren() { return children; }

   @Override
   public void setFrameVisible(boolean frameVisible)
   {
      this.frameVisible = frameVisible;
   }

   /**
    * Ignores its argument.
    */
   @Override
   public void setWrapped(boolean wrapped) { }

   private void resetState()
   {
      if (!isResetNeeded()) 
         return;
 
      getLabel().reset();
      getFramePanel().reset();
      getPlotPanel().reset();
      topBar.reset();
      rightBar.reset();
      leftBar.reset();
      bottomBar.reset();
      getLayoutBox().reset();
      getToolbar().reset();

      getChildren().reset();

      // The sprites, the scroll state and the corner bar are reset only for vector-rendered chart
      // types. The other parts are reset for every type.
      if (usesVectorRenderer())
      {
         getTopSprite().getFill().clear();
         getTopSprite().getBorder().reset();

         getBackSprite().getFill().clear();
         getBackSprite().getBorder().reset();
         
         getScrollState().getFill().clear();
         getScrollState().getBorder().reset();

         getSideSprite().getFill().clear();
         getSideSprite().getBorder().reset();

         getCornerBar().reset();
      }
   }

   ChildList childList;
   ScrollBar scrollBar;
   double offsetX;
   double offsetY;
   boolean pending = false;
   Object attachment = null;
   boolean cached = false;
   Rect2 region = Rect2.empty();
   /**
    * paint and renderContent run the renderer's prepare step while this is false.
    */
   boolean prepared = false;
   boolean hasCustomWidth = false;
   boolean hasCustomHeight = false;

   private SpriteBody backSprite;
   private SpriteBody sideSprite;
   private SpriteBody topSprite;
   private ScrollState scrollState;
   private boolean flagged;
   private boolean active;
   private boolean locked;
   private ConverterSource subPages;

   private String text;
   private int displayMode;
   private PaletteSource palette;
   private PaintHolder paintHolder;
   /**
    * Each page starts with its own default render settings object.
    */
   private RenderSettings renderSettings = new RenderSettings();

   private int x;
   private int y;
   private int depthPercent, gapDepth, gapWidth;
   private int elevation, rotation, heightPercent;
   private boolean resetNeeded = false;
   private boolean disposed = false;
   private int order = 0;
   private boolean rectangularFrame;
   private boolean frameVisible;
   private boolean shown = true;
   private boolean enabled = true;
   private int customWidth = 0;
   private int customHeight = 0;
   private float ratio = 0.0f;
   private int chartType;

   private ChartModel context;
   private int pageIndex = 0;
   private int columnIndex = 0;
   private ChartLayoutBox layoutBox;
   private ScrollBar cornerBar;
   private boolean linked = false;
   private Canvas2 canvas;
   private int rowIndex = 0;
   private boolean collapsed = false;
   private ScrollBar topBar;
   private ScrollBar leftBar;
   private ScrollBar rightBar;
   private ScrollBar bottomBar;
   private PanelFormat framePanel;
   private PanelFormat plotPanel;
   private LabelWidget label;
   private ChildList children;
   private ToolbarModel toolbar;
   private boolean highlighted;

   /**
    * Whether the chart is laid out for printing (text measured for the printer rather than the
    * screen); nothing in the view sets it, so it stays false (screen) until a caller does.
    */
   private boolean printing = false;

   /**
    * The plot area the legend and other boxes are placed around; the legend layout shrinks it
    * in place to leave room for the legend box (TableLayout). Empty until a layout sets it.
    */
   Rect2 defaultRect = Rect2.empty();

   /**
    * Returns the printing flag, false by default.
    */
   boolean isPrinting() { return printing; }

   /** The canvas the chart draws and measures on (LabelWidget's target). */
   Canvas2 getTarget() { return getCanvas(); }

   /** The number-format settings (culture, date system) the chart's labels are formatted with. */
   PaletteSource getLocale() { return getPalette(); }

   /**
    * The chart area inside the frame border, which the legend is placed in (10 pixels from its
    * edges) and whose size the 1/4000 chart units are relative to.
    */
   Rect2 getMargins() { return getInnerRect(); }

   /** The width available to the chart's boxes: the chart area width. */
   int getAvailWidth() { return getPanelWidth(); }

   /** The height available to the chart's boxes: the chart area height. */
   int getAvailHeight() { return getPanelHeight(); }

   /** The chart area panel (the frame) that holds the chart's size and zoom. */
   PanelFormat getMainPanel() { return getFramePanel(); }

   /** The chart type code (76 and 77 are the chart types whose legend is always simple). */
   int getRootType() { return getChartType(); }

   /*
    * The five axes: the category and value axes of the primary axis group (bars 0 and 1), those
    * of the secondary group (bars 2 and 3, hidden until used) and the series (depth) axis of 3-D
    * charts (bar 4, hidden until used).
    */

   /** The primary category axis. */
   ScrollBar getHorizontalBar() { return topBar; }

   /** The primary value axis. */
   ScrollBar getTitleBar() { return rightBar; }

   /** The secondary category axis. */
   ScrollBar getVerticalBar() { return leftBar; }

   /** The secondary value axis. */
   ScrollBar getFooterBar() { return bottomBar; }

   /** The series (depth) axis. */
   ScrollBar getSideBar() { return cornerBar; }

   /**
    * The chart style (1 to 48, as the chart style gallery numbers them) the default line and fill
    * colours of the chart's elements follow; 2, the default style, until a reader sets another.
    */
   private int styleId = 2;

   /**
    * The chart style number, 2 unless changed.
    */
   int getStyleId() { return styleId; }

   /** The options the chart is rendered with (text mode, format): its render settings. */
   RenderSettings getOptions() { return getRenderSettings(); }

   /** Whether drawing into containers is held back (labels inside a ContainerGraphic are then skipped); off unless set. */
   private boolean suspended;

   /**
    * False by default, since the field starts unset.
    */
   boolean isSuspended() { return suspended; }

   /** Whether chart text is drawn smoothed (the antialiased text hint); on by default. */
   private boolean textAntialiased = true;

   /**
    * True by default.
    */
   boolean isTextAntialiased() { return textAntialiased; }

   /** The canvas chart text is measured and drawn on (the legend box's getChart().getGraphics()). */
   Canvas2 getGraphics() { return getCanvas(); }

   /** The chart model whose theme the automatic colours of line and fill formats resolve against. */
   ChartModel getColorMap() { return getContext(); }

   /** The split threshold of the first and second plot of a pie-of-pie / bar-of-pie chart (SpacingKind.isBelowThreshold). */
   private final LineSegment defaultSegment = new LineSegment();

   /**
    * Built once with the page and returned as the same instance every time, like defaultSegment.
    */
   private final LineSegment alternateSegment = new LineSegment();

   LineSegment getDefaultSegment() { return defaultSegment; }

   LineSegment getAlternateSegment() { return alternateSegment; }

   /** The chart title's placement, which the legend is laid out around. */
   private final PageTitleBox titleBox = new PageTitleBox(this);

   /**
    * Returns the title box, which is created with the page and bound to it.
    */
   PageTitleBox getPager() { return titleBox; }

   /** The widest the legend's entry area may be: the chart's available width. */
   int getMaxWidth() { return getAvailWidth(); }

   /** The theme of the chart's workbook (the default Office scheme while no model is attached). */
   PageTheme getTheme()
   {
      // Builds a new theme on every call, from a fresh PaletteLookup when no model is attached and
      // from the model's palette otherwise.
      return new PageTheme(context == null ? new PaletteLookup() : context.getPalette());
   }
}
