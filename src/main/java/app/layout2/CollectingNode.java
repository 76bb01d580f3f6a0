package app.layout2;

import java.util.ArrayList;

import app.core.Lists;

/**
 * Filter node whose result holds only the given item.
 */
final class CollectingNode extends AxisFilter {
  public CollectingNode(TransitionNavigator navigator, boolean isNull) {
    super(navigator, isNull);
  }

  @Override
  public final ArrayList<StyleBox> select(StyleBox item) {
    // A new single-item list on every call, so callers may change it freely.
    var path = new ArrayList<StyleBox>();
    Lists.addAndGetIndex(path, item);
    return path;
  }
}
