/*
 * A ShapeNode subtype whose equality requires the other object to be a TimelineSelection and then
 * defers to the base comparison.
 */
package app.layout;


class TimelineSelection extends ShapeNode
{
  TimelineSelection(final Context2 context, final Token token, final int value) {
    super(context, token, value);
  }
  
  @Override
  public boolean equals(final Object o) {
    // Null or any other type gives false before the base comparison runs.
    final TimelineSelection timelineSelection = ObjectLookup.castOrNull(o, TimelineSelection.class);
    if (timelineSelection == null) {
      return false;
    }
    return super.equals(timelineSelection);
  }
}
