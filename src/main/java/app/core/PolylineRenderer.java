/*
 * Lays out a container's items into stroked segments and feeds them to a PointSink. layout must
 * run first: each call builds text runs with a TreeBuilder and replaces the segments with those
 * from the context's layout engine. Until then the list is empty, so feed adds nothing and
 * getVisiblePoints returns an empty group.
 */
package app.core;

import java.util.ArrayList;

final class PolylineRenderer implements PointSource {
   private ItemContainer container;
   private TreeContext context;
   private ArrayList<StackLayout> layouts = new ArrayList<>();
   private ArrayList<TextRunStyle> runs;

   public PolylineRenderer(ItemContainer container, TreeContext context) {
      this.container = container;
      this.context = context;
   }

   // The last segment drops cap style 3.
   private int getCapStyle(int index) {
      // With three segments and cap style 3, index 2 gets cap 0 while indices 0 and 1 keep 3.
      int cap = index == this.layouts.size() - 1 && this.container.getStyle().getLineCap() == 3 ? 0 : this.container.getStyle().getLineCap();

      return cap;
   }

   private double getLineWidth(int index) {
      double width;
      if (index == 0) {
         width = this.container.getStyle().getLineWidth() + 0.0;
      } else {
         width = this.container.getStyle().getLineWidth();
      }

      return width;
   }

   @Override
   public final void feed(PointSink sink) {
      for(int i = 0; i < this.layouts.size(); ++i) {
         TextMarker marker = this.layouts.get(i);
         double width = this.getLineWidth(i);
         // Every segment uses the container style's stroke color and line join.
         sink.addStroke(marker, this.container.getStyle().getStrokeColor(), width, this.container.getStyle().getLineJoin(), this.getCapStyle(i));
      }

   }

   @Override
   public final ItemContainer current() {
      return this.container;
   }

   public final void layout(double scale) {
      this.runs = new TreeBuilder(this.context).build(this.container);
      Segmenter engine = this.context.getLayoutEngine();
      Toggle options = new Toggle(this.container.getStyle(), scale);
      this.layouts = engine.segment(this.runs, options);
   }

   public final Document getVisiblePoints() {
      Options group = new Options();
      // Only visible markers contribute, each by its font.
      for (TextMarker marker : this.layouts) {
         if (marker.isVisible()) {
            group.add(marker.getFont());
         }
      }

      return group;
   }
}
