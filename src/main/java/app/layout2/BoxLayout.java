/*
 * Lays out a text run as a framed box and returns the result as a BoxLayout: a root Options group,
 * its bounds placed at 0,0, an outline flag and a rotation angle. buildContainer wraps the run's
 * groups in a GraphicsState4 with the settings' layout, palette and styles. layoutContent then
 * lays it out through WrapLayout2, and computeEmptyRowSpace measures the result. renderToBox
 * builds the frame path, and placeRendering draws its outline into the group before the content is
 * added. layoutItem fits or pads the content into a box and rotates the whole group through
 * fitScaled, while layoutWith keeps the natural size and only records the angle.
 */
package app.layout2;

import app.core.FixedMath;
import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.MathUtil;
import app.core.Options;
import app.core.PathElement;
import app.core.Rectangle;
import app.core.TransformAccumulator;
import java.util.Iterator;

final class BoxLayout {
   /**
    * Root group; its current matrix carries the translation, and for fitted layouts the rotation,
    * that places the content at the origin of bounds.
    */
   private Options transform;
   private Rectangle bounds;
   /**
    * True only from layoutSingle, when the frame path has an outline; layoutWith and empty() leave
    * it false.
    */
   private boolean wrapped;
   /**
    * Holds the rotation angle read from the body properties' rotation hours, not a scale; 0 when
    * the content is unrotated or comes from empty().
    */
   private float scale;

   private BoxLayout(Options transform, Rectangle bounds) {
      this(transform, bounds, false, 0.0F);
   }

   private BoxLayout(Options transform, Rectangle bounds, boolean wrapped) {
      this(transform, bounds, wrapped, 0.0F);
   }

   private BoxLayout(Options transform, Rectangle bounds, boolean wrapped, float scale) {
      this.transform = transform;
      this.bounds = bounds;
      this.wrapped = wrapped;
      this.scale = scale;
   }

   private static float computeMinExtent(RenderContext2 settings, TextRun8 run, RenderContext context) {
      float lineHeight = ChartTextMeasurer.lineHeight(settings.getDocument(), context);
      float styleHeight = run.hasStyledFirstRun() ? Formats.measureHeight(run.getFirstRun().getProperties().getExtraProps(), context) : lineHeight;
      float firstItemHeight;
      // The container may be null, have no groups, or have an empty first group; each case uses
      // the line height.
      if (run.getRunContainer() != null
         && run.getRunContainer().getItems().size() > 0
         && ((ElementGroup)run.getRunContainer().getItems().get(0)).getChildren().size() > 0) {
         StatefulNode item = (StatefulNode)((ElementGroup)run.getRunContainer().getItems().get(0)).getChildren().get(0);
         firstItemHeight = Formats.measureHeight(item.getRunProperties(), context);
      } else {
         firstItemHeight = lineHeight;
      }

      return Math.min(Math.min(lineHeight, styleHeight), firstItemHeight);
   }

   /**
    * With no target box, the layout area is settings.getScale() wide and as tall as
    * FloatPacker.highFloat reads from the context's dimensions, so the text wraps at that width.
    */
   private static Options layoutContent(GraphicsState4 state, Rectangle box, RenderContext2 settings, RenderContext context) {
      Rectangle area;
      if (box.isEmpty()) {
         area = new Rectangle(0.0F, 0.0F, settings.getScale(), FloatPacker.highFloat(context.getDimensions()));
      } else {
         area = box;
      }

      return WrapLayout2.layoutOf(state, area, context.getSourceHandle().getDocument());
   }

   /**
    * Builds a rectangular path for the box with fill and stroke from the format builders. When
    * keepTheme is false the stroke is built from a fresh FormatState2, so the theme then reaches
    * only the fill.
    */
   private static PathElement renderToBox(Rectangle box, FormatState2 theme, LayoutBase base, boolean keepTheme) {
      PathElement path = PathElement.of(box);
      // The builders read the list context's bounds, so those bounds are pointed at this box for
      // the two calls and restored after them. Without the restore, later work would see this
      // frame's bounds.
      Rectangle previous = base.getListContext().getBounds();
      base.getListContext().setBounds(box);
      path.setFill(FormatPainter.buildFill(theme, base));
      path.setStroke(FormatPainter.buildStroke(!keepTheme ? new FormatState2() : theme, base, 0));
      base.getListContext().setBounds(previous);
      return path;
   }

   /**
    * Same as renderToBox, except the box is first grown by the section inset through offsetBox.
    */
   private static PathElement renderWithOffset(Rectangle box, RenderContext context, RenderContext2 settings, double angle, boolean keepTheme) {
      FormatState2 theme = settings.getTheme();
      LayoutBase base = settings.getContext();
      Rectangle offset = offsetBox(box, settings.getDocument(), angle, context);
      return renderToBox(offset, theme, base, keepTheme);
   }

   private static PathElement renderPass(Rectangle box, RenderContext context, RenderContext2 settings, boolean keepTheme, double angle, boolean withOffset) {
      return withOffset
         ? renderWithOffset(box, context, settings, angle, keepTheme)
         : renderToBox(box, settings.getTheme(), settings.getContext(), keepTheme);
   }

   /**
    * Returns the measured bounds of the laid-out node, made taller by one line height for each
    * trailing empty group. With groups [filled, empty, empty] and line height 14, the height grows
    * by 28; with [empty, filled] it is unchanged.
    */
   private static Rectangle computeEmptyRowSpace(Options node, ContainerNode4 container, RenderContext2 settings, RenderContext context) {
      float lineHeight = ChartTextMeasurer.lineHeight(settings.getDocument(), context);
      int emptyCount = 0;

      // Only the empty groups after the last non-empty one are counted.
      Iterator<ElementGroup> groups = container.getItems().iterator();
      while(groups.hasNext()) {
         if (groups.next().getChildren().size() != 0) {
            emptyCount = 0;
         } else {
            emptyCount++;
         }
      }

      float extra;
      if (emptyCount > 0) {
         extra = emptyCount * lineHeight;
      } else {
         extra = 0.0F;
      }

      Rectangle measured = new TransformAccumulator().evaluate(node);
      return new Rectangle(measured.getX(), measured.getY(), measured.getWidth(), measured.getHeight() + extra);
   }

   /**
    * With angle -90 the absolute value matches 90, so the width grows by the inset; with angle 45
    * or 0 the height grows instead.
    */
   private static Rectangle offsetBox(Rectangle box, SectionState2 section, double angle, RenderContext context) {
      float inset = Formats.measureInset(section, context);
      // At a right angle the inset grows the width, otherwise the height.
      float extraWidth;
      if (MathUtil.nearlyEquals(Math.abs(angle), 90.0)) {
         extraWidth = inset;
      } else {
         extraWidth = 0.0F;
      }

      float extraHeight;
      if (MathUtil.nearlyEquals(Math.abs(angle), 90.0)) {
         extraHeight = 0.0F;
      } else {
         extraHeight = inset;
      }

      return new Rectangle(box.getX(), box.getY(), box.getWidth() + extraWidth, box.getHeight() + extraHeight);
   }

   /**
    * Puts the run's container into a new graphics state, applies the settings' layout when one is
    * set, and forces the anchor. Each item group then gets the palette as its properties and its
    * own copy of the styles as its layout.
    */
   private static GraphicsState4 buildContainer(TextRun8 run, RenderContext2 settings) {
      GraphicsState4 state = new GraphicsState4();
      state.setTextState(run.getRunContainer());
      if (settings.getLayout() != null) {
         state.getTextState().getBodyProperties().setLayout(settings.getLayout());
      }

      // Anchored at the bottom (bodyPr anchor "b").
      state.getTextState().getBodyProperties().setAnchor(2);

      ElementGroup group;
      // The update clause runs after each body pass, so every group gets its palette first and
      // then a fresh styles copy.
      for(Iterator groups = state.getTextState().getItems().iterator(); groups.hasNext(); group.setLayout(settings.getStyles().copy())) {
         group = (ElementGroup)groups.next();
         group.setProperties(settings.getPalette());
      }

      return state;
   }

   /**
    * At zero angle the layout keeps the box as given and records angle 0. Otherwise the content's
    * own matrix is rotated about the box centre, which requires that matrix to exist. The content
    * is wrapped in an outer group shifted by the negative origin of the rotated bounds, so those
    * bounds start at 0,0. If rotatedBounds gives x 25, y -25, width 50, height 100, the outer
    * group translates by (25 in y, -25 in x) and reports 0,0,50,100.
    */
   private static BoxLayout fitScaled(Options content, float angle, Rectangle box, boolean wrapped) {
      Object result;
      if (MathUtil.isZero(angle)) {
         result = new BoxLayout(content, box, wrapped);
      } else {
         Rectangle rotated = FixedMath.rotatedBounds(box, angle);
         content.getCurrent().rotateAroundPivot(angle, FixedMath.center(box), 0);
         Options outer = new Options();
         outer.addChild(content);
         outer.setCurrent(new FloatMatrix());
         outer.getCurrent().translate(-rotated.getX(), -rotated.getY(), 0);
         result = new BoxLayout(outer, new Rectangle(0.0F, 0.0F, rotated.getWidth(), rotated.getHeight()), wrapped, angle);
      }

      return (BoxLayout)result;
   }

   /**
    * left, right, top and bottom are padding and are used only when box is empty; a non-empty box
    * sets the size itself and the content is centred in it.
    */
   private static BoxLayout layoutSingle(
      TextRun8 run, RenderContext2 settings, GraphicsState4 state, RenderContext context, Rectangle box, float left, float right, float top, float bottom
   ) {
      // Lay out unrotated, then apply the saved rotation at the end.
      ClockTime rotation = state.getTextState().getBodyProperties().getRotation().copy();
      // The rotation must be cleared before layoutContent and computeEmptyRowSpace, so the
      // measured bounds are those of unrotated text.
      state.getTextState().getBodyProperties().setRotation(new ClockTime(0.0));
      Options content = layoutContent(state, box, settings, context);
      Rectangle contentBounds = computeEmptyRowSpace(content, state.getTextState(), settings, context);
      // The translations below need a matrix, and the node from layoutContent may not carry one.
      if (content.getCurrent() == null) {
         content.setCurrent(new FloatMatrix());
      }

      // Moves the measured top-left of the content to the origin before padding or centring is
      // added.
      content.getCurrent().translate(-contentBounds.getX(), -contentBounds.getY(), 0);
      Rectangle outerBounds;
      if (box.isEmpty()) {
         // Padding example: left and right 5, top and bottom 2, content 80 by 10, minimum extent
         // 14. The height becomes 14, the content shifts by (5,2), and the outer box is 90 by 18.
         float height = Math.max(computeMinExtent(settings, run, context), contentBounds.getHeight());
         content.getCurrent().translate(left, top, 0);
         outerBounds = new Rectangle(0.0F, 0.0F, left + contentBounds.getWidth() + right, top + height + bottom);
      } else {
         // Centring example: box 100 by 50 with content 80 by 30 shifts the content by (10,10);
         // content larger than the box gets a negative shift.
         content.getCurrent().translate((box.getWidth() - contentBounds.getWidth()) / 2.0F, (box.getHeight() - contentBounds.getHeight()) / 2.0F, 0);
         outerBounds = new Rectangle(0.0F, 0.0F, box.getWidth(), box.getHeight());
      }

      // The frame always keeps the theme for its stroke here.
      PathElement path = renderToBox(outerBounds, settings.getTheme(), settings.getContext(), true);
      Options group = new Options();
      group.setCurrent(new FloatMatrix());
      // Angle 0 with no offset means placeRendering never applies its half-width shift on this
      // path; the angle is applied later as a whole by fitScaled.
      placeRendering(path, settings, context.getWidth(), group, 0.0, false);
      group.addChild(content);
      // The saved rotation is restored on the shared body properties before it is passed to
      // fitScaled.
      state.getTextState().getBodyProperties().setRotation(rotation);
      return fitScaled(
         group,
         (float)rotation.getHours(),
         outerBounds,
         Formats.hasOutline(path)
      );
   }

   /**
    * Counters are bound on the original run before an empty run is swapped for a placeholder of
    * the same text kind.
    */
   static BoxLayout layoutItem(TextRun8 run, RenderContext2 settings, RenderContext context, Rectangle box, float left, float right, float top, float bottom) {
      applyCounter(context, run, settings);
      TextRun8 target;
      if (run.getItemCount() == 0) {
         target = Formats.createPlaceholder(run.getTextKind());
      } else {
         target = run;
      }

      return layoutSingle(target, settings, buildContainer(target, settings), context, box, left, right, top, bottom);
   }

   static BoxLayout layoutDefault(TextRun8 run, RenderContext2 settings, RenderContext context, boolean keepTheme) {
      return layoutWith(run, settings, context, keepTheme, false);
   }

   /**
    * Lays out at natural size with no target box. The angle is stored in the result but not
    * applied to any matrix, so the caller must rotate if it needs to. With withOffset the frame is
    * drawn around a box grown by the section inset.
    */
   static BoxLayout layoutWith(TextRun8 run, RenderContext2 settings, RenderContext context, boolean keepTheme, boolean withOffset) {
      applyCounter(context, run, settings);
      if (run.getItemCount() == 0) {
         // An empty run recurses through layoutDefault with a placeholder, so withOffset is
         // dropped and false is used for placeholders.
         return layoutDefault(Formats.createPlaceholder(run.getTextKind()), settings, context, keepTheme);
      } else {
         GraphicsState4 state = buildContainer(run, settings);
         Options content = layoutContent(state, Rectangle.EMPTY, settings, context);
         // Only this path registers the content with AlphaAdjuster; layoutSingle does not.
         AlphaAdjuster.register(content);
         Rectangle contentBounds = computeEmptyRowSpace(content, state.getTextState(), settings, context);
         float angle = (float)state.getTextState().getBodyProperties().getRotation().getHours();
         double angleValue = (double)angle;
         PathElement path = renderPass(contentBounds, context, settings, keepTheme, angleValue, withOffset);
         Options group = new Options();
         placeRendering(path, settings, context.getWidth(), group, angleValue, withOffset);
         group.addChild(content);
         group.setCurrent(new FloatMatrix());
         // Shifts the measured top-left of the content to the origin, matching the 0,0-based
         // bounds below.
         group.getCurrent().translate(-contentBounds.getX(), -contentBounds.getY(), 0);
         return new BoxLayout(group, new Rectangle(0.0F, 0.0F, contentBounds.getWidth(), contentBounds.getHeight()), false, angle);
      }
   }

   /**
    * Does nothing when the path has no outline. At ±90 degrees the path gets a fresh transform
    * that moves it up by half of width, for example -100 for width 200, unless withOffset is set,
    * in which case the shift is zero.
    */
   private static void placeRendering(PathElement path, RenderContext2 settings, float width, Options target, double angle, boolean withOffset) {
      if (Formats.hasOutline(path)) {
         if (MathUtil.nearlyEquals(Math.abs(angle), 90.0)) {
            path.setTransform(new FloatMatrix());
            path.getTransform().translate(0.0F, withOffset ? 0.0F : -width / 2.0F, 0);
         }

         Formats.drawOutline(path, target, settings.getTheme(), settings.getContext());
      }
   }

   /**
    * When the owner has a counter source, it is bound to the first run's font counter and to the
    * style counter, where each exists; with no source nothing is bound.
    */
   private static void applyCounter(RenderContext context, TextRun8 run, RenderContext2 settings) {
      if (context.getOwner().getCounterSource() != null) {
         if (run.getFirstRun() != null && run.getFirstRun().getProperties().getFont().getCounter() != null) {
            run.getFirstRun().getProperties().getFont().getCounter().bind(context.getOwner().getCounterSource());
         }

         if (settings.getStyles().getCounter() != null) {
            settings.getStyles().getCounter().bind(context.getOwner().getCounterSource());
         }
      }
   }

   /**
    * A placeholder result with an empty group and Rectangle.EMPTY bounds; isEmpty reports the
    * emptiness of those bounds.
    */
   static BoxLayout empty() {
      return new BoxLayout(new Options(), Rectangle.EMPTY);
   }

   final boolean isEmpty() {
      return this.bounds.isEmpty();
   }

   final float getScale() {
      return this.scale;
   }

   final boolean isWrapped() {
      return this.wrapped;
   }

   /**
    * Bounds built by the layout methods always start at 0,0; only their width and height vary.
    */
   final Rectangle getBounds() {
      return this.bounds;
   }

   final Options getTransform() {
      return this.transform;
   }
}
