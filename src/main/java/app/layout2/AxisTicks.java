/*
 * Builds the ordered list of ruler tick positions for a box. Explicit tab stops come first, unless
 * a clear tab cancels them, then an optional tick at the natural indent, then regular ticks every
 * zoom-factor step up to the page height. AxisBounds supplies the base, offset, direction and
 * tabs, and insertSorted places the single indent tick without duplicating one that is already
 * there.
 */
package app.layout2;

import app.core.DecimalMath;
import app.core.Lists;
import app.core.MathUtil;
import java.util.ArrayList;

final class AxisTicks {
  // Inserts in ascending order of position; a position that is already present is skipped.
  private static void insertSorted(ScaleSetting element, ArrayList<ScaleSetting> items) {
    // -1 marks a scan that ran past every existing tick, so the element is appended. For [10, 20]
    // and 15, the scan stops at index 1 and 15 goes between them.
    int index = 0;
    boolean exists = false;
    while (true) {
      ScaleSetting el;
      if (index < items.size()) {
        el = items.get(index);
        if (!MathUtil.approxEquals(el.getScale(), element.getScale())) {
          if (el.getScale() <= element.getScale()) {
            ++index;
            continue;
          }
        } else {
          exists = true;
        }
      } else {
        index = -1;
      }

      if (!exists) {
        if (index == -1) {
          items.add(element);
        } else {
          items.add(index, element);
        }
      }

      return;
    }
  }

  static ScaleSetting[] computeTicks(StyledBox box, boolean includeBand, int shape) {
    AxisBounds bounds = AxisBounds.compute(box, box.createStyleWithFlags(256), box.createStyleWithFlags(272), shape);
    double start = bounds.getBase();
    // start is the base, shifted by the offset when the band is included. It anchors the
    // natural-indent tick and is the lower bound for back-filled ticks.
    if (includeBand) {
      start += bounds.getOffset();
    }

    TabList tabs = bounds.getTabs();
    TabList clearTabs = new TabList();

    for (int i = 0; i < tabs.size(); ++i) {
      TabStop tab = tabs.get(i);
      if (tab.isClear()) {
        clearTabs.add(tab);
      }
    }

    ArrayList<ScaleSetting> ticks = new ArrayList();
    boolean hasTabBeyond = false;

    for (int i = 0; i < tabs.size(); ++i) {
      TabStop tab = tabs.get(i);
      // A tab counts only when no clear tab sits at its position. Tabs are appended in tab-list
      // order, not sorted.
      if (!tab.isClear() && clearTabs.findByPosition(tab.getPosition()) == null) {
        Lists.addAndGetIndex(ticks, new ScaleSetting(tab));
        if (tab.getPosition() > start) {
          hasTabBeyond = true;
        }
      }
    }

    if (!bounds.isReversed() && bounds.getOffset() < 0.0) {
      // A negative offset places this tick at start + |offset|.
      double nat = -bounds.getOffset() + start;
      insertSorted(new ScaleSetting(nat), ticks);
    }

    // In reversed layout a zero offset also qualifies, but the tick is skipped when a tab lies
    // past start while revision view is on.
    if (bounds.isReversed() && bounds.getOffset() <= 0.0 && (!hasTabBeyond || !box.requireMainDocument().isRevisionViewEnabled())) {
      double nat = -bounds.getOffset() + start;
      insertSorted(new ScaleSetting(nat), ticks);
    }

    boolean hasTabs = ticks.size() != 0;
    double spacing = ((Document) box.getDocument()).getZoomFactor();
    if (spacing >= 1.0) {
      // limit becomes the next multiple of spacing strictly above the last tick. A last tick of 50
      // with spacing 36 gives 36 + 36 = 72, and a last tick of 72 gives 108.
      double firstZoom = ticks.size() != 0 ? ((ScaleSetting)ticks.get(ticks.size() - 1)).getScale() : 0.0;
      double limit = DecimalMath.truncate(firstZoom / spacing) * spacing;
      if (firstZoom >= 0.0) {
        limit += spacing;
      }

      double pageHeight = 1584.0;
      if (box.getHeader() != null) {
        PageSettings metrics = box.getHeader().getPageSetup();
        pageHeight = metrics.getPageHeight();
      }

      for (double cursor = limit; cursor < pageHeight; cursor += spacing) {
        Lists.addAndGetIndex(ticks, new ScaleSetting(cursor));
      }

      // With no tab or indent tick at all, ticks are also prepended downward from the first one,
      // one spacing at a time, while they stay above start.
      if (!hasTabs) {
        if (ticks.size() != 0) {
          limit = ((ScaleSetting)ticks.get(0)).getScale();
        } else {
          limit = spacing;
        }

        while(true) {
          limit -= spacing;
          if (!(limit > start)) {
            break;
          }

          ticks.add(0, new ScaleSetting(limit));
        }
      }
    }

    return (ScaleSetting[])ticks.toArray(new ScaleSetting[0]);
  }
}
