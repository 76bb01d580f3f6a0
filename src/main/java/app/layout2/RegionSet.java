/*
 * Named list of rectangles, starting with one, from which an area can be cut away: each rectangle
 * for which QuadSplitter.clipQuad returns non-null is replaced by the pieces it returns.
 */
package app.layout2;

import app.core.Lists;
import app.core.Rectangle;
import java.util.ArrayList;

final class RegionSet {
    private String name;
    private ArrayList<Rectangle> regions;

    RegionSet(String name, Rectangle rect) {
        this.name = name;
        regions = new ArrayList<>();
        Lists.addAndGetIndex(regions, rect);
    }

    final String getName() {
        return name;
    }

    final ArrayList<Rectangle> getRegions() {
        return regions;
    }

    final void subtractRegion(Rectangle area) {
        ArrayList toRemove = new ArrayList();
        ArrayList toAdd = new ArrayList();
        for (Rectangle r : regions) {
            Rectangle[] ts = QuadSplitter.clipQuad(r, area);
            if (ts != null) {
                Lists.addAndGetIndex(toRemove, r);
                if (ts.length > 0) {
                    Lists.addAllArray(toAdd, ts);
                }
            }
        }
        // Removals and additions happen after the scan because changing regions inside the
        // for-each would throw ConcurrentModificationException; an empty result simply drops the
        // rectangle.
        for (Rectangle r : (ArrayList<Rectangle>) toRemove) {
            regions.remove(r);
        }
        Lists.addAllFrom(regions, toAdd);
    }
}
